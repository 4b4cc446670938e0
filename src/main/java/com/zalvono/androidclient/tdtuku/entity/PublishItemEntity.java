/*
 * One published post, either a picture report or a live broadcast, with author info, pictures,
 * like, collect and comment data, and local UI state. Identity rests on contentId alone: equals
 * and hashCode compare only that field, so collections match items by id, and the id-only
 * constructor depends on this. Setters exist for state that changes after loading, such as likes,
 * follow, collect, status, live status and comments; content fields stay read-only. isRecommend
 * and getPublishFormatTime derive display values from stored fields.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条投稿（图片报道或直播）
 */
public class PublishItemEntity implements Serializable {

	private static final long serialVersionUID = -2769726344504976924L;

	/** 投稿/直播id */
	private String contentId;
	/** 内容类型，1为直播 */
	private int contentType;
	private int type;
	/** 标签 */
	private String typeName;
	/** 分页标识 */
	private String mappingId;
	private int sort;
	private String title;
	private String description;
	private String userCode;
	private String nickName;
	/** 用户头像 */
	private String userIcon;
	/** 性别 1男 */
	private int sex;
	private boolean v;
	/** 是否已关注作者 */
	private boolean follow;
	/** 图片 */
	private ArrayList<PictureListEntity> pics;
	/** 封面图 */
	private String picUrl;
	private String coverUrl;
	/** 下载地址 */
	private String anUrl;
	/** 是否有语音，0没有 */
	private int hasRadio;
	/** 是否在售 */
	private boolean saled;
	/** 推荐值，大于1不能删除 */
	private int recommend;
	/** 审核状态 */
	private int status;
	/** 直播状态 */
	private int liveStatus;
	/** 服务器当前时间 */
	private long currentTime;
	/** 发布时间 */
	private long releaseTime;
	/** 是否已点赞 */
	private boolean support;
	/** 是否已收藏 */
	private boolean collect;
	/** 点赞数 */
	private int supportTotal;
	/** 点赞的用户 */
	private List<SupportUser> supportUsers;
	/** 热度 */
	private int hotNum;
	private int commentNum;
	/** 评论总数 */
	private int commentTotal;
	/** 最新的评论 */
	private List<CommentEntity.PersonEntity> commentsData;
	/** 多图列表滚动到的位置（本地记录） */
	private int selectionPosition;

	public PublishItemEntity() {
	}

	/** 只带id，用于在列表中按id查找 */
	public PublishItemEntity(String contentId) {
		// Every other field keeps its default, so this instance only serves as a search key.
		// list.indexOf(new PublishItemEntity(id)) finds the loaded item because equals looks at
		// contentId alone.
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getMappingId() {
		return mappingId;
	}

	public int getSort() {
		return sort;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public int getSex() {
		return sex;
	}

	public boolean isV() {
		return v;
	}

	public boolean isFollow() {
		return follow;
	}

	/** FocusAdaptersDataController 通过反射调用 */
	public void setFollow(boolean follow) {
		// It is called by name through reflection, so renaming it or changing its parameter type
		// breaks that call without a compile error.
		this.follow = follow;
	}

	public ArrayList<PictureListEntity> getPics() {
		return pics;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getAnUrl() {
		return anUrl;
	}

	public int getHasRadio() {
		return hasRadio;
	}

	public boolean isSaled() {
		return saled;
	}

	public int getRecommend() {
		return recommend;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public int getSupportTotal() {
		return supportTotal;
	}

	public void setSupportTotal(int supportTotal) {
		this.supportTotal = supportTotal;
	}

	public List<SupportUser> getSupportUsers() {
		return supportUsers;
	}

	public void setSupportUsers(List<SupportUser> supportUsers) {
		this.supportUsers = supportUsers;
	}

	public int getHotNum() {
		return hotNum;
	}

	public void setHotNum(int hotNum) {
		this.hotNum = hotNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public List<CommentEntity.PersonEntity> getCommentsData() {
		return commentsData;
	}

	public void setCommentsData(List<CommentEntity.PersonEntity> commentsData) {
		this.commentsData = commentsData;
	}

	public int getSelectionPosition() {
		return selectionPosition;
	}

	public void setSelectionPosition(int selectionPosition) {
		this.selectionPosition = selectionPosition;
	}

	/** 推荐过的投稿 */
	public boolean isRecommend() {
		// The test is strictly greater than 1: recommend 0 or 1 gives false, and 2 gives true.
		return recommend > 1;
	}

	/** 发布时间，相对服务器当前时间显示 */
	public String getPublishFormatTime() {
		// The arguments go currentTime first, then releaseTime. Both are payload values, so a
		// default 0 in either one reaches formatTime unchanged.
		return MethodUtils.formatTime(currentTime, releaseTime);
	}

	/** 同一个contentId即为同一条投稿 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null contentId makes the object equal only to itself, even against another instance
		// whose contentId is also null. Both such instances hash to 0, which stays consistent with
		// equals.
		if (!(o instanceof PublishItemEntity) || contentId == null) {
			return false;
		}
		// Two objects with contentId "a" are equal whatever their other fields hold, for example a
		// stale copy and a reloaded one.
		return contentId.equals(((PublishItemEntity) o).contentId);
	}

	@Override
	public int hashCode() {
		// This must stay in step with equals: hashing any field besides contentId would break
		// HashSet and HashMap lookups of equal items.
		return contentId == null ? 0 : contentId.hashCode();
	}
}
