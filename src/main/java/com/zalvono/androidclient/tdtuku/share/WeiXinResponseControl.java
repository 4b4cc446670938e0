/*
 * Builds replies to a pending WeChat message request. Each response method wraps one kind of
 * content (text, image, music, video, web page, app data or emoji) in a WXMediaMessage, stamps it
 * with the request's transaction and sends it through the shared IWXAPI. The request is rebuilt
 * from the bundle given to setBundle, so setBundle must run before any response method. A
 * singleton keeps the API and that bundle shared across callers, and null titles and descriptions
 * are sent as empty strings.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WeiXinResponseControl {
	private static final int         THUMB_SIZE = 150;

	/**
	 * Created by the first getInstance call; the app id passed to later calls is ignored.
	 */
	private static WeiXinResponseControl mWeiXinControl;
	private Activity                 mCurrentAct;
	private Context                  mContext;
	private IWXAPI                   api;
	/**
	 * Extras of the WeChat request intent; getTransaction parses them on every response.
	 */
	private Bundle                   bundle;

	private WeiXinResponseControl(Context context, String appid) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(context, appid, false);
	}

	public static WeiXinResponseControl getInstance(Context context,
	        String appid) {
		if (WeiXinResponseControl.mWeiXinControl == null) {
			mWeiXinControl = new WeiXinResponseControl(context, appid);
		}
		return mWeiXinControl;
	}

	public void setBundle(Bundle fromWXShareIntent) {
		this.bundle = fromWXShareIntent;
	}

	public void responseText(String responeText) {
		// Null or empty text sends nothing, so no reply reaches WeChat.
		if (responeText != null && responeText.length() != 0) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = responeText;

			WXMediaMessage msg = new WXMediaMessage(textObj);
			msg.description = responeText;

			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			resp.transaction = getTransaction();
			resp.message = msg;
			api.sendResp(resp);
		}
	}

	/**
	 * 回复图片
	 * 
	 * @param imgBmp 需要分享的图片
	 */
	public void responseImage(Bitmap imgBmp) {
		// The thumbnail is always 150x150 whatever the source shape; imgBmp is recycled when
		// scaling produced a new bitmap, so the caller must not use it after this call.
		WXImageObject imgObj = new WXImageObject(imgBmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap thumb = Bitmap.createScaledBitmap(imgBmp,
		        THUMB_SIZE,
		        THUMB_SIZE,
		        true);
		if (thumb != imgBmp) {
			imgBmp.recycle();
		}
		msg.thumbData = WeiXinUtil.bmpToByteArray(thumb, true);

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;
		api.sendResp(resp);
	}

	/**
	 * 回复音乐
	 * 
	 * @param url 网络地址
	 * @param thumbBmp 缩略图，可为空
	 * @param title 需要分享的文字说明
	 * @param description 分享的详细说明
	 */
	public void responseMusic(String url, Bitmap thumbBmp, String title,
	        String description) {

		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = (title == null ? "" : title);
		msg.description = (description == null ? "" : description);
		// The thumbnail is optional; without it only URL, title and description are sent.
		if (thumbBmp != null) {
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumbBmp, true);
		}

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;

		api.sendResp(resp);
	}

	/**
	 * 微信回复视频
	 * 
	 * @param url 网络地址
	 * @param thumbBmp 缩略图，可为空
	 * @param title 需要分享的文字说明
	 * @param description 分享的详细说明
	 */
	public void responseVoide(String url, Bitmap thumbBmp, String title,
	        String description) {

		WXVideoObject video = new WXVideoObject();
		video.videoUrl = url;

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = (title == null ? "" : title);
		msg.description = (description == null ? "" : description);
		if (thumbBmp != null) {
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumbBmp, true);
		}

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;
		api.sendResp(resp);
	}

	/**
	 * 回复链接
	 * 
	 * @param url 网络地址
	 * @param thumbBmp 图片说明的缩略图
	 * @param title 需要分享的文字说明
	 * @param description 分享的详细说明
	 */
	public void responseLink(String url, Bitmap thumbBmp, String title,
	        String description) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = (title == null ? "" : title);
		msg.description = (description == null ? "" : description);
		if (thumbBmp != null) {
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumbBmp, true);
		}

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;

		api.sendResp(resp);
	}

	/**
	 * 微信回复文件信息
	 * 
	 * @param filePath 文件路径
	 * @param extInfo 扩展信息
	 * @param title 需要分享的文字说明
	 * @param description 分享的详细说明
	 * @param thumbBmp 缩略图
	 */
	public void responseAppData(String filePath, String extInfo, String title,
	        String description, Bitmap thumbBmp) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.filePath = filePath;
		appdata.extInfo = extInfo;

		WXMediaMessage msg = new WXMediaMessage();
		// Unlike the other methods, the thumbnail goes through setThumbImage, with thumbBmp passed
		// as given.
		msg.setThumbImage(thumbBmp);
		msg.title = (title == null ? "" : title);
		msg.description = (description == null ? "" : description);
		msg.mediaObject = appdata;

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;

		api.sendResp(resp);
	}

	/**
	 * 回复表情
	 * 
	 * @param expressionPath 表情文件路径
	 * @param expressionId 表情的资源ID
	 * @param title 需要分享的文字说明
	 * @param description 分享的详细说明
	 * @param expressionType 发送的类型，分别为 1:表达的二进制，2：表达的本地路径，3：表达的Resid
	 * @param isTimelineCb 未使用
	 */
	public void responseExpression(String expressionPath, int expressionId,
	        String title, String description,
	        WeiXinShareControl.ExpressionType expressionType, boolean isTimelineCb) {
		WXMediaMessage msg = null;
		// expressionType selects where the emoji bytes come from; a null type throws
		// NullPointerException at this switch.
		switch (expressionType) {
			case BinaryData:
				WXEmojiObject emojiObj = new WXEmojiObject();
				// The whole file, its length from File.length() cast to int, is read once as emoji
				// data and again as the thumbnail, so both fields hold the same bytes.
				emojiObj.emojiData = WeiXinUtil
				        .readFromFile(expressionPath,
				                0,
				                (int) new File(expressionPath).length());
				msg = new WXMediaMessage(emojiObj);
				msg.title = (title == null ? "" : title);
				msg.description = (description == null ? "" : description);
				msg.thumbData = WeiXinUtil
				        .readFromFile(expressionPath,
				                0,
				                (int) new File(expressionPath).length());
				break;

			case LocalPath:
				WXEmojiObject expression = new WXEmojiObject();
				// Only the path goes into the emoji object, while the thumbnail still carries the
				// full file contents.
				expression.emojiPath = expressionPath;
				msg = new WXMediaMessage(expression);
				msg.title = (title == null ? "" : title);
				msg.description = (description == null ? "" : description);
				msg.thumbData = WeiXinUtil
				        .readFromFile(expressionPath,
				                0,
				                (int) new File(expressionPath).length());
				break;

			case DrawableRes:
				// The drawable is decoded and compressed once, and the same byte array serves as
				// both emoji data and thumbnail.
				Bitmap bmp = BitmapFactory.decodeResource(mContext
				        .getResources(),
				        expressionId);
				byte[] bmpByte = WeiXinUtil.bmpToByteArray(bmp, true);
				WXEmojiObject expressionData = new WXEmojiObject();
				expressionData.emojiData = bmpByte;
				msg = new WXMediaMessage(expressionData);
				msg.title = (title == null ? "" : title);
				msg.description = (description == null ? "" : description);
				msg.thumbData = bmpByte;
				break;
		}
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;
		api.sendResp(resp);
	}

	/**
	 * Parses a fresh request from the stored bundle each time and returns its transaction, so the
	 * reply is matched to that request.
	 */
	private String getTransaction() {
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

}
