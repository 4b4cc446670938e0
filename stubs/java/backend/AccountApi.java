// Backend stand-in for the app's server: accounts. Verification codes (kept in the store, no SMS is
// sent), phone registration, login by phone and password, third-party login, user info, password
// retrieval and change, profile and avatar, phone and third-party binding, feedback, the seller
// account, supporters of a content item and the client-version check.
// Error codes: 1 missing input, 2 wrong old password, 3 unknown account, 4 wrong password, 6 phone
// already registered, 12 code expired, 13 wrong code, 104 ID card already used, 116 bad ID card,
// 117 bad card number, 191 user does not exist, 194 card already changed once, 202 account used by
// another user, 203 bound already, 204 another account of that kind bound.
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {

	/** A verification code is good for 10 minutes. */
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer server) {
		server.route("tdApi/help.html", (req, store) -> "<html><body><h3>使用帮助</h3><p>拍照或从相册选图，编辑后发布报道；开直播可随时发布现场照片。</p></body></html>");
		server.route("tdApi/about.html", (req, store) -> "<html><body><h3>关于图酷</h3><p>图酷：用照片记录和分享身边的故事。</p></body></html>");
		server.route(ProtocolConst.USER_VERFIYCODE, AccountApi::sendVerifyCode);
		server.route(ProtocolConst.REGIST_REGISTER, AccountApi::registerPhone);
		server.route(ProtocolConst.LOGIN, AccountApi::login);
		server.route(ProtocolConst.LOGIN_OTHER, AccountApi::loginOther);
		server.route(ProtocolConst.USER_USERINFO, AccountApi::userInfo);
		server.route(ProtocolConst.RETRIEVE_PASSWORD, AccountApi::retrievePassword);
		server.route(ProtocolConst.USER_MODIFY_PASSWORD, AccountApi::modifyPassword);
		server.route(ProtocolConst.USER_SAVE_USERINFO, AccountApi::saveUserInfo);
		server.route(ProtocolConst.USER_UPLOADPIC, (req, store) -> uploadPic(req, store, server));
		server.route(ProtocolConst.BINDA_PHONE_ACCOUNT, AccountApi::bindPhone);
		server.route(ProtocolConst.BINDA_OTHER_ACCOUNT, AccountApi::bindOther);
		server.route(ProtocolConst.ADD_FEEDBACK, AccountApi::addFeedback);
		server.route(ProtocolConst.GET_FEEDBACK, AccountApi::getFeedback);
		server.route(ProtocolConst.CHECK_ACCOUNT, AccountApi::checkSeller);
		server.route(ProtocolConst.SET_SELLER_INFO, AccountApi::setSeller);
		server.route(ProtocolConst.GET_ACCOUNT_INFO, AccountApi::sellerInfo);
		server.route(ProtocolConst.UPDATE_ACCOUNT, AccountApi::updateSellerPhone);
		server.route(ProtocolConst.UPDATE_CARD, AccountApi::updateCard);
		server.route(ProtocolConst.CHECK_NEWCLIENT, (req, store) -> checkNewClient(req, store, server));
	}

	/** State of these endpoints only: feedback talks, seller accounts, the newest client offered. */
	static final class AccountState {
		/** userCode -> that user's feedback messages, oldest first */
		final Map<String, List<Map<String, Object>>> feedback = new HashMap<String, List<Map<String, Object>>>();
		/** userCode -> seller account */
		final Map<String, Seller> sellers = new HashMap<String, Seller>();
		/** the newest client version, or null: nothing newer than any installed app */
		NewClient newClient;
	}

	static final class Seller {
		String realName;
		String idcard;
		String phone;
		String cardNo;
		/** the card may be changed once */
		boolean cardUpdated = true;
	}

	/** A client version offered for download; the package is served from files/&lt;apkName&gt;. */
	static final class NewClient {
		int versionCode;
		String versionName;
		String desc;
		int force;
		String apkName;
	}

	/** cellphone (type: 1 注册/绑定, 2 找回密码) -> a new 6-digit code for that phone */
	static Object sendVerifyCode(Request req, Store store) {
		String cellphone = req.text("cellphone");
		if (cellphone.isEmpty()) {
			return BackendServer.error(1, "手机号不能为空");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		store.codes.put(cellphone, new Store.Code(code, System.currentTimeMillis()));
		return BackendServer.ok("验证码已发送", null);
	}

	/** cellphone, verifyCode, password -> a new account (UserInfo) */
	static Object registerPhone(Request req, Store store) {
		String cellphone = req.text("cellphone");
		String password = req.text("password");
		if (cellphone.isEmpty() || password.isEmpty()) {
			return BackendServer.error(1, "手机号和密码不能为空");
		}
		if (store.phones.containsKey(cellphone)) {
			return BackendServer.error(6, "该手机号已注册");
		}
		Object codeError = checkCode(store, cellphone, req.text("verifyCode"));
		if (codeError != null) {
			return codeError;
		}
		store.codes.remove(cellphone);
		Store.User user = store.newUser();
		user.cellphone = cellphone;
		user.password = password;
		user.nickName = "用户" + cellphone.substring(Math.max(0, cellphone.length() - 4));
		user.source = 0;
		user.loginType = "mobile";
		store.phones.put(cellphone, user.userCode);
		return BackendServer.ok("注册成功", user);
	}

	/** account (the phone number or a userCode), password (as typed) -> UserInfo */
	static Object login(Request req, Store store) {
		String account = req.text("account");
		if (account.isEmpty()) {
			return BackendServer.error(1, "请输入账号");
		}
		Store.User user = store.userByPhone(account);
		if (user == null) {
			user = store.user(account);
		}
		if (user == null || user.password == null) {
			return BackendServer.error(3, "该账号不存在");
		}
		String password = req.text("password");
		if (!password.equals(user.password)) {
			return BackendServer.error(4, "密码错误");
		}
		return BackendServer.ok("登录成功", user);
	}

	/** platform, userId, userName, userSex ("m"/"f"), userIcon -> the user bound to that account, created on first use */
	static Object loginOther(Request req, Store store) {
		String platform = req.text("platform");
		String userId = req.text("userId");
		if (platform.isEmpty() || userId.isEmpty()) {
			return BackendServer.error(1, "第三方账号信息不完整");
		}
		String key = platform + ":" + userId;
		Store.User user = store.user(store.thirdParty.get(key));
		if (user == null) {
			user = store.newUser();
			user.nickName = req.text("userName");
			user.iconUrl = req.param("userIcon");
			user.bigIconUrl = user.iconUrl;
			String sex = req.text("userSex");
			user.sex = "m".equals(sex) ? 1 : "f".equals(sex) ? 0 : -1;
			user.source = 1;
			user.loginType = platform;
			Map<String, String> sns = new HashMap<String, String>();
			sns.put("platform", platform);
			sns.put("userId", userId);
			user.snsAccounts.add(sns);
			store.thirdParty.put(key, user.userCode);
		}
		return BackendServer.ok("登录成功", user);
	}

	/** userCode -> UserInfo */
	static Object userInfo(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		return BackendServer.ok("", user);
	}

	/** cellphone, verifyCode, password -> the registered phone's password is replaced */
	static Object retrievePassword(Request req, Store store) {
		String cellphone = req.text("cellphone");
		String password = req.text("password");
		if (cellphone.isEmpty() || password.isEmpty()) {
			return BackendServer.error(1, "手机号和密码不能为空");
		}
		Store.User user = store.userByPhone(cellphone);
		if (user == null) {
			return BackendServer.error(3, "该手机号未注册");
		}
		Object codeError = checkCode(store, cellphone, req.text("verifyCode"));
		if (codeError != null) {
			return codeError;
		}
		store.codes.remove(cellphone);
		user.password = password;
		return BackendServer.ok("密码已重新设置", null);
	}

	/** userCode, oldPassword, newPassword */
	static Object modifyPassword(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		String newPassword = req.text("newPassword");
		if (newPassword.isEmpty()) {
			return BackendServer.error(1, "新密码不能为空");
		}
		if (user.password == null || !user.password.equals(req.text("oldPassword"))) {
			return BackendServer.error(2, "原密码错误");
		}
		user.password = newPassword;
		return BackendServer.ok("密码已修改", null);
	}

	/** userCode, sex, nickName, userName, email, describe (unit, position, iNumIcon are not kept) */
	static Object saveUserInfo(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		if (req.text("nickName").isEmpty()) {
			return BackendServer.error(1, "昵称不能为空");
		}
		user.nickName = req.text("nickName");
		user.sex = req.intParam("sex", user.sex);
		user.userName = req.param("userName");
		user.email = req.param("email");
		user.describe = req.param("describe");
		return BackendServer.ok("保存成功", user);
	}

	/** userCode, file -> UploadUserHeadEntity: data2 {iconUrl, bigIconUrl}, the picture served from files/ */
	static Object uploadPic(Request req, Store store, BackendServer server) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		Request.Upload file = req.file("file");
		if (file == null || file.data.length == 0) {
			return BackendServer.error(1, "没有收到头像图片");
		}
		String name = "head_" + user.userCode + "_" + store.newId() + ".jpg";
		store.files.put(name, file.data);
		user.iconUrl = server.fileUrl(name);
		user.bigIconUrl = user.iconUrl;
		Map<String, String> icon = new LinkedHashMap<String, String>();
		icon.put("iconUrl", user.iconUrl);
		icon.put("bigIconUrl", user.bigIconUrl);
		Map<String, Object> reply = BackendServer.ok("头像已上传", null);
		reply.put("data2", icon);
		return reply;
	}

	/** cellphone, password, verifyCode, userCode: the phone becomes a login of that user */
	static Object bindPhone(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		String cellphone = req.text("cellphone");
		if (cellphone.isEmpty() || req.text("password").isEmpty()) {
			return BackendServer.error(1, "手机号和密码不能为空");
		}
		Object codeError = checkCode(store, cellphone, req.text("verifyCode"));
		if (codeError != null) {
			return codeError;
		}
		if (cellphone.equals(user.cellphone)) {
			return BackendServer.error(203, "重复绑定");
		}
		if (user.cellphone != null && !user.cellphone.isEmpty()) {
			return BackendServer.error(204, "已经绑定其他手机");
		}
		if (store.phones.containsKey(cellphone)) {
			return BackendServer.error(202, "该手机号已被其他账号使用");
		}
		store.codes.remove(cellphone);
		user.cellphone = cellphone;
		user.password = req.text("password");
		store.phones.put(cellphone, user.userCode);
		return BackendServer.ok("绑定成功", null);
	}

	/** platform, userId, self: the third-party account becomes a login of that user */
	static Object bindOther(Request req, Store store) {
		Store.User user = store.user(req.text("self"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		String platform = req.text("platform");
		String userId = req.text("userId");
		if (platform.isEmpty() || userId.isEmpty()) {
			return BackendServer.error(1, "第三方账号信息不完整");
		}
		String owner = store.thirdParty.get(platform + ":" + userId);
		if (owner != null) {
			return BackendServer.error(owner.equals(user.userCode) ? 203 : 202, "该账号已绑定");
		}
		for (Map<String, String> sns : user.snsAccounts) {
			if (platform.equals(sns.get("platform"))) {
				return BackendServer.error(204, "已经绑定其他账号");
			}
		}
		Map<String, String> sns = new HashMap<String, String>();
		sns.put("platform", platform);
		sns.put("userId", userId);
		user.snsAccounts.add(sns);
		store.thirdParty.put(platform + ":" + userId, user.userCode);
		return BackendServer.ok("绑定成功", null);
	}

	/** userCode, content -> FeedBackMsg: datas [the message kept] */
	static Object addFeedback(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		String content = req.text("content");
		if (content.isEmpty()) {
			return BackendServer.error(1, "内容不能为空");
		}
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("id", store.newId());
		msg.put("userCode", user.userCode);
		msg.put("createBy", user.userCode);
		msg.put("nikeName", user.nickName);
		msg.put("iconUrl", user.iconUrl);
		msg.put("sex", user.sex);
		msg.put("v", user.v);
		msg.put("content", content);
		msg.put("createTime", System.currentTimeMillis());
		List<Map<String, Object>> talk = store.area(AccountState.class).feedback.get(user.userCode);
		if (talk == null) {
			talk = new ArrayList<Map<String, Object>>();
			store.area(AccountState.class).feedback.put(user.userCode, talk);
		}
		talk.add(msg);
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", java.util.Collections.singletonList(msg));
		return reply;
	}

	/** userCode, pageSize, id ("0" the newest page, else the page before that message) -> FeedBackMsg */
	static Object getFeedback(Request req, Store store) {
		List<Map<String, Object>> talk = store.area(AccountState.class).feedback.get(req.text("userCode"));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		if (talk != null) {
			long before = req.text("id").equals("0") ? Long.MAX_VALUE : Long.parseLong(req.text("id"));
			int end = 0;
			while (end < talk.size() && Long.parseLong((String) talk.get(end).get("id")) < before) {
				end++;
			}
			page.addAll(talk.subList(Math.max(0, end - req.intParam("pageSize", 10)), end));
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", page);
		return reply;
	}

	/** userCode -> SellerEnableEntity: galleryBean {sellEnabled} */
	static Object checkSeller(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		Map<String, Object> bean = new LinkedHashMap<String, Object>();
		bean.put("sellEnabled", user.sellEnabled);
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("galleryBean", bean);
		return reply;
	}

	/** userCode, realName, idcard, phone, cardNo -> a seller account; the user may sell from now on */
	static Object setSeller(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(191, "用户不存在");
		}
		String idcard = req.text("idcard").toUpperCase();
		if (!idcard.matches("\\d{17}[\\dX]")) {
			return BackendServer.error(116, "身份证号错误");
		}
		Map<String, Seller> sellers = store.area(AccountState.class).sellers;
		for (Map.Entry<String, Seller> e : sellers.entrySet()) {
			if (!e.getKey().equals(user.userCode) && idcard.equals(e.getValue().idcard)) {
				return BackendServer.error(104, "身份证已被使用");
			}
		}
		if (!isCardNo(req.text("cardNo"))) {
			return BackendServer.error(117, "银行卡号错误");
		}
		Seller seller = new Seller();
		seller.realName = req.text("realName");
		seller.idcard = idcard;
		seller.phone = req.text("phone");
		seller.cardNo = req.text("cardNo");
		sellers.put(user.userCode, seller);
		user.sellEnabled = 1;
		return BackendServer.ok("开通成功", null);
	}

	/** userCode -> AccountEntity (fields at the top level) */
	static Object sellerInfo(Request req, Store store) {
		Seller seller = store.area(AccountState.class).sellers.get(req.text("userCode"));
		if (seller == null) {
			return BackendServer.error(191, "账户不存在");
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("accountName", seller.realName);
		reply.put("account", seller.cardNo);
		reply.put("bankName", bankName(seller.cardNo));
		reply.put("identityNum", seller.idcard);
		reply.put("identityMobile", seller.phone);
		reply.put("cardUpdated", seller.cardUpdated);
		return reply;
	}

	/** userCode, mobile */
	static Object updateSellerPhone(Request req, Store store) {
		Seller seller = store.area(AccountState.class).sellers.get(req.text("userCode"));
		if (seller == null) {
			return BackendServer.error(191, "账户不存在");
		}
		if (!req.text("mobile").matches("1\\d{10}")) {
			return BackendServer.error(1, "手机号错误");
		}
		seller.phone = req.text("mobile");
		return BackendServer.ok("修改成功", null);
	}

	/** userCode, cardNo: once only */
	static Object updateCard(Request req, Store store) {
		Seller seller = store.area(AccountState.class).sellers.get(req.text("userCode"));
		if (seller == null) {
			return BackendServer.error(191, "账户不存在");
		}
		if (!seller.cardUpdated) {
			return BackendServer.error(194, "银行卡只能修改一次");
		}
		if (!isCardNo(req.text("cardNo"))) {
			return BackendServer.error(117, "银行卡号错误");
		}
		seller.cardNo = req.text("cardNo");
		seller.cardUpdated = false;
		return BackendServer.ok("修改成功", null);
	}

	/** contentId, type, offset -> datas: the users who praised the content (SupportUser) */
	static Object supporters(Request req, Store store) {
		Store.Content content = store.content(req.text("contentId"));
		if (content == null) {
			return BackendServer.error(1, "内容不存在");
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		int i = 0;
		for (String userCode : content.praisedBy) {
			Store.User user = store.user(userCode);
			if (user != null && i++ >= req.intParam("offset", 0)) {
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("userCode", user.userCode);
				u.put("nickName", user.nickName);
				u.put("iconUrl", user.iconUrl);
				u.put("sex", user.sex);
				u.put("v", user.v);
				u.put("describe", user.describe);
				users.add(u);
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", users);
		return reply;
	}

	/** pkgName, versionCode -> NewClientEntity: newClient when a newer version is offered, else none */
	static Object checkNewClient(Request req, Store store, BackendServer server) {
		NewClient client = store.area(AccountState.class).newClient;
		if (client == null || client.versionCode <= req.intParam("versionCode", 0)) {
			return BackendServer.ok("已是最新版本", null);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pkgName", req.text("pkgName"));
		data.put("versionname", client.versionName);
		byte[] apk = store.files.get(client.apkName);
		data.put("apkbytes", apk == null ? 0 : apk.length);
		data.put("desc", client.desc);
		data.put("download", server.fileUrl(client.apkName));
		data.put("force", client.force);
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("newClient", data);
		return reply;
	}

	/** 16 to 19 digits passing the Luhn check */
	static boolean isCardNo(String cardNo) {
		if (!cardNo.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < cardNo.length(); i++) {
			int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	/** The issuing bank by the card's first six digits (a few common ones), else "其他银行". */
	static String bankName(String cardNo) {
		String[][] bins = { { "622202", "中国工商银行" }, { "621700", "中国建设银行" }, { "622848", "中国农业银行" },
				{ "621661", "中国银行" }, { "622588", "招商银行" }, { "622260", "交通银行" } };
		for (String[] bin : bins) {
			if (cardNo.startsWith(bin[0])) {
				return bin[1];
			}
		}
		return "其他银行";
	}

	/** null when the code is the last one sent to the phone and still fresh, else the error reply */
	static Object checkCode(Store store, String cellphone, String verifyCode) {
		Store.Code code = store.codes.get(cellphone);
		if (code == null || verifyCode.isEmpty() || !code.code.equals(verifyCode)) {
			return BackendServer.error(13, "验证码错误");
		}
		if (System.currentTimeMillis() - code.time > CODE_LIFETIME) {
			return BackendServer.error(12, "验证码已过期");
		}
		return null;
	}
}
