// Stand-in for the WeChat SDK's WXTextObject: not a real SDK; a plain text payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
