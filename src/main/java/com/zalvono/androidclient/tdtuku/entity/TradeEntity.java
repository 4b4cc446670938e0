/*
 * Seller trade summary: real name, total income, pictures on sale and individual income records.
 * Each SellsEntity nests SellsTypeEntity entries giving the number sold per product type. Each
 * IncomesEntity records one sale with its buyer, product and amount. All fields are read-only.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细
 */
public class TradeEntity extends BaseEntity {

	private static final long serialVersionUID = -2134928722537153306L;

	private String realName;
	/** 总收入 */
	private double total;
	/** 在售 */
	private List<SellsEntity> sells;
	/** 收入 */
	private List<IncomesEntity> incomes;

	public String getRealName() {
		return realName;
	}

	public double getTotal() {
		return total;
	}

	public List<SellsEntity> getSells() {
		return sells;
	}

	public List<IncomesEntity> getIncomes() {
		return incomes;
	}

	/**
	 * 一笔收入
	 */
	public static class IncomesEntity implements Serializable {

		private static final long serialVersionUID = -3552979903622966749L;

		/**
		 * time is a long here, unlike the String time in ProducListEntity.Product.
		 */
		private long time;
		private String picUrl;
		private String proType;
		private String proModel;
		private String buyerName;
		/**
		 * income is a double, like total above. Nothing here sums the incomes list into total, so
		 * the two are separate payload values.
		 */
		private double income;

		public long getTime() {
			return time;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getProType() {
			return proType;
		}

		public String getProModel() {
			return proModel;
		}

		public String getBuyerName() {
			return buyerName;
		}

		public double getIncome() {
			return income;
		}
	}

	/**
	 * 一张在售的图片
	 */
	public static class SellsEntity implements Serializable {

		private static final long serialVersionUID = 2732298742389013254L;

		private long time;
		private String picId;
		private String picUrl;
		/** 各产品类型的售出数 */
		private ArrayList<SellsTypeEntity> datas;

		public long getTime() {
			return time;
		}

		public String getPicId() {
			return picId;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public ArrayList<SellsTypeEntity> getDatas() {
			return datas;
		}

		/**
		 * 一种产品类型的售出数
		 */
		public static class SellsTypeEntity implements Serializable {

			private static final long serialVersionUID = 4417230867752061395L;

			private String proType;
			/**
			 * num is the sold count for this proType within one picture.
			 */
			private int num;

			public String getProType() {
				return proType;
			}

			public int getNum() {
				return num;
			}
		}
	}
}
