/*
 * A response wrapper on BaseEntity carrying a list of DataEntity items. The list is held as given
 * and may be null.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class TopicListEntity extends BaseEntity {

    private static final long serialVersionUID = -7780547936955138742L;
    private ArrayList<DataEntity> datas;

    public ArrayList<DataEntity> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DataEntity> datas) {
        this.datas = datas;

    }
}
