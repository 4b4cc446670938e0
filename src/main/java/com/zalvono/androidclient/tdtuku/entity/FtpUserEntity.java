/*
 * Response with the FTP host, port and login used for uploads, on top of BaseEntity's status.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * FTP上传帐号
 */
public class FtpUserEntity extends BaseEntity {

	private static final long serialVersionUID = -4527269663641056049L;

	/** FTP主机 */
	private String url;
	/**
	 * 0 on an instance created without this value.
	 */
	private int port;
	/** FTP帐号 */
	private String name;
	private String password;

	public String getUrl() {
		return url;
	}

	public int getPort() {
		return port;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
