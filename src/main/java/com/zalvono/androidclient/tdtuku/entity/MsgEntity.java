/*
 * Describes one chat message between a sender and a receiver: content, ids, times, send state, and
 * each party's nickname, icon, sex and VIP flag. The public string constants provide a key for
 * each of the 18 fields, each spelled exactly like the field it names, so code can address message
 * values by key without literal names. Unlike the other entities here, this class neither
 * implements Serializable nor overrides equals, so two instances are equal only when they are the
 * same object.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class MsgEntity {

	 // 消息类型:文字消息
    public final static String TYPE = "type";
    // chatId
    public final static String CHATID = "chatId";
    // sendTime 消息发出时间
    public final static String SENDTIME = "sendTime";
	// 电波消息的id
    public final static String MESSAGEID = "messageId";
    // 建立时间
    public final static String CREATETIME = "createTime";
    // 内容
    public final static String CONTENT = "content";
	// 是否为自己发出的消息
	public final static String ISMYMSG = "isMyMsg"; 
	
    // senderNickName
    public final static String SENDERNICK = "senderNick";
    // senderId
    public final static String SENDERID = "senderId";
    // senderPhoto
    public final static String SENDERICON = "senderIcon";
    public final static String SENDERSEX = "senderSex";  //0：男  1：女
    public final static String SENDERVIP = "senderVip";

    // receiverNickName
    public final static String RECEIVERNICK = "receiverNick";
    // receiverId
    public final static String RECEIVERID = "receiverId";
    // receiverPhoto
    public final static String RECEIVERICON = "receiverIcon";
    public final static String RECEIVERSEX = "receiverSex";  //0：男  1：女
    public final static String RECEIVERVIP = "receiverVip";  

    // 消息发送状态
    public final static String SENDSTATE = "sendState";
	
	private String senderId;  //发送方id
	private String senderNick; //昵称
	private String receiverId;//接收方id
	private String content;//内容
	private String messageId;//消息id
	private String chatId;//电波消息id
	/**
	 * sendTime and createTime are both long values, so they can be compared directly.
	 */
	private long sendTime;//发送时间
	private String type;//消息类型:文字消息  1
	private int sendState;
	private String senderIcon;
	private String receiverNick;
	private String receiverIcon;
	private long createTime;
	private int isMyMsg = 0; // 0:不属于 1:属于
	/**
	 * Defaults to 0, which the SENDERSEX key's note maps to male, so an unset sex reads the same
	 * as a stored male value; receiverSex behaves the same way.
	 */
	private int senderSex;
	private int receiverSex;
	private boolean senderVip;
	private boolean receiverVip;
	
	
	
	/**
	 * Prints only the sender id, receiver id, content, sendTime and messageId. Two messages that
	 * differ only in nicknames, icons, chatId, type or state therefore give identical strings.
	 */
	@Override
	public String toString() {
		return "from usercode=" + senderId + " | to usercode=" + receiverId
				+ " | message=" + content + " | sendTime=" + sendTime+" | e_id="+messageId;
	}
	
	
	public int getSenderSex() {
		return senderSex;
	}
	public void setSenderSex(int senderSex) {
		this.senderSex = senderSex;
	}
	public int getReceiverSex() {
		return receiverSex;
	}
	public void setReceiverSex(int receiverSex) {
		this.receiverSex = receiverSex;
	}
	public boolean isSenderVip() {
		return senderVip;
	}
	public void setSenderVip(boolean senderVip) {
		this.senderVip = senderVip;
	}
	public boolean isReceiverVip() {
		return receiverVip;
	}
	public void setReceiverVip(boolean receiverVip) {
		this.receiverVip = receiverVip;
	}
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public String getSenderNick() {
		return senderNick;
	}
	public void setSenderNick(String senderNick) {
		this.senderNick = senderNick;
	}
	public String getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(String toUserCode) {
		this.receiverId = toUserCode;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String msgContent) {
		this.content = msgContent;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String msgContentId) {
		this.messageId = msgContentId;
	}
	public String getChatId() {
		return chatId;
	}
	public void setChatId(String talkHomeId) {
		this.chatId = talkHomeId;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long msgTime) {
		this.sendTime = msgTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String msgType) {
		this.type = msgType;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/**
	 * Returns the int flag, not a boolean, despite the "is" prefix, so callers compare it with 1.
	 * A fresh instance returns 0.
	 */
	public int isMyMsg() {
		return isMyMsg;
	}


	public void setMyMsg(int isMyMsg) {
		this.isMyMsg = isMyMsg;
	}


	public String getSenderIcon() {
		return senderIcon;
	}


	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}


	public String getReceiverNick() {
		return receiverNick;
	}


	public void setReceiverNick(String receiverNick) {
		this.receiverNick = receiverNick;
	}


	public String getReceiverIcon() {
		return receiverIcon;
	}


	public void setReceiverIcon(String receiverIcon) {
		this.receiverIcon = receiverIcon;
	}


	public long getCreateTime() {
		return createTime;
	}


	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
}
