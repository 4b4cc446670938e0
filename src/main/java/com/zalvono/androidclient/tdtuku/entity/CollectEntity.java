/*
 * Response for the user's favorites: BaseEntity's status plus a list of CollectInfo items. Each
 * item is a read-only record of one saved post, with its id, kind, owner, title and picture.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectEntity extends BaseEntity {

	private static final long serialVersionUID = 3332200304992813720L;

	private List<CollectInfo> datas;

	public List<CollectInfo> getDatas() {
		return datas;
	}

	/**
	 * 收藏的一条内容
	 */
	public static class CollectInfo implements Serializable {

		private static final long serialVersionUID = 1830051168633676799L;

		/**
		 * Together with type, this tells which post to open. No other type value is given a
		 * meaning in this code.
		 */
		private String contentId;
		/** 1为直播 */
		private int type;
		private String userCode;
		private String title;
		private String picUrl;

		public String getContentId() {
			return contentId;
		}

		public int getType() {
			return type;
		}

		public String getUserCode() {
			return userCode;
		}

		public String getTitle() {
			return title;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}
}
