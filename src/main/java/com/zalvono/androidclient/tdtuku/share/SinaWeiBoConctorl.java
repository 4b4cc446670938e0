/*
 * Wraps the Sina Weibo SDK as a process-wide singleton. login runs SSO authorization and persists
 * the parsed token through AccessTokenKeeper. Most posting and query methods first reload that
 * token from storage when none is held in memory, and call the API only when the session is valid.
 * StatusesAPI and UsersAPI instances are cached per token and nulled whenever the token changes,
 * so they are rebuilt with the current one. The hosting activity must forward onActivityResult so
 * the SSO handler can finish authorization.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiBoConctorl {

	public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

	/** 授权回调页 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/** OAuth2.0 授权 Scope，多个权限用逗号分隔。 */
	public static final String SCOPE        = ""
	        + "email,direct_messages_read,direct_messages_write,"
	        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	        + "follow_app_official_microblog," + "invitation_write";
	private static final String             TAG        = "SinaWeiBoConctorl";
	/** 微博授权信息（AppKey、回调页、Scope） */
	private WeiboAuth.AuthInfo              mAuthInfo;
	/** 用户授权 Token */
	private Oauth2AccessToken               mAccessToken;

	/**
	 * Lazily built from mAccessToken and reset to null on login and logout, so the next send
	 * rebuilds it with the current token.
	 */
	private StatusesAPI                     mStatusesAPI;
	private UsersAPI                        mUsersAPI;

	private Context                         mContext;
	/**
	 * Kept so onActivityResult can hand the SSO result to the handler that started authorization;
	 * each login replaces it.
	 */
	private SsoHandler                      mSsoHandler;

	private static final int                THUMB_SIZE = 100;
	public static final String              NAME       = "SinaWeibo";
	/**
	 * Created by the first getInstance call.
	 */
	private static SinaWeiBoConctorl        mWeiBoConctorl;

	public static SinaWeiBoConctorl getInstance(Context context,
	        String appkey,
	        String redirecturl,
	        String scope) {
		// Only the first call builds the instance, so the context, app key, redirect URL and scope
		// of that call stay in force; arguments of later calls are ignored.
		if (SinaWeiBoConctorl.mWeiBoConctorl == null) {
			SinaWeiBoConctorl.mWeiBoConctorl = new SinaWeiBoConctorl(context,
			        appkey,
			        redirecturl,
			        scope);
		}
		return SinaWeiBoConctorl.mWeiBoConctorl;
	}

	private SinaWeiBoConctorl(Context context,
	        String appkey,
	        String redirecturl,
	        String scope) {
		mContext = context;
		mAuthInfo = new WeiboAuth.AuthInfo(mContext, appkey, redirecturl, scope);
	}

	public void login(final Activity act,
	        final WeiboAuthListener authListener) {
		// Builds a fallback AuthInfo from the activity and the class SCOPE when none is set.
		if (mAuthInfo == null) {
			mAuthInfo = new WeiboAuth.AuthInfo(act,
			        "YOUR_WEIBO_FALLBACK_APP_KEY",
			        "http://www.redirect-host.example",
			        SCOPE);
		}

		WeiboAuth weiboAuth = new WeiboAuth(act, mAuthInfo);

		// A new handler per login replaces the previous one, so onActivityResult forwards to the
		// most recently started authorization.
		mSsoHandler = new SsoHandler(act, weiboAuth);
		if (mSsoHandler != null) {
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					if (authListener != null) {
						authListener.onWeiboException(e);
					}
					// Failure and cancel close the shared progress dialog here; on success closing
					// it is left to the caller's listener.
					ProgressDialogUtil.closeDialog();
				}

				@Override
				public void onComplete(Bundle values) {
					// Clearing the cached clients makes the next call rebuild them with this
					// token, and the token is persisted before the caller's listener runs so
					// checkEnable and the send methods can read it back.
					mAccessToken = Oauth2AccessToken.parseAccessToken(values);
					mStatusesAPI = null;
					mUsersAPI = null;
					AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
					if (authListener != null) {
						authListener.onComplete(values);
					}
				}

				@Override
				public void onCancel() {
					if (authListener != null) {
						authListener.onCancel();
					}
					ProgressDialogUtil.closeDialog();
				}
			});
		}
		else {
			throw new IllegalAccessError("SsoHandler is null");
		}
	}

	/**
	 * Acts only with a valid session; without one the listener is never called.
	 */
	public void loginOut(final RequestListener mLogoutListener) {

		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			LogoutAPI mLogoutAPI = new LogoutAPI(mAccessToken);
			mLogoutAPI.logout(new RequestListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					if (mLogoutListener != null) {
						mLogoutListener.onWeiboException(e);
					}
				}

				@Override
				public void onComplete(String response) {
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject obj = new JSONObject(response);
							// Without an "error" field, logout counts only when "result" equals
							// "true" ignoring case; then stored and in-memory tokens and both
							// cached clients are cleared.
							if (obj.isNull("error")) {
								String value = obj.getString("result");
								if ("true".equalsIgnoreCase(value)) {
									AccessTokenKeeper.clear(mContext);
									mAccessToken = null;
									mStatusesAPI = null;
									mUsersAPI = null;
								}
							}
							else {
								// With an error, only code 21317 drops the in-memory token; the
								// stored token stays, so a later call can reload it.
								String value = obj.getString("error_code");
								if (value.equals("21317")) {
									mAccessToken = null;
								}
							}
						}
						catch (JSONException e) {
							// A malformed body is only logged; the listener below still receives
							// the raw response.
							e.printStackTrace();
						}
					}

					if (mLogoutListener != null) {
						mLogoutListener.onComplete(response);
					}
				}
			});
		}
	}

	/**
	 * Must be called from the hosting activity's onActivityResult for SSO login to complete;
	 * before the first login it does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns false and starts login when no valid session is held; the result reflects the
	 * session at call time, not the outcome of that login.
	 */
	public boolean checkEnable(final Activity act) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		boolean enable = false;
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			enable = true;
		}
		else {
			login(act, null);
		}
		return enable;
	}

	/**
	 * Same check as above, but never starts login.
	 */
	public boolean checkEnable() {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		boolean enable = false;
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			enable = true;
		}
		return enable;
	}

	public boolean getUserInfo(RequestListener mListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		boolean enable = false;
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			// Long.parseLong throws NumberFormatException if the stored uid is not a decimal
			// number.
			long uid = Long.parseLong(mAccessToken.getUid());
			if (mUsersAPI == null) {
				mUsersAPI = new UsersAPI(mAccessToken);
			}
			mUsersAPI.show(uid, mListener);
			// true means the request was issued, not that it succeeded; the listener receives the
			// outcome.
			enable = true;
		}
		return enable;
	}

	public String getUid() {
		// Unlike the other methods, this always rereads the stored token and replaces the
		// in-memory one.
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		String uid = mAccessToken.getUid();
		return uid;
	}

	public void sendTextMsg(final Activity act,
	        String msg,
	        String lat,
	        String lon,
	        RequestListener mlListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			if (mStatusesAPI == null) {
				mStatusesAPI = new StatusesAPI(mAccessToken);
			}
			mStatusesAPI.update(msg, lat, lon, mlListener);
			// The broadcast goes out as soon as update returns, regardless of what the listener
			// later reports.
			sentNotice();
		}
		else {
			login(act, null);
		}
	}

	/**
	 * Announces a share to any receiver registered for this action string.
	 */
	private void sentNotice() {
		Intent intent = new Intent();
		intent.setAction("com.zalvono.androidclient.tdtuku.shareing");
		mContext.sendBroadcast(intent);
	}

	public void sentTextAndPicByLocal(final Activity act,
	        String msg,
	        Bitmap bmp,
	        String lat,
	        String lon,
	        RequestListener mlListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			// Only a 100x100 thumbnail is uploaded, whatever the source aspect ratio. The caller's
			// bitmap is recycled here unless it is uploaded as is, and must not be used afterwards.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp,
			        THUMB_SIZE,
			        THUMB_SIZE,
			        true);
			// createScaledBitmap may return the source itself, e.g. for a 100x100 bitmap;
			// recycling it then would break the upload, hence the identity check.
			if (thumb != bmp) {
				bmp.recycle();
			}

			if (mStatusesAPI == null) {
				mStatusesAPI = new StatusesAPI(mAccessToken);
			}
			mStatusesAPI.upload(msg, thumb, lat, lon, mlListener);
			sentNotice();
		}
		else {
			login(act, null);
		}
	}

	/**
	 * Same upload as the Activity variant, but without login fallback or the sharing broadcast.
	 */
	public void sentTextAndPicByLocal(String msg,
	        Bitmap bmp,
	        String lat,
	        String lon,
	        RequestListener mlListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			Bitmap thumb = Bitmap.createScaledBitmap(bmp,
			        THUMB_SIZE,
			        THUMB_SIZE,
			        true);
			if (thumb != bmp) {
				bmp.recycle();
			}
			if (mStatusesAPI == null) {
				mStatusesAPI = new StatusesAPI(mAccessToken);
			}
			mStatusesAPI.upload(msg, thumb, lat, lon, mlListener);
		}
	}

	/**
	 * Posts text with a picture referenced by URL instead of uploading bitmap bytes.
	 */
	public void sendTextAndPicByUrl(final Activity act,
	        String msg,
	        String url,
	        String lat,
	        String lon,
	        RequestListener mlListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			if (mStatusesAPI == null) {
				mStatusesAPI = new StatusesAPI(mAccessToken);
			}
			mStatusesAPI.uploadUrlText(msg, url, null, lat, lon, mlListener);
			sentNotice();
		}
		else {
			login(act, null);
		}
	}

	/**
	 * Same as the variant above, minus login fallback and broadcast.
	 */
	public void sendTextAndPicByUrl(String msg,
	        String url,
	        String lat,
	        String lon,
	        RequestListener mlListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			if (mStatusesAPI == null) {
				mStatusesAPI = new StatusesAPI(mAccessToken);
			}
			mStatusesAPI.uploadUrlText(msg, url, null, lat, lon, mlListener);
		}
	}

	/**
	 * 发送微博邀请
	 * 
	 * @param uid 被邀请的用户id
	 * @param text 邀请内容
	 * @param url 自定义地址
	 * @param logoUrl 自定义图标地址
	 * @param inviteRequestListener 监听
	 */
	public void sendInvite(String uid,
	        String text,
	        String url,
	        String logoUrl,
	        RequestListener inviteRequestListener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("text", text);
				jsonObject.put("url", url);
				jsonObject.put("invite_logo", logoUrl);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			// Built per call rather than cached, so it always carries the current token.
			InviteAPI mInviteAPI = new InviteAPI(mAccessToken);
			mInviteAPI.sendInvite(uid, jsonObject, inviteRequestListener);
		}
	}

	public void getFollowerIds(long uid,
	        int count,
	        int page,
	        RequestListener listener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			// Requests bilateral ids for uid, paged by count and page; without a valid session
			// nothing is sent.
			FriendshipsAPI friendshipsAPI = new FriendshipsAPI(mAccessToken);
			friendshipsAPI.bilateralIds(uid, count, page, listener);
		}
	}

	/**
	 * get bilateral user
	 * 
	 * @param count 数量
	 * @param page 页码
	 * @param listener 监听
	 */
	public void getbilateral(long uid,
	        int count,
	        int page,
	        RequestListener listener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			FriendshipsAPI friendshipsAPI = new FriendshipsAPI(mAccessToken);
			friendshipsAPI.bilateral(uid, count, page, listener);
		}
	}

	public void getFriends(long uid,
	        int count,
	        int page,
	        RequestListener listener) {
		if (mAccessToken == null) {
			mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		}
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			FriendshipsAPI friendshipsAPI = new FriendshipsAPI(mAccessToken);
			friendshipsAPI.friends(uid, count, 0, true, listener);
		}
	}

}
