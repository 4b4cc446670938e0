/*
 * Receives a list but exposes only its first element; getFtpUlPathData returns null when the list
 * is null or empty.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class FtpUlPathEntity extends BaseEntity {
	
	private static final long serialVersionUID = -3342895068165080053L;
	
	private ArrayList<FtpUlPathData> map;
	
	public FtpUlPathData getFtpUlPathData(){
		if (map != null && map.size()>0) {
			return map.get(0);
		} else {
			return null;
		}
	}
	
	public void setDatas(ArrayList<FtpUlPathData> datas){
		map = datas;
	}
}
