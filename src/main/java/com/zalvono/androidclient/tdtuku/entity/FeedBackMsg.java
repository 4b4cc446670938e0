/*
 * Response for the feedback conversation: BaseEntity's status plus a list of FeedBackEntity
 * messages, each either the user's feedback or a reply to it. Each message carries its sender's id
 * and profile, the text and a creation time. The setters let a message be built in code as well as
 * parsed from a response.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 意见反馈的对话
 */
public class FeedBackMsg extends BaseEntity {

	private static final long serialVersionUID = -828465452558815814L;

	private List<FeedBackEntity> datas;

	public List<FeedBackEntity> getDatas() {
		return datas;
	}

	/**
	 * 一条反馈或回复
	 */
	public static class FeedBackEntity implements Serializable {

		private static final long serialVersionUID = -558467148198294382L;

		private String id;
		private String userCode;
		/**
		 * createBy can be set but not read back through this class; userCode is the sender id that
		 * has a getter.
		 */
		private String createBy;
		/**
		 * Has a setter and no getter, so a name set here cannot be read back through this class;
		 * only the icon, sex, v flag, content and time are readable.
		 */
		private String nikeName;
		private String iconUrl;
		private int sex;
		private boolean v;
		private String content;
		private long createTime;

		public String getId() {
			return id;
		}

		public String getUserCode() {
			return userCode;
		}

		public void setUserCode(String userCode) {
			this.userCode = userCode;
		}

		public void setCreateBy(String createBy) {
			this.createBy = createBy;
		}

		public void setNikeName(String nikeName) {
			this.nikeName = nikeName;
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

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
	}
}
