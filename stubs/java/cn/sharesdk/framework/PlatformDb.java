// Stand-in for ShareSDK's PlatformDb: not a real SDK; holds no account, so every value is empty.
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserGender() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}
}
