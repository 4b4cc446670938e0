/*
 * A response wrapper on BaseEntity holding a list of SearchKeyDatas records. Each record has four
 * string fields (id, hwName, sort, groupTag) with plain accessors.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class SearchKeyEntity extends BaseEntity {
	private static final long serialVersionUID = 2741802110247111645L;
	private ArrayList<SearchKeyDatas> datas;

    public ArrayList<SearchKeyDatas> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SearchKeyDatas> datas) {
        this.datas = datas;
    }

	/**
	 * A non-static inner class, so every instance belongs to an enclosing SearchKeyEntity. sort is
	 * a String, so any ordering by it compares text, not numbers.
	 */
	public  class SearchKeyDatas{
        private String id;
        private String hwName;
        private String sort;
        private String groupTag;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getHwName() {
			return hwName;
		}
		public void setHwName(String hwName) {
			this.hwName = hwName;
		}
		public String getSort() {
			return sort;
		}
		public void setSort(String sort) {
			this.sort = sort;
		}
		public String getGroupTag() {
			return groupTag;
		}
		public void setGroupTag(String groupTag) {
			this.groupTag = groupTag;
		}
		
    };
}
