// Stand-in for the AMap 2D map SDK's AMap: not a real SDK and no map renderer; it draws nothing, takes no
// screenshot (the screenshot listener is never called) and only starts/stops the location source it is given.
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MyLocationStyle;

public class AMap {

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
	}

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (myLocationEnabled && locationSource != null) {
			activate();
		}
	}

	/** As in the real map: turning the location layer on activates the location source, turning it off deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			activate();
		} else {
			locationSource.deactivate();
		}
	}

	/** No renderer: there is nothing to capture, so the listener is not called. */
	public void getMapScreenShot(OnMapScreenShotListener listener) {
	}

	public void invalidate() {
	}

	private void activate() {
		// The map's location layer draws nothing here.
		locationSource.activate(new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
			}
		});
	}
}
