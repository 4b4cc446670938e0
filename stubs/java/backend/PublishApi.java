// Backend stand-in for the app's server: reports, pictures, FTP account, lives (area D).
// A report is made empty (RECORD_ADD), then gets its pictures one by one (LIVE_UPLOAD_IMG: metadata in "datas",
// the 720-px copy as "imgFile"); a picture already stored (same hash, CHECK_PIC) is sent without the image.
// For each new picture the reply names where the original goes on the FTP host (FtpHost), whose account
// FTP_USER_INFO_GET hands out. Error codes: 1 missing input, 3 not the owner, 4 wrong password, 10 unknown user,
// 16 content gone, 27 picture not stored, 28 picture stored, 30 a live is running, 99 a live was deleted,
// 198 live gone.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvono.androidclient.tdtuku.network.ProtocolConst;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PublishApi {

	static void register(BackendServer server) {
		server.route(ProtocolConst.RECORD_ADD, PublishApi::addReport);
		server.route(ProtocolConst.CHECK_PIC, PublishApi::checkPic);
		server.route(ProtocolConst.LIVE_UPLOAD_IMG, (req, store) -> sendPic(server, req, store));
		server.route(ProtocolConst.FTP_USER_INFO_GET, PublishApi::ftpUser);
		server.route(ProtocolConst.CHECK_RECENTLY, PublishApi::checkLive);
		server.route(ProtocolConst.LIVE_APPLY, PublishApi::applyLive);
		server.route(ProtocolConst.LIVE_DETAIL_COVER, PublishApi::setCover);
		server.route(ProtocolConst.RELEASE_DEL, PublishApi::delete);
	}

	/** userCode, title, description, area, fileCount -> a new report; message and data.contentId are its id */
	static Object addReport(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(10, "用户不存在");
		}
		if (req.text("title").isEmpty()) {
			return BackendServer.error(1, "请填写标题");
		}
		Store.Content content = newContent(store, user, 2, req);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("contentId", content.contentId);
		data.put("mappingId", content.contentId);
		return BackendServer.ok(content.contentId, data);
	}

	/** picHashCode -> error 28 when a picture with this hash is stored, else 27 */
	static Object checkPic(Request req, Store store) {
		return picByHash(store, req.text("picHashCode")) != null
				? BackendServer.error(28, "图片已存在") : BackendServer.error(27, "图片不存在");
	}

	/**
	 * userCode, datas (a JSON array with one picture's metadata: contentId, imgId, sort, isCover, description,
	 * picHashCode, picResolution, EXIF...), imgFile (the image; left out when CHECK_PIC found it), soundFile.
	 * The picture joins the content; for a new image, map[0] = {imgId, picId, url: FTP path of the original}.
	 */
	static Object sendPic(BackendServer server, Request req, Store store) {
		JsonObject meta;
		try {
			JsonArray datas = JsonParser.parseString(req.text("datas")).getAsJsonArray();
			meta = datas.get(0).getAsJsonObject();
		} catch (RuntimeException e) {
			return BackendServer.error(1, "缺少图片信息");
		}
		String userCode = req.text("userCode");
		Store.Content content = store.content(text(meta, "contentId"));
		if (content == null) {
			return BackendServer.error(16, "内容已删除");
		}
		if (!content.userCode.equals(userCode)) {
			return BackendServer.error(3, "只能发到自己的内容");
		}
		Store.Pic pic = new Store.Pic();
		pic.picId = store.newId();
		pic.contentId = content.contentId;
		pic.userCode = userCode;
		pic.description = text(meta, "description");
		pic.hash = text(meta, "picHashCode");
		pic.createTime = System.currentTimeMillis();
		Request.Upload img = req.file("imgFile");
		if (img != null) {
			String name = "pic_" + pic.picId + ".jpg";
			store.files.put(name, img.data);
			pic.url = server.fileUrl(name);
		} else {
			Store.Pic same = picByHash(store, pic.hash);
			if (same == null) {
				return BackendServer.error(27, "图片不存在");
			}
			pic.url = same.url;
		}
		for (Map.Entry<String, JsonElement> e : meta.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				pic.info.put(e.getKey(), e.getValue().getAsString());
			}
		}
		Request.Upload sound = req.file("soundFile");
		if (sound != null) {
			String name = "sound_" + pic.picId + ".amr";
			store.files.put(name, sound.data);
			pic.info.put("radioUrl", server.fileUrl(name));
		}
		int sort = intOf(pic.info.get("sort"));
		int at = content.pics.size();
		while (at > 0 && intOf(content.pics.get(at - 1).info.get("sort")) > sort) {
			at--;
		}
		content.pics.add(at, pic);
		store.pics.put(pic.picId, pic);
		if (content.coverPicId == null || "1".equals(pic.info.get("isCover"))) {
			content.coverPicId = pic.picId;
		}
		content.releaseTime = pic.createTime;
		List<Map<String, String>> map = new ArrayList<Map<String, String>>();
		if (img != null) {
			Map<String, String> path = new LinkedHashMap<String, String>();
			path.put("imgId", text(meta, "imgId"));
			path.put("picId", pic.picId);
			path.put("url", "/" + userCode + "/" + pic.picId + ".jpg");
			pic.info.put("ftpPath", path.get("url"));
			map.add(path);
		}
		Map<String, Object> reply = BackendServer.ok(pic.picId, null);
		reply.put("map", map);
		return reply;
	}

	/**
	 * userCode, password (as the app stores it: AES with the app's key, see AesEncrypt)
	 * -> the FTP host's address and account (FtpUserEntity)
	 */
	static Object ftpUser(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		String password = req.text("password");
		if (user == null || user.password == null || !user.password.equals(appDecrypt(password))) {
			return BackendServer.error(4, "帐号或密码错误");
		}
		FtpHost host = FtpHost.get();
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("url", FtpHost.HOST);
		reply.put("port", host.port);
		reply.put("name", FtpHost.USER);
		reply.put("password", host.password);
		return reply;
	}

	/** userCode -> data = the user's running live (a publish item), or no data */
	static Object checkLive(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(10, "用户不存在");
		}
		Store.Content live = runningLive(store, user.userCode);
		return BackendServer.ok("", live == null ? null : item(store, live, user.userCode));
	}

	/** userCode, title, area, description, startTime -> a running live; message is its id */
	static Object applyLive(Request req, Store store) {
		Store.User user = store.user(req.text("userCode"));
		if (user == null) {
			return BackendServer.error(10, "用户不存在");
		}
		if (req.text("title").isEmpty() || req.text("description").isEmpty()) {
			return BackendServer.error(1, "请填写标题和描述");
		}
		if (runningLive(store, user.userCode) != null) {
			return BackendServer.error(30, "您已有正在进行的直播");
		}
		Store.Content live = newContent(store, user, 1, req);
		live.liveStatus = 1;
		user.hasLiving = 1;
		return BackendServer.ok(live.contentId, null);
	}

	/** userCode, contentId, picId -> that picture of the owner's content becomes its cover */
	static Object setCover(Request req, Store store) {
		Store.Content content = store.content(req.text("contentId"));
		if (content == null) {
			return BackendServer.error(198, "直播已删除");
		}
		if (!content.userCode.equals(req.text("userCode"))) {
			return BackendServer.error(3, "只能设置自己的封面");
		}
		Store.Pic pic = store.pics.get(req.text("picId"));
		if (pic == null || !content.contentId.equals(pic.contentId)) {
			return BackendServer.error(1, "图片不存在");
		}
		content.coverPicId = pic.picId;
		return BackendServer.ok("", null);
	}

	/**
	 * userCode (whose publishes), type (1 mine, 2 another user's), mappingId, pageSize, direction (1: the page
	 * after mappingId), flag (when given: only this content type, 1 lives, 2 reports), self -> datas (publish
	 * items, newest first), page (total: all of them)
	 */
	static Object publishes(Request req, Store store) {
		String userCode = req.text("userCode");
		String viewer = req.text("self");
		int flag = req.intParam("flag", 0);
		List<Store.Content> all = new ArrayList<Store.Content>();
		for (Store.Content c : store.contents.values()) {
			if (c.userCode.equals(userCode) && (flag == 0 || c.type == flag)) {
				all.add(c);
			}
		}
		Collections.reverse(all);
		int from = 0;
		if (req.intParam("direction", 0) == 1) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).contentId.equals(req.text("mappingId"))) {
					from = i + 1;
				}
			}
		}
		int to = Math.min(all.size(), from + Math.max(1, req.intParam("pageSize", 10)));
		List<Object> datas = new ArrayList<Object>();
		for (Store.Content c : all.subList(Math.min(from, to), to)) {
			datas.add(item(store, c, viewer));
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("total", String.valueOf(all.size()));
		reply.put("page", page);
		return reply;
	}

	/** userCode, mappingId (the contentId) -> removes the owner's publish; a live answers 99 */
	static Object delete(Request req, Store store) {
		Store.Content content = store.content(req.text("mappingId"));
		if (content == null) {
			return BackendServer.error(16, "内容不存在");
		}
		Store.User user = store.user(req.text("userCode"));
		if (user == null || !content.userCode.equals(user.userCode)) {
			return BackendServer.error(3, "只能删除自己的发布");
		}
		store.contents.remove(content.contentId);
		for (Store.Pic pic : content.pics) {
			store.pics.remove(pic.picId);
		}
		if (content.type == 1) {
			user.hasLiving = 3;
			return BackendServer.error(99, "直播已删除");
		}
		return BackendServer.ok("", null);
	}

	/** A content in the shape of the app's PublishItemEntity, as the viewer sees it. */
	static Map<String, Object> item(Store store, Store.Content c, String viewer) {
		Store.User owner = store.user(c.userCode);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("contentId", c.contentId);
		m.put("contentType", c.type);
		m.put("type", c.type);
		m.put("mappingId", c.contentId);
		m.put("title", c.title);
		m.put("description", c.description);
		m.put("userCode", c.userCode);
		if (owner != null) {
			m.put("nickName", owner.nickName);
			m.put("userIcon", owner.iconUrl);
			m.put("sex", owner.sex);
			m.put("v", owner.v);
		}
		List<Object> pics = new ArrayList<Object>();
		String coverUrl = null;
		for (Store.Pic p : c.pics) {
			Map<String, Object> pic = ViewApi.pic(store, p);
			pic.put("sort", p.info.get("sort"));
			pic.put("picType", c.type);
			pic.put("title", c.title);
			pics.add(pic);
			if (p.picId.equals(c.coverPicId)) {
				coverUrl = p.url;
			}
		}
		m.put("pics", pics);
		m.put("picUrl", coverUrl);
		m.put("coverUrl", coverUrl);
		m.put("status", 1);
		m.put("liveStatus", c.liveStatus);
		m.put("releaseTime", c.releaseTime);
		m.put("currentTime", System.currentTimeMillis());
		m.put("support", viewer != null && c.praisedBy.contains(viewer));
		m.put("collect", viewer != null && c.collectedBy.contains(viewer));
		m.put("supportTotal", c.praisedBy.size());
		m.put("hotNum", c.praisedBy.size() + c.comments.size());
		m.put("commentNum", c.comments.size());
		m.put("commentTotal", c.comments.size());
		return m;
	}

	private static Store.Content newContent(Store store, Store.User user, int type, Request req) {
		Store.Content content = new Store.Content();
		content.contentId = store.newId();
		content.type = type;
		content.userCode = user.userCode;
		content.title = req.text("title");
		content.description = req.text("description");
		content.area = req.text("area");
		content.createTime = System.currentTimeMillis();
		content.releaseTime = content.createTime;
		store.contents.put(content.contentId, content);
		return content;
	}

	private static Store.Content runningLive(Store store, String userCode) {
		for (Store.Content c : store.contents.values()) {
			if (c.type == 1 && c.liveStatus == 1 && c.userCode.equals(userCode)) {
				return c;
			}
		}
		return null;
	}

	private static Store.Pic picByHash(Store store, String hash) {
		if (hash.isEmpty()) {
			return null;
		}
		for (Store.Pic p : store.pics.values()) {
			if (hash.equals(p.hash)) {
				return p;
			}
		}
		return null;
	}

	/** The text the app's AesEncrypt made with its key "AES_KEY_16_CHARS"; null if s is not such a text */
	private static String appDecrypt(String s) {
		try {
			return AesEncrypt.decrypt("AES_KEY_16_CHARS", s);
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
