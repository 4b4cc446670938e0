/*
 * Holds the single upload entry being edited in a lazily created shared instance, with
 * synchronized get and set. clear drops both the entry and the instance, so a later getInstance
 * builds a new, empty one.
 */
package com.zalvono.androidclient.tdtuku.widget;

import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

public class PhotoEditController {
	public static PhotoEditController mPhotoEditController;
	private UploadFileEntity mUploadFileEntity;
	
	private PhotoEditController(){}
	
	public static PhotoEditController getInstance(){
		if (null == mPhotoEditController) {
			mPhotoEditController =new PhotoEditController();
		}
		return mPhotoEditController;
	}
	
	public synchronized void setEditEntity(UploadFileEntity entity){
		this.mUploadFileEntity = entity;
	}
	
	public synchronized UploadFileEntity getEditEntity(){
		return mUploadFileEntity;
	}
	
	public synchronized void clear(){
		if (null != mUploadFileEntity) {
			mUploadFileEntity = null;
		}
		if (null != mPhotoEditController) {
			mPhotoEditController=null;
		}
	}
}
