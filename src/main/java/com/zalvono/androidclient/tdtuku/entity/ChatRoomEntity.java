/*
 * Pairs a chat event, held as a ChatEventEntity wrapper, with a list of RoomEntity rooms; both
 * stay null until set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class ChatRoomEntity extends BaseEntity {

	private static final long serialVersionUID = 4533788433826994692L;
	private ChatEventEntity event;
	private ArrayList<RoomEntity> datas;
	
	public ChatEventEntity getEvent() {
		return event;
	}
	public void setEvent(ChatEventEntity event) {
		this.event = event;
	}
	public ArrayList<RoomEntity> getDatas() {
		return datas;
	}
	public void setDatas(ArrayList<RoomEntity> datas) {
		this.datas = datas;
	}
}
