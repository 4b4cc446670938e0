/*
 * Holds the endpoint paths used by the network layer as public static final String constants,
 * grouped by feature area: login, user center, messages, home, comments and favourites, live,
 * search, purchases, billing, sharing and organisations. Every value except Get_SHORT_LINK is a
 * relative path with no scheme or host. Most sit under tdApi/ and end in .json. CHECK_NEWCLIENT
 * sits under ckapi/ and has no extension, and INDEX_CHAT sits under sinopush/.
 */
package com.zalvono.androidclient.tdtuku.network;

/**
 * The class has no methods and no instance state. Each constant is a compile-time String, so Java
 * inlines its value into the classes that read it, and those classes must be recompiled after a
 * path changes. LIVE_DETIAL and REPORT_DETAIL hold the same path, tdApi/picApi/get.json, so
 * editing one does not move the other.
 */
public class ProtocolConst {

	// 短链接服务
	public static final String Get_SHORT_LINK = "http://open.t.qq.com/api/short_url/shorten";

	// 核对商圈账号，密码是否正确
	public static final String CHECK_ACCOUNT = "tdApi/seller/check.json";

	// 获取商圈账号信息
	public static final String GET_ACCOUNT_INFO = "tdApi/seller/getAccountInfo.json";

	// 设置商家信息
	public static final String SET_SELLER_INFO = "tdApi/seller/set.json";

	// 更新账号
	public static final String UPDATE_ACCOUNT = "tdApi/seller/updateAccount.json";

	// 更新卡信息
	public static final String UPDATE_CARD = "tdApi/seller/updateCard.json";

	// 用户漫读数据上报接口
	public static final String USER_BEHAVIOR_FEEDBACK = "tdApi/feedback/behavior.json";

	/**
	 * 登陆
	 */
	// 会员登录
	public static final String LOGIN = "tdApi/loginApi/login.json";

	// 获取加载图
	public static final String LOADING_GET = "tdApi/loadingApi/get.json";

	// 检查更新新版本
	public static final String CHECK_NEWCLIENT = "ckapi/api/client/version";

	// 检查该手机是否被注册过
	public static final String LOGIN_CHECK_REGISTER = "tdApi/loginApi/checkRegister.json";

	// 第三方登陆
	public static final String LOGIN_OTHER = "tdApi/loginApi/loginByOther.json";

	/** 注册会员 */
	public static final String REGIST_REGISTER = "tdApi/registApi/regist.json";

	/** 找回密码 */
	public static final String RETRIEVE_PASSWORD = "tdApi/loginApi/getPassword.json";

	/**
	 * 个人中心
	 */
	// 获取个人信息
	public static final String USER_USERINFO = "tdApi/userCenterApi/getUserInfo.json";
	//获取发布详情
	public static final String RELEASE_GET_PUBLISH = "tdApi/release/data.json";

	// 获取角色
	public static final String USER_GET_USERROLES = "tdApi/userCenterApi/getUserRoles.json";

	// 设置反馈
	public static final String ADD_FEEDBACK = "tdApi/userCenterApi/addFeedBack.json";

	// 获取反馈
	public static final String GET_FEEDBACK = "tdApi/userCenterApi/get.json";
	//发布搜索详情
	public static final String SEARCH_USER_PIC = "tdApi/search/data.json";
	
	// 修改个人信息
	public static final String USER_SAVE_USERINFO = "tdApi/userCenterApi/saveUserInfo.json";

	// 保存角色
	public static final String USER_SAVE_USERROLES = "tdApi/userCenterApi/saveUserRoles.json";

	// 获取验证码
	public static final String USER_VERFIYCODE = "tdApi/userCenterApi/sendVerfiyCode.json";

	// 修改密码
	public static final String USER_MODIFY_PASSWORD = "tdApi/userCenterApi/modifyPassword.json";

	// 用户头像上传
	public static final String USER_UPLOADPIC = "tdApi/userCenterApi/uploadPic.json";

