/*
 * Binds RecommendData items to cells of a staggered feed: the picture with a download progress
 * bar, the author avatar, nickname, title and formatted time. A sound icon shows when a voice URL
 * exists, and a badge depends on content type. The picture's progress bar is stored as the image
 * view's tag so UpdateProgress can find it from the view ImageLoader reports progress for. The
 * list is kept by reference and grows through addAll, which refreshes the view.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;

public class StaggeredAdapter extends BaseAdapter {

	private ArrayList<RecommendData> items;

	int width;
	int height;

	private Context context;

	public StaggeredAdapter(Context context,
			ArrayList<RecommendData> items) {
		super();
		this.context = context;
		this.items = items;

		PhoneInfoUtils.parseScreenInfo(context);
		width = PhoneInfoUtils.getWidth();
		// Screen info is parsed first so the getters return the current size. The height subtracts
		// the px2dip value of a third of the screen height, then divides by 7 before multiplying
		// by 3. Because of integer math the remainder of the division by 7 is dropped.
		height = (PhoneInfoUtils.getHeight() - DensityUtil
				.px2dip(context, PhoneInfoUtils.getHeight() / 3)) / 7 * 3;

		// Avatar display options come from ImgTool with 40 as the argument and are shared by every
		// row.
		options = ImgTool.getAvaterDisplayOptions(context, 40);
	}

	/**
	 * Appends to the same list passed to the constructor, so the caller's list grows too, then
	 * redraws.
	 */
	public void addAll(ArrayList<RecommendData> datas) {
		items.addAll(datas);
		notifyDataSetChanged();
	}

	public ArrayList<RecommendData> getList() {

		return items;
	}

	/**
	 * The list must not be empty: on an empty list get(-1) throws IndexOutOfBoundsException.
	 */
	public RecommendData getLastItem() {
		return items.get(items.size() - 1);
	}

	class UpdateProgress implements ImageLoadingProgressListener {

		@Override
		public void onProgressUpdate(String imageUri, View view, int current,
				int total) {
			// Depends on getView having tagged the image view with its ProgressBar before starting
			// the load; any other tag would throw ClassCastException.
			ProgressBar mProgressBar = (ProgressBar) view.getTag();
			mProgressBar.setProgress(current);
			mProgressBar.setMax(total);

		}

	}
	DisplayImageOptions options;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.staggered_item_recommend, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RecommendData item = items.get(position);

		// 有语音地址时显示语音图标
		if (!StringUtils.isEmpty(item.getRadioUrl())) {
			holder.sound.setVisibility(View.VISIBLE);
		} else {
			holder.sound.setVisibility(View.GONE);
		}
		holder.time.setText(MethodUtils.formatTime(context,
				item.getCreateTime(), item.getReleaseTime()));
		holder.name.setText(item.getNickName());
		holder.descript.setText(item.getTitle());
		// This tag is the ProgressBar that UpdateProgress reads back while the picture downloads.
		holder.imageView.setTag(holder.progressBar01);
		PhoneInfoUtils.parseScreenInfo(context);
		// The same ProgressBar is passed to the loading listener, and UpdateProgress sends byte
		// counts during the download; the null options argument is handed to UILImageView as is.
		holder.imageView.displayImage(item.getPicUrl(),null,new ImageLoadingListenerImpl(holder.progressBar01), new UpdateProgress());
		holder.recommend_avater.displayImage(item.getIconUrl(), options,new ImageLoadingListenerImpl());
		// Content type 1 shows the avatar and time, and adds the live label only when the type is
		// 1. Types 5 and 6 hide the avatar and time and show the type name on different
		// backgrounds. Any other content type shows the avatar and time and hides the label, so
		// no state carries over from the previous row.
		if (item.getContentType() == 1) {
			holder.recommend_avater.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			if (item.getType() == 1) {
				holder.sign_type.setVisibility(View.VISIBLE);
				holder.sign_type
						.setBackgroundResource(R.drawable.sign_live);
				holder.sign_type.setText(context.getResources().getText(
						R.string.live_title));
				holder.sign_type.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.sign_type.setVisibility(View.GONE);
			}
		} else if (item.getContentType() == 5) {
			holder.recommend_avater.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.sign_type.setVisibility(View.VISIBLE);
			holder.sign_type
					.setBackgroundResource(R.drawable.sign_tuiguang);
			holder.sign_type.setText(item.getTypeName());
			holder.sign_type.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (item.getContentType() == 6) {
			holder.recommend_avater.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.sign_type.setVisibility(View.VISIBLE);
			holder.sign_type
					.setBackgroundResource(R.drawable.sign_fenlei);
			holder.sign_type.setText(item.getTypeName());
			holder.sign_type.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			holder.recommend_avater.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.sign_type.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the child views of an inflated cell; the cell keeps it as its tag so recycled rows
	 * skip findViewById.
	 */
	static class ViewHolder {
		public ViewHolder(View v) {
			imageView = (UILImageView) v.findViewById(R.id.item_recommend_imageview);
			sound = (ImageView) v.findViewById(R.id.item_recommend_sound);
			descript = (TextView) v.findViewById(R.id.item_recommend_descript);
			time = (TextView) v.findViewById(R.id.item_recommend_time);
			name = (TextView) v.findViewById(R.id.item_recommend_name);
			recommend_avater = (UILImageView) v.findViewById(R.id.recommend_avater);
			sign_type = (TextView) v.findViewById(R.id.sign_type);
			clickview = v.findViewById(R.id.clickview);
			progressBar01 = (ProgressBar) v.findViewById(R.id.progressBar01);
		}
		UILImageView imageView, recommend_avater;
		ImageView sound;
		TextView descript, time,sign_type, name;
		View clickview;
		ProgressBar progressBar01;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
