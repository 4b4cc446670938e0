package backend;

import android.content.Context;
import android.widget.*;

import com.google.gson.Gson;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;

import java.util.Set;
import java.util.function.Function;

/** Test helper for the social screens: puts users, publishes, follows and organization members into the backend stand-in; reads lists. */
public final class SocialSeed {
	private static int sNext;

	private SocialSeed() {
	}

	/** Runs f on the store while no request does. */
	private static <T> T at(Function<Store, T> f) {
		Store store = com.zalvono.androidclient.tdtuku.Backend.start().store();
		synchronized (store) {
			return f.apply(store);
		}
	}

	/** A tag no other seeded name holds, for keywords and nicknames. */
	public static synchronized String tag() {
		return "G" + (++sNext) + "x" + (System.nanoTime() % 100000);
	}

	/** A registered user with a phone number of its own; returns its userCode. */
	public static String user(String nickName, int fans) {
		String phone = freePhone();
		return at(s -> {
			Store.User u = s.newUser();
			u.nickName = nickName;
			u.cellphone = phone;
			u.password = "pw123456";
			u.fanNum = fans;
			s.phones.put(phone, u.userCode);
			return u.userCode;
		});
	}

	/** A phone number no user has. */
	public static String freePhone() {
		return at(s -> {
			String phone;
			do {
				phone = "166" + String.format("%08d", (sNext++ * 7919 + System.nanoTime()) % 100000000);
			} while (s.phones.containsKey(phone));
			return phone;
		});
	}

	public static String phone(String userCode) {
		return at(s -> s.user(userCode).cellphone);
	}

	/** A report of this user with some pictures; returns its contentId. */
	public static String report(String userCode, String title, int pictures) {
		return at(s -> {
			Store.Content c = new Store.Content();
			c.contentId = s.newId();
			c.type = 2;
			c.userCode = userCode;
			c.title = title;
			c.createTime = c.releaseTime = System.currentTimeMillis() + Integer.parseInt(c.contentId);
			for (int i = 0; i < pictures; i++) {
				Store.Pic p = new Store.Pic();
				p.picId = s.newId();
				p.contentId = c.contentId;
				p.userCode = userCode;
				p.url = "http://127.0.0.1:1/files/" + p.picId + ".jpg";
				c.pics.add(p);
				s.pics.put(p.picId, p);
			}
			c.coverPicId = pictures > 0 ? c.pics.get(0).picId : null;
			s.contents.put(c.contentId, c);
			return c.contentId;
		});
	}

	public static void joinOrgan(String organId, String userCode) {
		at(s -> SocialApi.members(s, organId).add(userCode));
	}

	/** {followNum, fanNum} as the server counts them. */
	public static int[] counts(String userCode) {
		return at(s -> new int[] { s.user(userCode).followNum, s.user(userCode).fanNum });
	}

	/** userCode follows target, counted on both sides as FRIEND_FOLLOW does. */
	public static void follow(String userCode, String target) {
		at(s -> SocialApi.follow(s, userCode, target, true));
	}

	public static boolean follows(String userCode, String target) {
		return at(s -> SocialApi.following(s, userCode).contains(target));
	}

	public static boolean invited(String userCode, String phone) {
		Set<String> phones = at(s -> s.area(SocialApi.SocialState.class).invites.get(userCode));
		return phones != null && phones.contains(phone);
	}

	/** Signs this user in on the app side, as a login reply would. */
	public static void signIn(Context ctx, String userCode) {
		Gson gson = new Gson();
		UserConfig config = UserConfig.getInstanse(ctx);
		String json = at(s -> gson.toJson(s.user(userCode)));
		config.save(gson.fromJson(json, UserInfoEntity.UserInfo.class));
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
