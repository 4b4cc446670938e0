package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

/** Test seeds for the account endpoints: users, a praised report, a newer client version. */
public final class AccountSeed {
	private AccountSeed() {
	}

	/** A user registered with that phone and password (both may be null: a third-party user). */
	public static String user(BackendServer server, String phone, String password, String nickName) {
		Store store = server.store();
		synchronized (store) {
			Store.User user = store.newUser();
			user.cellphone = phone;
			user.password = password;
			user.nickName = nickName;
			user.loginType = phone == null ? "QQ" : "mobile";
			user.source = phone == null ? 1 : 0;
			if (phone != null) {
				store.phones.put(phone, user.userCode);
			}
			return user.userCode;
		}
	}

	/** From now on the feedback endpoint refuses each message. */
	public static void feedbackRefused(BackendServer server) {
		server.route(ProtocolConst.ADD_FEEDBACK, (req, store) -> BackendServer.error(1, "反馈已关闭"));
	}

	/** A report praised by the given users; returns its contentId. */
	public static String praisedReport(BackendServer server, String owner, String... praisers) {
		Store store = server.store();
		synchronized (store) {
			Store.Content content = new Store.Content();
			content.contentId = store.newId();
			content.type = 2;
			content.userCode = owner;
			content.createTime = System.currentTimeMillis();
			content.releaseTime = content.createTime;
			for (String userCode : praisers) {
				content.praisedBy.add(userCode);
			}
			store.contents.put(content.contentId, content);
			return content.contentId;
		}
	}

	/** Offers a client of that version, its package served from files/; a null package offers none. */
	public static void newerClient(BackendServer server, int versionCode, String desc, byte[] apk) {
		Store store = server.store();
		synchronized (store) {
			if (apk == null) {
				store.area(AccountApi.AccountState.class).newClient = null;
				return;
			}
			AccountApi.NewClient client = new AccountApi.NewClient();
			client.versionCode = versionCode;
			client.versionName = "v" + versionCode;
			client.desc = desc;
			client.apkName = "tuku-" + versionCode + ".apk";
			store.files.put(client.apkName, apk);
			store.area(AccountApi.AccountState.class).newClient = client;
		}
	}

	/** Makes the user a seller with that account. */
	public static void seller(BackendServer server, String userCode, String name, String idcard, String phone, String cardNo) {
		synchronized (server.store()) {
			AccountApi.Seller seller = new AccountApi.Seller();
			seller.realName = name;
			seller.idcard = idcard;
			seller.phone = phone;
			seller.cardNo = cardNo;
			server.store().area(AccountApi.AccountState.class).sellers.put(userCode, seller);
			server.store().user(userCode).sellEnabled = 1;
		}
	}
}
