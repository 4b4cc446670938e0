/*
 * Carries a list of SupportUser entries and a separate int data value that reads 0 when never set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.List;

public class FansEntity extends BaseEntity {

	private static final long serialVersionUID = 760227368800460205L;
	private List<SupportUser> datas;
	private int data;
	
	public List<SupportUser> getDatas() {
		return datas;
	}
	public void setDatas(List<SupportUser> datas) {
		this.datas = datas;
	}
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
	
}
