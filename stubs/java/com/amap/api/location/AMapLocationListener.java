// Stand-in for the AMap location SDK's AMapLocationListener: not a real SDK; the listener type of the stand-in LocationManagerProxy.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
