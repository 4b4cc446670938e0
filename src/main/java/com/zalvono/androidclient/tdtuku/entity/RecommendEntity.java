/*
 * Recommend list payload; datas is not initialized here, so it is null unless filled.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

/**
 * 推荐列表
 */
public class RecommendEntity extends BaseEntity {

	private static final long serialVersionUID = -366051681388345163L;

	private ArrayList<RecommendData> datas;

	public ArrayList<RecommendData> getDatas() {
		return datas;
	}
}
