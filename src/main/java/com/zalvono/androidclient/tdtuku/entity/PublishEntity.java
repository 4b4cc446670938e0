/*
 * A response wrapper on BaseEntity that carries a list of published items, one user-info record
 * and a Page value. Each is stored and returned as given, with no copying or checks.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class PublishEntity extends BaseEntity {

	private static final long serialVersionUID = 2030013845671044200L;
	private ArrayList<PublishItemEntity> datas;
	private UserInfoEntity.UserInfo data;
	private Page page;

	public ArrayList<PublishItemEntity> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<PublishItemEntity> datas) {
		this.datas = datas;
	}

	public UserInfoEntity.UserInfo getData() {
		return data;
	}

	public void setData(UserInfoEntity.UserInfo data) {
		this.data = data;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}
}
