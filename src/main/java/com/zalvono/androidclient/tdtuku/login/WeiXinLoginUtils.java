/*
 * Drives WeChat OAuth login through one lazily created instance that wraps an IWXAPI registered
 * under WECHAT_APPID. authorize sends a SendAuth request, and the temporary code handed back to
 * the app goes to requestAccessToken. That request stores ACCESS_TOKEN and OPENID in static
 * fields, then calls requestUserInfo, which maps the profile with Gson into WeiXinUserInfo. Both
 * stages report through the static loginResult listener, so setLoginResult or the two-argument
 * getInstance must run before requestAccessToken for any result to be delivered.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvono.androidclient.tdtuku.network.ZalvonoHttpClient;
import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录的管理类
 * 
 */
public class WeiXinLoginUtils {
	
	public static final String TAG = "WeiXinLoginControl";
	
	public static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
	public static final String APPSECRET = "YOUR_WECHAT_APP_SECRET";
	
	private IWXAPI api;
	private Context context;
	private static WeiXinLoginUtils instance;
	/**
	 * Creates the instance on the first call only; on later calls the passed context is ignored
	 * and the first one stays stored.
	 */
	public static WeiXinLoginUtils getInstance(Context context) {
		if (instance == null) {
			instance = new WeiXinLoginUtils(context);
		}
		return instance;
	}
	
	
	/**
	 * Unlike the one-argument form, this replaces the stored context on an existing instance. Both
	 * branches install result as the shared listener, replacing any earlier one.
	 */
	public static WeiXinLoginUtils getInstance(Context context,WeiXinLoginResult result){
		if(instance == null) {
			instance = new WeiXinLoginUtils(context);
			instance.setLoginResult(result);
		}else{
			instance.context = context;
			instance.setLoginResult(result);
		}
		return instance;
	}
	

	/**
	 * The IWXAPI is built from the application context rather than the passed one. Registration
	 * follows at once so that sendReq can be used straight after construction.
	 */
	private WeiXinLoginUtils(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APPID, false);
		registerApp();
	}
	
	private void registerApp(){
		// 将该app注册到微信
		api.registerApp(WECHAT_APPID);
	}
	
	/**
	 * Acts on the shared api only; the static instance is kept, so a later getInstance returns
	 * this same object and api.
	 */
	public void unregisterApp(){
		api.unregisterApp();
	}
	
	/**
	 * 向微信发起授权认证，需要保证手机上安装有微信客户端
	 */
	public void authorize(){
		SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope is what lets the later sns/userinfo request return profile
		// data. state is a fixed string sent with the request.
		req.scope = "snsapi_userinfo";
		req.state = "android_client_tuku";
		api.sendReq(req);
	}
	
	/***
	 * 判断微信是否安装
	 * */
	public boolean isInstallWeiXin(){
		if(api.isWXAppInstalled()){
			return true;
		}
		return false;
	}

	/**
	 * 获取access_token的地址，需要传入授权成功后获取的临时code
	 * */
	public static final String request_accessToken_addr = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	/***
	 * 请求access_token
	 * */
	public static String ACCESS_TOKEN;
	/**
	 * Written by requestAccessToken and read by requestUserInfo. Being static, they are shared by
	 * every caller and overwritten on each successful token response.
	 */
	public static String OPENID;
	/**
	 * Exchanges the temporary code for access_token and openid, then chains into requestUserInfo.
	 * If the body lacks either field, the JSONException is printed and reported to the listener
	 * through faild.
	 */
	public void requestAccessToken(String tempCode) {
		MLog.e("-------------请求正式token--------------"+tempCode);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", WECHAT_APPID);
		params.put("secret", APPSECRET);
		params.put("code", tempCode);
		params.put("grant_type", "authorization_code");

		// Parameters are appended in HashMap iteration order, so the four pairs after the '?' may
		// come out in any order.
		String finalUrl = generationQueryUrl(params, request_accessToken_addr);
		MLog.e("-------------请求正式token的URL链接--------------"+request_accessToken_addr);
		ZalvonoHttpClient.get(finalUrl, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.e("请求token成功--------");
				JSONObject obj;
				try {
					obj = new JSONObject(responseInfo.result);
					ACCESS_TOKEN = obj.getString("access_token");
					OPENID = obj.getString("openid");
					// requestUserInfo is reached only after both static fields are set, because it
					// reads them to build its query.
					MLog.e("access_token openId=" +obj.getString("openid"));
					// 获取用户信息
					requestUserInfo();
				} catch (JSONException e) {
					e.printStackTrace();
					if(null != loginResult){
						loginResult.faild(e.getMessage());
					}
				}
			}

			public void onFailure(HttpException error, String msg) {
				MLog.e("请求token失败--------" + error.getMessage());
				if(null != loginResult){
					loginResult.faild(error.getMessage());
				}
			}
		}, "");
	}

	/**
	 * 此地址只能通过access_token才能获取
	 * */
	public static final String request_user_info = "https://api.weixin.qq.com/sns/userinfo?";

	/***
	 * 请求用户消息
	 * */
	private void requestUserInfo() {
		// Builds the second request from the static token and openid saved by requestAccessToken.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", ACCESS_TOKEN);
		params.put("openid", OPENID);

		String finalUrl = generationQueryUrl(params, request_user_info);
		MLog.e("-------------请求用户信息的URL链接--------------"+request_user_info);
		ZalvonoHttpClient.get(finalUrl, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.e("请求用户信息成功--------" +responseInfo.result);
				Gson gson = new Gson();
				Type type = new TypeToken<WeiXinUserInfo>() {}.getType();    
				WeiXinUserInfo userInfo = gson.fromJson(responseInfo.result, type);
				if(null != loginResult){
					loginResult.success(userInfo);
				}
			}

			public void onFailure(HttpException error, String msg) {
				MLog.e("请求用户信息失败--------" + error.getMessage());
				if(null != loginResult){
					loginResult.faild(error.getMessage());
				}
			}
		}, "");
	}

	/***
	 * 生成请求URL
	 * 
	 * @param params
	 *            参数列表
	 * @param url
	 *            原始地址
	 * @return
	 */
	private String generationQueryUrl(HashMap<String, String> params, String url) {
		// Joins each entry as name=value plus '&', then deleteCharAt drops the trailing '&'. For
		// example, {code=x} with base "...?" gives "...?code=x". The map needs at least one entry:
		// with none, sb is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		StringBuffer sb = new StringBuffer();
		Set<String> key = params.keySet();
		Iterator<String> it = key.iterator();
		while (it.hasNext()) {
			String name = it.next();
			sb.append(name + "=" + params.get(name));
			sb.append("&");
		}
		sb.deleteCharAt(sb.length()-1);
		return url + sb.toString();
	}

	/***
	 * 登陆结果
	 */
	public static WeiXinLoginResult loginResult;
	/**
	 * Both requests report through this pair. faild receives an exception message, which can be
	 * null.
	 */
	public interface WeiXinLoginResult {
		void success(WeiXinUserInfo userInfo);

		void faild(String error);
	}

	/**
	 * Writes the static field, so the listener belongs to the class rather than to this instance,
	 * and the latest call wins.
	 */
	public void setLoginResult(WeiXinLoginResult loginResult) {
		WeiXinLoginUtils.loginResult = loginResult;
	}
	
	public static final String check_token_ = "https://api.weixin.qq.com/sns/auth?";
}
