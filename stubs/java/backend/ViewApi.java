// Backend stand-in for the app's server: report and live detail, the live room, praise, favourites, comments,
// large pictures with their EXIF, category lists, praise messages and download records (area C).
// Error codes: 1 missing input, 16 content deleted or unknown, 17 picture unknown, 31 not the owner,
// 191 user does not exist.
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ViewApi {

	private static final class State {
		/** liveId -> viewers now in the room */
		final Map<String, Integer> online = new HashMap<String, Integer>();
		/** comment id -> id of the comment it answers */
		final Map<String, String> answers = new HashMap<String, String>();
		/** contentId -> time the live ended */
		final Map<String, Long> ended = new HashMap<String, Long>();
		/** "my downloads" rows, oldest first */
		final List<Download> downloads = new ArrayList<Download>();
	}

	/** a row's id is its picture's id: the app opens and deletes the row by it */
	private static final class Download {
		String userCode;
		String picId;
		long time;
	}

	static void register(BackendServer server) {
		// LIVE_DETIAL and REPORT_DETAIL are one path: getLiveDetail sends id, getLargeImgInfo only picId.
		server.route(ProtocolConst.REPORT_DETAIL, ViewApi::detail);
		server.route(ProtocolConst.GET_LIVE_DETAIL, ViewApi::liveRoom);
		server.route(ProtocolConst.LIVE_ONLINE, ViewApi::online);
		server.route(ProtocolConst.LIVE_END, ViewApi::endLive);
		server.route(ProtocolConst.PRISE_PRISE, ViewApi::praise);
		server.route(ProtocolConst.GET_PRISE, ViewApi::praiseMessages);
		server.route(ProtocolConst.COLLECT_ADD, (req, store) -> collect(req, store, true));
		server.route(ProtocolConst.COLLECT_DELETE, (req, store) -> collect(req, store, false));
		server.route(ProtocolConst.COLLECT_GET, ViewApi::myCollects);
		server.route(ProtocolConst.COMMENT_GET, ViewApi::comments);
		server.route(ProtocolConst.COMMENT_REPLY, (req, store) -> reply(req, store, server));
		server.route(ProtocolConst.COMMENT_DELETE, ViewApi::deleteComment);
		server.route(ProtocolConst.INDEX_DETAIL_BY_CATEGORY_2, ViewApi::category);
		server.route(ProtocolConst.DOWN_GET, ViewApi::downloads);
		server.route(ProtocolConst.DOWN_DELETE, ViewApi::deleteDownload);
		server.route(ProtocolConst.SPECIALTOPIC_GETBY_PIC, (req, store) -> topic(req, store, true));
		server.route(ProtocolConst.SPECIALTOPIC_GETBY_TYPE, (req, store) -> topic(req, store, false));
	}

	// ---------------------------------------------------------------- detail

	/**
	 * id, type, userCode (the viewer), pageSize (0 or less: the default page), direction (1: the page after picId)
	 * -> {data: DetailEntity, user: LiveUserEntity}; with picId and no id: {data: PictureListEntity, data2:
	 * PictureExifEntity}.
	 */
	static Object detail(Request req, Store store) {
		if (req.param("id") == null && !req.text("picId").isEmpty()) {
			return largeImage(req, store);
		}
		Store.Content c = store.content(req.text("id"));
		if (c == null) {
			return BackendServer.error(16, "内容已被删除");
		}
		int from = 0;
		if (req.intParam("direction", 0) == 1) {
			from = c.pics.indexOf(store.pics.get(req.text("picId"))) + 1;
		}
		int size = req.intParam("pageSize", 20);
		int to = Math.min(c.pics.size(), from + (size > 0 ? size : 20));
		List<Object> pics = new ArrayList<Object>();
		for (int i = from; i < to; i++) {
			Map<String, Object> pic = pic(store, c.pics.get(i));
			pic.put("sort", String.valueOf(i));
			pics.add(pic);
		}
		Map<String, Object> data = detail(store, c, req.text("userCode"));
		data.put("datas", pics);
		Map<String, Object> reply = BackendServer.ok("", data);
		reply.put("user", owner(store, c.userCode));
		return reply;
	}

	/** userCode, picId -> the picture and its EXIF as the upload sent it */
	static Object largeImage(Request req, Store store) {
		Store.Pic p = store.pics.get(req.text("picId"));
		if (p == null || store.content(p.contentId) == null) {
			return BackendServer.error(16, "图片已被删除");
		}
		Map<String, Object> exif = new LinkedHashMap<String, Object>();
		exif.put("maker", p.info.get("maker"));
		exif.put("model", p.info.get("model"));
		exif.put("aperture", p.info.get("fNumber"));
		exif.put("iso", p.info.get("isoSpeed"));
		exif.put("exposureTime", p.info.get("exposureTime"));
		exif.put("focalLength", p.info.get("focalLength"));
		exif.put("metering", p.info.get("meteringMode"));
		exif.put("flash", p.info.get("flash"));
		exif.put("flashEnergy", p.info.get("flashEnergy"));
		Map<String, Object> reply = BackendServer.ok("", pic(store, p));
		if (p.info.get("maker") != null || p.info.get("model") != null) {
			reply.put("data2", exif);
		}
		return reply;
	}

	/** DetailEntity of a content as the viewer sees it (no pictures) */
	static Map<String, Object> detail(Store store, Store.Content c, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.contentId);
		m.put("type", c.type);
		m.put("userCode", c.userCode);
		m.put("title", c.title);
		m.put("description", c.description);
		m.put("area", c.area);
		m.put("coverImage", cover(store, c));
		m.put("createTime", System.currentTimeMillis());
		m.put("releaseTime", c.releaseTime > 0 ? c.releaseTime : c.createTime);
		Long end = store.area(State.class).ended.get(c.contentId);
		m.put("endTime", end == null ? 0 : end);
		m.put("supportNum", String.valueOf(c.praisedBy.size()));
		m.put("commentNum", String.valueOf(c.comments.size()));
		m.put("status", 2);
		m.put("liveStatus", c.liveStatus);
		m.put("prise", c.praisedBy.contains(viewer));
		m.put("collect", c.collectedBy.contains(viewer));
		return m;
	}

	/** PictureListEntity of a picture; pic.info gives size, resolution, voice clip and sale */
	static Map<String, Object> pic(Store store, Store.Pic p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.picId);
		m.put("contentId", p.contentId);
		m.put("userCode", p.userCode);
		for (String key : new String[] { "picUrlA", "picUrlB", "picUrlC", "picUrlD", "picUrlE" }) {
			m.put(key, p.url);
		}
		m.put("description", p.description);
		m.put("createTime", p.createTime);
		m.put("releaseTime", p.createTime);
		String resolution = p.info.get("picResolution");
		m.put("picResolution", resolution);
		m.put("picRatio", ratio(resolution));
		m.put("picWeigth", number(p.info.get("picWeigth")));
		m.put("radioUrl", p.info.get("radioUrl"));
		m.put("radioTime", p.info.get("radioTime"));
		// the app plays a picture's voice clip only when isDelRadio is 1
		m.put("isDelRadio", p.info.get("radioUrl") == null ? 0 : 1);
		m.put("picPrice", number(p.info.get("picPrice")));
		m.put("buy", store.onSale.contains(p.picId));
		return m;
	}

	/** height / width of "w*h", 0 when unknown */
	private static float ratio(String resolution) {
		if (resolution != null) {
			String[] wh = resolution.split("\\*");
			if (wh.length == 2 && number(wh[0]) > 0) {
				return (float) (number(wh[1]) / number(wh[0]));
			}
		}
		return 0;
	}

	private static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String cover(Store store, Store.Content c) {
		Store.Pic p = store.pics.get(c.coverPicId);
		if (p == null && !c.pics.isEmpty()) {
			p = c.pics.get(0);
		}
		return p == null ? null : p.url;
	}

	/** LiveUserEntity of the publisher */
	private static Map<String, Object> owner(Store store, String userCode) {
		Store.User u = store.user(userCode);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (u == null) {
			return m;
		}
		m.put("userCode", u.userCode);
		m.put("nickName", u.nickName);
		m.put("iconUrl", u.iconUrl);
		m.put("sex", u.sex);
		m.put("v", u.v);
		return m;
	}

	// ---------------------------------------------------------------- live room

	/**
	 * contentId, userCode, pageSize, direction (0 first page: the newest of a running live, the oldest of an ended
	 * one; 1 before time; 2 after time), time -> {user, live, pic_datas: LiveDitailMsg[] in time order, online_num,
	 * allowComment}
	 */
	static Object liveRoom(Request req, Store store) {
		Store.Content c = store.content(req.text("contentId"));
		if (c == null) {
			return BackendServer.error(16, "直播已被删除");
		}
		Map<String, Long> times = new HashMap<String, Long>();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Pic p : c.pics) {
			Map<String, Object> m = pic(store, p);
			m.put("type", 3);
			m.put("useType", (int) Math.max(1, number(p.info.get("useType"))));
			all.add(sender(store, m, p.userCode));
			times.put(p.picId, p.createTime);
		}
		for (Store.Comment k : c.comments) {
			Map<String, Object> m = comment(store, c, k);
			if (k.audioUrl != null) {
				// the room plays a voice comment from its content
				m.put("content", k.audioUrl);
			}
			all.add(sender(store, m, k.userCode));
			times.put(k.id, k.createTime);
		}
		all.sort((a, b) -> Long.compare(times.get(a.get("id")), times.get(b.get("id"))));
		int size = Math.max(1, req.intParam("pageSize", 50));
		int direction = req.intParam("direction", 0);
		long time = (long) number(req.text("time"));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : all) {
			long t = times.get(m.get("id"));
			if (direction == 0 || direction == 1 && t < time || direction == 2 && t > time) {
				page.add(m);
			}
		}
		boolean oldestFirst = direction == 2 || direction == 0 && c.liveStatus == 3;
		page = oldestFirst ? page.subList(0, Math.min(size, page.size()))
				: page.subList(Math.max(0, page.size() - size), page.size());
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("user", store.user(c.userCode));
		reply.put("live", detail(store, c, req.text("userCode")));
		reply.put("pic_datas", page);
		reply.put("online_num", online(store, c.contentId));
		reply.put("allowComment", true);
		return reply;
	}

	private static Map<String, Object> sender(Store store, Map<String, Object> m, String userCode) {
		Store.User u = store.user(userCode);
		if (u != null) {
			m.put("nickName", u.nickName);
			m.put("iconUrl", u.iconUrl);
			m.put("sex", u.sex);
			m.put("v", u.v);
		}
		return m;
	}

	static int online(Store store, String liveId) {
		Integer online = store.area(State.class).online.get(liveId);
		return online == null ? 0 : online;
	}

	/** liveId, number (+1 on entering, -1 on leaving) */
	static Object online(Request req, Store store) {
		Store.Content c = store.content(req.text("liveId"));
		if (c == null) {
			return BackendServer.error(16, "直播已被删除");
		}
		store.area(State.class).online.put(c.contentId, Math.max(0, online(store, c.contentId) + req.intParam("number", 0)));
		return BackendServer.ok("", null);
	}

	/** id, userCode (the live's owner) -> the live ends */
	static Object endLive(Request req, Store store) {
		Store.Content c = store.content(req.text("id"));
		if (c == null || c.type != 1) {
			return BackendServer.error(16, "直播已被删除");
		}
		if (!c.userCode.equals(req.text("userCode"))) {
			return BackendServer.error(31, "只有主播能结束直播");
		}
		if (c.liveStatus != 3) {
			c.liveStatus = 3;
			store.area(State.class).ended.put(c.contentId, System.currentTimeMillis());
			Store.User u = store.user(c.userCode);
			u.hasLiving = 0;
		}
		return BackendServer.ok("直播已结束", null);
	}

	// ---------------------------------------------------------------- praise

	/** userCode, contentId, type (none: refused) -> praised once; the owner gets a praise message */
	static Object praise(Request req, Store store) {
		String userCode = req.text("userCode");
		if (store.user(userCode) == null) {
			return BackendServer.error(191, "用户不存在");
		}
		if (req.text("type").isEmpty()) {
			return BackendServer.error(1, "缺少内容类型");
		}
		Store.Content c = store.content(req.text("contentId"));
		if (c == null) {
			return BackendServer.error(16, "内容已被删除");
		}
		if (c.praisedBy.add(userCode) && !userCode.equals(c.userCode)) {
			Store.Praise p = new Store.Praise();
			p.id = store.newId();
			p.userCode = userCode;
			p.contentId = c.contentId;
			p.owner = c.userCode;
			p.time = System.currentTimeMillis();
			store.praises.add(p);
		}
		return BackendServer.ok("赞成功", null);
	}

	/** userCode, pageSize, offset -> MessageEntity: the praises of the user's contents, newest first */
	static Object praiseMessages(Request req, Store store) {
		String userCode = req.text("userCode");
		if (store.user(userCode) == null) {
			return BackendServer.error(191, "用户不存在");
		}
		List<Store.Praise> mine = new ArrayList<Store.Praise>();
		for (int i = store.praises.size() - 1; i >= 0; i--) {
			if (userCode.equals(store.praises.get(i).owner)) {
				mine.add(store.praises.get(i));
			}
		}
		int offset = Math.max(0, req.intParam("offset", 0));
		int to = Math.min(mine.size(), offset + Math.max(1, req.intParam("pageSize", 15)));
		List<Object> datas = new ArrayList<Object>();
		for (int i = offset; i < to; i++) {
			Store.Praise p = mine.get(i);
			Store.Content c = store.content(p.contentId);
			Map<String, Object> m = sender(store, new LinkedHashMap<String, Object>(), p.userCode);
			m.put("id", p.id);
			m.put("sender", p.userCode);
			m.put("senderName", m.remove("nickName"));
			m.put("unread", p.unread);
			m.put("contenteId", p.contentId);
			m.put("contentType", c == null ? 2 : c.type);
			m.put("contentTitle", c == null ? null : c.title);
			m.put("contentStatus", c == null ? 5 : 2);
			m.put("picUrlB", c == null ? null : cover(store, c));
			m.put("currentTime", System.currentTimeMillis());
			m.put("sendTime", p.time);
			datas.add(m);
			p.unread = false;
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	// ---------------------------------------------------------------- favourites

	/** userCode, contentId, type -> collected (add) or not (delete) */
	static Object collect(Request req, Store store, boolean add) {
		Store.User u = store.user(req.text("userCode"));
		if (u == null) {
			return BackendServer.error(191, "用户不存在");
		}
		Store.Content c = store.content(req.text("contentId"));
		if (c == null) {
			return BackendServer.error(16, "内容已被删除");
		}
		boolean changed = add ? c.collectedBy.add(u.userCode) : c.collectedBy.remove(u.userCode);
		if (changed) {
			u.collectNum = Math.max(0, u.collectNum + (add ? 1 : -1));
		}
		return BackendServer.ok(add ? "收藏成功" : "已取消收藏", null);
	}

	/** userCode, offset, size -> CollectEntity: the user's favourites, newest content first */
	static Object myCollects(Request req, Store store) {
		String userCode = req.text("userCode");
		if (store.user(userCode) == null) {
			return BackendServer.error(191, "用户不存在");
		}
		List<Store.Content> mine = new ArrayList<Store.Content>();
		for (Store.Content c : store.contents.values()) {
			if (c.collectedBy.contains(userCode)) {
				mine.add(0, c);
			}
		}
		int offset = Math.max(0, req.intParam("offset", 0));
		int to = Math.min(mine.size(), offset + Math.max(1, req.intParam("size", 15)));
		List<Object> datas = new ArrayList<Object>();
		for (Store.Content c : mine.subList(Math.min(offset, to), to)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("contentId", c.contentId);
			m.put("type", c.type);
			m.put("userCode", c.userCode);
			m.put("title", c.title);
			m.put("picUrl", cover(store, c));
			datas.add(m);
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	// ---------------------------------------------------------------- comments

	/** commentId ("0" or the last one shown), id (contentId), offset, size -> CommentEntity, newest first */
	static Object comments(Request req, Store store) {
		Store.Content c = store.content(req.text("id"));
		if (c == null) {
			return BackendServer.error(16, "内容已被删除");
		}
		List<Store.Comment> all = new ArrayList<Store.Comment>(c.comments);
		java.util.Collections.reverse(all);
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).id.equals(req.text("commentId"))) {
				from = i + 1;
			}
		}
		int to = Math.min(all.size(), from + Math.max(1, req.intParam("size", 10)));
		List<Object> datas = new ArrayList<Object>();
		for (Store.Comment k : all.subList(from, to)) {
			Map<String, Object> m = sender(store, comment(store, c, k), k.userCode);
			m.put("userCode", (int) number(k.userCode));
			m.put("createTime", System.currentTimeMillis());
			m.put("additStatus", k.audioUrl == null ? 2 : 3);
			datas.add(m);
		}
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("total", String.valueOf(all.size()));
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("allowComment", true);
		reply.put("contentTitle", c.title);
		reply.put("datas", datas);
		reply.put("page", page);
		return reply;
	}

	/** a comment as both CommentEntity.PersonEntity and LiveDitailMsg (type 4) read it */
	private static Map<String, Object> comment(Store store, Store.Content c, Store.Comment k) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", k.id);
		m.put("type", 4);
		m.put("userCode", k.userCode);
		m.put("contentId", c.contentId);
		m.put("content", k.content);
		m.put("commentType", k.audioUrl == null ? 1 : 2);
		m.put("radioUrl", k.audioUrl);
		m.put("radioTime", k.audioLength);
		m.put("createTime", k.createTime);
		m.put("releaseTime", k.createTime);
		if (k.replyer != null) {
			Store.User to = store.user(k.replyer);
			m.put("replyer", k.replyer);
			m.put("replyerName", to == null ? null : to.nickName);
			String answered = store.area(State.class).answers.get(k.id);
			for (Store.Comment a : c.comments) {
				if (a.id.equals(answered)) {
					m.put("commentId", a.id);
					m.put("commented", a.content);
				}
			}
		}
		return m;
	}

	/**
	 * userCode, contentId, content, commentType (1 text, 2 voice: file "audio", length), replyer and commentId of
	 * the comment answered -> message = the new comment's id
	 */
	static Object reply(Request req, Store store, BackendServer server) {
		String userCode = req.text("userCode");
		if (store.user(userCode) == null) {
			return BackendServer.error(191, "用户不存在");
		}
		Store.Content c = store.content(req.text("contentId"));
		if (c == null) {
			return BackendServer.error(16, "内容已被删除");
		}
		Request.Upload audio = req.file("audio");
		boolean voice = req.intParam("commentType", 1) == 2;
		if (voice ? audio == null || audio.data.length == 0 : req.text("content").isEmpty()) {
			return BackendServer.error(1, "评论内容不能为空");
		}
		Store.Comment k = new Store.Comment();
		k.id = store.newId();
		k.contentId = c.contentId;
		k.userCode = userCode;
		k.content = req.text("content");
		// strictly after every earlier message, so the live room's time paging never skips one
		long last = 0;
		for (Store.Comment e : c.comments) {
			last = Math.max(last, e.createTime);
		}
		for (Store.Pic p : c.pics) {
			last = Math.max(last, p.createTime);
		}
		k.createTime = Math.max(System.currentTimeMillis(), last + 1);
		if (voice) {
			String name = "comment-" + k.id + ".amr";
			store.files.put(name, audio.data);
			k.audioUrl = server.fileUrl(name);
			k.audioLength = req.intParam("length", 0);
		}
		String answered = req.text("commentId");
		if (store.user(req.text("replyer")) != null) {
			k.replyer = req.text("replyer");
			if (!answered.isEmpty() && !"0".equals(answered)) {
				store.area(State.class).answers.put(k.id, answered);
			}
		}
		c.comments.add(k);
		return BackendServer.ok(k.id, null);
	}

	/** userCode (the comment's author or the content's owner), id, contentId -> removed */
	static Object deleteComment(Request req, Store store) {
		Store.Content c = store.content(req.text("contentId"));
		if (c == null) {
			return BackendServer.error(16, "内容已被删除");
		}
		for (Store.Comment k : c.comments) {
			if (k.id.equals(req.text("id"))) {
				String userCode = req.text("userCode");
				if (!userCode.equals(k.userCode) && !userCode.equals(c.userCode)) {
					return BackendServer.error(31, "不能删除别人的评论");
				}
				c.comments.remove(k);
				return BackendServer.ok("删除成功", null);
			}
		}
		return BackendServer.error(16, "评论已被删除");
	}

	// ---------------------------------------------------------------- category

	/** cid, mappingId ("0" or the last one shown) -> CategoryListEntity: the category's contents, newest first, 10 a page */
	static Object category(Request req, Store store) {
		List<Store.Content> all = new ArrayList<Store.Content>();
		for (Store.Content c : store.contents.values()) {
			if (req.text("cid").equals(store.categoryOf.get(c.contentId))) {
				all.add(0, c);
			}
		}
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).contentId.equals(req.text("mappingId"))) {
				from = i + 1;
			}
		}
		List<Object> datas = new ArrayList<Object>();
		for (int i = from; i < Math.min(all.size(), from + 10); i++) {
			Map<String, Object> m = PublishApi.item(store, all.get(i), null);
			m.put("sort", i);
			datas.add(m);
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	// ---------------------------------------------------------------- downloads

	/** A row of "my downloads": the original of a picture the user may download. */
	static void addDownload(Store store, String userCode, String picId) {
		Download d = new Download();
		d.userCode = userCode;
		d.picId = picId;
		d.time = System.currentTimeMillis();
		store.area(State.class).downloads.add(d);
	}

	/** userCode, offset, size -> DownloadEntity: the user's download rows, newest first */
	static Object downloads(Request req, Store store) {
		String userCode = req.text("userCode");
		if (store.user(userCode) == null) {
			return BackendServer.error(191, "用户不存在");
		}
		List<Object> mine = new ArrayList<Object>();
		for (Download d : store.area(State.class).downloads) {
			Store.Pic p = store.pics.get(d.picId);
			if (userCode.equals(d.userCode) && p != null) {
				Map<String, Object> m = pic(store, p);
				Store.Content c = store.content(p.contentId);
				m.put("userCode", userCode);
				m.put("contentName", c == null ? p.description : c.title);
				m.put("createTime", d.time);
				mine.add(0, m);
			}
		}
		int offset = Math.max(0, Math.min(mine.size(), req.intParam("offset", 0)));
		int to = Math.min(mine.size(), offset + Math.max(1, req.intParam("size", 10)));
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("total", String.valueOf(mine.size()));
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", new ArrayList<Object>(mine.subList(offset, to)));
		reply.put("page", page);
		return reply;
	}

	/** userCode, fileId (the row's id) -> removed */
	static Object deleteDownload(Request req, Store store) {
		List<Download> all = store.area(State.class).downloads;
		for (Download d : all) {
			if (d.picId.equals(req.text("fileId")) && d.userCode.equals(req.text("userCode"))) {
				all.remove(d);
				return BackendServer.ok("删除成功", null);
			}
		}
		return BackendServer.error(17, "下载记录不存在");
	}

	// ---------------------------------------------------------------- topics (older tabbed home)

	/** The topic table: topic id -> its title and content ids, in order (topics are the server's own data). */
	static final class Topics {
		final Map<Integer, String> titles = new LinkedHashMap<Integer, String>();
		final Map<Integer, List<String>> contents = new HashMap<Integer, List<String>>();
	}

	/** Adds a topic of the given contents; returns its id. */
	static int addTopic(Store store, String title, List<String> contentIds) {
		Topics t = store.area(Topics.class);
		int id = t.titles.size() + 1;
		t.titles.put(id, title);
		t.contents.put(id, new ArrayList<String>(contentIds));
		return id;
	}

	/** id, offset -> TopicDetailEntity, 20 a page: each picture of the topic's contents (byPic), or each content by its cover */
	static Object topic(Request req, Store store, boolean byPic) {
		List<String> ids = store.area(Topics.class).contents.get(req.intParam("id", -1));
		if (ids == null) {
			return BackendServer.error(16, "专题不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (String id : ids) {
			Store.Content c = store.content(id);
			if (c == null || c.pics.isEmpty()) {
				continue;
			}
			Store.Pic coverPic = store.pics.containsKey(c.coverPicId) ? store.pics.get(c.coverPicId) : c.pics.get(0);
			for (Store.Pic p : byPic ? c.pics : java.util.Collections.singletonList(coverPic)) {
				Map<String, Object> m = pic(store, p);
				m.put("picId", p.picId);
				m.put("picUrl", p.url);
				m.put("type", c.type);
				m.put("title", byPic ? p.description : c.title);
				Store.User u = store.user(c.userCode);
				m.put("nickName", u == null ? null : u.nickName);
				if (!byPic) {
					m.put("createTime", c.createTime);
					m.put("releaseTime", c.releaseTime > 0 ? c.releaseTime : c.createTime);
				}
				rows.add(m);
			}
		}
		int offset = Math.max(0, Math.min(rows.size(), req.intParam("offset", 0)));
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", new ArrayList<Object>(rows.subList(offset, Math.min(rows.size(), offset + 20))));
		return reply;
	}
}
