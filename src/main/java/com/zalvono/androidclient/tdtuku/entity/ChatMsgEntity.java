/*
 * Pairs a chat event, held as a ChatEventEntity wrapper, with a list of MsgEntity messages; both
 * references stay null until set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class ChatMsgEntity extends BaseEntity {

	private static final long serialVersionUID = 110116208355938792L;
	private ChatEventEntity event;
	private ArrayList<MsgEntity> datas;
	
	public ChatEventEntity getEvent() {
		return event;
	}
	public void setEvent(ChatEventEntity event) {
		this.event = event;
	}
	public ArrayList<MsgEntity> getDatas() {
		return datas;
	}
	public void setDatas(ArrayList<MsgEntity> datas) {
		this.datas = datas;
	}
}
