/*
 * Wraps one organization's details in a single data object and turns them into view-ready forms:
 * up to four thumbnail URLs taken from its posts, and a list of FansView.Struct entries built from
 * its members. empty() reports whether that data object is present at all, so callers check it
 * before reading getData().
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.zalvono.androidclient.tdtuku.widget.FansView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织的详细信息
 *
 */
public class OrganizationDetailEntity extends BaseEntity {

	private static final long serialVersionUID = 7224920052240607161L;

	private OrganizationDetail data;

	public OrganizationDetail getData() {
		return data;
	}

	public void setData(OrganizationDetail data) {
		this.data = data;
	}

	/**
	 * A non-static inner class, so every instance is tied to an enclosing
	 * OrganizationDetailEntity.
	 */
	public class OrganizationDetail {

		/** 组织id */
		private String organId;

		/** 组织图标 */
		private String organIcon;

		/** 成员个数 */
		private int memberNum;

		/** 简介 */
		private String description;

		/** 投稿数 */
		private int releaseNum;

		/** 名字 */
		private String name;

		/** 特征码id */
		private String sort;

		/** 投稿的图片 */
		private ArrayList<PublishItemEntity> datas;

		/** 加入投稿的成员 */
		private List<UserInfoEntity.UserInfo> members;

		public String getOrganId() {
			return organId;
		}

		public void setOrganId(String organId) {
			this.organId = organId;
		}

		public String getOrganIcon() {
			return organIcon;
		}

		public void setOrganIcon(String organIcon) {
			this.organIcon = organIcon;
		}

		public int getMemberNum() {
			return memberNum;
		}

		public void setMemberNum(int memberNum) {
			this.memberNum = memberNum;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getReleaseNum() {
			return releaseNum;
		}

		public void setReleaseNum(int releaseNum) {
			this.releaseNum = releaseNum;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSort() {
			return sort;
		}

		public void setSort(String sort) {
			this.sort = sort;
		}

		public ArrayList<PublishItemEntity> getDatas() {
			return datas;
		}

		public void setDatas(ArrayList<PublishItemEntity> datas) {
			this.datas = datas;
		}

		public List<UserInfoEntity.UserInfo> getMembers() {
			return members;
		}

		public void setMembers(List<UserInfoEntity.UserInfo> members) {
			this.members = members;
		}

		/**
		 * Takes the first picture's picUrlB from each post in list order, then keeps at most the
		 * first four: six posts give four URLs, two posts give two. datas must be non-null and
		 * each post must have at least one picture, since the loop and get(0) would otherwise
		 * throw.
		 */
		public String[] getThumbnail() {
			List<String> thumbnail = new ArrayList<>();
			for (PublishItemEntity entity : getDatas()) {
				String url = entity.getPics().get(0).getPicUrlB(); // 每条投稿取第一张图的低分辨地址
				thumbnail.add(url);
			}
			String[] result = new String[Math.min(thumbnail.size(), 4)];
			for (int i = 0; i < result.length; i++)
				result[i] = thumbnail.get(i);
			return result;
		}

		/**
		 * Copies name, icon URL, user code and sex from each member and maps the V flag to 1 or 0,
		 * keeping list order. Returns null, not an empty list, when members is null or empty.
		 */
		public ArrayList<FansView.Struct> getMemberStructs() {
			List<UserInfoEntity.UserInfo> userInfos = getMembers();
			if (userInfos != null && userInfos.size() > 0) {
				ArrayList<FansView.Struct> list = new ArrayList<>(userInfos.size());
				for (UserInfoEntity.UserInfo info : userInfos) {
					FansView.Struct strut = new FansView.Struct();
					strut.nickName = info.getUserName();
					strut.url = info.getIconUrl();
					strut.userCode = info.getUserCode();
					strut.sex = info.getSex();
					if (info.getV()) {
						strut.v = 1;
					} else {
						strut.v = 0;
					}
					list.add(strut);
				}
				return list;
			}
			return null;
		}

	}

	/**
	 * True only when data is null; an organization with no posts or members still counts as
	 * non-empty.
	 */
	@Override
	public boolean empty() {
		return getData() == null;
	}
}
