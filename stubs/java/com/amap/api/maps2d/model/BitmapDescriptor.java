// Stand-in for the AMap 2D map SDK's BitmapDescriptor: not a real SDK; an icon for a map layer the stand-in map never draws.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
