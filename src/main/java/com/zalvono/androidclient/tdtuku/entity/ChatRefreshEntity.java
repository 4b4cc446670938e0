/*
 * Holds one chat refresh result: a list of events plus four payload slots told apart by type,
 * messages in datas0, rooms in datas1, user statuses in datas2 and an unread summary in datas3.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class ChatRefreshEntity extends BaseEntity {

	private static final long serialVersionUID = -2095289444034935716L;
	private ArrayList<EventEntity> events;
	private ArrayList<MsgEntity> datas0;
	private ArrayList<RoomEntity> datas1;
	private ArrayList<UserStatusEntity> datas2;
	private UnreadEntity datas3;
	
	public ArrayList<EventEntity> getEvents() {
		return events;
	}

	/**
	 * Setters are named setEvent and setData0 to setData3 while fields and getters use events and
	 * datas0 to datas3, so code that pairs accessors by name sees them as separate properties.
	 */
	public void setEvent(ArrayList<EventEntity> events) {
		this.events = events;
	}
	
	public ArrayList<MsgEntity> getDatas0() {
		return datas0;
	}
	public void setData0(ArrayList<MsgEntity> datas0) {
		this.datas0 = datas0;
	}
	public ArrayList<RoomEntity> getDatas1() {
		return datas1;
	}
	public void setData1(ArrayList<RoomEntity> datas1) {
		this.datas1 = datas1;
	}
	public ArrayList<UserStatusEntity> getDatas2() {
		return datas2;
	}
	public void setData2(ArrayList<UserStatusEntity> datas2) {
		this.datas2 = datas2;
	}
	public UnreadEntity getDatas3() {
		return datas3;
	}
	public void setData3(UnreadEntity datas3) {
		this.datas3 = datas3;
	}
}
