// Stand-in for the AMap location SDK's AMapLocation: not a real SDK; the stand-in LocationManagerProxy hands out only a test's own fix (setTestFix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
