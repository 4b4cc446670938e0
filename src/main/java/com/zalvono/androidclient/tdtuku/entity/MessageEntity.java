/*
 * Response for the message center: BaseEntity's status, a MessageCount of new comments, reminders
 * and likes in data, and a list of PersonMessageData in datas. Each message names its sender and
 * the post it concerns, and for a reply it also holds the comment being answered. Text and voice
 * share the same content fields, with a separate duration. Only unread can change after parsing,
 * and the display time is derived from two timestamps through MethodUtils.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息（评论、提醒、赞）
 */
public class MessageEntity extends BaseEntity {

	private static final long serialVersionUID = -265001122018564421L;

	private MessageCount data;
	private ArrayList<PersonMessageData> datas;

	public MessageCount getData() {
		return data;
	}

	public ArrayList<PersonMessageData> getDatas() {
		return datas;
	}

	/**
	 * 各类新消息数
	 */
	public static class MessageCount implements Serializable {

		private static final long serialVersionUID = -988172571185304576L;

		/** 新评论数 */
		private int postNum;
		/** 新提醒数 */
		private int remindNum;
		/** 新赞数 */
		private int priseNum;

		public int getPostNum() {
			return postNum;
		}

		public int getRemindNum() {
			return remindNum;
		}

		public int getPriseNum() {
			return priseNum;
		}
	}

	/**
	 * 一条消息
	 */
	public static class PersonMessageData implements Serializable {

		private static final long serialVersionUID = -2043863223367137692L;

		private String id;
		/** 消息类型 */
		private int type;
		/** 发送者编码 */
		private String sender;
		private String senderName;
		private String iconUrl;
		private int sex;
		private boolean v;
		/**
		 * The only field with a setter, so a message can be marked as read without reloading.
		 */
		private boolean unread;
		private boolean allowComment;
		/** 1为直播 */
		private int contentType;
		/** 投稿id */
		private String contenteId;
		private String contentTitle;
		/** 投稿状态，4、5已删除 */
		private int contentStatus;
		private String commentId;
		private String content;
		/** 语音时长，大于0为语音 */
		private int contentRadioTime;
		/** 被回复的评论id */
		private String refererceId;
		private String refererceContent;
		/**
		 * The counterpart of contentRadioTime for the quoted comment.
		 */
		private int refererceRadioTime;
		private String replyerName;
		private String picUrlB;
		/** 服务器当前时间 */
		private long currentTime;
		private long sendTime;

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getSender() {
			return sender;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public int getSex() {
			return sex;
		}

		public boolean isV() {
			return v;
		}

		public boolean isUnread() {
			return unread;
		}

		public void setUnread(boolean unread) {
			this.unread = unread;
		}

		public boolean isAllowComment() {
			return allowComment;
		}

		public int getContentType() {
			return contentType;
		}

		public String getContenteId() {
			return contenteId;
		}

		public String getContentTitle() {
			return contentTitle;
		}

		public int getContentStatus() {
			return contentStatus;
		}

		public String getCommentId() {
			return commentId;
		}

		public String getContent() {
			return content;
		}

		public int getContentRadioTime() {
			return contentRadioTime;
		}

		public String getRefererceId() {
			return refererceId;
		}

		public String getRefererceContent() {
			return refererceContent;
		}

		public int getRefererceRadioTime() {
			return refererceRadioTime;
		}

		public String getReplyerName() {
			return replyerName;
		}

		public String getPicUrlB() {
			return picUrlB;
		}

		public long getCurrentTime() {
			return currentTime;
		}

		public long getSendTime() {
			return sendTime;
		}

		/** 发送时间，相对服务器当前时间显示 */
		public String getPublishFormatTime() {
			// Passes the server's current time first and the send time second, so the relative
			// label is measured against the server time from the same response; a message without
			// currentTime passes 0.
			return MethodUtils.formatTime(currentTime, sendTime);
		}
	}
}
