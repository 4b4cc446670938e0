package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

/**
 * 上传的图片 我上传的所有数据 json
 */

public class UserSalePicEntity extends BaseEntity {

	private static final long serialVersionUID = 8354274775595910063L;
	/**
	 * Stays null, not empty, until a list is set.
	 */
	private ArrayList<PictureListEntity> datas;

    /**
     * @return the datas
     */
    public ArrayList<PictureListEntity> getDatas() {
        return datas;
    }

    /**
     * @param datas
     *            the datas to set
     */
    public void setDatas(ArrayList<PictureListEntity> datas) {
        this.datas = datas;
    }

}
