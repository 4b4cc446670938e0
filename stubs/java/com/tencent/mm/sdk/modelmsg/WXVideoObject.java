// Stand-in for the WeChat SDK's WXVideoObject: not a real SDK; a plain video payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
	public String videoLowBandUrl;
}
