/*
 * Builds form parameters for each server endpoint and hands them to ZalvonoHttpClient,
 * asynchronously through a RequestCallBack or, for two upload helpers, synchronously returning the
 * response text. Every public method goes through params and add, which take name-value pairs and
 * drop nulls. Some then add entity fields through addFields or attach files through
 * addBodyParameter. The request ends in post, which sends to a ProtocolConst path, in chat, which
 * sends to INDEX_CHAT through postAsMessage, or in postSync. The current user comes either from
 * self(), which uses UserConfig with no argument, or from UserConfig bound to a Context. The class
 * holds no state of its own.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.ApplyLiveEntity;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.entity.OrderEntity;
import com.zalvono.androidclient.tdtuku.pushlet.Protocol;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.ConfigMgr;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 服务器接口。每个方法把参数放进表单 (POST) 发往 ProtocolConst 中的路径；回调收到服务器返回的 JSON。
 * Parameters with a null value are left out. "self" (and "userCode" where the caller passes none)
 * is the logged-in user's code. Chat calls go to the message host (INDEX_CHAT, pushlet names).
 */
public class ProtocolService {

	/**
	 * Only forwards the context to ConfigMgr.init; no other method in this class touches
	 * ConfigMgr.
	 */
	public static void initConfig(Context context) {
		ConfigMgr.init(context);
	}

	// ---------------------------------------------------------------- 登录 / 注册

	public static void login(String account, String password, RequestCallBack<String> callBack) {
		// Both strings go through params, so a null account or password is left out of the form
		// rather than sent as text.
		post(ProtocolConst.LOGIN, params("account", account, "password", password), callBack);
	}

	public static void loginThird(String platform, String userId, String userName, String userSex,
			String userIcon, RequestCallBack<String> callBack) {
		// Any of the five third-party profile values that is null is simply omitted from the form.
		post(ProtocolConst.LOGIN_OTHER, params("platform", platform, "userId", userId, "userName", userName,
				"userSex", userSex, "userIcon", userIcon), callBack);
	}

	/** 获取验证码 (供 LoginAndRegisterUtil.getVerifyPhoneCode)；type 1 注册/绑定，2 找回密码 */
	public static void getVerifyCode(String cellphone, int type, RequestCallBack<String> callBack) {
		// type is an int, so it is always sent as its decimal text, e.g. 1 becomes "1", unlike the
		// nullable phone number.
		post(ProtocolConst.USER_VERFIYCODE, params("cellphone", cellphone, "type", type), callBack);
	}

	public static void register(String cellphone, String verifyCode, String password,
			RequestCallBack<String> callBack) {
		// Sends the same cellphone, verifyCode and password trio as retrievePwd, but to the
		// register path; no check of the code is done here.
		post(ProtocolConst.REGIST_REGISTER, params("cellphone", cellphone, "verifyCode", verifyCode,
				"password", password), callBack);
	}

