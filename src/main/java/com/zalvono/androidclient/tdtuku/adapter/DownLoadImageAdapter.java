package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

import java.util.List;

/**
 * 本地图库
 */
public class DownLoadImageAdapter extends BaseAdapter {
	
	/**
	 * Target thumbnail edge in pixels, from 100dp; it is used with the spacing only to work out
	 * the column count.
	 */
	private int mImageThumbSize;
	
	/** 裁剪后图片的间距 */
	private int mImageThumbSpacing;
	
	/** 裁剪后图片屏幕的显示的列数 */
	private int mNumColumns = 0;
	
	/** 裁剪后图片的高度 */
	private int mItemHeight = 0;
	
	private AbsListView.LayoutParams mImageViewLayoutParams;
	
	private List<String> imageList;
	
	private LayoutInflater inflater;
	
	private DisplayImageOptions options;
	
	public DownLoadImageAdapter(Context context,List<String> mImageList) { 
		this.imageList = mImageList;
		this.inflater = LayoutInflater.from(context);
		mImageThumbSize = DensityUtil.dip2px(context, 100);
        mImageThumbSpacing = DensityUtil.dip2px(context, 2);
        // Both operands are int, so the quotient is already truncated; e.g. a 1080px width with
        // 300px thumbs and 6px spacing gives 1080/306 = 3 columns. A result under 1 falls back to
        // 3.
        mNumColumns = (int)Math.floor((PhoneInfoUtils.getWidth()) / (mImageThumbSize + mImageThumbSpacing));
        if (mNumColumns < 1) {
			mNumColumns = 3;
		}
        // Row height shares the width among the columns after one spacing per gap and at each
        // edge: with the numbers above, (1080 - 6*4)/3 = 352px.
        mItemHeight = (PhoneInfoUtils.getWidth() - mImageThumbSpacing * (mNumColumns+1)) / mNumColumns;
        // One params object is shared by every tile, so all rows get the same height.
        mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
     // 初始化Options
    	options = new DisplayImageOptions.Builder()
    				.cacheOnDisc(false)
    				.cacheInMemory(true)
    				.showImageOnLoading(R.color.transparent)
    				.considerExifParams(true)
    				.bitmapConfig(Bitmap.Config.RGB_565)
    				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    				.preProcessor(DisplayImageOptionsUtils.thumb(mItemHeight, mItemHeight))
    				.build();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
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
	public View getView(int position, View convertview, ViewGroup viewgroup) {

		ViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.local_gallery_item, null);
			holder = new ViewHolder(convertview);
			convertview.setLayoutParams(mImageViewLayoutParams);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		  // A recycled tile may carry other params, so the height is reset whenever it differs
		  // from the computed one.
		  if (convertview.getLayoutParams().height != mItemHeight) {
              convertview.setLayoutParams(mImageViewLayoutParams);
          }
		String url = imageList.get(position);
		url = "file://" + url;
		ImageLoader.getInstance().displayImage(url, holder.icon, options);
		
		return convertview;
	}
	
	/**
	 * The check box and the sound length label are hidden once, when the holder is created, so the
	 * tile shows only the image.
	 */
	class ViewHolder {
		ImageView icon;
		CheckBox checkicon;
		TextView sound_length;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.gallery_item);
			checkicon = (CheckBox) view.findViewById(R.id.gallery_item_state);
			checkicon.setVisibility(View.GONE);
			sound_length = (TextView) view.findViewById(R.id.sound_length);
			sound_length.setVisibility(View.GONE);
		}
	}

}
