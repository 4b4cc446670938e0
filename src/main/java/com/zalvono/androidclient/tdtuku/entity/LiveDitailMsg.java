/*
 * A serializable record that holds, in one flat object, the data of a picture item (several
 * picture URLs, price, size, ratio and upload state), its attached audio, a comment with its reply
 * and audit state, and the author's display details. Every member except equals, hashCode and
 * toString is a plain accessor with no checks, so any value, including null, is stored as given.
 * Identity rests only on id, because equals and hashCode read no other field. Two instances that
 * hold the same id therefore stand in for each other in sets and as map keys, even when every
 * other field differs.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

public class LiveDitailMsg implements Serializable {

	/**
	 * Fixed so that serialized instances still read back after compatible changes such as added
	 * fields. Changing this number makes existing serialized forms fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7614742550954070678L;
	private String id;            //主键
	private String imgId;         //原图 标识ID
	private String userCode;      //用户code
	private int    type;
	private String contentId;
	private String radioUrl;
	private int    radioTime;    
	private int    sort;       //排序号
	private int    status;        //状态
	private int    onUse;         //是否在使用
	private double picPrice;      //原图售价（图钻）
	private String tkId;          //图快
	private float  picRatio;
	/**
	 * Held as a long so that sizes beyond the int limit of 2,147,483,647 bytes still fit.
	 */
	private long   picWeigth;     //图片字节尺寸
	/**
	 * A newly constructed instance holds 0, which the code table above reads as already uploaded,
	 * until setUploadStatus writes another value.
	 */
	private int    uploadStatus;  //上传状态 0--已上传，1--上传中（插队），2--等待上传，3--上传失败
	private String picUrlA;       //原图
	private String picUrlB;       //标清
	private String picUrlC;       //高清
	private String picUrlD;       //无水印
	private String picUrlD0;      //无水印占位图
	private String picUrlE;       //无水印原图
	/**
	 * createTime and releaseTime are long values, but updateTime and auditTime are strings, so the
	 * two kinds cannot be compared or sorted together without parsing first.
	 */
	private long   createTime;    //创建时间  
	private String updateTime;    //更新时间
	private String createBy;      //创建人
	private String updateBy;      //更新人
	private String contentName;    
	private String configUrl;     //bde网址
	private String audioUrl;      //声音网址
	private String picCode;       //原图编码
	private String picResolution; //原图宽高
	private int    isDelRadio;    //是否删除声音
	private String description;   //原图描述
	private String picHashCode;   //原图 picHashCode
	private int    isCover;       //是否封面
	private long   releaseTime; 
	private int    picType;
	private String content;       //评论内容
	private String replyer;
	private String commentId;         //B对A的 评论id
	private String commented;         //B对A的 评论
	/**
	 * The default of 0 matches none of the codes 1 to 3 listed above, so a fresh instance is in
	 * none of those audit states until one is set.
	 */
	private int    additStatus; //评论状态  1--审核中，2--已认证，3--认证失败
	private String auditor;
	private String auditTime;     //审核时间
	private String remark;
	private String nickName;      //昵称
	private String replyerName;   //昵称
	private String iconUrl;       //头像
	private boolean isDelete;     //删除状态
	private boolean isEnd;     //直播是否已结束标志位
	/**
	 * Initialised to 1, so an instance whose type is never set reports the first comment type.
	 */
	private int commentType = 1; //评论类型 1直播评论 2跟评论
	private boolean v;
	private int sex;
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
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
	public String getRadioUrl() {
		return radioUrl;
	}
	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}
	public int getRadioTime() {
		return radioTime;
	}
	public void setRadioTime(int radioTime) {
		this.radioTime = radioTime;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getOnUse() {
		return onUse;
	}
	public void setOnUse(int onUse) {
		this.onUse = onUse;
	}
	public double getPicPrice() {
		return picPrice;
	}
	public void setPicPrice(double picPrice) {
		this.picPrice = picPrice;
	}
	public String getTkId() {
		return tkId;
	}
	public void setTkId(String tkId) {
		this.tkId = tkId;
	}
	public float getPicRatio() {
		return picRatio;
	}
	public void setPicRatio(float picRatio) {
		this.picRatio = picRatio;
	}
	public long getPicWeigth() {
		return picWeigth;
	}
	public void setPicWeigth(long picWeigth) {
		this.picWeigth = picWeigth;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public String getPicUrlA() {
		return picUrlA;
	}
	public void setPicUrlA(String picUrlA) {
		this.picUrlA = picUrlA;
	}
	public String getPicUrlB() {
		return picUrlB;
	}
	public void setPicUrlB(String picUrlB) {
		this.picUrlB = picUrlB;
	}
	public String getPicUrlC() {
		return picUrlC;
	}
	public void setPicUrlC(String picUrlC) {
		this.picUrlC = picUrlC;
	}
	public String getPicUrlD() {
		return picUrlD;
	}
	public void setPicUrlD(String picUrlD) {
		this.picUrlD = picUrlD;
	}
	public String getPicUrlD0() {
		return picUrlD0;
	}
	public void setPicUrlD0(String picUrlD0) {
		this.picUrlD0 = picUrlD0;
	}
	public String getPicUrlE() {
		return picUrlE;
	}
	public void setPicUrlE(String picUrlE) {
		this.picUrlE = picUrlE;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public String getContentName() {
		return contentName;
	}
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}
	public String getConfigUrl() {
		return configUrl;
	}
	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public String getPicCode() {
		return picCode;
	}
	public void setPicCode(String picCode) {
		this.picCode = picCode;
	}
	public String getPicResolution() {
		return picResolution;
	}
	public void setPicResolution(String picResolution) {
		this.picResolution = picResolution;
	}
	public int getIsDelRadio() {
		return isDelRadio;
	}
	public void setIsDelRadio(int isDelRadio) {
		this.isDelRadio = isDelRadio;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPicHashCode() {
		return picHashCode;
	}
	public void setPicHashCode(String picHashCode) {
		this.picHashCode = picHashCode;
	}
	public int getIsCover() {
		return isCover;
	}
	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}
	public long getReleaseTime() {
		return releaseTime;
	}
	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}
	public int getCommentType() {
		return commentType;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
	public int getPicType() {
		return picType;
	}
	public void setPicType(int picType) {
		this.picType = picType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getReplyer() {
		return replyer;
	}
	public void setReplyer(String replyer) {
		this.replyer = replyer;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getCommented() {
		return commented;
	}
	public void setCommented(String commented) {
		this.commented = commented;
	}
	public int getAdditStatus() {
		return additStatus;
	}
	public void setAdditStatus(int additStatus) {
		this.additStatus = additStatus;
	}
	public String getAuditor() {
		return auditor;
	}
	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}
	public String getAuditTime() {
		return auditTime;
	}
	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getReplyerName() {
		return replyerName;
	}
	public void setReplyerName(String replyerName) {
		this.replyerName = replyerName;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	/**
	 * The getter and setter pairs for isDelete and isEnd drop the prefix on the setter side:
	 * setDelete and setEnd write these fields.
	 */
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	/**
	 * Declared among the accessors instead of with the other fields. Like v, sex and isEnd, it is
	 * left out of toString.
	 */
	private int useType;
	public int getUseType() {
		return useType;
	}
	public void setUseType(int useType) {
		this.useType = useType;
	}
	/**
	 * Compares id alone, and two null ids count as equal. The getClass test, unlike instanceof,
	 * makes a subclass instance unequal to a LiveDitailMsg even when the ids match. Example: two
	 * objects with id "a" but different content are equal, while one with a null id and one with
	 * id "a" are not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LiveDitailMsg other = (LiveDitailMsg) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Matches equals by hashing only id, with 0 for a null id, so equal objects share a hash. If
	 * id changes while the object is in a hash-based collection, the object stays filed under the
	 * old hash and lookups no longer find it.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}
	
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	/**
	 * Lists every field except v, sex, useType and isEnd, so those four never show in any text
	 * built from this string.
	 */
	@Override
	public String toString() {
		return "LiveDitailMsg [id=" + id + ", imgId=" + imgId + ", userCode="
				+ userCode + ", type=" + type + ", contentId=" + contentId
				+ ", radioUrl=" + radioUrl + ", radioTime=" + radioTime
				+ ", sort=" + sort + ", status=" + status + ", onUse=" + onUse
				+ ", picPrice=" + picPrice + ", tkId=" + tkId + ", PicRatio="
				+ picRatio + ", picWeigth=" + picWeigth + ", uploadStatus="
				+ uploadStatus + ", picUrlA=" + picUrlA + ", picUrlB="
				+ picUrlB + ", picUrlC=" + picUrlC + ", picUrlD=" + picUrlD
				+ ", picUrlD0=" + picUrlD0 + ", picUrlE=" + picUrlE
				+ ", createTime=" + createTime + ", updateTime=" + updateTime
				+ ", createBy=" + createBy + ", updateBy=" + updateBy
				+ ", contentName=" + contentName + ", configUrl=" + configUrl
				+ ", audioUrl=" + audioUrl + ", picCode=" + picCode
				+ ", picResolution=" + picResolution + ", isDelRadio="
				+ isDelRadio + ", description=" + description
				+ ", picHashCode=" + picHashCode + ", isCover=" + isCover
				+ ", releaseTime=" + releaseTime + ", picType=" + picType
				+ ", content=" + content + ", replyer=" + replyer
				+ ", commentId=" + commentId + ", commented=" + commented
				+ ", additStatus=" + additStatus + ", auditor=" + auditor
				+ ", auditTime=" + auditTime + ", remark=" + remark
				+ ", nickName=" + nickName + ", replyerName=" + replyerName
				+ ", iconUrl=" + iconUrl + ", isDelete=" + isDelete
				+ ", commentType=" + commentType + "]";
	}
}
