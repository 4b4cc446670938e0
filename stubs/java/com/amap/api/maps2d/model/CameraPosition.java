// Stand-in for the AMap 2D map SDK's CameraPosition: not a real SDK; the stand-in map never moves, so none is reported.
package com.amap.api.maps2d.model;

public final class CameraPosition {
	public final float zoom;

	public CameraPosition(float zoom) {
		this.zoom = zoom;
	}
}
