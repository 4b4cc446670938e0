/*
 * Backs one grid page of emoji. Each cell is an ImageView built in code and reused through
 * convertView, with a fixed height of 32 dp converted to pixels. The emoji's id is used directly
 * as the drawable resource.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.entity.ChatEmoji;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.util.List;

/**
 * 一页表情的格子：每格显示 ChatEmoji 的图片，id 为 0 的空格不显示图片
 */
public class FaceAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChatEmoji> mEmojis;
	private int mItemSize;

	public FaceAdapter(Context context, List<ChatEmoji> emojis) {
		mContext = context;
		mEmojis = emojis;
		// Computed once so every cell gets the same height.
		mItemSize = DensityUtil.dip2px(context, 32);
	}

	@Override
	public int getCount() {
		// A null list counts as an empty page.
		return mEmojis == null ? 0 : mEmojis.size();
	}

	@Override
	public ChatEmoji getItem(int position) {
		return mEmojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always ImageViews created below, so this cast holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		ChatEmoji emoji = getItem(position);
		if (emoji.getId() != 0) {
			imageView.setImageResource(emoji.getId());
		} else {
			// Clearing is needed because a recycled cell may still show the emoji from its
			// previous position.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
