// Stand-in for the WeChat SDK's WXMusicObject: not a real SDK; a plain music payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicLowBandUrl;
}
