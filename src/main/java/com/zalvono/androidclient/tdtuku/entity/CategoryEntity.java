/*
 * Carries two payload forms side by side, a plain String data and a list of CategoryDatas in
 * datas; either may be null when absent.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class CategoryEntity extends BaseEntity {

	private static final long serialVersionUID = 5364973160443620635L;
	private String data;
	private ArrayList<CategoryDatas> datas;
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public ArrayList<CategoryDatas> getDatas() {
		return datas;
	}
	public void setDatas(ArrayList<CategoryDatas> datas) {
		this.datas = datas;
	}
}
