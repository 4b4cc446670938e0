/*
 * Tracks the chosen upload entries in a shared, lazily created controller whose list operations
 * lock on the instance. addSelection skips an entry that contains already reports present, and the
 * results of add and remove tell whether the list changed.
 */
package com.zalvono.androidclient.tdtuku.widget;

import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import java.util.ArrayList;

public class PhotoSelectionController {
	private static  PhotoSelectionController mPhotoController;
	private ArrayList<UploadFileEntity> mSelectedPhotoList=new ArrayList<UploadFileEntity>();
	
	public static PhotoSelectionController getInstance(){
		if (null == mPhotoController) {
			mPhotoController = new PhotoSelectionController();
		}
		return mPhotoController;
	}
	public synchronized void setSelection(ArrayList<UploadFileEntity> entities){
		mSelectedPhotoList = entities;
	}
	
	public synchronized boolean addSelection(UploadFileEntity selection){
		boolean result = false;
		if (!mSelectedPhotoList.contains(selection)) {
			mSelectedPhotoList.add(selection);
			result = true;
		} 
		return result;
	}
	
	
	/**
	 * Returns the live list itself, so the caller sees later additions and removals.
	 */
	public synchronized ArrayList<UploadFileEntity> getSelected(){
		return mSelectedPhotoList;
	}
	
	public synchronized int getSelectedCount(){
		return mSelectedPhotoList.size();
	}
	public synchronized boolean hasSelections(){
		return !mSelectedPhotoList.isEmpty();
	}
	public synchronized boolean isSelected(UploadFileEntity selection){
		return mSelectedPhotoList.contains(selection);
	}
	public boolean removeSelection(UploadFileEntity selection){
		boolean removed;
		synchronized (this) {
			removed = mSelectedPhotoList.remove(selection);
		}
		return removed;
	}
	/**
	 * Drops the list and the instance; the next getInstance creates a controller with a new empty
	 * list.
	 */
	public synchronized void clearSelected(){
		if (null != mSelectedPhotoList) {
			mSelectedPhotoList = null;
		}
		if (null != mPhotoController) {
			mPhotoController=null;
		}
	}
}
