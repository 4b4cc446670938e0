package com.zalvono.androidclient.tdtuku.pushlet;

/**
 * 消息推送常量
 */
public interface Protocol {

	/**
	 * Use of most telling names for HTTP parameters.
	 */
	static final String REQUEST_ERROR = "error";
	static final String REQUEST_DATAS = "datas";

	// Request Parameters
	static final String P_CHATS = "chats";
	static final String P_MESSAGES = "messages";
	static final String P_MODE = "mode";
	static final String P_FORMAT = "format";
	static final String P_ID = "token";// 标识一个会话
	static final String P_OFFSET = "offset";
	static final String P_SIZE = "size";
	static final String P_WAIT = "wait";
	static final String P_SEQ = "seq";
	static final String P_SUBJECT = "subject";
	static final String P_TYPE = "type";
	static final String P_FROM = "from";
	static final String P_CONTENT = "content";

	static final String P_USER = "user";
	static final String P_USERCODE = "userCode";
	static final String P_FROM_USERCODE = "senderId"; // 发送人code
	static final String P_TO_USERCODE = "receiverId";
	static final String P_TIME = "sendTime";
	static final String P_UNREAD_NUM = "unreadNum";

	// Subject values
	static final String SUBJECT_META_JOINS = "/meta/joins";
	static final String SUBJECT_META_SUBS = "/meta/subs";
	static final String SUBJECT_META = "/meta";

	// The recipient of a session-based <-> name-based event
	static final String P_TO = "to";

	// The sender of a session-based <-> name-based event
	static final String P_SELF = "self";

	// Leave reason
	static final String P_REASON = "reason";

	// The event id
	static final String P_EVENT_ID = "messageId";

	// The event type
	static final String P_EVENT = "eventType";

	// The direction for the session-based <-> name-based event
	static final String P_DIRECTION = "direction";

	static final String P_CLIENTID = "clientId";

	// Streaming client
	final static String MODE_STREAM = "stream";
	// Patient client
	final static String MODE_PULL = "pull";
	// Polling client
	final static String MODE_POLL = "poll";

	final static String FORMAT_SERIALIZED_JAVA_OBJECT = "ser";
	final static String FORMAT_JAVASCRIPT = "js";
	final static String FORMAT_XML = "xml";
	final static String FORMAT_JSON = "json";
	final static String FORMAT_XML_STRICT = "xml-strict";

	/**
	 * Constant values.
	 */
	// Event types from Server
	final static String E_UNSUBSCRIBE = "unsubscribe";
	final static String E_UNSUBSCRIBE_ACK = "unsubscribe-ack";
	final static String E_SUBSCRIBE = "subscribe";
	final static String E_SUBSCRIBE_ACK = "subscribe-ack";
	// Type
	final static String E_TYPE = "type";
	final static String E_TYPE_ACK = "type-ack";
	// Listen
	final static String E_LISTEN = "listen";
	final static String E_LISTEN_ACK = "listen-ack";
	// Begin Join
	final static String E_JOIN = "join";
	final static String E_JOIN_ACK = "join-ack";
	// Join listen
	final static String E_JOIN_LISTEN = "join-listen";
	final static String E_JOIN_LISTEN_ACK = "join-listen-ack";
	// Publish
	final static String E_PUBLISH = "publish";
	final static String E_PUBLISH_ACK = "publish-ack";
	// End Join
	final static String E_LEAVE = "leave";
	final static String E_LEAVE_ACK = "leave-ack";
	// Refresh
	final static String E_REFRESH = "refresh";
	final static String E_REFRESH_ACK = "refresh-ack";
	final static String E_HEARTBEAT = "hb";
	final static String E_HEARTBEAT_ACK = "hb-ack";
	// Event data.
	final static String E_DATA = "data";
	// Server abort
	final static String E_ABORT = "abort";
	// Nack (protocol error)
	final static String E_NACK = "nack";

	final static String P_SUBSCRIPTION_LABEL = "label";
	final static String P_SUBSCRIPTION_ID = "chatId";
	
	
	//用户当前状态
	final static String P_USER_STATUS = "status";
	final static String P_USER_STATUS_ONLINE = "1"; //在线
	final static String P_USER_STATUS_LEAVE = "0";

	//服务端传给客户端的数据类型
	final static String P_TYPE_CHAT = "1";
	final static String P_TYPE_MESSAGE = "0";
	final static String P_TYPE_ONLINE_USER = "2";
	final static String P_TYPE_UNREAD_NUM = "3";
	
	//用户编号默认值为0
	final static String P_USERCODE_DEFAULT = "0";
	
	/**
	 * 消息链接地址
	 */
	final static String P_URL = "url";
}
