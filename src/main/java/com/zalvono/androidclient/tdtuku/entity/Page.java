/*
 * Paging info holding only the total count, kept as a String that callers must parse.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 分页信息
 */
public class Page implements Serializable {

	private static final long serialVersionUID = -2199276474740929846L;

	/** 总条数 */
	private String total;

	public String getTotal() {
		return total;
	}
}
