/*
 * Declares integer codes, each distinct and between 901 and 985, naming user actions such as page
 * entries, clicks, shares, upload results and purchase cancels.
 */
package com.zalvono.androidclient.tdtuku.utils;

public class UserFeedbackAction {
    /**
     * Codes are not declared in numeric order, so check the whole class for a clash before adding
     * or changing a value.
     */
    public static final int ACTION_RECOMMEND = 901;
    public static final int ACTION_TOPIC = 902;
    public static final int ACTION_LIVE = 903;
    public static final int ACTION_DAREN = 904;
    public static final int ACTION_CATEGORY = 905;
    public static final int ACTION_LIVE_ING = 906;// 直播互动中
    public static final int ACTION_LIVE_PREVIEW = 907;// 直播互动预览
    public static final int ACTION_LIVE_REVIEW = 908;// 直播互动回顾
    public static final int ACTION_TOPIC_DETAIL = 911;// 专题详情
    public static final int ACTION_CLICK_TOP = 913;// 点击置顶
    public static final int ACTION_CLICK_BANNER = 914;// 点击精选图片
    public static final int ACTION_CLICK_PIC = 915;// 点击缩略图
    public static final int ACTION_CLICK_BUY_PIC = 923;// 点击购买按钮
    public static final int ACTION_RADIO_PLAY = 924;// 点击音频播放
    public static final int ACTION_CLICK_QUICK_REPORT = 925;// 快报进入快报直播
    public static final int ACTION_CLICK_QUICK_LIVE = 926;// 快报 直播 点击直播
                                                          // target直播terid
    public static final int ACTION_MY_UPLOAD = 937;// 我的-投稿
    
     
     public static final int ACTION_SHARE_PICTURE = 983;// 点击图片分享 target图片terid
     public static final int ACTION_SHARE_REPORT = 984;// 点击快报直播分享 target直播terid
     public static final int ACTION_SHARE_LIVE = 985;// 点击视频直播分享 target直播terid
    /**
     * 943, 941, 939 and 940 sit out of numeric order here; numbers between them such as 942 are
     * not used in this class.
     */
    public static final int ACTION_SET_STORAGE_PATH = 943;
    public static final int ACTION_VERIFY = 941;// 我的-待审核投稿页
    public static final int ACTION_VERIFY_PASS = 939;// 我的-审核通过投稿页
    public static final int ACTION_VERIFY_REJECT = 940;// 我的-审核未通过投稿草稿箱
    public static final int ACTION_ABOUT = 944;
    public static final int ACTION_HELP = 945;
    public static final int ACTION_CHECK_UPDATE = 947;// 检查更新按钮
    public static final int ACTION_LOGOUT = 948;//登出
    public static final int ACTION_FIND_PASSWORD = 951;
    public static final int ACTION_HOTKEY_USER = 955;
    public static final int ACTION_ALTER_IDENTIFY = 956;
    public static final int ACTION_HOTKEY_PIC = 957;

    /**
     * ACTION_END (959) and ACTION_START (958) hold adjacent values though they are declared apart.
     */
    public static final int ACTION_END = 959;
    public static final int ACTION_DOWNLOAD_CANCEL = 960;
    
    /**主动取消购买动作**/
    public static final int ACTION_BUY_CANCEL = 961;
    public static final int ACTION_UPLOAD_SUCCESS = 962;
    
    public static final int ACTION_START = 958;
}
