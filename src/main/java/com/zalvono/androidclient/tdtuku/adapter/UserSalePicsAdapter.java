/*
 * Shows pictures as square cells in a three-column grid. The constructor derives the cell side
 * from the screen width and hands the list to BBaseAdapter. getView sizes each newly inflated
 * cover to that side and loads the picture's picUrlA thumbnail.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.List;

/**
 * 他人出售中的图片：三列方格，每格显示图片缩略图（picUrlA）
 */
public class UserSalePicsAdapter extends BBaseAdapter<PictureListEntity> {

	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private int mItemWidth;

	public UserSalePicsAdapter(Context context, List<PictureListEntity> pics) {
		mInflater = LayoutInflater.from(context);
		mOptions = DisplayImageOptionsUtils.getDisplayImageOptions();
		int padding = context.getResources().getDimensionPixelSize(R.dimen.collect_gridview_padding);
		// 与收藏页相同的格子边长：(屏宽 - 3 × padding) / 3
		mItemWidth = (MyApplication.getInstance().screenWidth - padding * 3) / 3;
		// The setter only forwards to setListDatas, which makes pics the adapter's storage.
		setDatas(pics);
	}

	@Override
	public void setDatas(List<PictureListEntity> datas) {
		setListDatas(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UILImageView cover;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout params are not applied; the
			// cover's size is set explicitly below instead.
			convertView = mInflater.inflate(R.layout.item_collect_gridview, null);
			cover = (UILImageView) convertView.findViewById(R.id.collect_cover_imageview);
			cover.getLayoutParams().width = mItemWidth;
			cover.getLayoutParams().height = mItemWidth;
			// The cover itself is the tag, so recycled cells reuse it without findViewById. Its
			// size is set only at inflation because every cell has the same side.
			convertView.setTag(cover);
		} else {
			cover = (UILImageView) convertView.getTag();
		}
		cover.displayImage(getItem(position).getPicUrlA(), mOptions);
		return convertView;
	}
}
