/*
 * Share popup that turns a chosen share target into an action built from a Bundle of share data.
 * doShare reads the fields, takes a link from the inherited getLinkUrl when none is given, and
 * prepares an Intent for ShareEditActivity. Items 0 and 1 send to WeChat chat and moments. Items 2
 * and 3 open the edit screen with platform -1 or -2. Items 4 and 5 call QQ chat and QZone.
 * mContext is the activity passed in, and doShare casts it to Activity.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ShareEditActivity;
import com.zalvono.androidclient.tdtuku.entity.Share;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.List;

/**
 * 客户端的分享 
 */
public class MSharePopupwindow extends SharePopupwindow {
	private Context mContext;
		
	public MSharePopupwindow(Context context, List<Share> shareVos,
			Activity activity) {
		// The plain context goes to the superclass with a null third argument; the activity is
		// kept for intents, strings and casts.
		super(context, shareVos, null);
		mContext = activity;
	}

	@Override
	public void doShare(View parent, String idName, int item, Bundle mBundle) {
		String type = mBundle.getString("type");
		String title = mBundle.getString("title");
		String id = mBundle.getString("id");
		String linkUrl = mBundle.getString("linkurl");
		boolean isSinglePic = mBundle.getBoolean("isSinglePic");
		// An empty or missing linkurl in the bundle is replaced by a link built from type and id.
		if(StringUtils.isEmpty(linkUrl)){
			linkUrl = getLinkUrl(type, id);
		}
		String picUrl = mBundle.getString("imagePath");
		Intent intent = new Intent(mContext, ShareEditActivity.class);
		intent.putExtra("imagePath", picUrl);
		intent.putExtra("isPicNetUrl", mBundle.getBoolean("isPicNetUrl"));
		intent.putExtra("linkurl", linkUrl);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		// For a single picture the title extra is never added, and the local title becomes the app
		// name, which the WeChat and QQ calls then receive.
		if(isSinglePic){
			//单张图片时不提供用户编辑title
			title = mContext.getString(R.string.app_name);
		}else{
			intent.putExtra("title", title);
		}
		intent.putExtra("des", mBundle.getString("des"));	
		// For type "1", share_defult_text is formatted with the live string; see getDefultConten
		// for the other types.
		String content = getDefultConten(type);
		switch (item) {
		case 0:// 微信
			// When WeChat is missing, the method returns after the toast, skipping dismiss(), so
			// the popup stays open.
			if(!ShareContorl.getInstance(MyApplication.getInstance()).getWeiXin().isWXAppInstalled()){
				ToastUtils.show(MyApplication.getInstance(), R.string.wechat_client_inavailable);
				return;
			}
			ShareContorl.getInstance(MyApplication.getInstance()).sendPicAndTextToWeiXin((Activity) mContext,
					content, title, linkUrl, picUrl, picUrl, null,null, true, false);
			break;
		case 1:// 朋友圈
			if(!ShareContorl.getInstance(MyApplication.getInstance()).getWeiXin().isWXAppInstalled()){
				ToastUtils.show(MyApplication.getInstance(), R.string.wechat_client_inavailable);
				return;
			}
			ShareContorl.getInstance(MyApplication.getInstance()).sendPicAndTextToWeiXin((Activity) mContext,
					content, title, linkUrl, picUrl, picUrl, null, null, true, true);
			break;
		case 2:// 新浪微博
			intent.putExtra("platform", -1);
			// The icon extra is a bitmap drawn from the parent view.
			intent.putExtra("icon", ImageUtils.drawViewOntoBitmap(parent, true));
			intent.putExtra("isSinglePic", isSinglePic);
			mContext.startActivity(intent);
			break;
		case 3:// 腾讯微博
			intent.putExtra("platform", -2);
			intent.putExtra("icon", ImageUtils.drawViewOntoBitmap(parent, true));
			intent.putExtra("isSinglePic", isSinglePic);
			mContext.startActivity(intent);
			break;
		case 4:
			ShareContorl.getInstance(mContext.getApplicationContext()).sendPicAndTextToQQ_CHAT((Activity) mContext, title, content,linkUrl, picUrl, mContext.getString(R.string.app_name));
			break;
		case 5:
			ShareContorl.getInstance(mContext.getApplicationContext()).sendPicAndTextToQZONE((Activity) mContext, title, content,linkUrl, picUrl, mContext.getString(R.string.app_name));
			break;
		default:
			break;
		}
		// Reached by every item except the WeChat early returns; an unknown item only closes the
		// popup.
		dismiss();
	}
	
	/**
	 * Types "1" and "2" insert a name into a shared format string, and "3" and "4" use fixed
	 * strings. Any other type, including null, yields "".
	 */
	private String getDefultConten(String type){
		String content = mContext.getString(R.string.share_defult_text);
		String result = "";
		if("1".equals(type)){
			String name = mContext.getString(R.string.live);
			result = String.format(content, name);
		} else if("2".equals(type)){
			String name = mContext.getString(R.string.report);
			result = String.format(content, name);
		}else if("3".equals(type)){
			result = mContext.getString(R.string.share_image_defult_text);
		}else if("4".equals(type)){
			result = mContext.getString(R.string.share_activities_default_text);
		}
		return result;
	}

	
}
