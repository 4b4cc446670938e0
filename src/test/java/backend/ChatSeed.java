package backend;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Chat test seeds: state put straight into the backend stand-in, and a second pushlet client over HTTP. */
public final class ChatSeed {
	private ChatSeed() {
	}

	/** A user with phone "139" + user code and password "pw"; returns the user code. */
	public static String user(BackendServer server, String nickName) {
		Store store = server.store();
		synchronized (store) {
			Store.User user = store.newUser();
			user.nickName = nickName;
			user.password = "pw";
			user.sex = 1;
			user.cellphone = "139" + user.userCode;
			store.phones.put(user.cellphone, user.userCode);
			return user.userCode;
		}
	}

	public static void follow(BackendServer server, String fan, String userCode) {
		synchronized (server.store()) {
			SocialApi.follow(server.store(), fan, userCode, true);
		}
	}

	/** A report of owner's with one comment by commenter; returns the content id. */
	public static String commentedReport(BackendServer server, String owner, String title, String commenter, String text) {
		Store store = server.store();
		synchronized (store) {
			Store.Content c = new Store.Content();
			c.contentId = store.newId();
			c.type = 2;
			c.userCode = owner;
			c.title = title;
			store.contents.put(c.contentId, c);
			comment(server, c.contentId, commenter, text, null);
			return c.contentId;
		}
	}

	/** A comment, a voice one when clip is not null (served by the stand-in); returns the comment id. */
	public static String comment(BackendServer server, String contentId, String commenter, String text, byte[] clip) {
		Store store = server.store();
		synchronized (store) {
			Store.Comment m = new Store.Comment();
			m.id = store.newId();
			m.contentId = contentId;
			m.userCode = commenter;
			m.content = text;
			if (clip != null) {
				store.files.put("clip" + m.id + ".amr", clip);
				m.audioUrl = server.fileUrl("clip" + m.id + ".amr");
				m.audioLength = 3;
			}
			m.createTime = System.currentTimeMillis();
			store.content(contentId).comments.add(m);
			return m.id;
		}
	}

	/** The comments on a content, as "userCode:replyer:content". */
	public static List<String> comments(BackendServer server, String contentId) {
		synchronized (server.store()) {
			List<String> list = new ArrayList<String>();
			for (Store.Comment m : server.store().content(contentId).comments) {
				list.add(m.userCode + ":" + m.replyer + ":" + m.content);
			}
			return list;
		}
	}

	public static void notice(BackendServer server, String content) {
		ChatApi.notice(server.store(), content);
	}

	public static void remind(BackendServer server, String userCode, int type, String contentId) {
		ChatApi.remind(server.store(), userCode, type, server.store().content(contentId), null, null);
	}

	public static void expire(BackendServer server, String userCode) {
		ChatApi.expire(server.store(), userCode);
	}

	/** Whether the user's client has a refresh held open at the chat server. */
	public static boolean listening(BackendServer server, String userCode) {
		return ChatApi.listening(server.store(), userCode);
	}

	/** Another client: joins as from and sends text to to over the pushlet protocol; returns the reply. */
	public static String send(BackendServer server, String from, String to, String text) throws IOException {
		String token = token(server, from);
		String chatId = field(post(server, "eventType=subscribe&token=" + token + "&subject=" + from + "_" + to), "chatId");
		return post(server, "eventType=publish&token=" + token + "&chatId=" + chatId + "&content="
				+ URLEncoder.encode(text, "UTF-8"));
	}

	/** Another client of the user: joins and refreshes, taking the messages waiting for the user. */
	public static String refresh(BackendServer server, String userCode) throws IOException {
		return post(server, "eventType=refresh&token=" + token(server, userCode) + "&self=" + userCode);
	}

	private static String token(BackendServer server, String userCode) throws IOException {
		return field(post(server, "eventType=join&self=" + userCode), "token");
	}

	private static String post(BackendServer server, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "sinopush/push/pushlet.json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String field(String json, String name) {
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("event").get(name).getAsString();
	}
}
