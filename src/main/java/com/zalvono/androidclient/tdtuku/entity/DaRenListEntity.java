/*
 * Wraps a list of DarenDatas entries on top of BaseEntity; the list stays null until set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class DaRenListEntity extends BaseEntity {

	private static final long serialVersionUID = 7918078781758821483L;
	private ArrayList<DarenDatas> datas;
	
	public ArrayList<DarenDatas> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<DarenDatas> datas) {
		this.datas = datas;
	}
	
}
