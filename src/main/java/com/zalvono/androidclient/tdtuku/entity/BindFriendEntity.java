/*
 * Wraps a bound-friend query result as a list of BindFriedUser entries on top of BaseEntity; the
 * list stays null until set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.List;

/**
 * 绑定好友查询对应实体
 */
public class BindFriendEntity extends BaseEntity {

	private static final long serialVersionUID = 834872363068783333L;
	private List<BindFriedUser> datas;
	
	public List<BindFriedUser> getDatas() {
		return datas;
	}
	public void setDatas(List<BindFriedUser> datas) {
		this.datas = datas;
	}
	
}
