/*
 * Coupon list payload. Each ProductCoupon carries coupon data through getters, plus a local
 * checked flag that is its only field with a setter.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券列表
 */
public class ProductCouponEntity extends BaseEntity {

	private static final long serialVersionUID = -2239190965193169082L;

	/**
	 * Not initialized here, so it stays null unless filled.
	 */
	private List<ProductCoupon> data;

	public List<ProductCoupon> getData() {
		return data;
	}

	/**
	 * 一张优惠券
	 */
	public static class ProductCoupon implements Serializable {

		private static final long serialVersionUID = 4600871072075667915L;

		private String name;
		/** 类型，1不能和其他券同时使用 */
		private int couponType;
		/** 面额 */
		private float totalMoney;
		/** 张数 */
		private int num;
		/** 到期时间 */
		private long endTime;
		/** 是否选中（本地） */
		private boolean checked;

		public String getName() {
			return name;
		}

		public int getCouponType() {
			return couponType;
		}

		public float getTotalMoney() {
			return totalMoney;
		}

		public int getNum() {
			return num;
		}

		public long getEndTime() {
			return endTime;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			// Nothing here enforces the type-1 exclusivity when this flag is set.
			this.checked = checked;
		}
	}
}
