/*
 * Sends text, links and images to WeChat, QQ, QQ Zone, Sina Weibo, Tencent Weibo and NetEase Weibo
 * by handing each request to that platform's controller. Controllers are looked up again on every
 * call rather than cached. Weibo and QQ outcomes become broadcasts through sendNotice, which
 * ShareNoticeReceive turns into toasts. The check methods return true only when already
 * authorized; otherwise they start authorization and return false, so the caller must share again
 * once authorization completes.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.login.WeiXinLoginUtils;
import com.zalvono.androidclient.tdtuku.utils.BitmapHandleUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 各分享平台的入口: 微信、QQ/QQ空间、新浪微博、腾讯微博、网易微博。
 * 平台编号(ShareEditActivity): -1 新浪微博, -2 腾讯微博, -3 微信好友, -5 网易微博。
 * 微博和 QQ 的结果以广播 ...tdtuku.shared / sharefailed(附 "msg") / authfailed 通知 ShareNoticeReceive。
 */
public class ShareContorl {
	/** 分享面板的顺序(MyApplication.getShareVos) */
	public enum SHARE_WHICH {
		WEIXIN, WEIXIN_CIRCLE, SINA, QQ_WEIBO, QQ, QZONE
	}

	public static final int PLATFORM_SINA = -1;
	public static final int PLATFORM_QQ_WEIBO = -2;
	public static final int PLATFORM_WEIXIN = -3;
	public static final int PLATFORM_NETEASE = -5;

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Thumbnails are 100 x 100 pixels, and local images for Sina are decoded at this size too.
	 */
	private static final int THUMB_SIZE = 100;
	/** QQ空间图文分享 */
	private static final int QZONE_TYPE_IMAGE_TEXT = 1;

	private static ShareContorl sInstance;
	private final Context mContext;