	// 修改角色
	public static final String USER_MODIFY_USERROLES = "tdApi/userCenterApi/modifyUserRoles.json";

	// 个人信息中的实名认证
	public static final String USER_INDENTIFY = "tdApi/userCenterApi/uploadIDPic.json";

	/**
	 * 消息中心
	 */
	// 获取消息
	public static final String GET_MESSAGE = "tdApi/message/get.json";

	// 获取@我的和评论
	public static final String GET_MORE = "tdApi/message/getComments.json";

	// 获取公告
	public static final String GET_NOTICE = "tdApi/message/getPosts.json";

	// 获取中奖信息
	public static final String GET_PRISE = "tdApi/message/getPrises.json";

	// 获取提醒信息
	public static final String GET_REMIND = "tdApi/message/getReminds.json";

	// 漫读消息
	public static final String USER_MSG = "tdApi/msg/total.json";

	/**
	 * 首页
	 */
	// 首页动态
	public static final String HOME_DYNAMIC = "tdApi/index/index.json";

	// 发现首页
	public static final String FIND_HOME = "tdApi/search/index.json";

	// 首页推荐
	public static final String INDEX_RECOMMEND = "tdApi/indexApi/getRecommended.json";

	// 首页banner
	public static final String INDEX_BANNER = "tdApi/indexApi/getBanner.json";

	// 首页类别
	public static final String INDEX_CATEGORY = "tdApi/indexApi/getIndexCategory.json";

	// 根据类别获取图片数量
	public static final String INDEX_DETAIL_BY_CATEGORY = "tdApi/indexApi/getDetailByCategory.json";

	// 根据类别获取图片的图片数量
	public static final String INDEX_DETAIL_BY_CATEGORY_2 = "tdApi/search/category.json";

	// 根据类别获取图片orgIds
	public static final String INDEX_DETAIL_BY_CATEGORY_MORE = "tdApi/indexApi/getDetailByCategoryMore.json";

	// 聊天
	public static final String INDEX_CHAT = "sinopush/push/pushlet.json";

	/**
	 * 发布管理
	 */
	// 评论
	public static final String COMMENT_REPLY = "tdApi/commentApi/reply.json";

	// 删除评论
	public static final String COMMENT_DELETE = "tdApi/commentApi/delete.json";

	// 获取评论
	public static final String COMMENT_GET = "tdApi/commentApi/get.json";

	// 喜欢
	public static final String PRISE_PRISE = "tdApi/priseApi/prise.json";

	// 喜欢的会员
	public static final String SUPPROT_ALL_MEMBERS = "tdApi/priseApi/users.json";

	// 收藏获取
	public static final String COLLECT_GET = "tdApi/collectApi/get.json";

	// 收藏添加
	public static final String COLLECT_ADD = "tdApi/collectApi/add.json";

	// 收藏删除
	public static final String COLLECT_DELETE = "tdApi/collectApi/delete.json";

	// 下载获取
	public static final String DOWN_GET = "tdApi/downApi/get.json";

	// 下载添加
	public static final String DOWN_ADD = "tdApi/downApi/add.json";

	// 下载删除
	public static final String DOWN_DELETE = "tdApi/downApi/delete.json";
	
	//图片是否购买
	public static final String IMG_IS_BUY = "tdApi/downApi/isBuy.json";

	/**
	 * LIVE
	 */
	// LIVE获取
	public static final String LIVE_GET = "tdApi/liveApi/get.json";

	// LIVE申请
	public static final String LIVE_APPLY = "tdApi/liveApi/add.json";

	// LIVE上传图片
	public static final String LIVE_UPLOAD_IMG = "tdApi/picApi/send.json";

	// LIVE图片
	public static final String LIVE_DETIAL = "tdApi/picApi/get.json";

	// LIVE详情
	public static final String GET_LIVE_DETAIL = "tdApi/live/detail.json";

