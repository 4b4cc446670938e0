/*
 * Reads a user's saved upload records from the database off the main thread; params[0] must hold
 * the user ID.
 */
package com.zalvono.androidclient.tdtuku.task.upload;

import android.os.AsyncTask;

import com.zalvono.androidclient.tdtuku.db.DBMgr;

import java.util.List;

public class UploadFilesLoader extends AsyncTask<String, Void, List<UploadFile>> {

	@Override
	protected List<UploadFile> doInBackground(String... params) {
		String userID = params[0];
		return DBMgr.getInstance().getUlRecord(userID);
	}

}
