/*
 * List of purchased orders. datas holds one Product per order, with its number, status, time,
 * product type and model, picture and total.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已购买的产品（订单）列表
 */
public class ProducListEntity extends BaseEntity {

	private static final long serialVersionUID = 398168381113205463L;

	/**
	 * Not initialized here, so it stays null unless filled; check before iterating.
	 */
	private List<Product> datas;

	public List<Product> getDatas() {
		return datas;
	}

	/**
	 * 一个订单
	 */
	public static class Product implements Serializable {

		private static final long serialVersionUID = -3873279636769927581L;

		private String orderNo;
		private int orderStatus;
		/** 下单时间，也是分页标识 */
		private String time;
		private String proType;
		private String proModel;
		private String picUrl;
		private double totalMoney;

		public String getOrderNo() {
			return orderNo;
		}

		public int getOrderStatus() {
			return orderStatus;
		}

		/**
		 * This is the only setter in Product. A row's status can change locally after loading,
		 * while every other field stays as received.
		 */
		public void setOrderStatus(int orderStatus) {
			this.orderStatus = orderStatus;
		}

		public String getTime() {
			return time;
		}

		public String getProType() {
			return proType;
		}

		public String getProModel() {
			return proModel;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public double getTotalMoney() {
			return totalMoney;
		}
	}
}
