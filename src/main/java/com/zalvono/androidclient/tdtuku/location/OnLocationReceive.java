/*
 * Receives either a resolved address with coordinates or a location timeout.
 */
package com.zalvono.androidclient.tdtuku.location;

public interface OnLocationReceive {
	public void onLocationChanaged(String address,double lat,double lon);
	public void onLocationFailed();
}
