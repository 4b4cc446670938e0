/*
 * Keeps one shared list of album upload entries behind a lazily created singleton. The getter
 * returns the live list. clear drops both the list and the instance, so the next getInstance
 * builds a fresh, empty controller.
 */
package com.zalvono.androidclient.tdtuku.widget;

import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import java.util.ArrayList;

public class PhotoAlbumController {
	private static PhotoAlbumController mAlbumController;
	private ArrayList<UploadFileEntity> mAlbumFileEntities= new ArrayList<UploadFileEntity>();
	
	public static PhotoAlbumController getInstance(){
		if (null == mAlbumController) {
			mAlbumController = new PhotoAlbumController();
		}
		return mAlbumController;
	}
	public ArrayList<UploadFileEntity> getAlbumFileEntity() {
		return mAlbumFileEntities;
	}
	public void setAlbumFileEntity(ArrayList<UploadFileEntity> albumFileEntity) {
		this.mAlbumFileEntities = albumFileEntity;
	}
	public void clear(){
		if (null != mAlbumFileEntities) {
			mAlbumFileEntities = null;
		}
		if (null != mAlbumController) {
			mAlbumController=null;
		}
	}
}
