// Stand-in for the AMap 2D map SDK's MyLocationStyle: not a real SDK; the style of a location layer the stand-in map never draws.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}
}
