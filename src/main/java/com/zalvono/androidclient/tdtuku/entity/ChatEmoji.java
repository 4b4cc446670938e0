/*
 * Pairs an emoji's drawable resource id with the text code that represents it in chat.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 聊天表情
 */
public class ChatEmoji {

	/** 表情图片资源id */
	private int id;
	/** 表情代码 */
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
