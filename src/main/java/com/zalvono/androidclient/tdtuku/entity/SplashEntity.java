/*
 * Splash payload; data is null unless an address was filled in.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 启动图
 */
public class SplashEntity extends BaseEntity {

	private static final long serialVersionUID = 2856130701397445412L;

	/** 启动图地址 */
	private String data;

	public String getData() {
		return data;
	}
}
