/*
 * Requests AMap location updates and reports the first usable address through OnLocationReceive,
 * with a timeout posted on the supplied Handler. requsetLocation tears down any previous session,
 * registers this object as listener and schedules run() after waitting ms. A fix with a non-empty
 * address calls onLocationChanaged. If no fix has arrived when run() fires, onLocationFailed is
 * called and updates are stopped. A fix cancels nothing: updates keep coming until stopLocation is
 * called.
 */
package com.zalvono.androidclient.tdtuku.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class GDLocationManager implements AMapLocationListener,Runnable{
	private static final String TAG = "GDLocationManager";
	private LocationManagerProxy mAMapLocManager = null;
	private AMapLocation aMapLocation;// 用于判断定位超时
	private Context mContext;
	private Handler mHandler;
	/**
	 * Timeout in ms before run() checks for a fix; setWaitting only affects the next
	 * requsetLocation, which is where this value is read.
	 */
	private long waitting = 12 * 1000;
	private long mTime = 5* 1000;
	
	public GDLocationManager(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	private OnLocationReceive mLocationReceive;
	public void setGdOnLocationReceive(OnLocationReceive receive){
		mLocationReceive = receive;
	}
	
	public void requsetLocation(){
		stopLocation();
		aMapLocation = null;
		mAMapLocManager = LocationManagerProxy.getInstance(mContext);
		// Updates come from the "lbs" provider at most every mTime ms (5000 by default) and after
		// at least 10 m of movement.
		mAMapLocManager.requestLocationUpdates("lbs", mTime, 10, this);
		mHandler.postDelayed(this, waitting);
	}
	
	public void setWaitting(long waitting){
		this.waitting = waitting;
	}
	
	public void setmTime(long mTime){
		this.mTime = mTime;
	}
	
	public void stopLocation() {
		mHandler.removeCallbacks(this);
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;

	}
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			aMapLocation = aLocation;// 判断超时机制
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			String address = "";
			Bundle bundle = aLocation.getExtras();
			if (bundle != null) {
				address = bundle.getString("desc");
				System.out.println(" aMapLocation = "+aLocation);
			}
			// A fix whose extras carry no "desc" address still counts for the timeout check but is
			// not passed on.
			if(mLocationReceive != null && !TextUtils.isEmpty(address)){
				mLocationReceive.onLocationChanaged(address ,geoLat,geoLng);
			}
		}
	}
	@Override
	public void run() {
		if (aMapLocation == null) {
			if(mLocationReceive != null){
				mLocationReceive.onLocationFailed();
			}
			stopLocation();// 销毁掉定位
		}
	}
}
