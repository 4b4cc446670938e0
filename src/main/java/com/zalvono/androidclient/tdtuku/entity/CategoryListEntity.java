/*
 * Response for a category's posts: BaseEntity's status plus the post list, which is null on a new
 * instance.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

/**
 * 分类下的投稿列表
 */
public class CategoryListEntity extends BaseEntity {

	private static final long serialVersionUID = -3696319153951934131L;

	private ArrayList<PublishItemEntity> datas;

	public ArrayList<PublishItemEntity> getDatas() {
		return datas;
	}
}