	public static void retrievePwd(String cellphone, String verifyCode, String password,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.RETRIEVE_PASSWORD, params("cellphone", cellphone, "verifyCode", verifyCode,
				"password", password), callBack);
	}

	public static void modifyPwd(String userCode, String oldPassword, String newPassword,
			RequestCallBack<String> callBack) {
		// userCode comes from the caller, not from self(), so a null userCode drops the field
		// entirely.
		post(ProtocolConst.USER_MODIFY_PASSWORD, params("userCode", userCode, "oldPassword", oldPassword,
				"newPassword", newPassword), callBack);
	}

	// ---------------------------------------------------------------- 个人信息

	public static void getUserInfo(String userCode, RequestCallBack<String> callBack) {
		// userCode names the profile asked for, while self is always filled from self(),
		// independent of the argument.
		post(ProtocolConst.USER_USERINFO, params("userCode", userCode, "self", self()), callBack);
	}

	public static void uploadHeadIcon(String userCode, File file, RequestCallBack<String> callBack) {
		RequestParams p = params("userCode", userCode);
		// The File overload of addBodyParameter attaches the image itself under "file", after the
		// text field.
		p.addBodyParameter("file", file);
		post(ProtocolConst.USER_UPLOADPIC, p, callBack);
	}

	public static void saveUserInfo(String userCode, int sex, String nickName, String userName, String email,
			String unit, String position, String describe, int iNumIcon, RequestCallBack<String> callBack) {
		// sex and iNumIcon are ints and always sent; each of the seven strings is left out of the
		// form when null.
		post(ProtocolConst.USER_SAVE_USERINFO, params("userCode", userCode, "sex", sex, "nickName", nickName,
				"userName", userName, "email", email, "unit", unit, "position", position, "describe", describe,
				"iNumIcon", iNumIcon), callBack);
	}

	// ---------------------------------------------------------------- 启动 / 反馈

	public static void loading(RequestCallBack<String> callBack) {
		// params() with no arguments yields an empty RequestParams, so this request carries no
		// form fields.
		post(ProtocolConst.LOADING_GET, params(), callBack);
	}

	public static void getRedPacketAction(RequestCallBack<String> callBack) {
		// The user code is not an argument here but is read from self().
		post(ProtocolConst.RED_PACKET_ACTION_GET, params("userCode", self()), callBack);
	}

	public static void weatherInfo(double lat, double lng, RequestCallBack<String> callBack) {
		// The coordinates are doubles turned into text by String.valueOf, e.g. 30.5 becomes
		// "30.5".
		post(ProtocolConst.WEATHER_INFO, params("lat", lat, "lng", lng), callBack);
	}

	/** 行为统计：设备参数 (UserFeedBackTool.getBaseParams) 加 "datas" = 行为记录的 JSON 数组 */
	public static void behaviourFeedBack(JSONArray array, RequestCallBack<String> callBack) {
		// array must not be null, since toString is called on it; datas carries the JSON text of
		// the whole array.
		RequestParams p = params("datas", array.toString());
		// The device parameters are appended after datas, and any with a null value is skipped by
		// add like every other field.
		for (NameValuePair pair : UserFeedBackTool.getBaseParams()) {
			add(p, pair.getName(), pair.getValue());
		}
		post(ProtocolConst.USER_BEHAVIOR_FEEDBACK, p, callBack);
	}

	public static void addFeedBack(String userCode, String content, RequestCallBack<String> callBack) {
		post(ProtocolConst.ADD_FEEDBACK, params("userCode", userCode, "content", content), callBack);
	}

	public static void getFeedBackMsg(String userCode, int pageSize, String id, RequestCallBack<String> callBack) {
		// id may be null, in which case only userCode and pageSize go out.
		post(ProtocolConst.GET_FEEDBACK, params("userCode", userCode, "pageSize", pageSize, "id", id), callBack);
	}

	// ---------------------------------------------------------------- 首页 / 发现

	public static void getDynamic(String userCode, String mappingId, int pageSize, RequestCallBack<String> callBack) {
		// A null mappingId is dropped, while pageSize always appears because it is an int.
		post(ProtocolConst.HOME_DYNAMIC, params("userCode", userCode, "mappingId", mappingId, "pageSize", pageSize),
				callBack);
	}

	public static void getCategory2(int offset, RequestCallBack<String> callBack) {
		// offset is an int, so an offset of 0 is still sent as "0" rather than left out.
		post(ProtocolConst.FIND_HOME, params("offset", offset), callBack);
	}

	public static void getCategoryList(String cid, String mappingId, int sort, RequestCallBack<String> callBack) {
		// This overload posts to INDEX_DETAIL_BY_CATEGORY_2, while the (id, offset) overload below
		// posts to INDEX_DETAIL_BY_CATEGORY, so the argument types decide the endpoint.
		post(ProtocolConst.INDEX_DETAIL_BY_CATEGORY_2, params("cid", cid, "mappingId", mappingId, "sort", sort),
				callBack);
	}

	public static void getCategoryList(String id, int offset, RequestCallBack<String> callBack) {
		post(ProtocolConst.INDEX_DETAIL_BY_CATEGORY, params("id", id, "offset", offset), callBack);
	}

	public static void getCategoryMore(String channelId, int offset, String mappingId, String sort,
			RequestCallBack<String> callBack) {
		// sort is a String here but an int in getCategoryList; either way the form carries its
		// text.
		post(ProtocolConst.INDEX_DETAIL_BY_CATEGORY_MORE, params("channelId", channelId, "offset", offset,
				"mappingId", mappingId, "sort", sort), callBack);
	}

	public static void getRecommendMore(long releaseTime, String sort, RequestCallBack<String> callBack) {
		// releaseTime is a long and is sent as plain decimal digits by String.valueOf.
		post(ProtocolConst.INDEX_MORE, params("releaseTime", releaseTime, "sort", sort), callBack);
	}

	public static void getFriendRecommend(int offset, RequestCallBack<String> callBack) {
		post(ProtocolConst.FRIEND_RECOMMEND, params("offset", offset, "self", self()), callBack);
	}

	public static void superList(int offset, int size, RequestCallBack<String> callBack) {
		post(ProtocolConst.SUPER_GET, params("offset", offset, "size", size), callBack);
	}

	public static void topicList(int offset, RequestCallBack<String> callBack) {
		post(ProtocolConst.SPECIALTOPIC_GETLIST, params("offset", offset), callBack);
	}

	public static void getTopicDetailByPicList(int id, int offset, RequestCallBack<String> callBack) {
		// Takes the same id and offset as getTopicDetailByTypeList; only the path differs.
		post(ProtocolConst.SPECIALTOPIC_GETBY_PIC, params("id", id, "offset", offset), callBack);
	}

	public static void getTopicDetailByTypeList(int id, int offset, RequestCallBack<String> callBack) {
		post(ProtocolConst.SPECIALTOPIC_GETBY_TYPE, params("id", id, "offset", offset), callBack);
	}

	public static void getOrganizationDetail(String organId, long timestamp, RequestCallBack<String> callBack) {
		// timestamp is a long and always sent; self comes from self() regardless of organId.
		post(ProtocolConst.ORGANIZATION_DETAIL, params("organId", organId, "timestamp", timestamp, "self", self()),
				callBack);
	}

	public static void searchUser_Pic(String keyword, int offset, int type, RequestCallBack<String> callBack) {
		post(ProtocolConst.SEARCH_USER_PIC, params("keyword", keyword, "offset", offset, "type", type,
				"self", self()), callBack);
	}

	// ---------------------------------------------------------------- 发布 / 评论 / 赞 / 收藏

	public static void getAuit(String userCode, String type, String mappingId, int pageSize, int direction,
			RequestCallBack<String> callBack) {
		// Both getAuit overloads post to RELEASE_SEARCH. This one leaves the flag field out
		// entirely, while the other always sends it, because an int cannot be null.
		post(ProtocolConst.RELEASE_SEARCH, params("userCode", userCode, "type", type, "mappingId", mappingId,
				"pageSize", pageSize, "direction", direction, "self", self()), callBack);
	}

	public static void getAuit(String userCode, String type, String mappingId, int pageSize, int direction,
			int flag, RequestCallBack<String> callBack) {
		post(ProtocolConst.RELEASE_SEARCH, params("userCode", userCode, "type", type, "mappingId", mappingId,
				"pageSize", pageSize, "direction", direction, "flag", flag, "self", self()), callBack);
	}

	public static void delAuit(String userCode, String mappingId, RequestCallBack<String> callBack) {
		post(ProtocolConst.RELEASE_DEL, params("userCode", userCode, "mappingId", mappingId), callBack);
	}

	public static void praise(String userCode, String contentId, String type, RequestCallBack<String> callBack) {
		post(ProtocolConst.PRISE_PRISE, params("userCode", userCode, "contentId", contentId, "type", type), callBack);
	}

	public static void getCollect(String userCode, String contentId, String type, RequestCallBack<String> callBack) {
		// Sends the same three fields as praise and getCollectDetele; only the target path changes
		// between adding and deleting.
		post(ProtocolConst.COLLECT_ADD, params("userCode", userCode, "contentId", contentId, "type", type), callBack);
	}

	public static void getCollectDetele(String userCode, String contentId, String type,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.COLLECT_DELETE, params("userCode", userCode, "contentId", contentId, "type", type),
				callBack);
	}

	public static void getMyCollect(String userCode, int offset, int size, RequestCallBack<String> callBack) {
		post(ProtocolConst.COLLECT_GET, params("userCode", userCode, "offset", offset, "size", size), callBack);
	}

	public static void getAllSupportUsers(String contentId, int type, int offset, RequestCallBack<String> callBack) {
		post(ProtocolConst.SUPPROT_ALL_MEMBERS, params("contentId", contentId, "type", type, "offset", offset),
				callBack);
	}

	public static void getComment(String commentId, String id, int type, int offset, int size, String userCode,
			RequestCallBack<String> callBack) {
		// Of the seven fields only commentId, id and userCode can be dropped; type, offset and
		// size are ints and always present.
		post(ProtocolConst.COMMENT_GET, params("commentId", commentId, "id", id, "type", type, "offset", offset,
				"size", size, "userCode", userCode), callBack);
	}

	/** 评论 / 回复；audio 不为空时作为文件 "audio" 上传 */
	public static void getCommentReply(String picType, String userCode, String replyer, String content,
			String contentId, String ip, String mac, int commentType, File audio, int length, String commentId,
			int isLiveMaster, RequestCallBack<String> callBack) {
		// commentType, length and isLiveMaster are ints, so they are sent even when no audio is
		// attached.
		RequestParams p = params("picType", picType, "userCode", userCode, "replyer", replyer, "content", content,
				"contentId", contentId, "ip", ip, "mac", mac, "commentType", commentType, "length", length,
				"commentId", commentId, "isLiveMaster", isLiveMaster);
		// Only a non-null File is attached; the text fields are already in the form either way.
		if (audio != null) {
			p.addBodyParameter("audio", audio);
		}
		post(ProtocolConst.COMMENT_REPLY, p, callBack);
	}

	public static void deleteComment(String userCode, String id, String type, String contentId,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.COMMENT_DELETE, params("userCode", userCode, "id", id, "type", type,
				"contentId", contentId), callBack);
	}

	/** 发起上报；成功时 message 为新内容的 contentId */
	public static void report(String userCode, String title, String description, String area, int fileCount,
			RequestCallBack<String> callBack) {
		// fileCount is sent as a number; no files are part of this request.
		post(ProtocolConst.RECORD_ADD, params("userCode", userCode, "title", title, "description", description,
				"area", area, "fileCount", fileCount), callBack);
	}

	// ---------------------------------------------------------------- 直播

	public static void checkLive(String userCode, RequestCallBack<String> callBack) {
		post(ProtocolConst.CHECK_RECENTLY, params("userCode", userCode), callBack);
	}

	/** 申请直播：userCode 加 ApplyLiveEntity 的字段 (title, area, description, startTime) */
	public static void applyLive(String userCode, ApplyLiveEntity entity, RequestCallBack<String> callBack) {
		RequestParams p = params("userCode", userCode);
		// A null entity adds nothing, which leaves userCode as the only field.
		addFields(p, entity);
		post(ProtocolConst.LIVE_APPLY, p, callBack);
	}

	public static void endLiving(String id, String userCode, RequestCallBack<String> callBack) {
		post(ProtocolConst.LIVE_END, params("id", id, "userCode", userCode), callBack);
	}

	public static void getLiveHistory(int offset, String userCode, RequestCallBack<String> callBack) {
		post(ProtocolConst.LIVING_PERLIVE_HISTORY, params("offset", offset, "userCode", userCode), callBack);
	}

	public static void getLiveDetail(String type, String id, String userCode, int pageSize, int direction,
			String sort, String picId, RequestCallBack<String> callBack) {
		// pageSize and direction are always sent; type, id, userCode, sort and picId are each
		// dropped when null.
		post(ProtocolConst.LIVE_DETIAL, params("type", type, "id", id, "userCode", userCode, "pageSize", pageSize,
				"direction", direction, "sort", sort, "picId", picId), callBack);
	}

	public static void getLiveDetailRoom(String status, String type, String contentId, String userCode,
			int pageSize, int direction, String time, RequestCallBack<String> callBack) {
		// time is passed as a String, so no number formatting happens here and the caller supplies
		// the exact text.
		post(ProtocolConst.GET_LIVE_DETAIL, params("status", status, "type", type, "contentId", contentId,
				"userCode", userCode, "pageSize", pageSize, "direction", direction, "time", time), callBack);
	}

	public static void setLiveDetailCover(String userCode, String contentId, String picId, String type,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.LIVE_DETAIL_COVER, params("userCode", userCode, "contentId", contentId, "picId", picId,
				"type", type), callBack);
	}

	public static void liveOnlineNumber(String liveId, int number, RequestCallBack<String> callBack) {
		post(ProtocolConst.LIVE_ONLINE, params("liveId", liveId, "number", number), callBack);
	}

	/** userCodes：以逗号分隔的用户编码 */
	public static void getOnline(String userCodes, RequestCallBack<String> callBack) {
		post(ProtocolConst.USER_ONLINE_GET, params("userCodes", userCodes), callBack);
	}

	/** 大图信息 (单张图片，无 id / type，与 getLiveDetail 同一路径) */
	public static void getLargeImgInfo(String userCode, String picId, RequestCallBack<String> callBack) {
		post(ProtocolConst.REPORT_DETAIL, params("userCode", userCode, "picId", picId), callBack);
	}

	// ---------------------------------------------------------------- 上传

	/** 发布一张图：userCode、datas (UploadFileEntity.getFileInfo2JSON)；upImage 时附图片 imgFile 和声音 soundFile */
	public static void publishLive(Context context, UploadFileEntity file, boolean upImage,
			RequestCallBack<String> callBack) {
		// Builds the same form as the synchronous overload through publishParams, but returns at
		// once and reports through callBack.
		post(ProtocolConst.LIVE_UPLOAD_IMG, publishParams(context, file, upImage), callBack);
	}

	public static String publishLive(Context context, UploadFileEntity file, boolean upImage)
			throws HttpException, IOException {
		// Blocks the calling thread until the response is read, then returns the raw text from
		// postSync.
		return postSync(ProtocolConst.LIVE_UPLOAD_IMG, publishParams(context, file, upImage));
	}

	/** 图片是否已在服务器上：error 28 表示已存在 */
	public static void checkPicIsExistOnRemote(Context context, UploadFileEntity file,
			RequestCallBack<String> callBack) {
		// Unlike the synchronous variant below, this one also sends contentId and takes the user
		// code from UserConfig bound to the application context rather than from self().
		post(ProtocolConst.CHECK_PIC, params("picHashCode", file.getPicHashCode(), "contentId", file.getContentId(),
				"userCode", UserConfig.getInstanse(context.getApplicationContext()).getUserCode()), callBack);
	}

	public static boolean checkPicIsExistOnRemote(String picHashCode) throws HttpException, IOException {
		// Only the hash and the self() code are sent here; no contentId.
		String json = postSync(ProtocolConst.CHECK_PIC, params("picHashCode", picHashCode, "userCode", self()));
		try {
			// optInt returns 0 when error is absent or not numeric, so only an explicit 28 gives
			// true; e.g. {"error":0} gives false.
			return new JSONObject(json).optInt("error") == 28;
		} catch (Exception e) {
			// Any exception while parsing is rethrown as HttpException carrying the raw body as
			// its message, so callers only need to handle HttpException and IOException.
			throw new HttpException(SimpleRequestCallBack.EXCEPTION_CODE_EMPTY_DATA, json);
		}
	}

	public static void getFtpUserInfo(String userCode, String password, RequestCallBack<String> callBack) {
		post(ProtocolConst.FTP_USER_INFO_GET, params("userCode", userCode, "password", password), callBack);
	}

	// ---------------------------------------------------------------- 好友 / 绑定

	public static void friendFollow(String userCode, String self, RequestCallBack<String> callBack) {
		// self is the caller's argument here rather than self(), so any pair of codes passed in is
		// sent as given.
		post(ProtocolConst.FRIEND_FOLLOW, params("userCode", userCode, "self", self), callBack);
	}

	public static void friendFollowDelete(String userCode, String self, RequestCallBack<String> callBack) {
		post(ProtocolConst.FRIEND_FOLLOW_DELETE, params("userCode", userCode, "self", self), callBack);
	}

	public static void getFriends(String userCode, String type, String self, int pageSize, String followId,
			RequestCallBack<String> callBack) {
		// followId and type may be null and are then omitted; pageSize is always sent.
		post(ProtocolConst.FRIEND_GET_FRIEND, params("userCode", userCode, "type", type, "self", self,
				"pageSize", pageSize, "followId", followId), callBack);
	}

	public static void getHotFriends(String userCode, int size, RequestCallBack<String> callBack) {
		post(ProtocolConst.FRIEND_HOT_RECOMMEND, params("userCode", userCode, "size", size), callBack);
	}

	public static void getPhoneContact(String phones, String userCode, RequestCallBack<String> callBack) {
		// phones is a single String; any joining of several numbers is the caller's job.
		post(ProtocolConst.BINDA_PHONE_NUM, params("phones", phones, "userCode", userCode), callBack);
	}

	public static void invitePhoneContact(String phones, String userCode, RequestCallBack<String> callBack) {
		post(ProtocolConst.INVITE_PHONE_CONTACT, params("phones", phones, "userCode", userCode), callBack);
	}

	public static void getSinaContact(String token, String openid, String userCode, RequestCallBack<String> callBack) {
		post(ProtocolConst.BINDA_SINA_FRIEND, params("token", token, "openid", openid, "userCode", userCode),
				callBack);
	}

	public static void bindPhoneAccount(String cellphone, String password, String verifyCode,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.BINDA_PHONE_ACCOUNT, params("cellphone", cellphone, "password", password,
				"verifyCode", verifyCode, "userCode", self()), callBack);
	}

	public static void bindOtherAccount(String platform, String userId, String self, RequestCallBack<String> callBack) {
		// self is the caller's argument here, while bindPhoneAccount reads it from self().
		post(ProtocolConst.BINDA_OTHER_ACCOUNT, params("platform", platform, "userId", userId, "self", self),
				callBack);
	}

	// ---------------------------------------------------------------- 消息

	public static void getMyMessage(String uuid, int pageSize, int pageIndex, RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_MESSAGE, params("uuid", uuid, "pageSize", pageSize, "pageIndex", pageIndex), callBack);
	}

	public static void getMoreMessage(String uuid, int pageSize, int pageIndex, int type, String actId,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_MORE, params("uuid", uuid, "pageSize", pageSize, "pageIndex", pageIndex,
				"type", type, "actId", actId), callBack);
	}

	public static void getNotice(String userCode, int count, int offset, int direction, String id,
			RequestCallBack<String> callBack) {
		// count, offset and direction are ints and always sent; of the strings, a null userCode or
		// id is omitted.
		post(ProtocolConst.GET_NOTICE, params("userCode", userCode, "count", count, "offset", offset,
				"direction", direction, "id", id), callBack);
	}

	public static void getPrise(String userCode, int pageSize, int offset, int direction, String lastId,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_PRISE, params("userCode", userCode, "pageSize", pageSize, "offset", offset,
				"direction", direction, "lastId", lastId), callBack);
	}

	public static void getRemind(String userCode, int pageSize, int offset, int condition, String id,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_REMIND, params("userCode", userCode, "pageSize", pageSize, "offset", offset,
				"condition", condition, "id", id), callBack);
	}

	// ---------------------------------------------------------------- 聊天 (pushlet)

	public static void join(String userCode, RequestCallBack<String> callBack) {
		// All pushlet events share one endpoint; the value under P_EVENT is what tells join,
		// leave, listen, subscribe, publish and load-more apart.
		chat(params(Protocol.P_EVENT, Protocol.E_JOIN, Protocol.P_SELF, userCode), callBack);
	}

	public static void leave(String token, String owner, RequestCallBack<String> callBack) {
		chat(params(Protocol.P_EVENT, Protocol.E_LEAVE, Protocol.P_ID, token, Protocol.P_SELF, owner), callBack);
	}

	public static void listen(String token, String owner, RequestCallBack<String> callBack) {
		// listen is the only chat call that sends P_MODE, fixed to MODE_PULL.
		chat(params(Protocol.P_EVENT, Protocol.E_LISTEN, Protocol.P_ID, token, Protocol.P_SELF, owner,
				Protocol.P_MODE, Protocol.MODE_PULL), callBack);
	}

	public static void subscribe(String token, String subject, String owner, RequestCallBack<String> callBack) {
		chat(params(Protocol.P_EVENT, Protocol.E_SUBSCRIBE, Protocol.P_ID, token, Protocol.P_SUBJECT, subject,
				Protocol.P_SELF, owner), callBack);
	}

	public static void publish(String token, String chatId, String owner, String friend, long createTime,
			String content, RequestCallBack<String> callBack) {
		// owner is sent twice, as P_SELF and as P_FROM_USERCODE; createTime is a long and always
		// present, while a null content drops that field.
		chat(params(Protocol.P_EVENT, Protocol.E_PUBLISH, Protocol.P_ID, token, Protocol.P_SUBSCRIPTION_ID, chatId,
				Protocol.P_SELF, owner, Protocol.P_FROM_USERCODE, owner, Protocol.P_TO_USERCODE, friend,
				Protocol.P_TIME, createTime, Protocol.P_CONTENT, content), callBack);
	}

	/** 加载更早的消息：first 为当前最早的一条 (可为空) */
	public static void loadMore(String token, String chatId, String owner, MsgEntity first,
			RequestCallBack<String> callBack) {
		// Uses E_TYPE as the event, with the same id, subscription and self fields as publish but
		// none of the message data.
		RequestParams p = params(Protocol.P_EVENT, Protocol.E_TYPE, Protocol.P_ID, token,
				Protocol.P_SUBSCRIPTION_ID, chatId, Protocol.P_SELF, owner);
		if (first != null) {
			// Both values go through add, so a null from either getter is dropped on its own.
			add(p, Protocol.P_EVENT_ID, first.getMessageId());
			add(p, Protocol.P_TIME, first.getSendTime());
		}
		chat(p, callBack);
	}

	// ---------------------------------------------------------------- 商家 / 交易 (当前登录用户)

	public static void checkAccount(RequestCallBack<String> callBack) {
		// Most methods in this group take the user from self() and so act only for the logged-in
		// user; getMyIncome, getDLRecord, delDlRecord and getUserSalePics take userCode from the
		// caller.
		post(ProtocolConst.CHECK_ACCOUNT, params("userCode", self()), callBack);
	}

	public static void getAccountInfo(RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_ACCOUNT_INFO, params("userCode", self()), callBack);
	}

	public static void setSellerInfo(String realName, String idcard, String phone, String cardNo,
			RequestCallBack<String> callBack) {
		post(ProtocolConst.SET_SELLER_INFO, params("userCode", self(), "realName", realName, "idcard", idcard,
				"phone", phone, "cardNo", cardNo), callBack);
	}

	public static void updateCard(String cardNo, RequestCallBack<String> callBack) {
		post(ProtocolConst.UPDATE_CARD, params("userCode", self(), "cardNo", cardNo), callBack);
	}

	public static void updatePhone(String mobile, RequestCallBack<String> callBack) {
		post(ProtocolConst.UPDATE_ACCOUNT, params("userCode", self(), "mobile", mobile), callBack);
	}

	public static void getTradeDetail(String type, String direction, String time, RequestCallBack<String> callBack) {
		// type, direction and time are all Strings here, so each is dropped when null.
		post(ProtocolConst.GET_TRADE_DETAIL, params("userCode", self(), "type", type, "direction", direction,
				"time", time), callBack);
	}

	public static void getMyIncome(String userCode, int offset, int size, String pkg, RequestCallBack<String> callBack) {
		// Unlike most of its neighbours this takes userCode from the caller; pkg is omitted when
		// null.
		post(ProtocolConst.INCOME_GET, params("userCode", userCode, "offset", offset, "size", size, "pkg", pkg),
				callBack);
	}

	public static void getBoughtRecord(String time, int direction, int size, RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_BOUGHT_RECORD, params("userCode", self(), "time", time, "direction", direction,
				"size", size), callBack);
	}

	public static void getDLRecord(String userCode, int offset, int size, RequestCallBack<String> callBack) {
		post(ProtocolConst.DOWN_GET, params("userCode", userCode, "offset", offset, "size", size), callBack);
	}

	public static void delDlRecord(String userCode, String fileId, RequestCallBack<String> callBack) {
		post(ProtocolConst.DOWN_DELETE, params("userCode", userCode, "fileId", fileId), callBack);
	}

	public static void getPicList(String pid, int page, RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_PIC_LIST, params("userCode", self(), "pid", pid, "page", page), callBack);
	}

	public static void getSaledPicInfo(String pid, RequestCallBack<String> callBack) {
		post(ProtocolConst.SALED_PIC_INFO, params("userCode", self(), "pid", pid), callBack);
	}

	public static void salePic(String pid, String classId, RequestCallBack<String> callBack) {
		post(ProtocolConst.PIC_SALE, params("userCode", self(), "pid", pid, "classId", classId), callBack);
	}

	public static void editSale(String pid, String classId, String id, RequestCallBack<String> callBack) {
		// Sends the same fields as salePic plus id.
		post(ProtocolConst.PIC_SALE_EDIT, params("userCode", self(), "pid", pid, "classId", classId, "id", id),
				callBack);
	}

	public static void closeSale(String pid, String classId, RequestCallBack<String> callBack) {
		post(ProtocolConst.PIC_SALE_OFF, params("userCode", self(), "pid", pid, "classId", classId), callBack);
	}

	public static void getUserSalePics(String userCode, String type, String mappingId, String count,
			RequestCallBack<String> callBack) {
		// count is a String here, so a null count is omitted rather than sent as a number.
		post(ProtocolConst.GET_SALE_PICS, params("userCode", userCode, "type", type, "mappingId", mappingId,
				"count", count), callBack);
	}

	/** 图片可购买的规格 (ProductEntity) */
	public static void getPicSpecifications(String picId, RequestCallBack<String> callBack) {
		post(ProtocolConst.IMG_IS_BUY, params("userCode", self(), "picId", picId), callBack);
	}

	// ---------------------------------------------------------------- 订单 / 支付

	/** 订单价格：userCode 加 OrderEntity 的字段 */
	public static void requestPrice(OrderEntity order, RequestCallBack<String> callBack) {
		// userCode is set before the order fields; addFields skips the entity's error and message
		// keys, so those two never reach the form.
		RequestParams p = params("userCode", self());
		addFields(p, order);
		post(ProtocolConst.REQUEST_PRICE, p, callBack);
	}

	/**
	 * Builds the same form as requestPrice but sends it to ADD_ORDER; a null order leaves only
	 * userCode.
	 */
	public static void submitOrder(OrderEntity order, RequestCallBack<String> callBack) {
		RequestParams p = params("userCode", self());
		addFields(p, order);
		post(ProtocolConst.ADD_ORDER, p, callBack);
	}

	public static void getOrderInfo(String orderNo, RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_ORDER_INFO, params("userCode", self(), "orderNo", orderNo), callBack);
	}

	public static void deleteOrder(String orderNo, RequestCallBack<String> callBack) {
		post(ProtocolConst.DELETE_ORDER, params("userCode", self(), "orderNo", orderNo), callBack);
	}

	public static void getCouponList(RequestCallBack<String> callBack) {
		post(ProtocolConst.GET_COUPON, params("userCode", self()), callBack);
	}

	public static void getOrderCoupons(String specificationId, String num, RequestCallBack<String> callBack) {
		// num is a String and passes through as given, with no number formatting.
		post(ProtocolConst.GET_ORDER_COUPONS, params("userCode", self(), "specificationId", specificationId,
				"num", num), callBack);
	}

	// ---------------------------------------------------------------- 工具

	/** 当前登录用户的编码，未登录为 "" */
	private static String self() {
		UserConfig config = UserConfig.getInstanse();
		// A null from getUserCode() is returned as is, and add then drops that field.
		return config == null ? "" : config.getUserCode();
	}

	/** 名、值交替；值为 null 的参数不发送 */
	private static RequestParams params(Object... nameValues) {
		RequestParams p = new RequestParams();
		// Reads the arguments in steps of two. Names must be Strings, or the cast fails, and a
		// trailing name without a value is ignored; e.g. ("a", 1, "b") gives just a=1.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			add(p, (String) nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	private static void add(RequestParams p, String name, Object value) {
		// Checking null here rather than in the callers lets every method pass optional arguments
		// straight through.
		if (value != null) {
			// String.valueOf turns numbers into plain text, e.g. 2.5 becomes "2.5" and a long 1000
			// becomes "1000".
			p.addBodyParameter(name, String.valueOf(value));
		}
	}

	/** 实体的字段 (Gson 的字段名) 逐个作为参数；对象和数组以 JSON 文本发送 */
	private static void addFields(RequestParams p, Object entity) {
		// A null entity adds nothing, so the request keeps only the fields its caller set.
		if (entity == null) {
			return;
		}
		// With Gson's default settings, null fields are left out of the tree, so unset fields
		// never become parameters; getAsJsonObject fails for an entity that does not serialise to
		// a JSON object.
		for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(entity).getAsJsonObject().entrySet()) {
			// error and message are never sent, even when the entity has them.
			if ("error".equals(e.getKey()) || "message".equals(e.getKey())) {
				continue;
			}
			JsonElement v = e.getValue();
			// Primitives use getAsString, so a string field goes out without JSON quotes, e.g.
			// title "A" is sent as A and 3 as 3; objects and arrays are sent as JSON text such as
			// [1,2].
			add(p, e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
	}

	private static RequestParams publishParams(Context context, UploadFileEntity file, boolean upImage) {
		// Reads the code from UserConfig bound to the application context and passes the same code
		// into getFileInfo2JSON, so the datas field and userCode agree.
		String userCode = UserConfig.getInstanse(context.getApplicationContext()).getUserCode();
		RequestParams p = params("userCode", userCode, "datas", file.getFileInfo2JSON(userCode));
		if (upImage) {
			// getImgFile wins when set; otherwise getSourceImageFile is used, and if both are null
			// no image is attached.
			File img = file.getImgFile() != null ? file.getImgFile() : file.getSourceImageFile();
			if (img != null) {
				p.addBodyParameter("imgFile", img);
			}
			// The sound file is attached only in upImage mode, so with upImage false the form
			// holds just userCode and datas.
			if (file.getSoundFile() != null) {
				p.addBodyParameter("soundFile", file.getSoundFile());
			}
		}
		return p;
	}

	private static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		// Every async request except chat ends here, so one client call serves every ProtocolConst
		// path.
		ZalvonoHttpClient.post(null, url, params, callBack);
	}

	private static void chat(RequestParams params, RequestCallBack<String> callBack) {
		// Chat requests take no URL argument and always go to INDEX_CHAT through postAsMessage
		// rather than post.
		ZalvonoHttpClient.postAsMessage(null, ProtocolConst.INDEX_CHAT, params, callBack);
	}

	/** 同步请求，返回应答文本；连接失败时抛 HttpException */
	private static String postSync(String url, RequestParams params) throws HttpException, IOException {
		// A null stream from ZalvonoHttpClient.postSync becomes an HttpException with code 0 and
		// the URL in its message; readString can still throw IOException while reading.
		ResponseStream stream = ZalvonoHttpClient.postSync(null, url, params);
		if (stream == null) {
			throw new HttpException(0, "request failed: " + url);
		}
		return stream.readString();
	}
}
