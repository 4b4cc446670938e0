/*
 * Topic detail payload; datas is null unless filled, so check before iterating.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

/**
 * 专题详情
 */
public class TopicDetailEntity extends BaseEntity {

	private static final long serialVersionUID = 1371492979732250920L;

	private ArrayList<TopicDetailData> datas;

	public ArrayList<TopicDetailData> getDatas() {
		return datas;
	}
}
