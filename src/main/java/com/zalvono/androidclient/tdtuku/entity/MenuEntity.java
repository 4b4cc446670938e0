/*
 * One row in the settings menu: its label, icon resource id and the note shown on the right.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 设置菜单项
 */
public class MenuEntity {

	private String text;
	/** 图标 */
	private int resID;
	/** 右侧的说明 */
	private String message;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Can be set but has no getter in this class.
	 */
	public void setResID(int resID) {
		this.resID = resID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
