/*
 * Data holder for an income listing. It holds a total and a list of IncomeInfo records, and each
 * record describes one item with picture, price, purchase count, content and audio fields.
 * Everything is plain getters and setters with no validation or conversion. Values that look
 * numeric, such as total, price and buyTimes, are kept as strings, and only picRatio is a number.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class IncomeEntity extends BaseEntity {
    /**
     * 版本号
     */
    private static final long serialVersionUID = 5882338993580147883L;

    /**
     * 总收入
     */
    private String total;

    /**
     * 收入列表
     */
    private ArrayList<IncomeInfo> datas;

    /**
     * Returned as the raw string it was set with; it is null until set.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * entity; it is null until set.
     */
    public ArrayList<IncomeInfo> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<IncomeInfo> datas) {
        this.datas = datas;
    }

    /**
     * IncomeInfo is a non-static inner class, so every instance is tied to an enclosing
     * IncomeEntity, and code outside needs an outer instance to create one.
     */
    public class IncomeInfo {
        /**
         * 图片宽/高比例
         */
        private float picRatio;

        /**
         * 图片描述
         */
        private String title;

        /**
         * 价格
         */
        private String price;

        /**
         * 图片ID
         */
        private String id;

        /**
         * 购买次数
         */
        private String buyTimes;

        /**
         * 内容ID
         */
        private String contentId;

        /**
         * 播放时长
         */
        private String radioTime;

        /**
         * 播放路径
         */
        private String radioUrl;

        /**
         * 图片类型
         */
        private String picType;

        /**
         * Kept apart from picRatio; nothing in this class keeps the two in step.
         */
        private String ratio;

        /**
         * 大图url
         */
        private String picUrlD;

        /**
         * 小图url
         */
        private String picUrlB;

        public String getBuyTimes() {
            return buyTimes;
        }

        public void setBuyTimes(String buyTimes) {
            this.buyTimes = buyTimes;
        }

        /**
         * This is 0 if never set, since it is a primitive float field.
         */
        public float getPicRatio() {
            return picRatio;
        }

        public void setPicRatio(float picRatio) {
            this.picRatio = picRatio;
        }

        public String getPicUrlD() {
            return picUrlD;
        }

        public void setPicUrlD(String picUrlD) {
            this.picUrlD = picUrlD;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicType() {
            return picType;
        }

        public void setPicType(String picType) {
            this.picType = picType;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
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

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getRadioTime() {
            return radioTime;
        }

        public void setRadioTime(String radioTime) {
            this.radioTime = radioTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
