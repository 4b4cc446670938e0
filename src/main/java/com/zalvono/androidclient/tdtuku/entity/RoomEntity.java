/*
 * One chat session row: the other user's profile, the unread count and the last message. Unlike
 * most entities here it is not Serializable, and every field has a setter, so it can be assembled
 * and updated field by field.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 聊天会话
 */
public class RoomEntity {

	private String chatId;
	/** 对方的用户编码 */
	private String userId;
	private String nickName;
	private String iconUrl;
	private int sex;
	private boolean v;
	/** 未读数 */
	private int unread;
	/** 最后一条消息 */
	private MsgEntity last;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isV() {
		return v;
	}

	public void setV(boolean v) {
		this.v = v;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		// Stores any int as given; nothing here prevents a negative count.
		this.unread = unread;
	}

	public MsgEntity getLast() {
		return last;
	}

	public void setLast(MsgEntity last) {
		this.last = last;
	}
}
