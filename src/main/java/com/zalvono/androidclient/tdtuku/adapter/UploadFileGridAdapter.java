/*
 * Binds a list of UploadFile records to a three-column grid with sticky headers, showing each
 * file's local thumbnail and its upload state. The constructor computes one square cell size from
 * the screen width and grid spacing, and getView applies it to each newly inflated cell. getView
 * then picks one of four overlays: waiting, failed, paused, or uploading with a percentage. Failed
 * and paused cells carry their position as the clicked view's tag and forward clicks to the
 * listener passed in. Headers group items by their upload time string: getHeaderId hashes it and
 * getHeaderView shows it, with the first header taller and carrying a notice.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.util.List;

public class UploadFileGridAdapter extends BBaseAdapter<UploadFile> implements StickyGridHeadersSimpleAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private int mItemWidth;
	private int topDiverHeight;
	private int commonDiverHeight;
	private View.OnClickListener listener;

	public UploadFileGridAdapter(Context context, List<UploadFile> items, View.OnClickListener listener) {
		init(context, items);
		// The full screen width is treated as the grid width, so the cell size assumes the grid
		// spans the whole screen.
		int itemWidthWithSpace = MyApplication.getInstance().screenWidth;
		int space = context.getResources().getDimensionPixelSize(R.dimen.product_photo_gridview_space);
		topDiverHeight = context.getResources().getDimensionPixelSize(R.dimen.sell_product_list_diver_top);
		commonDiverHeight = context.getResources().getDimensionPixelSize(R.dimen.sell_product_list_diver_common);
		// 三列，减去两处间隔
		mItemWidth  = (itemWidthWithSpace-2*space)/3;
		this.listener = listener;
	}
	
	/**
	 * Shared setup, run before the size calculations so the inflater and data are ready.
	 */
	private void init(Context context,List<UploadFile> items) {
		 mContext = context;
		 mInflater =  LayoutInflater.from(context);
		 setDatas(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up and sized only on first inflation; recycled views keep the holder
		// and the layout sizes set here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.upload_file_item, parent, false);
			holder = new ViewHolder();
			holder.productIcon = (ImageView) convertView.findViewById(R.id.item_sell_product_icon);
			holder.uploadStatus = (TextView) convertView.findViewById(R.id.uploadStatus);
			holder.frontImg = (ImageView) convertView.findViewById(R.id.frontImg);
			holder.pauseStatus = (ImageButton) convertView.findViewById(R.id.upfile_status_pause);
			holder.uploadFaild = (TextView) convertView.findViewById(R.id.uploadStatusFaild);
			holder.productIcon.getLayoutParams().width = mItemWidth;
			holder.productIcon.getLayoutParams().height= mItemWidth;
			holder.frontImg.getLayoutParams().width = mItemWidth;
			holder.frontImg.getLayoutParams().height= mItemWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UploadFile item = getItem(position);
		ImageLoader.getInstance().displayImage("file://" + item.getLocalFilePath() , holder.productIcon,DisplayImageOptionsUtils.getDisplayImageOptions());
		MLog.e("uploadFileGridAdapter", "---------getView-----------------");
		// WAITING and PENDING share one display: the waiting text, with the pause and failure
		// views hidden.
		if (item.getStatus() == UploadFile.Status.WAITING || item.getStatus() == UploadFile.Status.PENDING) { // 等待上传
			holder.uploadStatus.setVisibility(View.VISIBLE);
			holder.pauseStatus.setVisibility(View.GONE);
			holder.uploadFaild.setVisibility(View.GONE);
			holder.uploadStatus.setText(R.string.uploadfile_status_waiting);
			MLog.e("uploadFileGridAdapter", item.getFileID() + " status=waiting");
		} else if (item.getStatus() == UploadFile.Status.FINISHED && item.getResult() != null
				&& (item.getResult() == UploadFile.Result.FAIL_CONNECT_TO_SERVER || item.getResult() == UploadFile.Result.FAIL_DEVICE_UPSUPPORT 
						|| item.getResult() == UploadFile.Result.FAIL_FILE_WRITE || item.getResult() == UploadFile.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT 
						|| item.getResult() == UploadFile.Result.FAIL_SD_UNMOUNT)) { // 上传失败
			// Shown as failed only when status is FINISHED and the result is one of the five FAIL
			// values; any other finished result falls through to the percentage branch.
			holder.uploadStatus.setVisibility(View.GONE);
			holder.pauseStatus.setVisibility(View.GONE);
			holder.uploadFaild.setVisibility(View.VISIBLE);
			if (listener != null) {
				// The tag is rewritten on each bind so the listener reads the position of the item
				// now shown, not of an earlier one.
				holder.uploadFaild.setTag(position);
				holder.uploadFaild.setOnClickListener(listener);
			}
			MLog.e("uploadFileGridAdapter", item.getFileID() + " status=faild");
		} else if (item.getStatus() == UploadFile.Status.FINISHED && item.getResult() == UploadFile.Result.PAUSE) { // 暂停
			// Paused means FINISHED with result PAUSE; the pause button gets the position tag and
			// the click listener.
			holder.uploadStatus.setVisibility(View.GONE);
			holder.pauseStatus.setVisibility(View.VISIBLE);
			holder.uploadFaild.setVisibility(View.GONE);
			if (listener != null) {
				holder.pauseStatus.setTag(position);
				holder.pauseStatus.setOnClickListener(listener);
			}
			MLog.e("uploadFileGridAdapter", item.getFileID() + " status=pause");
		} else { 
			// 上传中
			holder.uploadStatus.setVisibility(View.VISIBLE);
			holder.pauseStatus.setVisibility(View.GONE);
			holder.uploadFaild.setVisibility(View.GONE);
			// Every remaining case, including a FINISHED item whose result is neither a failure
			// nor PAUSE, shows the uploaded percentage, e.g. 42 becomes "42%".
			holder.uploadStatus.setText(String.valueOf(item.getUploadedPct()) + "%");
			MLog.e("uploadFileGridAdapter", item.getFileID() + " status=uploading");
		} 
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		UploadFile upf =  getItem(position);
		// Items with equal upload time strings get the same id, which is what places them under
		// one header.
		return upf.getUploadTime().hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_product_list_header, parent, false);
			holder = new HeaderViewHolder();
			holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
			holder.diverView = convertView.findViewById(R.id.diver);
			holder.topNotice = (TextView) convertView.findViewById(R.id.top_notice);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// Both branches set the divider, text and height, because a recycled header view may have
		// been the first header before.
		if (position == 0) {
			holder.diverView.setVisibility(View.GONE);
			holder.topNotice.setText(mContext.getString(R.string.upload_file_header_tip));
			holder.topNotice.getLayoutParams().height = topDiverHeight;
		} else {
			holder.diverView.setVisibility(View.VISIBLE);
			holder.topNotice.setText(null);
			holder.topNotice.getLayoutParams().height = commonDiverHeight;
		}
		UploadFile item = getItem(position);
		holder.textView.setText(item.getUploadTime());
		return convertView;
	}
	
	/**
	 * Routes new data to the base class's list storage.
	 */
	@Override
	protected void setDatas(List<UploadFile> datas) {
		setListDatas(datas);
	}

	/**
	 * Caches the cell's child views so getView avoids repeated lookups on recycled cells.
	 */
	protected class ViewHolder {
		public ImageView productIcon;
		public TextView uploadStatus;
		public TextView uploadFaild;
		public ImageView frontImg;
		public ImageButton pauseStatus;

	}

	/**
	 * Caches the header's date text, divider and notice views.
	 */
	protected class HeaderViewHolder {
		public TextView textView;
		private View diverView;
		private TextView topNotice; // 第一个header
	}
}