	// LIVE 实时 朋友圈在线图片数量
	public static final String LIVE_ONLINE = "tdApi/online/setLiveNum.json";

	// LIVE 结束
	public static final String LIVE_END = "tdApi/liveApi/end.json";

	// LIVE 历史
	public static final String LIVE_HISTORY = "tdApi/liveApi/getHistory.json";

	// LIVE预览
	public static final String LIVE_PREVIEW = "tdApi/liveApi/preview.json";

	// LIVE 查询实时比赛
	public static final String LIVE_GETREALTIMELIVE = "tdApi/liveApi/getRealTimeLive.json";

	// LIVE轮询上次服务器时间
	public static final String LIVE_LIVEJUMP = "tdApi/liveApi/liveJump.json";

	// LIVE 封面查看
	public static final String LIVE_DETAIL_COVER = "tdApi/live/replase.json";
	/**
	 * 搜索
	 */
	// 搜索记录
	public static final String SEARCH_HOTKEY = "tdApi/searchApi/search.json";

	// 搜素商圈
	public static final String SEARCH_USER = "tdApi/searchApi/searchUser.json";

	// 搜素相片
	public static final String SEARCH_PIC = "tdApi/searchApi/searchPic.json";

	/**
	 * 发布
	 */
	// 发布获取
	public static final String RELEASE_SEARCH = "tdApi/releaseApi/search.json";

	// 发布删除
	public static final String RELEASE_DEL = "tdApi/releaseApi/delete.json";

	/**
	 * 会员中心
	 */
	// 个人信息
	public static final String PERSONAL_GET = "tdApi/releaseApi/getHomePage.json";

	// 朋友
	public static final String FRIEND_GET_FRIEND = "tdApi/friend/getFriend.json";

	// 朋友推荐
	public static final String FRIEND_RECOMMEND = "tdApi/friend/recommend.json";
	
	//新版朋友推荐
	public static final String INDEX_MORE = "tdApi/index/recommend.json";

	// 关注
	public static final String FRIEND_FOLLOW = "tdApi/friend/follow.json";

	// 单取关
	public static final String FRIEND_FOLLOW_DELETE = "tdApi/friend/unfollow.json";

	// 获取图片列表
	public static final String GET_PIC_LIST = "tdApi/product/getPics.json";

	/**
	 * 已购
	 */
	// 已购信息查询
	public static final String GET_BOUGHT_RECORD = "tdApi/sale/record.json";

	// 已购详细信息查询
	public static final String BOUGHT_DETAIL = "tdApi/sale/info.json";

	// 收益查询
	public static final String INCOME_GET = "tdApi/incomeApi/get.json";

	// 名人推荐
	public static final String SUPER_GET = "tdApi/daRenApi/recommend.json";

	// 名人详情
	public static final String DAREN_DETAIL = "tdApi/daRenApi/getDetail.json";
	
	// 获取名人
	public static final String DAREN_GET = "tdApi/daRenApi/get.json";
	
	//查询绑定手机
	public static final String BINDA_PHONE_NUM = "tdApi/bindSNS/queryMobile.json";
	
	//绑定手机
	public static final String BINDA_PHONE_ACCOUNT = "tdApi/bindSNS/bindMobile.json";
	
	//绑定第三方账号
	public static final String BINDA_OTHER_ACCOUNT = "tdApi/bindSNS/bindOtherAccount.json";
	
	//获取新浪微博好友
	public static final String BINDA_SINA_FRIEND = "tdApi/bindSNS/querySns.json";
	
	//邀请通讯录联系人
	public static final String INVITE_PHONE_CONTACT = "tdApi/bindSNS/invite.json";
	
	//热门推荐
	public static final String FRIEND_HOT_RECOMMEND = "tdApi/bindSNS/getHot.json";

	// 获取ftp默认用户名和密码
	public static final String FTP_USER_INFO_GET = "tdApi/ftpUserApi/get.json";
	// 交易
	public static final String GET_TRADE = "tdApi/incomeApi/sendBuyInfo.json";

