/*
 * Carries one user's profile. The outer entity adds a single UserInfo under data to whatever
 * BaseEntity holds. UserInfo is a flat Serializable set of private fields, each reached only
 * through its own getter and setter. No value is checked or derived: every setter stores its
 * argument as given, and every getter returns the stored value unchanged. Both classes fix
 * serialVersionUID, so adding or removing fields does not by itself make previously serialized
 * instances unreadable.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfoEntity extends BaseEntity {

	private static final long serialVersionUID = 3859187624617104873L;

	/**
	 * Null until setData is called. The getter then returns this same UserInfo object, so changes
	 * made through it show up in this entity.
	 */
	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}

	/**
	 * UserConfig通过反射按字段名存取：字段只能是private，并有对应的getX/setX
	 */
	public static class UserInfo implements Serializable {

		/**
		 * Declared separately from the outer class's value, because the nested class is serialized
		 * as a type of its own inside the outer entity's data field.
		 */
		private static final long serialVersionUID = -4893166870294836245L;

		/** 用户编码 */
		private String userCode;
		/** 昵称 */
		private String nickName;
		/** 真实姓名 */
		private String userName;
		/** 手机号 */
		private String cellphone;
		private String email;
		/** 头像 */
		private String iconUrl;
		/** 大头像 */
		private String bigIconUrl;
		/** 性别 1男 0女 */
		private int sex;
		/** 是否加V认证 */
		private boolean v;
		/** 认证说明 */
		private String vDesc;
		/** 关注数 */
		private int followNum;
		/** 粉丝数 */
		private int fanNum;
		/** 收藏数 */
		private int collectNum;
		/** 消息总数 */
		private int messageTotal;
		/** 绑定的第三方帐号 */
		private List<SnsAccount> snsAccounts;
		/** 帐号来源，0为手机注册 */
		private int source;
		/** 登录方式 */
		private String loginType;
		/** 个性签名 */
		private String describe;
		/** 认证状态 */
		private int status;
		private int roleId;
		private String roleName;
		/** 单位 */
		private String unit;
		/** 职位 */
		private String position;
		private int iNumIcon;
		/** 是否开通出售，1开通 */
		private int sellEnabled;
		/** 直播状态 */
		private int hasLiving;
		private int type;
		/** 直播id */
		private String contentId;
		/** 是否已关注 */
		private boolean foollow;

		public String getUserCode() {
			return userCode;
		}

		public void setUserCode(String userCode) {
			this.userCode = userCode;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getCellphone() {
			return cellphone;
		}

		public void setCellphone(String cellphone) {
			this.cellphone = cellphone;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getBigIconUrl() {
			return bigIconUrl;
		}

		public void setBigIconUrl(String bigIconUrl) {
			this.bigIconUrl = bigIconUrl;
		}

		/**
		 * Int fields that were never set read as 0. For sex and source, 0 is the same as the
		 * documented female and phone-registration values, so a missing value cannot be told apart
		 * from those.
		 */
		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		/**
		 * Each getter name is the field name with its first letter raised. So the boolean v gets
		 * getV rather than isV, vDesc becomes getVDesc, and iNumIcon becomes getINumIcon.
		 */
		public boolean getV() {
			return v;
		}

		public void setV(boolean v) {
			this.v = v;
		}

		public String getVDesc() {
			return vDesc;
		}

		public void setVDesc(String vDesc) {
			this.vDesc = vDesc;
		}

		public int getFollowNum() {
			return followNum;
		}

		public void setFollowNum(int followNum) {
			this.followNum = followNum;
		}

		public int getFanNum() {
			return fanNum;
		}

		public void setFanNum(int fanNum) {
			this.fanNum = fanNum;
		}

		public int getCollectNum() {
			return collectNum;
		}

		public void setCollectNum(int collectNum) {
			this.collectNum = collectNum;
		}

		public int getMessageTotal() {
			return messageTotal;
		}

		public void setMessageTotal(int messageTotal) {
			this.messageTotal = messageTotal;
		}

		/**
		 * Returns the stored list reference itself, and setSnsAccounts keeps the caller's list.
		 * Edits to either list therefore change this object's accounts. Null until set.
		 */
		public List<SnsAccount> getSnsAccounts() {
			return snsAccounts;
		}

		public void setSnsAccounts(List<SnsAccount> snsAccounts) {
			this.snsAccounts = snsAccounts;
		}

		public int getSource() {
			return source;
		}

		public void setSource(int source) {
			this.source = source;
		}

		public String getLoginType() {
			return loginType;
		}

		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}

		public String getDescribe() {
			return describe;
		}

		public void setDescribe(String describe) {
			this.describe = describe;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getRoleId() {
			return roleId;
		}

		public void setRoleId(int roleId) {
			this.roleId = roleId;
		}

		public String getRoleName() {
			return roleName;
		}

		public void setRoleName(String roleName) {
			this.roleName = roleName;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public int getINumIcon() {
			return iNumIcon;
		}

		public void setINumIcon(int iNumIcon) {
			this.iNumIcon = iNumIcon;
		}

		public int getSellEnabled() {
			return sellEnabled;
		}

		public void setSellEnabled(int sellEnabled) {
			this.sellEnabled = sellEnabled;
		}

		public int getHasLiving() {
			return hasLiving;
		}

		public void setHasLiving(int hasLiving) {
			this.hasLiving = hasLiving;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getContentId() {
			return contentId;
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

		/**
		 * getFoollow and isFoollow read the same field, so callers may use either one. setFoollow
		 * is the only method that writes it.
		 */
		public boolean getFoollow() {
			return foollow;
		}

		public boolean isFoollow() {
			return foollow;
		}

		public void setFoollow(boolean foollow) {
			this.foollow = foollow;
		}
	}
}