	private ShareContorl(Context context) {
		// The application context is kept so the singleton outlives the Activity that first asked
		// for it.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Only the context of the first call is used; later contexts are ignored.
	 */
	public static synchronized ShareContorl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ShareContorl(context);
		}
		return sInstance;
	}

	public WeiXinShareControl getWeiXin() {
		return WeiXinShareControl.getInstance(mContext, WeiXinLoginUtils.WECHAT_APPID);
	}

	/** QQConctorl.loginOut 会清掉它的单例, 所以每次都重新取 */
	public QQConctorl getQQ() {
		return QQConctorl.getInstance(mContext, QQ_APP_ID);
	}

	public SinaWeiBoConctorl getSinaWeibo() {
		return SinaWeiBoConctorl.getInstance(mContext, SinaWeiBoConctorl.APP_KEY,
				SinaWeiBoConctorl.REDIRECT_URL, SinaWeiBoConctorl.SCOPE);
	}

	public QQWeiBoConctorl getQqWeibo() {
		return QQWeiBoConctorl.getInstance(mContext);
	}

	public NetEaseWeiBoContorl getNetEase() {
		return NetEaseWeiBoContorl.getInstance(mContext);
	}

	/**
	 * 以网页链接发到微信(好友或朋友圈), 缩略图取 thumbUrl (isPicUrl 时为网络地址, 否则为本地路径)。
	 * 微信未安装时只提示。lat/lon 不使用。
	 */
	public void sendPicAndTextToWeiXin(Activity act, final String content, final String title,
			final String linkUrl, String picUrl, final String thumbUrl, String lat, String lon,
			final boolean isPicUrl, final boolean isCircle) {
		final WeiXinShareControl weiXin = getWeiXin();
		if (!weiXin.isWXAppInstalled()) {
			ToastUtils.show(mContext, R.string.wechat_client_inavailable);
			return;
		}
		// The Activity is set before the worker thread starts, so the WeChat controller already
		// has it when sendLinkUrl runs.
		weiXin.setCurrentActivity(act);
		// 缩略图可能要下载, 放到后台线程
		new Thread() {
			@Override
			public void run() {
				// Both the thumbnail load and sendLinkUrl run on this worker thread, not the
				// caller's.
				Bitmap thumb = loadThumb(thumbUrl, isPicUrl);
				weiXin.sendLinkUrl(linkUrl, title, content, thumb, isCircle);
			}
		}.start();
	}

	public void sendPicAndTextToQQ_CHAT(Activity act, String title, String content, String linkUrl,
			String picUrl, String appName) {
		// QQConctorl takes linkUrl before content, the reverse of this method's order.
		getQQ().sendTextAndPicQQ(act, title, linkUrl, content, picUrl, appName, new ShareUiListener());
	}

	public void sendPicAndTextToQZONE(Activity act, String title, String content, String linkUrl,
			String picUrl, String appName) {
		// An empty picUrl gives an empty list, so QQ Zone gets a text-and-link share with no
		// image.
		ArrayList<String> images = new ArrayList<String>();
		if (!StringUtils.isEmpty(picUrl)) {
			images.add(picUrl);
		}
		getQQ().sendTextAndPicQZone(act, QZONE_TYPE_IMAGE_TEXT, title, linkUrl, content, images,
				appName, new ShareUiListener());
	}

	/**
	 * 图文分享到微博。
	 * @param platform PLATFORM_SINA 或 PLATFORM_QQ_WEIBO
	 * @param isPicUrl picUrl 是网络地址(否则为本地路径)
	 */
	public void sharePicAndText(Activity act, int platform, String content, String linkUrl,
			String picUrl, String thumbUrl, String lat, String lon, boolean isPicUrl) {
		// The link is joined into the text here because Sina and Tencent Weibo take only one text
		// field.
		String text = joinText(content, linkUrl);
		if (platform == PLATFORM_SINA) {
			SinaWeiBoConctorl sina = getSinaWeibo();
			if (StringUtils.isEmpty(picUrl)) {
				sina.sendTextMsg(act, text, lat, lon, new SinaShareListener());
			} else if (isPicUrl) {
				sina.sendTextAndPicByUrl(act, text, picUrl, lat, lon, new SinaShareListener());
			} else {
				// A local file is decoded at 100 x 100 before upload; if decoding fails, text
				// alone is posted.
				Bitmap bmp = BitmapHandleUtil.decodeFileAndScale(new File(picUrl), THUMB_SIZE, THUMB_SIZE, false);
				if (bmp == null) {
					sina.sendTextMsg(act, text, lat, lon, new SinaShareListener());
				} else {
					sina.sentTextAndPicByLocal(act, text, bmp, lat, lon, new SinaShareListener());
				}
			}
		} else if (platform == PLATFORM_QQ_WEIBO) {
			// picUrl is passed on as is, whether isPicUrl marks it as a web address or a local
			// path.
			getQqWeibo().sendPicAndText(text, picUrl, new QQHttpCallBackImp(mContext, null));
		} else {
			// linkUrl is passed as null because text already ends with it; passing it again would
			// repeat the link.
			shareText(act, platform, text, null, lat, lon);
		}
	}

	/** 纯文字分享 */
	public void shareText(Activity act, int platform, String content, String linkUrl, String lat,
			String lon) {
		String text = joinText(content, linkUrl);
		switch (platform) {
		case PLATFORM_SINA:
			getSinaWeibo().sendTextMsg(act, text, lat, lon, new SinaShareListener());
			break;
		case PLATFORM_QQ_WEIBO:
			getQqWeibo().sendPicAndText(text, null, new QQHttpCallBackImp(mContext, null));
			break;
		case PLATFORM_WEIXIN:
			// WeChat needs its client app; without it only a toast is shown.
			if (getWeiXin().isWXAppInstalled()) {
				getWeiXin().sendText(text, false);
			} else {
				ToastUtils.show(mContext, R.string.wechat_client_inavailable);
			}
			break;
		case PLATFORM_NETEASE:
			getNetEase().sentText(act, text);
			break;
		// Any other platform code is only logged, so nothing is sent and no broadcast follows.
		default:
			MLog.e("ShareContorl", "unknown platform " + platform);
			break;
		}
	}

	/** 新浪已授权返回 true; 否则开始授权并返回 false (授权失败时广播 authfailed) */
	public boolean checkSinaIsOauthed(Activity act) {
		if (getSinaWeibo().checkEnable()) {
			return true;
		}
		// onComplete does nothing: the pending share is not retried, so the caller must share
		// again after login.
		sinaAuthorize(act, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
			}

			@Override
			public void onWeiboException(WeiboException e) {
				sendNotice(ShareNoticeReceive.ACTION_AUTH_FAILED, e.getMessage());
			}

			@Override
			public void onCancel() {
			}
		});
		return false;
	}

	/** 腾讯微博已授权返回 true; 否则开始授权并返回 false */
	public boolean checkQQIsAuthed(Activity act) {
		// QQWeiBoConctorl.checkEnable returns false, so this always shows the unavailable toast
		// and returns false.
		if (getQqWeibo().checkEnable()) {
			return true;
		}
		getQqWeibo().auth(act, new QQWeiBoConctorl.OnQQWeiBoAuthListener() {
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
			}

			@Override
			public void onAuthFail(int result, String err) {
				MLog.d("ShareContorl", "qq weibo auth failed: " + err);
			}
		});
		return false;
	}

	/** 网易微博已授权返回 true; 否则打开授权页(请求码 111)并返回 false */
	public boolean checkEnteasyIsOauthed(Activity act) {
		return getNetEase().checkIsOauth(act);
	}

	public void sinaAuthorize(Activity act, WeiboAuthListener listener) {
		getSinaWeibo().login(act, listener);
	}

	/**
	 * 取新浪用户信息(users/show); 未授权时先授权, 成功后再取。授权失败时转给 listener 并广播 authfailed。
	 */
	public void getSinaUserInfo(FragmentActivity act, final RequestListener listener) {
		// A false return from getUserInfo is taken as having no valid session, which starts Sina
		// login.
		if (getSinaWeibo().getUserInfo(listener)) {
			return;
		}
		sinaAuthorize(act, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// If there is still no usable session after a completed login, the case is handled
				// as an error so the listener hears about it.
				if (!getSinaWeibo().getUserInfo(listener)) {
					onWeiboException(new WeiboException("no valid Sina Weibo session"));
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				sendNotice(ShareNoticeReceive.ACTION_AUTH_FAILED, e.getMessage());
				if (listener != null) {
					listener.onWeiboException(e);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/** 授权页的结果转给新浪和 QQ */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both controllers, whatever its request code.
		getSinaWeibo().onActivityResult(requestCode, resultCode, data);
		getQQ().onActivityResult(requestCode, resultCode, data);
	}

	/** 退出登录时清除各平台的授权 */
	public void exit() {
		// The saved Sina token is cleared as well, so readAccessToken later returns an empty
		// token.
		getSinaWeibo().loginOut(null);
		AccessTokenKeeper.clear(mContext);
		getQQ().exit();
		getNetEase().exit();
	}

	private static String joinText(String content, String linkUrl) {
		String text = content == null ? "" : content;
		if (!StringUtils.isEmpty(linkUrl)) {
			// For example, content "abc" and link "L" give "abc L"; a null or empty content gives
			// "L" alone, and an empty link leaves the content unchanged.
			text = text.length() == 0 ? linkUrl : text + " " + linkUrl;
		}
		return text;
	}

	/** 缩略图: 网络图经 ImageLoader 取, 本地图解码; 失败时用应用图标 */
	private Bitmap loadThumb(String path, boolean isUrl) {
		Bitmap bmp = null;
		try {
			if (!StringUtils.isEmpty(path)) {
				if (isUrl) {
					Bitmap full = ImageLoader.getInstance().loadImageSync(path);
					if (full != null) {
						// The image is stretched to exactly 100 x 100, whatever its aspect ratio.
						bmp = Bitmap.createScaledBitmap(full, THUMB_SIZE, THUMB_SIZE, true);
					}
				} else {
					bmp = BitmapHandleUtil.decodeFileAndScale(new File(path), THUMB_SIZE,
							THUMB_SIZE, true);
				}
			}
		} catch (RuntimeException e) {
			MLog.e("ShareContorl", "thumb: " + e);
		}
		if (bmp == null) {
			// The fallback icon is used at its own size, not scaled to 100 x 100.
			bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		}
		return bmp;
	}

	private void sendNotice(final String action, final String msg) {
		Intent intent = new Intent(action);
		// With no message the extra is left out, and ShareNoticeReceive then shows the plain
		// failure text.
		if (!StringUtils.isEmpty(msg)) {
			intent.putExtra("msg", msg);
		}
		mContext.sendBroadcast(intent);
	}

	/** QQ / QQ空间分享结果 */
	private class ShareUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			sendNotice(ShareNoticeReceive.ACTION_SHARED, null);
		}

		@Override
		public void onError(UiError error) {
			// A null UiError still sends the failure broadcast, just without a message.
			sendNotice(ShareNoticeReceive.ACTION_SHARE_FAILED, error == null ? null : error.errorMessage);
		}

		/**
		 * A cancelled QQ share sends no broadcast, so the user sees no toast.
		 */
		@Override
		public void onCancel() {
		}
	}

	/** 新浪微博发布结果 */
	private class SinaShareListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			sendNotice(ShareNoticeReceive.ACTION_SHARED, null);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sendNotice(ShareNoticeReceive.ACTION_SHARE_FAILED, e.getMessage());
		}
	}
}
