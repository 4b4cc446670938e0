// Stand-in for the AMap 2D map SDK's CameraUpdate: not a real SDK; an opaque camera change that the stand-in AMap ignores.
package com.amap.api.maps2d;

public final class CameraUpdate {
	CameraUpdate() {
	}
}
