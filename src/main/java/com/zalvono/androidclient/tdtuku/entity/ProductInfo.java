/*
 * Carries the choices made when buying a picture product: the picture id, the series, model,
 * material and size names with their int ids, the quantity, the price and the sell status. It is
 * Serializable, so the whole selection can go through Java serialization as one object, and it has
 * no logic beyond getters and setters.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 封装点击购买传进来的参数
 * 产品id，系列/型号，规格，边框，尺寸和数量
 *
 */
public class ProductInfo implements Serializable{
	
	
	private static final long serialVersionUID = 632409749342515040L;
	
	/**图片id */
	private String picId;
	/**产品系列 */
	private String proType;
	/**产品型号 */
	private String proModel;
	/**产品边框 */
	private String proMaterial;
	/**产品规格 */
	private String frameSize;
	/** 图片的尺寸 */
	private String picSize;
	/**数量 */
	private int num;
	/**价格 */
	private double price;
	/**产品系列的id */
	private int proTypeId;
	/**产品型号的id */
	private int proModelId;
	/**产品边框的id */
	private int proMaterialId;
	/**销售状态 */
	private int sellStatus;
	
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public String getProType() {
		return proType;
	}
	public void setProType(String proType) {
		this.proType = proType;
	}
	public String getProModel() {
		return proModel;
	}
	public void setProModel(String proModel) {
		this.proModel = proModel;
	}
	public String getProMaterial() {
		return proMaterial;
	}
	public void setProMaterial(String proMaterial) {
		this.proMaterial = proMaterial;
	}
	public String getFrameSize() {
		return frameSize;
	}
	public void setFrameSize(String frameSize) {
		this.frameSize = frameSize;
	}
	public String getPicSize() {
		return picSize;
	}
	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	/**
	 * Price is a double, so sums and products of prices carry binary rounding; no rounding is
	 * applied here.
	 */
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * num is a primitive int, so an instance where setNum was never called reports 0, not 1.
	 */
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	/**
	 * The three id fields are ints that default to 0 when unset, while their name strings default
	 * to null; nothing here checks that a name and its id agree.
	 */
	public int getProTypeId() {
		return proTypeId;
	}
	public void setProTypeId(int proTypeId) {
		this.proTypeId = proTypeId;
	}
	public int getProModelId() {
		return proModelId;
	}
	public void setProModelId(int proModelId) {
		this.proModelId = proModelId;
	}
	public int getProMaterialId() {
		return proMaterialId;
	}
	public void setProMaterialId(int proMaterialId) {
		this.proMaterialId = proMaterialId;
	}
	public int getSellStatus() {
		return sellStatus;
	}
	public void setSellStatus(int sellStatus) {
		this.sellStatus = sellStatus;
	}
	
	
	

}
