package backend;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;

/** Test helper (area G): puts users, publishes, follows and organization members into the backend stand-in; reads lists. */
public final class GSeed {
	private static int sNext;

	private GSeed() {
	}

	private static Store store() {
		return com.zalvono.androidclient.tdtuku.Backend.start().store();
	}

	/** A tag no other seeded name holds, for keywords and nicknames. */
	public static synchronized String tag() {
		return "G" + (++sNext) + "x" + (System.nanoTime() % 100000);
	}

	/** A registered user with a phone number of its own; returns its userCode. */
	public static String user(String nickName, int fans) {
		Store store = store();
		synchronized (store) {
			Store.User u = store.newUser();
			u.nickName = nickName;
			u.cellphone = freePhone();
			u.password = "pw123456";
			u.fanNum = fans;
			store.phones.put(u.cellphone, u.userCode);
			return u.userCode;
		}
	}

	/** A phone number no user has. */
	public static String freePhone() {
		Store store = store();
		synchronized (store) {
			String phone;
			do {
				phone = "166" + String.format("%08d", (sNext++ * 7919 + System.nanoTime()) % 100000000);
			} while (store.phones.containsKey(phone));
			return phone;
		}
	}

	/** The phone number user() gave this user. */
	public static String phone(String userCode) {
		Store store = store();
		synchronized (store) {
			return store.user(userCode).cellphone;
		}
	}

	/** A report of this user with some pictures; returns its contentId. */
	public static String report(String userCode, String title, int pictures) {
		Store store = store();
		synchronized (store) {
			Store.Content c = new Store.Content();
			c.contentId = store.newId();
			c.type = 2;
			c.userCode = userCode;
			c.title = title;
			c.description = "";
			c.createTime = c.releaseTime = System.currentTimeMillis() + Integer.parseInt(c.contentId);
			for (int i = 0; i < pictures; i++) {
				Store.Pic p = new Store.Pic();
				p.picId = store.newId();
				p.contentId = c.contentId;
				p.userCode = userCode;
				p.url = "http://127.0.0.1:1/files/" + p.picId + ".jpg";
				c.pics.add(p);
				store.pics.put(p.picId, p);
			}
			c.coverPicId = pictures > 0 ? c.pics.get(0).picId : null;
			store.contents.put(c.contentId, c);
			return c.contentId;
		}
	}

	public static void joinOrgan(String organId, String userCode) {
		Store store = store();
		synchronized (store) {
			SocialApi.members(store, organId).add(userCode);
		}
	}

	/** {followNum, fanNum} as the server counts them. */
	public static int[] counts(String userCode) {
		Store store = store();
		synchronized (store) {
			return new int[] { store.user(userCode).followNum, store.user(userCode).fanNum };
		}
	}

	/** userCode follows target, counted on both sides as FRIEND_FOLLOW does. */
	public static void follow(String userCode, String target) {
		Store store = store();
		synchronized (store) {
			if (SocialApi.following(store, userCode).add(target)) {
				store.user(userCode).followNum++;
				store.user(target).fanNum++;
			}
		}
	}

	public static boolean follows(String userCode, String target) {
		Store store = store();
		synchronized (store) {
			return SocialApi.following(store, userCode).contains(target);
		}
	}

	public static boolean invited(String userCode, String phone) {
		Store store = store();
		synchronized (store) {
			java.util.Set<String> phones = store.area(SocialApi.SocialState.class).invites.get(userCode);
			return phones != null && phones.contains(phone);
		}
	}

	/** Signs this user in on the app side, as a login reply would. */
	public static void signIn(Context ctx, String userCode) {
		Gson gson = new Gson();
		String json;
		synchronized (store()) {
			json = gson.toJson(store().user(userCode));
		}
		UserInfoEntity.UserInfo info = gson.fromJson(json, UserInfoEntity.UserInfo.class);
		UserConfig config = UserConfig.getInstanse(ctx);
		config.save(info);
		config.setIsLogin(true);
	}

	/** The data rows a list shows (its header and footer views left out). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static ListAdapter unwrap(ListAdapter adapter) {
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
