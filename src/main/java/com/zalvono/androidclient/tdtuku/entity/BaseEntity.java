/*
 * Base for server response entities: subclasses add their payload while this class keeps the
 * status code and message.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 服务器返回数据的基类：error为0表示成功，message为提示信息
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = -1542410738418446379L;

	private int error;
	private String message;

	/**
	 * error is 0 on a new instance, so an entity whose error was never set reports success; any
	 * other value, negative included, means failure.
	 */
	public boolean isSuccess() {
		return error == 0;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 数据是否为空，子类按需重写
	 */
	public boolean empty() {
		// A subclass that does not override this is never treated as empty.
		return false;
	}
}
