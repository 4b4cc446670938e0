// Stand-in for the WeChat SDK's WXAppExtendObject: not a real SDK; a plain app data payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public String filePath;
	public byte[] fileData;
}
