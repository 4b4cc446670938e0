/*
 * Wraps the WeChat open SDK so the app can share text, images, music, video, web pages, app data
 * and emoji to a WeChat chat or the timeline, and can request authorization. Each send method
 * builds an SDK media object and wraps it in a WXMediaMessage with a title, description and
 * thumbnail. That message goes into a SendMessageToWX.Req, which gets a transaction string from
 * buildTransaction and a scene chosen by isTimelineCb, and is passed to api.sendReq. One shared
 * instance from getInstance holds the IWXAPI and a Context and registers the app id when it is
 * built. Replies from WeChat come back only when an Activity passes the incoming Intent to
 * handleIntent.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvono.androidclient.tdtuku.utils.BitmapHandleUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class WeiXinShareControl {
	private Context mContext;
	/**
	 * Side length in pixels of the square thumbnails built for images; sendApp asks for
	 * THUMB_SIZE+50, so its thumbnails are 150 by 150.
	 */
	private static final int THUMB_SIZE = 100;
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	

	/**
	 * Chooses the sendImg branch: BinaryData takes its thumbnail from the passed Bitmap, LocalPath
	 * reads the file at path, and NetUrl downloads from path.
	 */
	public enum ImgType {
		BinaryData, LocalPath, NetUrl
	};

	/**
	 * Chooses the sendApp branch: BinaryData puts the file bytes in the message, LocalPath passes
	 * only the file path, and NoAttachment sends extInfo alone with no file and no thumbnail.
	 */
	public enum AppType {
		BinaryData, LocalPath, NoAttachment
	};

	/**
	 * Decides whether sendMusic and sendVoide put the URL in the normal field or the low-bandwidth
	 * field of the SDK object; every other part of the request is the same.
	 */
	public enum MediaType {
		CommonUrl, LowBandwidthUrl
	};

	/**
	 * Chooses the sendExpression branch: file bytes read into memory, a file path handed to the
	 * SDK, or a drawable resource decoded by resId.
	 */
	public enum ExpressionType {
		BinaryData, LocalPath, DrawableRes
	};

	/**
	 * checkTtimelineSupported compares this value with api.getWXAppSupportAPI(); a client that
	 * reports anything lower is treated as unable to share to the timeline.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI api;
	/**
	 * Holds the single shared instance; mContext and api belong to it for the life of the process.
	 */
	private static WeiXinShareControl mWeiXinControl;
	private Activity mCurrentAct;

	/**
	 * Creates the SDK handle and registers the app id right away, so a send made straight after
	 * getInstance goes out under a registered app.
	 */
	private WeiXinShareControl(Context c,String appid) {
		mContext = c;
		api = WXAPIFactory.createWXAPI(c, appid, false);
		registerApp(appid);
	}

	/**
	 * Only the first call uses c and appid; later calls return the existing object and ignore both
	 * arguments, so a new Context has to be set through setContext.
	 */
	public static WeiXinShareControl getInstance(Context c, String appid) {
		if (mWeiXinControl == null) {
			mWeiXinControl = new WeiXinShareControl(c, appid);
		}
		return mWeiXinControl;
	}
	
	/**
	 * 将该app注册到微信
	 * @param appid 应用ID
	 */
	public void registerApp(String appid) {
		api.registerApp(appid);
	}

	/**
	 * 判断微信客户端是否安装
	 * @return
	 */
	public boolean isWXAppInstalled() {
		return api.isWXAppInstalled();
	}
	
	/** 
	 * 检测当前微信版本是否支持分享到朋友圈
	 * @return
	 */
	public boolean checkTtimelineSupported() {
		int wxSdkVersion = api.getWXAppSupportAPI();
		return wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
	}
	
	/**
	 * 启动微信客户端
	 * @return true 打开微信，false 微信不存在
	 */
	public boolean openWeiXin() {
		return api.openWXApp();
	}
	
	public IWXAPI getWeiXinApi() {
		return api;
	}
	
	/**
	 * 发送文本数据
	 * @param text 文本
	 * @param isTimelineCb 是否是朋友圈
	 * 
	 */
	public void sendText(String text, boolean isTimelineCb) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type tag followed by the current time in milliseconds; for
		// example, a clock reading of 12345 gives "text12345".
		req.transaction = buildTransaction("text");
		req.message = msg;
		// true selects WXSceneTimeline and false selects WXSceneSession; every send method below
		// makes the same choice.
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * 发送图片数据
	 * @param path          本地路径或网络图片URL地址
	 * @param picLink  图片链接
	 * @param title 
	 * @param text 
	 * @param bmp    缩图
	 * @param iteImgType	本地图片或网络url或者二进制
	 * @param isTimelineCb  是否是朋友圈
	 * 
	 */
	public void sendImg(String path, String picLink, String title, String text, Bitmap bmp, ImgType iteImgType, boolean isTimelineCb) {
		switch(iteImgType){
		// This branch never reads path. picLink becomes the imageUrl, bmp is used only for the
		// thumbnail, and it is the only branch that sets a title.
		case BinaryData:
			WXImageObject imgObje = new WXImageObject();
			imgObje.imageUrl = picLink;
			WXMediaMessage msge = new WXMediaMessage();
			msge.mediaObject = imgObje;
			// Scaling ignores aspect ratio, so a 400 by 200 bitmap becomes a stretched 100 by 100
			// thumbnail.
			Bitmap thumbBmpe = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			// createScaledBitmap may return the source itself
			if (thumbBmpe != bmp) {
				bmp.recycle();
			}
			msge.thumbData = WeiXinUtil.bmpToByteArray(thumbBmpe, true);
			msge.description = text;
			msge.title = title;
			SendMessageToWX.Req reqe = new SendMessageToWX.Req();
			reqe.transaction = buildTransaction("img");
			reqe.message = msge;
			reqe.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(reqe);
			break;
		case LocalPath:
			File file = new File(path);
			// If the file is missing, the user sees a toast with the path and nothing is sent.
			if(!file.exists()){
				Toast.makeText(mContext, "path not found = " + path, Toast.LENGTH_SHORT).show();
				return;
			}
			WXImageObject imgObj = new WXImageObject();
			// The image goes to WeChat by file path, while the thumbnail below is decoded
			// separately from the same file at 100 by 100.
			imgObj.setImagePath(path);
			imgObj.imageUrl = picLink;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap thumbBmp = BitmapHandleUtil.decodeFileAndScale(new File(path), THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumbBmp, true);
			msg.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img"); 
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		// path is used both as the imageUrl sent to WeChat and as the address that is downloaded
		// to build the thumbnail.
		case NetUrl:
			try {
				WXImageObject imgObje1 = new WXImageObject();
				imgObje1.imageUrl = path;
				WXMediaMessage msge1 = new WXMediaMessage();
				msge1.mediaObject = imgObje1;
				// The download runs on the calling thread; the finally block closes the stream
				// even when decoding throws.
				InputStream in = new URL(path).openStream();
				Bitmap bim;
				try {
					bim = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				Bitmap thumbBmpe1 = Bitmap.createScaledBitmap(bim, THUMB_SIZE, THUMB_SIZE, true);
				// createScaledBitmap may return the source itself
				if (thumbBmpe1 != bim) {
					// Same reason as in the BinaryData branch: the downloaded bitmap is freed only
					// when scaling produced a new object.
					bim.recycle();
				}
				msge1.thumbData = WeiXinUtil.bmpToByteArray(thumbBmpe1, true);
				msge1.description = text;
				SendMessageToWX.Req reqe1 = new SendMessageToWX.Req();
				reqe1.transaction = buildTransaction("img");
				reqe1.message = msge1;
				reqe1.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(reqe1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		} 
	}
	
	/**
	 * 以url的方式发送音乐
	 * 
	 * @param musicUrl    普通的音乐外链地址或低带宽的音乐外链地址
	 * @param title
	 * @param description
	 * @param thumb
	 * @param musicType 正常的音乐或低带宽音乐
	 * @param isTimelineCb 是否是朋友圈
	 */
	public void sendMusic(String musicUrl, String title, String description, Bitmap thumb, MediaType musicType, boolean isTimelineCb) {
		// Both branches build the same request; they differ only in whether musicUrl goes to
		// musicUrl or musicLowBandUrl.
		switch(musicType){
		case CommonUrl:
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = musicUrl;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			// A null or empty title becomes "", and the description is normalized the same way on
			// the next line.
			title = TextUtils.isEmpty(title) ? "" : title;
			msg.title = title;
			msg.description = TextUtils.isEmpty(description) ? "" : description;
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		case LowBandwidthUrl:
			WXMusicObject music1 = new WXMusicObject();
			music1.musicLowBandUrl = musicUrl;
			WXMediaMessage msg1 = new WXMediaMessage();
			msg1.mediaObject = music1;
			title = TextUtils.isEmpty(title) ? "" : title;
			msg1.title = title;
			msg1.description = TextUtils.isEmpty(description) ? "" : description;
			msg1.thumbData = WeiXinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("music");
			req1.message = msg1;
			req1.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req1);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 以url的方式发送视频
	 * @param videoUrl
	 * @param title
	 * @param description
	 * @param thumb
	 * @param videoType
	 * @param isTimelineCb
	 */
	public void sendVoide(String videoUrl, String title, String description, Bitmap thumb, MediaType videoType, boolean isTimelineCb) {
		// Same layout as sendMusic: CommonUrl sets videoUrl, LowBandwidthUrl sets videoLowBandUrl,
		// and the rest of the request is identical.
		switch(videoType){
		case CommonUrl:
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = videoUrl;
			WXMediaMessage msg = new WXMediaMessage(video);
			title = TextUtils.isEmpty(title) ? "" : title;
			msg.title = title;
			msg.description = TextUtils.isEmpty(description) ? "" : description;
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		case LowBandwidthUrl:
			WXVideoObject video1 = new WXVideoObject();
			video1.videoLowBandUrl = videoUrl;
			WXMediaMessage msg1 = new WXMediaMessage(video1);
			title = TextUtils.isEmpty(title) ? "" : title;
			msg1.title = title;
			msg1.description = TextUtils.isEmpty(description) ? "" : description;
			msg1.thumbData = WeiXinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("video");
			req1.message = msg1;
			req1.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req1);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 发送链接数据
	 * @param linkUrl
	 * @param title
	 * @param description 描述
	 * @param thumb
	 * @param isTimelineCb
	 */
	public void sendLinkUrl(String linkUrl, String title, String description, Bitmap thumb, boolean isTimelineCb) {
		// The literal four-character string "null" is treated as no description; "null" becomes ""
		// and then passes the empty check below as "".
		if("null".equals(description)){
			description = "";
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The page URL is the only content; title, description and thumb are what the share card
		// shows.
		webpage.webpageUrl = linkUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		title = TextUtils.isEmpty(title) ? "" : title;
		msg.title = title;
		msg.description = TextUtils.isEmpty(description) ? "" : description;
		msg.thumbData = WeiXinUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * 发送应用数据
	 * @param path			本地路径
	 * @param title
	 * @param description
	 * @param extInfo		第三方应用数据
	 * @param appType		二进制数据、本地路径或无附件
	 * @param isTimelineCb	是否是朋友圈
	 */
	public void sendApp(String path, String title, String description, String extInfo, AppType appType, boolean isTimelineCb) {
		// In the BinaryData and LocalPath branches, path is both the attachment and the source of
		// a 150 by 150 thumbnail passed through setThumbImage.
		switch(appType){
		case BinaryData:
			WXAppExtendObject appdata = new WXAppExtendObject();
			// Reads the file at path into fileData, passing 0 and -1 as the other two arguments;
			// the LocalPath branch passes only the path instead.
			appdata.fileData = WeiXinUtil.readFromFile(path, 0, -1);
			extInfo = TextUtils.isEmpty(extInfo) ? "" : extInfo;
			appdata.extInfo = extInfo;
			WXMediaMessage msg = new WXMediaMessage();
			Bitmap bmp = WeiXinUtil.extractThumbNail(path, THUMB_SIZE+50, THUMB_SIZE+50, true);
			msg.setThumbImage(bmp);
			title = TextUtils.isEmpty(title) ? "" : title;
			msg.title = title;
			msg.description = TextUtils.isEmpty(description) ? "" : description;
			// extInfo is normalized to "" when empty and carried in the app object alongside the
			// file data.
			msg.mediaObject = appdata;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		case LocalPath:
			WXAppExtendObject appdata1 = new WXAppExtendObject();
			appdata1.filePath = path;
			extInfo = TextUtils.isEmpty(extInfo) ? "" : extInfo;
			appdata1.extInfo = extInfo;
			WXMediaMessage msg1 = new WXMediaMessage();
			Bitmap bmp1 = WeiXinUtil.extractThumbNail(path, THUMB_SIZE+50, THUMB_SIZE+50, true);
			msg1.setThumbImage(bmp1);
			title = TextUtils.isEmpty(title) ? "" : title;
			msg1.title = title;
			msg1.description = TextUtils.isEmpty(description) ? "" : description;
			msg1.mediaObject = appdata1;

			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("appdata");
			req1.message = msg1;
			req1.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req1);
			break;
		// Here path is ignored and no thumbnail is set; only extInfo, title and description are
		// sent.
		case NoAttachment:
			WXAppExtendObject appdata2 = new WXAppExtendObject();
			extInfo = TextUtils.isEmpty(extInfo) ? "" : extInfo;
			appdata2.extInfo = extInfo;
			WXMediaMessage msg2 = new WXMediaMessage();
			title = TextUtils.isEmpty(title) ? "" : title;
			msg2.title = title;
			msg2.description = TextUtils.isEmpty(description) ? "" : description;
			msg2.mediaObject = appdata2;
			SendMessageToWX.Req req2 = new SendMessageToWX.Req();
			req2.transaction = buildTransaction("appdata");
			req2.message = msg2;
			req2.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req2);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 发送表情
	 * @param localPath
	 * @param resId
	 * @param title
	 * @param description
	 * @param expressionType 本地表情或drawble表情
	 * @param isTimelineCb
	 */
	public void sendExpression(String localPath, int resId, String title, String description, ExpressionType expressionType, boolean isTimelineCb) {
		// In all three branches the bytes used for the emoji also serve as the thumbnail, or the
		// file they are read from does.
		switch(expressionType){
		case BinaryData:
			WXEmojiObject emoji = new WXEmojiObject();
			// The whole file is read, using its current length cast to int, and the file is read a
			// second time below for thumbData.
			emoji.emojiData =  WeiXinUtil.readFromFile(localPath, 0, (int)new File(localPath).length());
			WXMediaMessage msg = new WXMediaMessage(emoji);
			title = TextUtils.isEmpty(title) ? "" : title;
			msg.title = title;
			msg.description = TextUtils.isEmpty(description) ? "" : description;
			msg.thumbData =  WeiXinUtil.readFromFile(localPath, 0, (int)new File(localPath).length());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("emoji");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		case LocalPath:
			WXEmojiObject emoji1 = new WXEmojiObject();
			// WeChat gets the emoji by path, but the thumbnail bytes are still read from the file
			// here.
			emoji1.emojiPath = localPath;
			WXMediaMessage msg1 = new WXMediaMessage(emoji1);
			title = TextUtils.isEmpty(title) ? "" : title;
			msg1.title = title;
			msg1.description = TextUtils.isEmpty(description) ? "" : description;
			msg1.thumbData =  WeiXinUtil.readFromFile(localPath, 0, (int)new File(localPath).length());
			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("emoji");
			req1.message = msg1;
			req1.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req1);
			break;
		case DrawableRes:
			// Decodes the drawable through mContext's resources; localPath is not used, and one
			// byte array fills both emojiData and thumbData.
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
		     byte[] bmpByte = WeiXinUtil.bmpToByteArray(bmp, true);
		     WXEmojiObject emoji2 = new WXEmojiObject();
		     emoji2.emojiData = bmpByte;
		     WXMediaMessage msg2 = new WXMediaMessage(emoji2);
		        
		     title = TextUtils.isEmpty(title) ? "" : title;
		     msg2.title = title;
		     msg2.description = TextUtils.isEmpty(description) ? "" : description;
		     msg2.thumbData = bmpByte;
		     SendMessageToWX.Req req2 = new SendMessageToWX.Req();
		     req2.transaction = buildTransaction("emoji");
		     req2.message = msg2;
		     req2.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		     api.sendReq(req2);
		    break;
		default:
			break;
		}
		
	}
	
	/**
	 * 获取授权，让微信弹出授权页面，结果在onResp回调中处理
	 */
	public void getToken(){
		// Builds an authorization request with scope "post_timeline" and state "none"; WeChat's
		// answer reaches the handler passed to handleIntent.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "post_timeline";
		req.state = "none";
		api.sendReq(req);
	}
	
	/**
	 * 将应用从微信注销
	 */
	public void unregister(){
		// Undoes the registerApp done in the constructor.
		api.unregisterApp();
	}

	private static String buildTransaction(final String type) {
		// A null type gives just the millisecond timestamp; otherwise the type is prefixed, as in
		// "img12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * 设置当前Activity
	 * @param act
	 */
	public void setCurrentActivity(Activity act){
		// Stores the Activity on the shared instance; the reference stays until it is replaced.
		mCurrentAct = act;
	}
	
	/**
	 * Hands an Intent WeChat delivered back to the SDK, which calls iwxapiEventHandler with the
	 * request or response it carries; this is how results of sendReq and getToken arrive.
	 */
	public void handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler){
		api.handleIntent(intent, iwxapiEventHandler);
	}

	/**
	 * Replaces the Context that sendImg uses for its missing-file toast and sendExpression uses to
	 * decode drawable resources.
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	
}
