/*
 * Wraps a single SellProductInfo.SellProduct record under BaseEntity, stored and returned by
 * reference.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class SellProductEnty extends BaseEntity {
	private static final long serialVersionUID = 603327465676272593L;

	private SellProductInfo.SellProduct data;

	public SellProductInfo.SellProduct getData() {
		return data;
	}

	public void setData(SellProductInfo.SellProduct data) {
		this.data = data;
	}
}
