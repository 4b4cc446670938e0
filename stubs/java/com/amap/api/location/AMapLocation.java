// Stand-in for the AMap location SDK's AMapLocation: not a real SDK; the stand-in LocationManagerProxy hands out one carrying an error code (no fix, latitude/longitude 0), or a test's own fix (setTestFix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** 定位失败: there is no location service behind this stand-in. */
	public static final int ERROR_CODE_FAILURE_LOCATION = 6;

	private int errorCode;
	private String errorInfo;

	public AMapLocation(String provider) {
		super(provider);
	}

	/** 0 for a fix; otherwise why there is none. */
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