	// 图片检测接口
	public static final String CHECK_PIC = "tdApi/picApi/checkPic.json";

	// 用户是否在直播
	public static final String CHECK_RECENTLY = "tdApi/live/checkRecently.json";
	
	// 进入实时圈在线人数
	public static final String USER_ONLINE_REPORT = "tdApi/online/add.json";
	
	// 获取实时圈在线人数
	public static final String USER_ONLINE_GET = "tdApi/online/get.json";
	
	// 现场图片
	public static final String SPECIALTOPIC_GETBY_PIC = "tdApi/specialTopicApi/getByPic.json";
	
	// 文字直播
	public static final String SPECIALTOPIC_GETBY_TYPE = "tdApi/specialTopicApi/getByType.json";
	
	// 看一看
	public static final String SPECIALTOPIC_GETLIST = "tdApi/specialTopicApi/getList.json";
	
	// 看一看个人或单个专题
	public static final String SPECIALTOPIC_GET = "tdApi/specialTopicApi/get.json";
	
	// 历史回播
	public static final String LIVING_PERLIVE_HISTORY = "tdApi/live/list.json";
	
	// 发起上报
	public static final String RECORD_ADD = "tdApi/reportApi/add.json";
	
	// 上报发布内容
	public static final String REPORT_RELEASE = "tdApi/reportApi/release.json";
	
	// 详情页发起上报
	public static final String REPORT_DETAIL = "tdApi/picApi/get.json";
	
	/**
	 *计费相关
	 */
	//查询活动图片、数量
	public static final String GET_SALE_PICS = "tdApi/release/getPics.json";
	
	//提交购买
	public static final String ADD_ORDER = "tdApi/sale/addOrder.json";

	//获取订单信息
	public static final String GET_ORDER_INFO= "tdApi/sale/getOrder.json";
	
	//删除订单
	public static final String DELETE_ORDER= "tdApi/sale/delOrder.json";
	
	//获取订单详情
	public static final String GET_TRADE_DETAIL= "tdApi/sale/get.json";
	
	//获取用户交易信息
	public static final String REQUEST_PRICE= "tdApi/sale/getMoney.json";
	
	//检测交易图片缓存
	public static final String SALED_PIC_INFO= "tdApi/product/getSaledPic.json";
	
	//保存更新交易图片数据
	public static final String PIC_SALE= "tdApi/product/sale.json";
	
	//编辑保存交易图片数据
	public static final String PIC_SALE_EDIT= "tdApi/product/edit.json";
	
	//删除交易图片列表指定商品
	public static final String PIC_SALE_OFF= "tdApi/product/saleoff.json";
	
	//获取更多封面图片
	public static final String GET_MORE_PIC= "tdApi/liveApi/getMorePicture.json";
	
	// 获取用户优惠券
	public static final String GET_COUPON= "tdApi/coupon/myCoupon.json";
	
	//获取可用优惠券
	public static final String GET_ORDER_COUPONS= "tdApi/coupon/getOrderCouponList.json";
	
	//红包、图片数据
	public static final String RED_PACKET_ACTION_GET= "tdApi/view/get.json";
	//获取天气信息
	public static final String WEATHER_INFO = "tdApi/weather/data.json";
	
	/**
	 *分享
	 */
	public static final String SHARE = "tdApi/web/share.vhtml";
	
	/**
	 * SHARE and SHARE_PIC differ only in their last segment, share.vhtml versus share-pic.vhtml.
	 * Unlike the .json entries, both end in .vhtml.
	 */
	public static final String SHARE_PIC = "tdApi/web/share-pic.vhtml";
	
	/**
	 * 组织
	 */
	//组织详情
	public static final String ORGANIZATION_DETAIL = "tdApi/search/organ.json";
	
	//成员详情
	public static final String ORGANIZATION_ALL_MEMBERS = "tdApi/search/members.json";
}
