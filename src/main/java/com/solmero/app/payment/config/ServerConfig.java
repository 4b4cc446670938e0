/*
 * Global flags set from a builder's otherMessage; isOpenTest makes getUpdateUrl return a fixed
 * test endpoint, otherwise a system property with a local default.
 */
package com.solmero.app.payment.config;

public class ServerConfig {
	//是否使用开发测试服务器地址
	public static boolean isOpenTest = false;
	public static boolean isOpenLog = false;
	
	public static String getUpdateUrl() {
		if (isOpenTest) {
			return "http://203.0.113.10:18080/OrderCenter/api/sdk/update";
		}
		// 更新地址来自设置，默认指向本机
		return System.getProperty("tdtuku.payment_update_url", "http://127.0.0.1:8086/OrderCenter/api/sdk/update");
	}
	
	
}
