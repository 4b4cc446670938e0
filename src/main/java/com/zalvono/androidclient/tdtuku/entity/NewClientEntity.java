/*
 * Wraps one NewClientData record that describes an installable client package: package name,
 * version name, size in bytes, description, download address, download token and a force-update
 * flag.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class NewClientEntity extends BaseEntity {

	private static final long serialVersionUID = -9018026212477081234L;
	private NewClientData newClient;
	
	public NewClientData getNewClient() {
		return newClient;
	}

	public void setNewClient(NewClientData newClient) {
		this.newClient = newClient;
	}

	/**
	 * This is an inner class, not a static nested one, so each instance keeps a reference to an
	 * enclosing NewClientEntity. Code outside the class must create it as entity.new
	 * NewClientData().
	 */
	public class NewClientData {
		private String pkgName;
		private String versionname;
		/**
		 * Size of the package in bytes, held as a long.
		 */
		private long   apkbytes;
		private String desc;
		private String download;
		private String dltoken;
		/**
		 * Defaults to 0, so a record whose force value was never set reads as not requiring the
		 * update.
		 */
		private int    force;//1，更新  0,不用    
		
		public String getPkgName() {
			return pkgName;
		}
		public void setPkgName(String pkgName) {
			this.pkgName = pkgName;
		}
		public String getVersionname() {
			return versionname;
		}
		public void setVersionname(String versionname) {
			this.versionname = versionname;
		}
		public long getApkbytes() {
			return apkbytes;
		}
		public void setApkbytes(long apkbytes) {
			this.apkbytes = apkbytes;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getDownload() {
			return download;
		}
		public void setDownload(String download) {
			this.download = download;
		}
		public String getDltoken() {
			return dltoken;
		}
		public void setDltoken(String dltoken) {
			this.dltoken = dltoken;
		}
		public int getForce() {
			return force;
		}
		public void setForce(int force) {
			this.force = force;
		}
	}
}
