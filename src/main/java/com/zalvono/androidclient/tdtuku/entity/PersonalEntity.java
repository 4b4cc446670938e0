/*
 * Carries a personal-page response: a list of RecommendData items, one LiveUserEntity and paging
 * info in Page. Each is exposed through a plain getter and setter with no logic of its own.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class PersonalEntity extends BaseEntity {

    private static final long serialVersionUID = -3661320120689021332L;
    private ArrayList<RecommendData> datas;
    private LiveUserEntity data;
    private Page page;
    
    public ArrayList<RecommendData> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<RecommendData> datas) {
        this.datas = datas;
    }
    
    public LiveUserEntity getData() {
		return data;
	}

	public void setData(LiveUserEntity data) {
		this.data = data;
	}

	public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}
