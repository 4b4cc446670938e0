// Backend stand-in for the app's server: search, follows, fans, contacts, profiles, organizations (area G).
// Follows live in Store.follows (follower -> followed) and keep followNum / fanNum of both users current.
// Organizations are server data: the Find page's fixed list (FeedApi.ORGANS); their members are kept here.
// Error codes: 1 missing input, 10 unknown user, 16 unknown organization.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SocialApi {

	/** Search results come 10 contents a page; organization and recommendation pages too. */
	private static final int PAGE = 10;

	static void register(BackendServer server) {
		server.route(ProtocolConst.SEARCH_USER_PIC, SocialApi::search);
		server.route(ProtocolConst.FRIEND_HOT_RECOMMEND, SocialApi::hotUsers);
		server.route(ProtocolConst.FRIEND_FOLLOW, (req, store) -> follow(req, store, true));
		server.route(ProtocolConst.FRIEND_FOLLOW_DELETE, (req, store) -> follow(req, store, false));
		server.route(ProtocolConst.FRIEND_GET_FRIEND, SocialApi::friends);
		server.route(ProtocolConst.BINDA_PHONE_NUM, SocialApi::phoneContacts);
		server.route(ProtocolConst.INVITE_PHONE_CONTACT, SocialApi::invite);
		server.route(ProtocolConst.BINDA_SINA_FRIEND, SocialApi::snsFriends);
		server.route(ProtocolConst.FRIEND_RECOMMEND, SocialApi::recommend);
		server.route(ProtocolConst.ORGANIZATION_DETAIL, SocialApi::organization);
		server.route(ProtocolConst.SUPER_GET, SocialApi::starRanking);
		// These two add to another area's endpoint (registered before this class): the user's home
		// page rides on PublishApi's list of publishes, organization members (type 9) on AccountApi's supporters.
		server.route(ProtocolConst.RELEASE_SEARCH, SocialApi::homePage);
		server.route(ProtocolConst.SUPPROT_ALL_MEMBERS, (req, store) -> req.intParam("type", 0) == 9
				? members(req, store) : AccountApi.supporters(req, store));
	}

	/** State of these endpoints only. */
	static final class SocialState {
		/** organId (FeedApi.ORGANS) -> member userCodes, in joining order */
		final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
		/** userCode -> the phone numbers that user invited (no SMS is sent) */
		final Map<String, Set<String>> invites = new HashMap<String, Set<String>>();
	}

	/** keyword, offset, type (-1 both, 1 more pictures, 2/3 users only), self -> contents, users, picTotal, userTotal */
	static Object search(Request req, Store store) {
		String keyword = req.text("keyword").toLowerCase(Locale.ROOT);
		if (keyword.isEmpty()) {
			return BackendServer.error(1, "请输入关键字");
		}
		String self = req.text("self");
		int type = req.intParam("type", -1);
		List<Store.Content> found = new ArrayList<Store.Content>();
		for (Store.Content c : store.contents.values()) {
			boolean hit = matches(keyword, c.title, c.description, c.area);
			for (Store.Pic p : c.pics) {
				hit |= matches(keyword, p.description);
			}
			if (hit && !c.pics.isEmpty()) {
				found.add(c);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(b.releaseTime, a.releaseTime));
		List<Object> users = new ArrayList<Object>();
		for (Store.User u : store.users.values()) {
			if (matches(keyword, u.nickName, u.userName, u.describe)) {
				users.add(supportUser(store, u, self));
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		if (type != 2 && type != 3) {
			List<Object> contents = new ArrayList<Object>();
			int from = Math.max(0, req.intParam("offset", 0));
			for (int i = from; i < found.size() && i < from + PAGE; i++) {
				contents.add(detail(store, found.get(i), self));
			}
			reply.put("contents", contents);
		}
		if (type != 1) {
			reply.put("users", users);
		}
		reply.put("picTotal", found.size());
		reply.put("userTotal", users.size());
		return reply;
	}

	/** userCode, size -> datas: the users with the most fans, the asker left out */
	static Object hotUsers(Request req, Store store) {
		String self = req.text("userCode");
		List<Store.User> all = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (!u.userCode.equals(self)) {
				all.add(u);
			}
		}
		Collections.sort(all, (a, b) -> Integer.compare(b.fanNum, a.fanNum));
		List<Object> datas = new ArrayList<Object>();
		for (Store.User u : all.subList(0, Math.min(all.size(), Math.max(0, req.intParam("size", 20))))) {
			datas.add(supportUser(store, u, self));
		}
		return list(datas, null);
	}

	/** offset, size -> datas: users ranked by their publish count (releaseNum), those without one left out */
	static Object starRanking(Request req, Store store) {
		Map<String, Integer> releases = new HashMap<String, Integer>();
		for (Store.Content c : store.contents.values()) {
			releases.merge(c.userCode, 1, Integer::sum);
		}
		List<String> ranked = new ArrayList<String>(releases.keySet());
		Collections.sort(ranked, (a, b) -> Integer.compare(releases.get(b), releases.get(a)));
		List<Object> datas = new ArrayList<Object>();
		int from = Math.max(0, req.intParam("offset", 0));
		for (int i = from; i < ranked.size() && i < from + Math.max(0, req.intParam("size", 20)); i++) {
			Store.User u = store.user(ranked.get(i));
			if (u != null) {
				Map<String, Object> m = supportUser(store, u, null);
				m.put("signature", u.describe);
				m.put("releaseNum", releases.get(u.userCode));
				m.put("isRecommended", u.v ? 1 : 0);
				datas.add(m);
			}
		}
		return list(datas, null);
	}

	/** userCode (to follow or unfollow), self -> both users' counts change when the follow changes */
	static Object follow(Request req, Store store, boolean follow) {
		Store.User self = store.user(req.text("self"));
		Store.User target = store.user(req.text("userCode"));
		if (self == null || target == null) {
			return BackendServer.error(10, "用户不存在");
		}
		if (self == target) {
			return BackendServer.error(1, "不能关注自己");
		}
		follow(store, self.userCode, target.userCode, follow);
		return BackendServer.ok(follow ? "关注成功" : "已取消关注", null);
	}

	/** fan follows (on) or unfollows target (both existing users); when that changes, fan's followNum and target's fanNum follow it. */
	static boolean follow(Store store, String fan, String target, boolean on) {
		Set<String> mine = following(store, fan);
		if (!(on ? mine.add(target) : mine.remove(target))) {
			return false;
		}
		int step = on ? 1 : -1;
		store.user(fan).followNum += step;
		store.user(target).fanNum += step;
		return true;
	}

	/**
	 * userCode, type (2 fans, else follows), self, pageSize (<= 0: all), followId (the page after this user)
	 * -> datas (users, follow as self sees it), data = the fan count of userCode
	 */
	static Object friends(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(10, "用户不存在");
		}
		List<String> codes = new ArrayList<String>();
		if ("2".equals(req.text("type"))) {
			for (Store.User u : store.users.values()) {
				if (following(store, u.userCode).contains(user.userCode)) {
					codes.add(u.userCode);
				}
			}
		} else {
			codes.addAll(following(store, user.userCode));
		}
		int from = codes.indexOf(req.text("followId")) + 1;
		int size = req.intParam("pageSize", 0);
		int to = size > 0 ? Math.min(codes.size(), from + size) : codes.size();
		List<Object> datas = new ArrayList<Object>();
		for (String code : codes.subList(from, Math.max(from, to))) {
			datas.add(supportUser(store, store.user(code), req.text("self")));
		}
		return list(datas, user.fanNum);
	}

	/** phones ("n1,n2"), userCode -> datas: the registered users among those numbers (BindFriedUser) */
	static Object phoneContacts(Request req, Store store) {
		String self = req.text("userCode");
		List<Object> datas = new ArrayList<Object>();
		for (String phone : req.text("phones").split(",")) {
			Store.User u = store.userByPhone(phone.trim());
			if (u != null && !u.userCode.equals(self)) {
				Map<String, Object> m = supportUser(store, u, self);
				m.put("mobile", u.cellphone);
				m.put("id", u.cellphone);
				m.put("type", 1);
				datas.add(m);
			}
		}
		return list(datas, null);
	}

	/** phones, userCode -> the invitation is recorded (no SMS leaves the stand-in) */
	static Object invite(Request req, Store store) {
		if (req.text("phones").isEmpty() || store.user(req.text("userCode")) == null) {
			return BackendServer.error(1, "缺少手机号或用户");
		}
		Map<String, Set<String>> invites = store.area(SocialState.class).invites;
		Set<String> phones = invites.get(req.text("userCode"));
		if (phones == null) {
			phones = new LinkedHashSet<String>();
			invites.put(req.text("userCode"), phones);
		}
		Collections.addAll(phones, req.text("phones").split(","));
		return BackendServer.ok("邀请已发送", null);
	}

	/** token (the platform, e.g. "SinaWeibo"), openid ("id1,id2": the platform's user ids), userCode -> datas */
	static Object snsFriends(Request req, Store store) {
		String self = req.text("userCode");
		List<Object> datas = new ArrayList<Object>();
		for (String id : req.text("openid").split(",")) {
			Store.User u = store.user(store.thirdParty.get(req.text("token") + ":" + id.trim()));
			if (u != null && !u.userCode.equals(self)) {
				Map<String, Object> m = supportUser(store, u, self);
				m.put("userId", id.trim());
				m.put("type", 1);
				datas.add(m);
			}
		}
		return list(datas, null);
	}

	/** offset, self -> datas: for each user self does not follow yet, that user's newest publish (most fans first) */
	static Object recommend(Request req, Store store) {
		String self = req.text("self");
		Set<String> mine = following(store, self);
		Map<String, Store.Content> newest = new LinkedHashMap<String, Store.Content>();
		for (Store.Content c : store.contents.values()) {
			if (!c.userCode.equals(self) && !mine.contains(c.userCode) && !c.pics.isEmpty()) {
				Store.Content seen = newest.get(c.userCode);
				if (seen == null || c.releaseTime >= seen.releaseTime) {
					newest.put(c.userCode, c);
				}
			}
		}
		List<Store.Content> picks = new ArrayList<Store.Content>(newest.values());
		Collections.sort(picks, (a, b) -> Integer.compare(store.user(b.userCode).fanNum, store.user(a.userCode).fanNum));
		List<Object> datas = new ArrayList<Object>();
		int from = Math.max(0, req.intParam("offset", 0));
		for (int i = from; i < picks.size() && i < from + PAGE; i++) {
			Map<String, Object> item = PublishApi.item(store, picks.get(i), self);
			item.put("follow", false);
			datas.add(item);
		}
		return list(datas, null);
	}

	/** organId, timestamp (0: first page, else the page released before it), self -> data: OrganizationDetail */
	static Object organization(Request req, Store store) {
		String[] organ = organ(req.text("organId"));
		if (organ == null) {
			return BackendServer.error(16, "组织不存在");
		}
		long before = req.param("timestamp") == null ? 0 : Long.parseLong(req.text("timestamp"));
		return BackendServer.ok("", organ(store, organ, before, req.text("self")));
	}

	/** The organizations in the shape of OrganizationDetail with members and works, for the Find page's list. */
	static List<Map<String, Object>> organs(Store store, int offset, int size, String viewer) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = Math.max(0, offset); i < FeedApi.ORGANS.length && i < offset + size; i++) {
			list.add(organ(store, FeedApi.ORGANS[i], 0, viewer));
		}
		return list;
	}

	/** The member userCodes of an organization (made empty on first use). */
	static Set<String> members(Store store, String organId) {
		Map<String, Set<String>> all = store.area(SocialState.class).members;
		Set<String> set = all.get(organId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			all.put(organId, set);
		}
		return set;
	}

	/** contentId (an organId), type 9, offset -> datas: the organization's members (SupportUser) */
	static Object members(Request req, Store store) {
		if (organ(req.text("contentId")) == null) {
			return BackendServer.error(16, "组织不存在");
		}
		List<Object> datas = new ArrayList<Object>();
		for (String code : members(store, req.text("contentId"))) {
			datas.add(supportUser(store, store.user(code), null));
		}
		int from = Math.min(datas.size(), Math.max(0, req.intParam("offset", 0)));
		return list(datas.subList(from, datas.size()), null);
	}

	/**
	 * RELEASE_SEARCH: PublishApi's page of a user's publishes, plus data = that user (UserInfo, foollow as self
	 * sees it): the user's home page (PersonalActivity asks with pageSize 0).
	 */
	@SuppressWarnings("unchecked")
	static Object homePage(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(10, "用户不存在");
		}
		Map<String, Object> reply = (Map<String, Object>) PublishApi.publishes(req, store);
		reply.put("data", userInfo(store, user, req.text("self")));
		return reply;
	}

	/** A user in the shape of UserInfoEntity.UserInfo, with foollow as the viewer sees it. */
	static JsonObject userInfo(Store store, Store.User user, String viewer) {
		JsonObject info = new Gson().toJsonTree(user).getAsJsonObject();
		info.addProperty("foollow", following(store, viewer).contains(user.userCode));
		return info;
	}

	/** The userCodes this user follows (made empty on first use). */
	static Set<String> following(Store store, String userCode) {
		Set<String> set = store.follows.get(userCode);
		if (set == null) {
			set = new LinkedHashSet<String>();
			if (store.user(userCode) != null) {
				store.follows.put(userCode, set);
			}
		}
		return set;
	}

	/** FeedApi.ORGANS' row {id, name, description} of this organization, or null */
	private static String[] organ(String organId) {
		for (String[] row : FeedApi.ORGANS) {
			if (row[0].equals(organId)) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> organ(Store store, String[] organ, long before, String viewer) {
		Set<String> members = members(store, organ[0]);
		List<Store.Content> works = new ArrayList<Store.Content>();
		for (Store.Content c : store.contents.values()) {
			if (members.contains(c.userCode) && !c.pics.isEmpty()) {
				works.add(c);
			}
		}
		Collections.sort(works, (a, b) -> Long.compare(b.releaseTime, a.releaseTime));
		List<Object> datas = new ArrayList<Object>();
		for (Store.Content c : works) {
			if ((before <= 0 || c.releaseTime < before) && datas.size() < PAGE) {
				datas.add(PublishApi.item(store, c, viewer));
			}
		}
		List<Object> users = new ArrayList<Object>();
		for (String code : members) {
			users.add(store.user(code));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("organId", organ[0]);
		m.put("name", organ[1]);
		m.put("description", organ[2]);
		m.put("organIcon", "");
		m.put("memberNum", members.size());
		m.put("releaseNum", works.size());
		m.put("datas", datas);
		m.put("members", users);
		return m;
	}

	/** A content in the shape of the app's DetailEntity (search results), with its pictures. */
	private static Map<String, Object> detail(Store store, Store.Content c, String viewer) {
		Map<String, Object> m = ViewApi.detail(store, c, viewer);
		m.put("datas", PublishApi.item(store, c, viewer).get("pics"));
		return m;
	}

	/** A user in the shape of SupportUser, follow as the viewer sees it. */
	private static Map<String, Object> supportUser(Store store, Store.User u, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userCode", u.userCode);
		m.put("nickName", u.nickName);
		m.put("iconUrl", u.iconUrl);
		m.put("sex", u.sex);
		m.put("v", u.v);
		m.put("follow", viewer != null && following(store, viewer).contains(u.userCode));
		m.put("describe", u.describe);
		return m;
	}

	private static Map<String, Object> list(List<Object> datas, Object data) {
		Map<String, Object> reply = BackendServer.ok("", data);
		reply.put("datas", datas);
		return reply;
	}

	private static boolean matches(String keyword, String... texts) {
		for (String t : texts) {
			if (t != null && t.toLowerCase(Locale.ROOT).contains(keyword)) {
				return true;
			}
		}
		return false;
	}
}
