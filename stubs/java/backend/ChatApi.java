// Backend stand-in for the app's server: pushlet chat, messages, notices, reminders (area E).
// sinopush/push/pushlet.json takes "eventType": join, listen, subscribe, publish, type (older messages),
// leave and refresh. A published message waits in the receiver's inbox until that user's next refresh;
// a user's refresh with an empty inbox is held (store.wait, which gives up the store lock) until a message
// comes or HOLD passes; an anonymous ("0") one is answered at once. An unknown token, or one of another
// user, gets a "nack".
// Error codes: 1 missing input, 2 no such chat or session, 191 user does not exist.
package backend;

import com.google.gson.Gson;
import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatApi {

	/** the longest a refresh is held open */
	private static final long HOLD = 20000;
	/** the client sleeps wait - 500 ms before its next refresh: a user's refresh is held, an anonymous one is not */
	private static final String WAIT = "1000";
	private static final String WAIT_ANONYMOUS = "3000";
	/** a session that has not been heard from for this long is offline */
	private static final long ONLINE = 90000;
	/** older messages per "type" request */
	private static final int PAGE = 10;
	private static final Gson GSON = new Gson();

	/** A chat message; Gson writes it in the shape of the app's MsgEntity. */
	static final class Msg {
		String messageId;
		String chatId;
		String type = "1";
		String senderId;
		String senderNick;
		String senderIcon;
		int senderSex;
		boolean senderVip;
		String receiverId;
		String receiverNick;
		String receiverIcon;
		int receiverSex;
		boolean receiverVip;
		String content;
		long sendTime;
		long createTime;
	}

	/** A notice, reminder or "my message" row; Gson writes it in the shape of MessageEntity.PersonMessageData. */
	static final class Row {
		String id;
		int type;
		String sender;
		String senderName;
		String iconUrl;
		int sex;
		boolean v;
		boolean unread;
		boolean allowComment;
		int contentType;
		String contenteId;
		String contentTitle;
		String commentId;
		String content;
		int contentRadioTime;
		String replyerName;
		String picUrlB;
		long currentTime;
		long sendTime;
	}

	private static final class Session {
		String userCode;
		long lastSeen;
		/** refreshes of this session being held now */
		int held;
		/** the unread count its last refresh was answered with */
		int unreadSent = -1;
	}

	private static final class Chat {
		String chatId;
		String a;
		String b;
		final List<Msg> messages = new ArrayList<Msg>();
	}

	private static final class ChatState {
		/** token -> session */
		final Map<String, Session> sessions = new HashMap<String, Session>();
		/** chatId -> chat */
		final Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
		/** userCode -> messages not yet delivered by a refresh */
		final Map<String, List<Msg>> inbox = new HashMap<String, List<Msg>>();
		/** notices for everybody, newest first; read state per user */
		final List<Row> notices = new ArrayList<Row>();
		final Map<String, Set<String>> noticesRead = new HashMap<String, Set<String>>();
		/** userCode -> reminders, newest first */
		final Map<String, List<Row>> reminds = new HashMap<String, List<Row>>();
		/** userCode -> comment ids already listed in "my messages" */
		final Map<String, Set<String>> commentsSeen = new HashMap<String, Set<String>>();
	}

	static void register(BackendServer server) {
		server.route(ProtocolConst.INDEX_CHAT, ChatApi::pushlet);
		server.route(ProtocolConst.GET_NOTICE, ChatApi::notices);
		server.route(ProtocolConst.GET_REMIND, ChatApi::reminds);
		server.route(ProtocolConst.GET_MESSAGE, ChatApi::myMessages);
		server.route(ProtocolConst.GET_MORE, ChatApi::myMessages);
	}

	/** A notice for every user (no app screen writes one: the operators do). */
	static void notice(Store store, String content) {
		synchronized (store) {
			Row row = new Row();
			row.id = store.newId();
			row.content = content;
			row.sendTime = System.currentTimeMillis();
			store.area(ChatState.class).notices.add(0, row);
		}
	}

	/**
	 * A reminder for userCode (type 100-111 as RemindAdapter reads them), about content (may be null),
	 * from sender (may be null); text is the type's argument (a picture id, a price...).
	 */
	static void remind(Store store, String userCode, int type, Store.Content content, String sender, String text) {
		synchronized (store) {
			Row row = new Row();
			row.id = store.newId();
			row.type = type;
			row.unread = true;
			row.content = text;
			row.sendTime = System.currentTimeMillis();
			if (content != null) {
				row.contentType = content.type;
				row.contenteId = content.contentId;
				row.contentTitle = content.title;
				Store.Pic cover = store.pics.get(content.coverPicId);
				row.picUrlB = cover == null ? null : cover.url;
			}
			fillSender(row, store.user(sender));
			store.area(ChatState.class).reminds.computeIfAbsent(userCode, k -> new ArrayList<Row>()).add(0, row);
		}
	}

	static Object pushlet(Request req, Store store) throws InterruptedException {
		ChatState s = store.area(ChatState.class);
		String event = req.text("eventType");
		if ("join".equals(event)) {
			String self = req.text("self");
			if (!"0".equals(self) && store.user(self) == null) {
				return BackendServer.error(191, "用户不存在");
			}
			String token = "t" + store.newId();
			Session session = new Session();
			session.userCode = self;
			session.lastSeen = System.currentTimeMillis();
			s.sessions.put(token, session);
			return event("join-ack", "token", token);
		}
		if ("refresh".equals(event)) {
			return refresh(req, store, s);
		}
		Session session = s.sessions.get(req.text("token"));
		if (session == null) {
			return BackendServer.error(2, "会话已失效");
		}
		session.lastSeen = System.currentTimeMillis();
		switch (event) {
		case "listen":
			return event("listen-ack", null, null);
		case "leave":
			s.sessions.remove(req.text("token"));
			store.notifyAll();
			return event("leave-ack", null, null);
		case "subscribe":
			return subscribe(req, store, s, session);
		case "publish":
			return publish(req, store, s, session);
		case "type":
			return older(req, s, session);
		default:
			return BackendServer.error(1, "unknown eventType");
		}
	}

	/** subject "<owner>_<friend>" -> the chat of the two, made on first use */
	private static Object subscribe(Request req, Store store, ChatState s, Session session) {
		String[] pair = req.text("subject").split("_", 2);
		if (pair.length < 2 || !pair[0].equals(session.userCode) || store.user(pair[0]) == null
				|| store.user(pair[1]) == null || pair[0].equals(pair[1])) {
			return BackendServer.error(191, "用户不存在");
		}
		Chat chat = null;
		for (Chat c : s.chats.values()) {
			if ((c.a.equals(pair[0]) && c.b.equals(pair[1])) || (c.a.equals(pair[1]) && c.b.equals(pair[0]))) {
				chat = c;
			}
		}
		if (chat == null) {
			chat = new Chat();
			chat.chatId = store.newId();
			chat.a = pair[0];
			chat.b = pair[1];
			s.chats.put(chat.chatId, chat);
		}
		return event("subscribe-ack", "chatId", chat.chatId);
	}

	/** chatId, sendTime, content -> stored, and put in the other member's inbox */
	private static Object publish(Request req, Store store, ChatState s, Session session) {
		Chat chat = s.chats.get(req.text("chatId"));
		if (chat == null || !(chat.a.equals(session.userCode) || chat.b.equals(session.userCode))) {
			return BackendServer.error(2, "会话不存在");
		}
		String content = req.param("content");
		if (content == null || content.trim().isEmpty()) {
			return BackendServer.error(1, "消息不能为空");
		}
		String receiver = chat.a.equals(session.userCode) ? chat.b : chat.a;
		Store.User from = store.user(session.userCode);
		Store.User to = store.user(receiver);
		Msg msg = new Msg();
		msg.messageId = store.newId();
		msg.chatId = chat.chatId;
		msg.senderId = from.userCode;
		msg.senderNick = from.nickName;
		msg.senderIcon = from.iconUrl;
		msg.senderSex = from.sex;
		msg.senderVip = from.v;
		msg.receiverId = to.userCode;
		msg.receiverNick = to.nickName;
		msg.receiverIcon = to.iconUrl;
		msg.receiverSex = to.sex;
		msg.receiverVip = to.v;
		msg.content = content;
		msg.createTime = System.currentTimeMillis();
		msg.sendTime = req.text("sendTime").isEmpty() ? msg.createTime : Long.parseLong(req.text("sendTime"));
		chat.messages.add(msg);
		s.inbox.computeIfAbsent(receiver, k -> new ArrayList<Msg>()).add(msg);
		store.notifyAll();
		return event("publish-ack", "messageId", msg.messageId);
	}

	/** chatId and the oldest shown message (messageId, sendTime) -> the PAGE messages before it */
	private static Object older(Request req, ChatState s, Session session) {
		Chat chat = s.chats.get(req.text("chatId"));
		if (chat == null || !(chat.a.equals(session.userCode) || chat.b.equals(session.userCode))) {
			return BackendServer.error(2, "会话不存在");
		}
		int end = chat.messages.size();
		String anchor = req.text("messageId");
		long before = req.text("sendTime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(req.text("sendTime"));
		for (int i = 0; i < chat.messages.size(); i++) {
			Msg m = chat.messages.get(i);
			if (m.messageId.equals(anchor) || m.sendTime >= before) {
				end = i;
				break;
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", GSON.toJsonTree(chat.messages.subList(Math.max(0, end - PAGE), end)));
		return reply;
	}

	/**
	 * token, self -> the user's undelivered chat messages, the online users and the number of unread "my messages"
	 * (comments and replies, the chat tab's reminder page); held while there is nothing new
	 */
	private static Object refresh(Request req, Store store, ChatState s) throws InterruptedException {
		String token = req.text("token");
		long end = System.currentTimeMillis() + HOLD;
		synchronized (store) {
			while (true) {
				Session session = s.sessions.get(token);
				if (session == null || !session.userCode.equals(req.text("self"))) {
					Map<String, Object> reply = BackendServer.ok("", null);
					reply.put("events", Collections.singletonList(eventMap("nack", null, null)));
					return reply;
				}
				session.lastSeen = System.currentTimeMillis();
				List<Msg> inbox = s.inbox.remove(session.userCode);
				int unreadNum = unreadMessages(store, s, session.userCode);
				boolean anonymous = "0".equals(session.userCode);
				long left = end - System.currentTimeMillis();
				if (inbox != null || unreadNum != session.unreadSent || left <= 0 || anonymous) {
					session.unreadSent = unreadNum;
					Map<String, Object> reply = BackendServer.ok("", null);
					reply.put("events", Collections.singletonList(eventMap("refresh", "wait",
							anonymous ? WAIT_ANONYMOUS : WAIT)));
					reply.put("datas0", GSON.toJsonTree(inbox == null ? new ArrayList<Msg>() : inbox));
					reply.put("datas2", online(s));
					Map<String, Integer> unread = new HashMap<String, Integer>();
					unread.put("unreadNum", unreadNum);
					reply.put("datas3", unread);
					return reply;
				}
				session.held++;
				try {
					store.wait(left);
				} finally {
					session.held--;
				}
			}
		}
	}

	/** Drops the user's sessions, as when the server loses them: the client's next refresh gets a nack. */
	static void expire(Store store, String userCode) {
		synchronized (store) {
			store.area(ChatState.class).sessions.values().removeIf(session -> session.userCode.equals(userCode));
			store.notifyAll();
		}
	}

	/** Whether a refresh of this user is being held now (the user's client is listening). */
	static boolean listening(Store store, String userCode) {
		synchronized (store) {
			for (Session session : store.area(ChatState.class).sessions.values()) {
				if (session.userCode.equals(userCode) && session.held > 0) {
					return true;
				}
			}
			return false;
		}
	}

	/** The users whose chat client was heard from within ONLINE. */
	static Set<String> onlineUsers(Store store) {
		Set<String> users = new LinkedHashSet<String>();
		for (Map<String, Object> status : online(store.area(ChatState.class))) {
			users.add((String) status.get("user"));
		}
		return users;
	}

	private static List<Map<String, Object>> online(ChatState s) {
		Set<String> users = new LinkedHashSet<String>();
		long now = System.currentTimeMillis();
		for (Session session : s.sessions.values()) {
			if (!"0".equals(session.userCode) && now - session.lastSeen < ONLINE) {
				users.add(session.userCode);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String user : users) {
			Map<String, Object> status = new HashMap<String, Object>();
			status.put("user", user);
			status.put("status", 1);
			list.add(status);
		}
		return list;
	}

	private static int unreadReminds(ChatState s, String userCode) {
		int n = 0;
		for (Row row : s.reminds.getOrDefault(userCode, new ArrayList<Row>())) {
			n += row.unread ? 1 : 0;
		}
		return n;
	}

	/** userCode, count, offset, direction (1: after id) -> notices, newest first; listed ones become read */
	static Object notices(Request req, Store store) {
		ChatState s = store.area(ChatState.class);
		String user = req.text("userCode");
		Set<String> read = s.noticesRead.computeIfAbsent(user, k -> new HashSet<String>());
		List<Row> page = page(s.notices, req.intParam("offset", 0), req.intParam("count", 15),
				req.intParam("direction", 0), req.text("id"));
		for (Row row : page) {
			row.unread = !read.contains(row.id);
			row.currentTime = System.currentTimeMillis();
		}
		Object datas = GSON.toJsonTree(page);
		for (Row row : page) {
			read.add(row.id);
		}
		return list(datas, null);
	}

	/** userCode, pageSize, offset, condition (1: after id) -> the user's reminders, newest first; listed ones become read */
	static Object reminds(Request req, Store store) {
		ChatState s = store.area(ChatState.class);
		List<Row> page = page(s.reminds.getOrDefault(req.text("userCode"), new ArrayList<Row>()), req.intParam("offset", 0),
				req.intParam("pageSize", 15), req.intParam("condition", 0), req.text("id"));
		for (Row row : page) {
			row.currentTime = System.currentTimeMillis();
		}
		Object datas = GSON.toJsonTree(page);
		for (Row row : page) {
			row.unread = false;
		}
		return list(datas, null);
	}

	/**
	 * uuid, pageSize, pageIndex (offset), actId (GET_MORE: rows after this one) -> comments on the user's
	 * publications and replies to the user, newest first, with the counts of unread notices, unread
	 * reminders and unread praise messages.
	 */
	static Object myMessages(Request req, Store store) {
		ChatState s = store.area(ChatState.class);
		String user = req.text("uuid");
		if (store.user(user) == null) {
			return BackendServer.error(191, "用户不存在");
		}
		List<Row> page = page(messageRows(store, s, user), req.intParam("pageIndex", 0), req.intParam("pageSize", 10),
				req.text("actId").isEmpty() ? 0 : 1, req.text("actId"));
		Set<String> seen = s.commentsSeen.computeIfAbsent(user, k -> new HashSet<String>());
		for (Row row : page) {
			seen.add(row.commentId);
		}
		int praises = 0;
		for (Store.Praise p : store.praises) {
			praises += user.equals(p.owner) && p.unread ? 1 : 0;
		}
		Set<String> read = s.noticesRead.get(user);
		int notices = 0;
		for (Row row : s.notices) {
			notices += read != null && read.contains(row.id) ? 0 : 1;
		}
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("postNum", notices);
		counts.put("remindNum", unreadReminds(s, user));
		counts.put("priseNum", praises);
		return list(GSON.toJsonTree(page), counts);
	}

	/** Comments by others on the user's publications and replies to the user, newest first; unread until listed. */
	private static List<Row> messageRows(Store store, ChatState s, String user) {
		Set<String> seen = s.commentsSeen.get(user);
		List<Row> rows = new ArrayList<Row>();
		for (Store.Content c : store.contents.values()) {
			for (Store.Comment m : c.comments) {
				if (!user.equals(m.userCode) && (user.equals(c.userCode) || user.equals(m.replyer))) {
					rows.add(0, commentRow(store, c, m, seen == null || !seen.contains(m.id)));
				}
			}
		}
		Collections.sort(rows, (r1, r2) -> Long.compare(r2.sendTime, r1.sendTime));
		return rows;
	}

	private static int unreadMessages(Store store, ChatState s, String user) {
		int n = 0;
		for (Row row : messageRows(store, s, user)) {
			n += row.unread ? 1 : 0;
		}
		return n;
	}

	private static Row commentRow(Store store, Store.Content c, Store.Comment m, boolean unread) {
		Row row = new Row();
		row.id = m.id;
		row.commentId = m.id;
		row.contentType = c.type;
		row.contenteId = c.contentId;
		row.contentTitle = c.title;
		row.allowComment = true;
		row.unread = unread;
		boolean voice = m.audioUrl != null && !m.audioUrl.isEmpty();
		row.content = voice ? m.audioUrl : m.content;
		row.contentRadioTime = voice ? Math.max(1, m.audioLength) : 0;
		Store.User replyer = store.user(m.replyer);
		row.replyerName = replyer == null ? null : replyer.nickName;
		row.sendTime = m.createTime;
		row.currentTime = System.currentTimeMillis();
		fillSender(row, store.user(m.userCode));
		return row;
	}

	private static void fillSender(Row row, Store.User sender) {
		if (sender != null) {
			row.sender = sender.userCode;
			row.senderName = sender.nickName;
			row.iconUrl = sender.iconUrl;
			row.sex = sender.sex;
			row.v = sender.v;
		}
	}

	/** direction 1 with a known id: the rows after that id; otherwise from offset */
	private static List<Row> page(List<Row> all, int offset, int size, int direction, String id) {
		int start = offset;
		if (direction == 1 && !id.isEmpty()) {
			for (int i = 0; i < all.size(); i++) {
				if (id.equals(all.get(i).id)) {
					start = i + 1;
				}
			}
		}
		start = Math.max(0, Math.min(start, all.size()));
		return new ArrayList<Row>(all.subList(start, Math.min(all.size(), start + Math.max(0, size))));
	}

	private static Map<String, Object> list(Object datas, Object data) {
		Map<String, Object> reply = BackendServer.ok("", data);
		reply.put("datas", datas);
		return reply;
	}

	private static Map<String, Object> event(String type, String key, String value) {
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("event", eventMap(type, key, value));
		return reply;
	}

	private static Map<String, Object> eventMap(String type, String key, String value) {
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("eventType", type);
		if (key != null) {
			event.put(key, value);
		}
		return event;
	}
}
