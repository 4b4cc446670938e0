/*
 * Bundles the lists for an index page, banner entries and recommendation entries; each stays null
 * until set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

public class IndexEntity extends BaseEntity {

	private static final long serialVersionUID = -1450389262088062819L;
	private ArrayList<BannerDatas> banners;
	private ArrayList<RecommendData> recommends;
	
	public ArrayList<BannerDatas> getBanners() {
		return banners;
	}
	public void setBanners(ArrayList<BannerDatas> banners) {
		this.banners = banners;
	}
	public ArrayList<RecommendData> getRecommends() {
		return recommends;
	}
	public void setRecommends(ArrayList<RecommendData> recommends) {
		this.recommends = recommends;
	}
}
