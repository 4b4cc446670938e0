/*
 * Remembers spec choices for a product in one shared instance: shopping type, picture size, model,
 * quantity and spec id, stored in a map keyed by the five int constants. initValue fills every
 * key, with quantity starting at "1" and the rest blank, and can be called again to reset them.
 * The change methods each update one key, and buildSearchKey joins three of them into a lookup
 * key.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记忆产品内商品选择的规格
 *
 */
public class ProductSpecRemember {
	
	public static final int SHOPPING_TYPE = 0X00001;
	public static final int PIC_SIZE = 0X00002;
	public static final int PIC_MODEL = 0X00003;
	public static final int BUY_NUM = 0X00004;
	public static final int PRODUCT_SPECID = 0X00005;
	/**
	 * Created on the first getInstance call through a null check with no locking.
	 */
	private static ProductSpecRemember specRember = null;
	private Map<Integer,String> map = null;
	
	private ProductSpecRemember() {
		initValue();
	}
	
	public static ProductSpecRemember getInstance() {
		if(specRember == null) {
			specRember = new ProductSpecRemember();
		}
		return specRember;
	}
	
	public void initValue() {
		if(map == null) {
			map = new HashMap<Integer, String>();
		}
		map.put(SHOPPING_TYPE, "");
		map.put(PIC_SIZE, "");
		map.put(PIC_MODEL, "");
		map.put(BUY_NUM, "1");
		map.put(PRODUCT_SPECID, "");
	}
	
	/**
	 * Writes only when the stored value is non-null and differs from the new one. If null is
	 * passed in, it is stored, and later changes to this key are then ignored until initValue runs
	 * again. The other four change methods follow the same rule.
	 */
	public void changeShoppingValue(String value) {
		String tempValue = map.get(SHOPPING_TYPE);
		if(tempValue != null && !tempValue.equals(value)) {
			map.put(SHOPPING_TYPE, value);
		}
	}
	
	public void changePicSizeValue(String value) {
		String tempValue = map.get(PIC_SIZE);
		if(tempValue != null && !tempValue.equals(value)) {
			map.put(PIC_SIZE, value);
		}
	}
	
	public void changePicModelValue(String value) {
		String tempValue = map.get(PIC_MODEL);
		if(tempValue != null && !tempValue.equals(value)) {
			map.put(PIC_MODEL, value);
		}
	}
	
	public void changeBuyNumValue(String value) {
		String tempValue = map.get(BUY_NUM);
		if(tempValue != null && !tempValue.equals(value)) {
			map.put(BUY_NUM, value);
		}
	}

	public void changeProductSpecId(String value) {
		String tempValue = map.get(PRODUCT_SPECID);
		if(tempValue != null && !tempValue.equals(value)) {
			map.put(PRODUCT_SPECID, value);
		}
	}
	
	/**
	 * Joins type, size and model with '#': for example "A", "30x40" and "M" give "A#30x40#M".
	 * Quantity and spec id are not part of the key.
	 */
	public String buildSearchKey() {
		String searchKey = map.get(SHOPPING_TYPE) +"#" +  map.get(PIC_SIZE) + "#" + map.get(PIC_MODEL);
		return searchKey;
	}
	
	/**
	 * Returns the quantity as text, which is "1" right after initValue.
	 */
	public String getShoppingNum() {
		return map.get(BUY_NUM);
	}
	
	public String getShoppingType() {
		return map.get(SHOPPING_TYPE);
	}
	
	public String getPicSpecValue() {
		return map.get(PIC_SIZE);
	}
	
	public String getPicModelValue() {
		return map.get(PIC_MODEL);
	}
	
	public String getProductSpecId() {
		return map.get(PRODUCT_SPECID);
	}
}
