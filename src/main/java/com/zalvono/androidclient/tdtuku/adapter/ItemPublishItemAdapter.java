/*
 * Lists publish pictures, one per row, each stretched to the screen width minus a margin given by
 * the caller. Each row loads the picture's getPicUrlA through one shared image option set. A
 * static holder keeps the image view and the position last bound to it.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;

public class ItemPublishItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<PictureListEntity> mPicDatas;

	private DisplayImageOptions options;

	/**
	 * Screen width in pixels, read once at construction.
	 */
	private int screenWith;

	private int mItemPicMargin;

	public ItemPublishItemAdapter(Context context, ArrayList<PictureListEntity> pictureListEntities, int itemPicMargin) {
		inflater = LayoutInflater.from(context);
		screenWith = context.getResources().getDisplayMetrics().widthPixels;
		mItemPicMargin = itemPicMargin;
		setDatas(pictureListEntities);
		options = DisplayImageOptionsUtils.getDisplayImageOptions();
	}

	/**
	 * A null list becomes an empty one so getCount never meets null. The caller's list is kept by
	 * reference, and no refresh is triggered here.
	 */
	public void setDatas(ArrayList<PictureListEntity> pictureListEntities) {
		if (pictureListEntities == null) {
			mPicDatas = new ArrayList<PictureListEntity>();
		} else {
			mPicDatas = pictureListEntities;
		}
	}

	@Override
	public int getCount() {
		return mPicDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolde holde = null;
		if (convertView == null) {
			holde = new ItemViewHolde();
			convertView = inflater.inflate(R.layout.item_publish_list_item, null);
			holde.mPublishPic = (UILImageView) convertView.findViewById(R.id.item_publish_item_pic);

			// Set only when a row is first inflated; recycled rows keep it. A 1080 px screen with
			// a 40 px margin gives 1040.
			holde.mPublishPic.getLayoutParams().width = screenWith - mItemPicMargin;
			convertView.setTag(holde);
		} else {
			holde = (ItemViewHolde) convertView.getTag();
		}

		holde.mPublishPic.displayImage(mPicDatas.get(position).getPicUrlA(), options);
		// Refreshed on every bind so the holder of a recycled row reports the position it now
		// shows.
		holde.mPosition = position;

		return convertView;
	}

	public static class ItemViewHolde {
		int mPosition;// 位置

		UILImageView mPublishPic;
	}

}
