/*
 * Plain holder for one picture entry: a low-resolution image URL, a live radio URL, the picture
 * ratio and an isDelRadio int flag, with getters and setters and no other logic.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 视频图片
 *
 */
public class Picture {
    /** 是否删除电台加入回收站 */
    private int isDelRadio;
    /**低分辨图片地址  */
    private String picUrlB;

    /** 直播电台的url */
    private String radioUrl;

    /** 图片比例 */
    private float picRatio;

    public int getIsDelRadio() {
        return isDelRadio;
    }

    public void setIsDelRadio(int isDelRadio) {
        this.isDelRadio = isDelRadio;
    }

    public String getPicUrlB() {
        return picUrlB;
    }

    public void setPicUrlB(String picUrlB) {
        this.picUrlB = picUrlB;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    /**
     * picRatio is a float and stays 0 when it is never set.
     */
    public float getPicRatio() {
        return picRatio;
    }

    public void setPicRatio(float picRatio) {
        this.picRatio = picRatio;
    }
}
