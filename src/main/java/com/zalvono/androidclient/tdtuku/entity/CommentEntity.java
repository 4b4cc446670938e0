/*
 * Response for a post's comments: BaseEntity's status, whether commenting is allowed, the post
 * title, one page of PersonEntity comments, and the paging information in Page. Each PersonEntity
 * holds the commenter's profile, the optional comment it replies to, the text, and two timestamps:
 * the server's current time and the comment's own time. Most fields have setters, so a comment can
 * also be built and filled in code rather than only parsed.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentEntity extends BaseEntity {

	private static final long serialVersionUID = -465458071050320250L;

	/** 是否允许评论 */
	private boolean allowComment;
	/** 评论内容的标题 */
	private String contentTitle;
	private ArrayList<PersonEntity> datas;
	private Page page;

	public boolean isAllowComment() {
		return allowComment;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public ArrayList<PersonEntity> getDatas() {
		return datas;
	}

	public Page getPage() {
		return page;
	}

	/**
	 * 一条评论
	 */
	public static class PersonEntity implements Serializable {

		private static final long serialVersionUID = 1430388759750860777L;

		/** 评论id */
		private String id;
		/** 评论者 */
		private int userCode;
		private String nickName;
		private String iconUrl;
		/** 性别 1男 */
		private int sex;
		private boolean v;
		/** 被回复者 */
		private String replyer;
		private String replyerName;
		/** 被回复的评论内容 */
		private String commented;
		/** 被回复的评论id */
		private String commentId;
		private String content;
		/** 评论所属的投稿id */
		private String contentId;
		/** 服务器当前时间 */
		private long createTime;
		/** 评论时间 */
		private long releaseTime;
		/** 附加状态，3为语音 */
		private int additStatus;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * An int here, unlike the String userCode in the other entities of this package.
		 */
		public int getUserCode() {
			return userCode;
		}

		public void setUserCode(int userCode) {
			this.userCode = userCode;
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

		public void setReplyer(String replyer) {
			this.replyer = replyer;
		}

		public String getReplyerName() {
			return replyerName;
		}

		public void setReplyerName(String replyerName) {
			this.replyerName = replyerName;
		}

		public String getCommented() {
			return commented;
		}

		public void setCommented(String commented) {
			this.commented = commented;
		}

		public void setCommentId(String commentId) {
			this.commentId = commentId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getContentId() {
			return contentId;
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

		/**
		 * The server's clock at response time, not the moment the comment was posted; the posting
		 * time comes from getReleaseTime.
		 */
		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public long getReleaseTime() {
			return releaseTime;
		}

		public void setReleaseTime(long releaseTime) {
			this.releaseTime = releaseTime;
		}

		/**
		 * Has no setter, so a comment built in code keeps 0, which is not the voice value 3.
		 */
		public int getAdditStatus() {
			return additStatus;
		}
	}
}
