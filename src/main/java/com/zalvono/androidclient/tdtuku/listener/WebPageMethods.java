/*
 * Actions a web page can ask of its host: closing, jumping to a URL, key handling and sharing.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface WebPageMethods {

    /* 关闭页面 */
    void close();

    /* 按URL跳转页面 */
    void PageJumpWithUrl(String url);

    /* 自定义按键侦听 */
    void CustomeKeyListener(int dval, String dstype, boolean bstop);

	/* 分享 */
    void share();

    void share(String shareTitle, String shareImgUrl, int shareType);
}
