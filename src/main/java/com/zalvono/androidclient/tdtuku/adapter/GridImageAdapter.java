/*
 * Shows local upload images in a grid whose cell height is computed from the screen width, so the
 * chosen number of columns fills it. Each cell shows the thumbnail (or the source image), a check
 * box with a selection overlay, and a sound-length label when a sound file exists. Clicks on both
 * the image and the check box go through MutlClick with the cell position. The list passed in is
 * kept by reference, and addList appends to it and refreshes.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends MutlClickAdapter {

	/**
	 * Held by reference, so appends through addList also change the caller's list; it must be
	 * non-null for getCount.
	 */
	private ArrayList<UploadFileEntity> imagePathes;

	private int mImageThumbSize;

	private int mImageThumbSpacing;

	private int mItemHeight = 0;

	private AbsListView.LayoutParams mImageViewLayoutParams;

	private LayoutInflater inflater;

	private int mNumColumns = 0;

	public GridImageAdapter(Context context, ArrayList<UploadFileEntity> imagePathes) {
		this.imagePathes = imagePathes;
		inflater = LayoutInflater.from(context);
		mImageThumbSize = DensityUtil.dip2px(context, 100);
		mImageThumbSpacing = DensityUtil.dip2px(context, 2);
		// The division is on ints, so it truncates before floor. With a 1080 px width at density
		// 3: thumb 300, spacing 6, and 1080 / 306 gives 3 columns. A screen narrower than one
		// thumb plus spacing gives 0, which falls back to 3.
		mNumColumns = (int) Math.floor(PhoneInfoUtils.getWidth() / (mImageThumbSize + mImageThumbSpacing));
		if (mNumColumns < 1) {
			mNumColumns = 3;
		}
		// Takes one spacing before, between and after the columns, then shares the rest. For 3
		// columns at 1080 px: (1080 - 6 * 4) / 3 = 352.
		mItemHeight = (PhoneInfoUtils.getWidth() - mImageThumbSpacing * (mNumColumns + 1)) / mNumColumns;
		// One params instance is shared by every cell: full column width and the computed height.
		mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
	}

	@Override
	public int getCount() {
		return imagePathes.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathes.get(position);
	}

	public void addList(List<UploadFileEntity> list) {
		imagePathes.addAll(list);
		notifyDataSetChanged();
	}

	public List<UploadFileEntity> getList() {
		return imagePathes;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder views;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_gallery_item, null);
			views = new ViewHolder(convertView);
			convertView.setLayoutParams(mImageViewLayoutParams);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		// Check the height matches our calculated column width
		if (convertView.getLayoutParams().height != mItemHeight) {
			convertView.setLayoutParams(mImageViewLayoutParams);
		}

		UploadFileEntity imageEntity = imagePathes.get(position);
		String path = null;
		// Prefers the thumbnail, then the source image; with neither, the cell is cleared.
		if (imageEntity.getThumbnailsFile() != null) {
			path = "file://" + imageEntity.getThumbnailsFile().getAbsolutePath();
		} else if (imageEntity.getSourceImageFile() != null) {
			path = "file://" + imageEntity.getSourceImageFile().getAbsolutePath();
		}
		if (!StringUtils.isEmpty(path)) {
			views.icon.displayImage(path);
		} else {
			views.icon.displayImage(null);
		}

		// Listeners are recreated on each bind so a recycled cell reports its current position,
		// not the one it was first built for.
		views.checkicon.setOnClickListener(new MutlClick(position));
		views.icon.setOnClickListener(new MutlClick(position));

		// Check box and overlay are both reset on every bind so a recycled cell does not keep
		// another image's selection.
		if (imageEntity.isChecked()) {
			views.checkicon.setChecked(true);
			views.selector_view.setVisibility(View.VISIBLE);
		} else {
			views.checkicon.setChecked(false);
			views.selector_view.setVisibility(View.GONE);
		}

		File f = imageEntity.getSoundFile();
		// The label appears only if the sound file is set and still on disk. A radio time of 5
		// reads as 5 followed by two apostrophes.
		if (f != null && f.exists()) {
			views.soundLength.setVisibility(View.VISIBLE);
			views.soundLength.setText(new StringBuilder().append(imageEntity.getRadioTime()).append("''").toString());
		} else {
			views.soundLength.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		UILImageView icon;
		CheckBox checkicon;
		ImageView selector_view;
		TextView soundLength;

		public ViewHolder(View view) {
			icon = (UILImageView) view.findViewById(R.id.gallery_item);
			checkicon = (CheckBox) view.findViewById(R.id.gallery_item_state);
			selector_view = (ImageView) view.findViewById(R.id.selector_view);
			soundLength = (TextView) view.findViewById(R.id.sound_length);
		}
	}

}
