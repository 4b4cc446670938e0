// Stand-in for the AMap 2D map SDK's UiSettings: not a real SDK; there are no map controls to show, so the settings change nothing.
package com.amap.api.maps2d;

public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
