/*
 * Builds a download-app item from an existing FileBean by passing it to the FileBean constructor
 * that takes one; adds no fields.
 */
package com.zalvono.androidclient.tdtuku.entity;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.task.download.FileBean;

public class DownloadAppBean extends FileBean {

	private static final long serialVersionUID = -638895930899205247L;


	public DownloadAppBean(FileBean app, Context context) {
		super(app);
	}

}
