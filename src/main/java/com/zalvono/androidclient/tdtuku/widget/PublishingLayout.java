/*
 * Shows one vertical row per upload entry, keyed by content id, with a thumbnail, a status text, a
 * progress bar and a cancel icon. setDatas keeps the caller's map by reference, and
 * notifyDataSetChanged walks its keys in insertion order. For each key, getView either refreshes
 * the row already tagged with that id or inflates, fills, tags and appends a new one. Rows leave
 * only through removeItemView, so dropping an entry from the map does not remove its row. Clicks
 * on a failed row or its cancel icon all reach the one OnItemClickLinstener.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 正在发布布局
 */
public class PublishingLayout extends LinearLayout implements View.OnClickListener {

	public PublishingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}

	private LinkedHashMap<String, ReportEntity> mPublishEntities;
	private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

	public void setDatas(LinkedHashMap<String, ReportEntity> publishEntities) {
		mPublishEntities = publishEntities;
	}

	public void notifyDataSetChanged() {
		// Must run after setDatas; until then the map is null and this throws.
		Set<String> ids = mPublishEntities.keySet();
		for (String contentId : ids) {
			getView(contentId);
		}
	}

	public View getView(String contentId) {
		ReportEntity entity = mPublishEntities.get(contentId);
		// Rows carry their content id as tag, which is how a repeated call updates the row in
		// place instead of adding a duplicate.
		View view = findViewWithTag(contentId);
		if (view != null) {
			setViewDatas(view, entity);
		} else {
			// With a null parent the row's root layout attributes are not applied, so addView
			// gives it default LinearLayout params.
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_publishing, null);
			setViewDatas(view, entity);
			view.setTag(contentId);
			addView(view);
		}
		return view;
	}

	/**
	 * Rows are reused, so every listener and visibility is set on each call; a row that was failed
	 * and is now retrying must lose its click handler and cancel icon.
	 */
	private void setViewDatas(View v, ReportEntity reportEntity) {
		ImageView icon = (ImageView) v.findViewById(R.id.item_publishing_icon);
		ImageLoader.getInstance().displayImage(
				"file://" + reportEntity.getImagePath(), icon);
		DownloadProgressBar progressBar = (DownloadProgressBar) v
				.findViewById(R.id.item_publishing_progress);
		TextView textView = (TextView) v.findViewById(R.id.item_publishing_text);
		ImageView cancel = (ImageView) v
				.findViewById(R.id.item_publishing_cancel);
		cancel.setOnClickListener(this);
		// The icon holds the same content id as its row, so whoever receives the click can tell
		// which entry it belongs to.
		cancel.setTag(reportEntity.getContentId());
		if (reportEntity.isFailed()) {
			v.setOnClickListener(this);
			textView.setText(getContext().getString(
					R.string.Publishing_reporte_failed));
			cancel.setVisibility(View.VISIBLE);
		} else {
			v.setOnClickListener(null);
			textView.setText(getContext().getString(
					R.string.Publishing_reporte));
			cancel.setVisibility(View.GONE);
		}

		// Max is set before progress so the new progress is checked against the current maximum.
		progressBar.setMax(reportEntity.getMaxCount());
		progressBar.setProgress(reportEntity.getProgress());
	}

	public interface OnItemClickLinstener {
		public void onItemClicked(View v);
	}

	public void removeItemView(ReportEntity publishingEntity) {
		removeItemView(publishingEntity.getContentId());
	}

	/**
	 * Does nothing when no row has this tag.
	 */
	public void removeItemView(String ContentId) {
		View view = findViewWithTag(ContentId);
		if (view != null) {
			removeView(view);
		}
	}

	private OnItemClickLinstener onItemClickListener;

	public void setOnItemClickLinstener(OnItemClickLinstener l) {
		onItemClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClicked(v);
		}
	}

}
