// Backend stand-in for the app's server: the in-memory state shared by every endpoint class.
// BackendServer runs one request at a time against it, so it needs no locking of its own.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

	/** A user; Gson writes it in the shape of the app's UserInfoEntity.UserInfo. */
	public static final class User {
		String userCode;
		String nickName;
		String userName;
		String cellphone;
		String email;
		String iconUrl;
		String bigIconUrl;
		/** 1 男, 0 女, -1 未知 */
		int sex = -1;
		boolean v;
		String vDesc;
		int followNum;
		int fanNum;
		int collectNum;
		int messageTotal;
		List<Map<String, String>> snsAccounts = new ArrayList<Map<String, String>>();
		/** 0 手机注册, 1 第三方 */
		int source;
		String loginType;
		String describe;
		int sellEnabled;
		int hasLiving;
		transient String password;
	}

	static final class Code {
		final String code;
		final long time;

		Code(String code, long time) {
			this.code = code;
			this.time = time;
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** cellphone -> userCode */
	final Map<String, String> phones = new HashMap<String, String>();
	/** platform + ":" + third-party user id -> userCode */
	final Map<String, String> thirdParty = new HashMap<String, String>();
	/** cellphone -> last verification code sent */
	final Map<String, Code> codes = new HashMap<String, Code>();
	/** behaviour feedback batches as posted (device params plus "datas") */
	final List<Map<String, String>> behaviour = new ArrayList<Map<String, String>>();
	private int nextUserCode = 100001;

	User newUser() {
		User user = new User();
		user.userCode = String.valueOf(nextUserCode++);
		users.put(user.userCode, user);
		return user;
	}

	User user(String userCode) {
		return userCode == null ? null : users.get(userCode);
	}

	User userByPhone(String cellphone) {
		return user(phones.get(cellphone));
	}

	synchronized String lastCode(String cellphone) {
		Code code = codes.get(cellphone);
		return code == null ? null : code.code;
	}
}
