/*
 * Carries the parts of a live-detail response: the host's UserInfo, the live DetailEntity, a list
 * of LiveDitailMsg picture entries, the online count and whether comments are allowed. Field and
 * accessor names use underscores (pic_datas, online_num). Unset fields read as null, 0 or false.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class LiveDetailEntity_  extends BaseEntity  {

	private static final long serialVersionUID = 2187128812563538596L;
	
	private UserInfoEntity.UserInfo user;
	private DetailEntity live;
	private ArrayList<LiveDitailMsg> pic_datas; 
    private int online_num;
    private boolean allowComment; //是否允许评论
    
    public UserInfoEntity.UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfoEntity.UserInfo user) {
		this.user = user;
	}
	public DetailEntity getLive() {
		return live;
	}
	public void setLive(DetailEntity live) {
		this.live = live;
	}
	public ArrayList<LiveDitailMsg> getPic_datas() {
		return pic_datas;
	}
	public void setPic_datas(ArrayList<LiveDitailMsg> pic_datas) {
		this.pic_datas = pic_datas;
	}
	public int getOnline_num() {
		return online_num;
	}
	public void setOnline_num(int online_num) {
		this.online_num = online_num;
	}
	public boolean isAllowComment() {
		return allowComment;
	}
	public void setAllowComment(boolean allowComment) {
		this.allowComment = allowComment;
	}
}
