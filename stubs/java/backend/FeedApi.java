// Backend stand-in for the app's server: home feed, live list, Find page (area A), and the older tabbed home's
// recommend / channel / topic lists, the online poll and the weather card.
// The feed and the live list are read from the shared contents; the Find page's categories and
// organizations are server data that the app has no screen to create, so a short fixed list stands here,
// as does the weather (a small table of cities; no weather service is asked).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeedApi {

	/** Find 页每页机构数、直播历史每页条数 */
	static final int PAGE = 10;

	/** 分类 id 与名称（Store.categoryOf 的值即这些 id） */
	static final String[][] CATEGORYS = { { "1", "风光" }, { "2", "人像" }, { "3", "纪实" }, { "4", "街拍" },
			{ "5", "旅行" }, { "6", "美食" }, { "7", "建筑" }, { "8", "动物" } };

	/** 机构 id、名称、简介（成员与作品由 SocialApi 保存） */
	static final String[][] ORGANS = { { "1", "图酷摄影协会", "热爱摄影的朋友们" }, { "2", "城市纪实小组", "记录城市的变化" },
			{ "3", "自然与旅行", "走出去，拍下来" } };

	/** 城市、纬度、经度、天气、温度、实时温度、空气质量、PM2.5、提示 (the server's weather table) */
	static final String[][] WEATHER = {
			{ "杭州", "30.27", "120.15", "多云转晴", "12 ~ 4℃", "9", "良", "75", "早晚温差较大，注意添衣。" },
			{ "北京", "39.90", "116.40", "晴", "6 ~ -5℃", "2", "轻度污染", "120", "天气寒冷，外出注意保暖。" },
			{ "上海", "31.23", "121.47", "小雨", "11 ~ 7℃", "8", "优", "35", "有雨，出门记得带伞。" },
			{ "广州", "23.13", "113.26", "阴", "20 ~ 14℃", "17", "良", "60", "天气舒适，适合外出拍照。" } };

	static void register(BackendServer server) {
		server.route(ProtocolConst.HOME_DYNAMIC, FeedApi::dynamic);
		server.route(ProtocolConst.LIVING_PERLIVE_HISTORY, FeedApi::liveHistory);
		server.route(ProtocolConst.FIND_HOME, FeedApi::findHome);
		server.route(ProtocolConst.INDEX_MORE, FeedApi::recommend);
		server.route(ProtocolConst.INDEX_DETAIL_BY_CATEGORY, (req, store) -> channel(req, store, req.text("id")));
		server.route(ProtocolConst.INDEX_DETAIL_BY_CATEGORY_MORE, (req, store) -> channel(req, store, req.text("channelId")));
		server.route(ProtocolConst.SPECIALTOPIC_GETLIST, FeedApi::topicList);
		server.route(ProtocolConst.USER_ONLINE_GET, FeedApi::online);
		server.route(ProtocolConst.WEATHER_INFO, FeedApi::weather);
	}

	/**
	 * userCode (the viewer, may be empty), mappingId (releaseTime of the last item shown, or empty for the
	 * newest), pageSize -> datas: publish items, newest first; page.total
	 */
	static Object dynamic(Request req, Store store) {
		String viewer = req.text("userCode");
		long before = parseLong(req.text("mappingId"));
		List<Store.Content> all = newestFirst(store.contents.values());
		List<Object> datas = new ArrayList<Object>();
		int pageSize = Math.max(1, req.intParam("pageSize", PAGE));
		for (Store.Content c : all) {
			if (datas.size() < pageSize && (before <= 0 || c.releaseTime < before)) {
				datas.add(item(store, c, viewer));
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("total", String.valueOf(all.size()));
		reply.put("page", page);
		return reply;
	}

	/**
	 * offset, userCode (the viewer or empty) -> notEnd: running lives; end: ended lives from offset, PAGE a page;
	 * endTotal; hasLive/liveId: the viewer's running live
	 */
	static Object liveHistory(Request req, Store store) {
		String viewer = req.text("userCode");
		List<Object> living = new ArrayList<Object>();
		List<Store.Content> ended = new ArrayList<Store.Content>();
		String liveId = null;
		for (Store.Content c : newestFirst(store.contents.values())) {
			if (c.type != 1) {
				continue;
			}
			if (c.liveStatus == 1) {
				living.add(item(store, c, viewer));
				if (c.userCode.equals(viewer)) {
					liveId = c.contentId;
				}
			} else if (c.liveStatus == 3) {
				ended.add(c);
			}
		}
		int from = Math.min(Math.max(0, req.intParam("offset", 0)), ended.size());
		List<Object> history = new ArrayList<Object>();
		for (Store.Content c : ended.subList(from, Math.min(ended.size(), from + PAGE))) {
			history.add(item(store, c, viewer));
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("hasLive", liveId == null ? 0 : 1);
		reply.put("liveId", liveId);
		reply.put("endTotal", ended.size());
		reply.put("end", history);
		reply.put("notEnd", living);
		return reply;
	}

	/**
	 * offset (organizations already shown) -> categorys and users (featured: users with publishes, most
	 * fans first) on the first page; organs (SocialApi's OrganizationDetail) from offset, PAGE a page
	 */
	static Object findHome(Request req, Store store) {
		int offset = Math.max(0, req.intParam("offset", 0));
		Map<String, Object> reply = BackendServer.ok("", null);
		if (offset == 0) {
			List<Object> categorys = new ArrayList<Object>();
			for (String[] c : CATEGORYS) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", c[0]);
				m.put("name", c[1]);
				m.put("icon", "");
				categorys.add(m);
			}
			reply.put("categorys", categorys);
			reply.put("users", featuredUsers(store));
		}
		reply.put("organs", SocialApi.organs(store, offset, PAGE, null));
		return reply;
	}

	/**
	 * releaseTime, sort (the last row shown: its release time and its sort, "0" for the first page) -> datas:
	 * RecommendData rows of every content with pictures, newest first, PAGE a page (contentType 1: a content, type
	 * 1 live / 2 report; sort is the content id, so the next page starts after that row)
	 */
	static Object recommend(Request req, Store store) {
		List<Object> datas = new ArrayList<Object>();
		boolean after = "0".equals(req.text("sort")) || req.text("sort").isEmpty();
		for (Store.Content c : newestFirst(store.contents.values())) {
			if (after && !c.pics.isEmpty() && datas.size() < PAGE) {
				Map<String, Object> m = PublishApi.item(store, c, null);
				Store.User owner = store.user(c.userCode);
				Store.Pic cover = store.pics.containsKey(c.coverPicId) ? store.pics.get(c.coverPicId) : c.pics.get(0);
				m.put("contentType", 1);
				m.put("sort", c.contentId);
				m.put("iconUrl", owner == null ? null : owner.iconUrl);
				m.put("picRatio", ViewApi.pic(store, cover).get("picRatio"));
				m.put("radioUrl", cover.info.get("radioUrl"));
				m.put("createTime", System.currentTimeMillis());
				m.put("supportNum", c.praisedBy.size());
				datas.add(m);
			}
			after |= c.contentId.equals(req.text("sort"));
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	/** id / channelId (a category id), offset -> CategoryListEntity: the contents filed under it, newest first, 20 a page */
	static Object channel(Request req, Store store, String channel) {
		List<Object> datas = new ArrayList<Object>();
		int offset = Math.max(0, req.intParam("offset", 0));
		int i = 0;
		for (Store.Content c : newestFirst(store.contents.values())) {
			if (channel.equals(store.categoryOf.get(c.contentId)) && i++ >= offset && datas.size() < 20) {
				Map<String, Object> m = item(store, c, null);
				m.put("sort", i - 1);
				datas.add(m);
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	/** offset -> TopicListEntity: the topics (ViewApi's table) from offset, PAGE a page, each with its first picture and picture count */
	static Object topicList(Request req, Store store) {
		ViewApi.Topics topics = store.area(ViewApi.Topics.class);
		Map<Integer, String> titles = topics.titles;
		Map<Integer, List<String>> contents = topics.contents;
		List<Object> datas = new ArrayList<Object>();
		int offset = Math.max(0, req.intParam("offset", 0));
		for (Integer id : new ArrayList<Integer>(titles.keySet()).subList(Math.min(offset, titles.size()), titles.size())) {
			int picNum = 0;
			String banner = null;
			for (String contentId : contents.get(id)) {
				Store.Content c = store.content(contentId);
				if (c != null && !c.pics.isEmpty()) {
					picNum += c.pics.size();
					banner = banner == null ? c.pics.get(0).url : banner;
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", id);
			m.put("title", titles.get(id));
			m.put("description", "");
			m.put("bannerPhoneUrl", banner);
			m.put("picNum", picNum);
			datas.add(m);
			if (datas.size() == PAGE) {
				break;
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	/** userCodes (comma separated) -> data: userCode -> "Y" when the user's chat client was heard from lately (ChatApi's sessions), else "N" */
	static Object online(Request req, Store store) {
		Set<String> online = ChatApi.onlineUsers(store);
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (String userCode : req.text("userCodes").split(",")) {
			if (!userCode.isEmpty()) {
				data.put(userCode, online.contains(userCode) ? "Y" : "N");
			}
		}
		return BackendServer.ok("", data);
	}

	/** lat, lng -> WeatherEntity of the nearest city of the table within about 100 km; error 31 elsewhere */
	static Object weather(Request req, Store store) {
		double lat = Double.parseDouble(req.text("lat")), lng = Double.parseDouble(req.text("lng"));
		String[] city = null;
		double best = 1;
		for (String[] w : WEATHER) {
			double d = Math.hypot(lat - Double.parseDouble(w[1]), lng - Double.parseDouble(w[2]));
			if (d < best) {
				best = d;
				city = w;
			}
		}
		if (city == null) {
			return BackendServer.error(31, "该位置暂无天气数据");
		}
		java.util.Calendar now = java.util.Calendar.getInstance();
		Map<String, Object> day = new LinkedHashMap<String, Object>();
		day.put("date", String.format("周%s %02d月%02d日 (实时：%s℃)", "日一二三四五六".charAt(now.get(java.util.Calendar.DAY_OF_WEEK) - 1),
				now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH), city[5]));
		day.put("weather", city[3]);
		day.put("temperature", city[4]);
		Map<String, Object> pm = new LinkedHashMap<String, Object>();
		pm.put("quality", city[6]);
		pm.put("pm2_5", city[7]);
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("city", city[0]);
		reply.put("tips", city[8]);
		reply.put("pm", pm);
		reply.put("weather_data", java.util.Collections.singletonList(day));
		return reply;
	}

	/** The users with contents, most fans (fanNum) first, as SocialApi.hotUsers ranks. */
	private static List<Store.User> featuredUsers(Store store) {
		Set<Store.User> authors = new java.util.LinkedHashSet<Store.User>();
		for (Store.Content c : store.contents.values()) {
			Store.User user = store.user(c.userCode);
			if (user != null) {
				authors.add(user);
			}
		}
		List<Store.User> users = new ArrayList<Store.User>(authors);
		Collections.sort(users, (a, b) -> Integer.compare(b.fanNum, a.fanNum));
		return users.size() > PAGE ? users.subList(0, PAGE) : users;
	}

	/** A publish item (PublishApi.item) with what the feed row shows besides: praisers, latest comments, follow. */
	private static Map<String, Object> item(Store store, Store.Content c, String viewer) {
		Map<String, Object> m = PublishApi.item(store, c, viewer);
		List<Object> supporters = new ArrayList<Object>();
		for (String userCode : c.praisedBy) {
			Store.User u = store.user(userCode);
			if (u != null) {
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("userCode", u.userCode);
				s.put("nickName", u.nickName);
				s.put("iconUrl", u.iconUrl);
				s.put("sex", u.sex);
				s.put("v", u.v);
				supporters.add(0, s);
			}
		}
		m.put("supportUsers", supporters);
		List<Object> comments = new ArrayList<Object>();
		for (int i = c.comments.size() - 1; i >= 0 && comments.size() < 3; i--) {
			Store.Comment k = c.comments.get(i);
			Store.User u = store.user(k.userCode);
			Store.User replyer = store.user(k.replyer);
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("id", k.id);
			p.put("commentId", k.id);
			p.put("userCode", k.userCode);
			p.put("nickName", u == null ? null : u.nickName);
			p.put("iconUrl", u == null ? null : u.iconUrl);
			p.put("replyer", k.replyer);
			p.put("replyerName", replyer == null ? null : replyer.nickName);
			p.put("content", k.content);
			p.put("contentId", c.contentId);
			p.put("createTime", k.createTime);
			comments.add(p);
		}
		m.put("commentsData", comments);
		Set<String> followed = viewer == null ? null : store.follows.get(viewer);
		m.put("follow", followed != null && followed.contains(c.userCode));
		return m;
	}

	/** newest release first; equal times keep the later publish first */
	private static List<Store.Content> newestFirst(java.util.Collection<Store.Content> contents) {
		List<Store.Content> all = new ArrayList<Store.Content>(contents);
		Collections.reverse(all);
		Collections.sort(all, new Comparator<Store.Content>() {
			@Override
			public int compare(Store.Content a, Store.Content b) {
				return Long.compare(b.releaseTime, a.releaseTime);
			}
		});
		return all;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
