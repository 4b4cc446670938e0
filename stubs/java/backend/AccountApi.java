// Backend stand-in for the app's server: accounts. Verification codes (kept in the store, no SMS is
// sent), phone registration, login by phone and password, third-party login, user info.
// Error codes: 1 missing input, 3 unknown account, 4 wrong password, 6 phone already registered,
// 12 code expired, 13 wrong code, 191 user does not exist.
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class AccountApi {

	/** A verification code is good for 10 minutes. */
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer server) {
		server.route(ProtocolConst.USER_VERFIYCODE, AccountApi::sendVerifyCode);
		server.route(ProtocolConst.REGIST_REGISTER, AccountApi::registerPhone);
		server.route(ProtocolConst.LOGIN, AccountApi::login);
		server.route(ProtocolConst.LOGIN_OTHER, AccountApi::loginOther);
		server.route(ProtocolConst.USER_USERINFO, AccountApi::userInfo);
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

	/** account (the phone number or a userCode), password (as typed or its MD5 hex) -> UserInfo */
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
		if (!password.equals(user.password) && !password.equalsIgnoreCase(md5(user.password))) {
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

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
