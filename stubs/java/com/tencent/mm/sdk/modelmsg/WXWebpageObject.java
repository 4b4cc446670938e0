// Stand-in for the WeChat SDK's WXWebpageObject: not a real SDK; a plain web page payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
