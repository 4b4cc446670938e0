// Stand-in for the AMap 2D map SDK's LocationSource: not a real SDK; the stand-in AMap activates it when the location layer is turned on.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
