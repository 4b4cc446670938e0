/*
 * Upload listener base: the final notifyUpdate forwards each file to the subclass's
 * updateInBackground.
 */
package com.zalvono.androidclient.tdtuku.task.upload;

public abstract class UploadObserver {

	public final void notifyUpdate(UploadFile file) {
		updateInBackground(file);
	}
	
	public abstract void updateInBackground(UploadFile file);

}
