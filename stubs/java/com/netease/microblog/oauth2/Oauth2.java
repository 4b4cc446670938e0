// Stand-in for the NetEase Weibo SDK's Oauth2: not a real SDK; holds the OAuth fields, and its sign-in page only says that NetEase Weibo is not available (no NetEase server).
package com.netease.microblog.oauth2;

public class Oauth2 {
	/** Shown by the sign-in WebView instead of a NetEase page; it carries no code or token, so sign-in never succeeds. */
	private static final String NOT_AVAILABLE_PAGE =
			"data:text/html;charset=utf-8,NetEase%20Weibo%20sign-in%20is%20not%20available";

	private static final Oauth2 INSTANCE = new Oauth2();

	private String clientId;
	private String clientSecret;
	private String redirectUri;
	private String responseType;
	private String display;
	private String code;
	private String grantType;
	private String accessToken;
	private String refreshToken;
	private String expiresIn;

	public static Oauth2 getInstance() {
		return INSTANCE;
	}

	public String getConsumerKey() {
		return "YOUR_NETEASE_CONSUMER_KEY";
	}

	public String getConsumerSecret() {
		return "YOUR_NETEASE_CONSUMER_SECRET";
	}

	public String getAuthorizationRequestUrl() {
		return NOT_AVAILABLE_PAGE;
	}

	/** There is no token server either; opening this URL fails. */
	public String getAccessTokenUrl() {
		return NOT_AVAILABLE_PAGE;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
