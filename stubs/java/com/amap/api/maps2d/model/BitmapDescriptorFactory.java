// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: not a real SDK; its icons are never drawn.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
