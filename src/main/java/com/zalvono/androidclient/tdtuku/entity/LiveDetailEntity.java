/*
 * Pairs a DetailEntity with a LiveUserEntity; the data setter is named setDatas while the getter
 * is getData.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class LiveDetailEntity extends BaseEntity {

	private static final long serialVersionUID = -7780547936955138743L;
	private DetailEntity data;
	private LiveUserEntity user;
	
	public DetailEntity getData() {
		return data;
	}

	public void setDatas(DetailEntity data) {
		this.data = data;
	}

	public LiveUserEntity getUser() {
		return user;
	}
	public void setUser(LiveUserEntity user) {
		this.user = user;
	}
}
