/*
 * Holds a seller's payout bank account as read from a server response. It extends BaseEntity, so
 * the same object also carries the error code and message. Every field has a getter and no setter,
 * so nothing in this class changes them after creation.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 卖家收款帐户信息
 */
public class AccountEntity extends BaseEntity {

	private static final long serialVersionUID = -707674431363245151L;

	/** 开户人姓名 */
	private String accountName;
	/** 银行卡号 */
	private String account;
	private String bankName;
	/** 身份证号 */
	private String identityNum;
	/** 预留手机号 */
	private String identityMobile;
	/** 银行卡是否修改过 */
	private boolean cardUpdated;

	public String getAccountName() {
		return accountName;
	}

	public String getAccount() {
		return account;
	}

	public String getBankName() {
		return bankName;
	}

	public String getIdentityNum() {
		return identityNum;
	}

	public String getIdentityMobile() {
		return identityMobile;
	}

	/**
	 * Defaults to false on an instance created without this value.
	 */
	public boolean isCardUpdated() {
		return cardUpdated;
	}
}
