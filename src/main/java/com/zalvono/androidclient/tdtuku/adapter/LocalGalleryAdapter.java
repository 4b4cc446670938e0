package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 本地相册列表：每行为相册封面（"data" 文件）、名称（"title"）和图片数（"size"），如 "相机(12)"
 */
public class LocalGalleryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Each map is read by the keys data, title and size; the list is kept as given.
	 */
	private List<HashMap<String, String>> mGalleries;
	private DisplayImageOptions mOptions;

	public LocalGalleryAdapter(Context context, List<HashMap<String, String>> galleries) {
		mInflater = LayoutInflater.from(context);
		mGalleries = galleries;
		mOptions = DisplayImageOptionsUtils.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return mGalleries == null ? 0 : mGalleries.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mGalleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_local_gallery, parent, false);
			holder = new ViewHolder();
			holder.cover = (UILImageView) convertView.findViewById(R.id.gallery_cover);
			holder.title = (TextView) convertView.findViewById(R.id.gallery_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> gallery = getItem(position);
		String file = gallery.get("data");
		holder.cover.displayImage(StringUtils.isEmpty(file) ? null : "file://" + file, mOptions);
		// A missing title or size key appends the text null; for example, title 相机 with no size
		// gives 相机(null).
		holder.title.setText(new StringBuilder().append(gallery.get("title")).append("(")
				.append(gallery.get("size")).append(")").toString());
		return convertView;
	}

	/**
	 * Stored as the row's tag when the row is inflated, and read back for recycled rows.
	 */
	private static class ViewHolder {
		UILImageView cover;
		TextView title;
	}
}
