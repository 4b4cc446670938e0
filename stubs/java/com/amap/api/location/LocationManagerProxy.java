// Stand-in for the AMap location SDK's LocationManagerProxy: not a real SDK and no location device; a request only
// records its listener (no fix ever comes). Only a test's own call to setTestFix makes it answer, once, on the main
// thread, with that fix; no setting or start does.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private static AMapLocation testFix;

	private LocationManagerProxy() {
	}

	/** Test hook only: the following requests are answered with this fix (extras "desc" = address), until clearTestFix. */
	public static void setTestFix(double latitude, double longitude, String desc) {
		testFix = new AMapLocation("lbs");
		testFix.setLatitude(latitude);
		testFix.setLongitude(longitude);
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("desc", desc);
		testFix.setExtras(extras);
	}

	public static void clearTestFix() {
		testFix = null;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		final AMapLocation fix = testFix;
		if (fix == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(fix);
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void destory() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
