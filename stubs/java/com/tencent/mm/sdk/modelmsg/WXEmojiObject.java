// Stand-in for the WeChat SDK's WXEmojiObject: not a real SDK; a plain emoji payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
	public String emojiPath;
	public byte[] emojiData;
}
