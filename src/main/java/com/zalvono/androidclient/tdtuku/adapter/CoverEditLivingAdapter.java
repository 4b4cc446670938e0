/*
 * Shows an album's pictures as square grid cells sized to the screen, marking the cell whose
 * picture URL equals the current cover path. The cell size is computed once in the constructor
 * from the screen width, and every newly inflated cell gets the same layout params. The upload
 * progress and state callbacks look a picture up by id and update it before asking the grid to
 * rebind, while setCoverPath alone does not rebind.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.ArrayList;

/**
 * CoverEdit页面图集适配器
 * 
 */
public class CoverEditLivingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PictureListEntity> mList;

	private String mCoverPath;

	// 图片大小
	private int mImageThumbSize = 0;
	// 填充
	private int mImageThumbSpacing = 0;
	private int mItemHeight = 0;
	private int mNumColumns = 0;
	private AbsListView.LayoutParams mImageViewLayoutParams;

	public CoverEditLivingAdapter(Context mcontext, ArrayList<PictureListEntity> list, String coverPath) {
		this.context = mcontext;
		this.mCoverPath = coverPath;
		mImageThumbSize = DensityUtil.dip2px(context, 100);
		mImageThumbSpacing = DensityUtil.dip2px(context, 2);
		// Column count is how many thumb-plus-spacing slots fit across the screen; the int
		// division already floors, and a result of 0 falls back to 3 columns.
		mNumColumns = (int) Math.floor(PhoneInfoUtils.getWidth() / (mImageThumbSize + mImageThumbSpacing));
		if (mNumColumns < 1) {
			mNumColumns = 3;
		}
		// 计算每个imageView的宽高
		mItemHeight = (PhoneInfoUtils.getWidth() - mImageThumbSpacing * (mNumColumns + 1)) / mNumColumns;
		mImageViewLayoutParams = new AbsListView.LayoutParams(mItemHeight, mItemHeight);
		setlistDatas(list);
	}

	public void setCoverPath(String path) {
		this.mCoverPath = path;
	}

	/**
	 * A null list becomes an empty one, so getCount and the lookups never see null; any other list
	 * is held by reference, and no rebind is requested.
	 */
	public void setlistDatas(ArrayList<PictureListEntity> list) {
		if (list == null) {
			mList = new ArrayList<PictureListEntity>();
		} else {
			mList = list;
		}
	}

	/**
	 * 往适配器里填充数据
	 * 
	 * @param pictureList
	 */
	public void addData(ArrayList<PictureListEntity> pictureList, boolean isRefresh) {
		// Refreshed pictures go in front of the current ones; others are appended.
		if (isRefresh) {
			this.mList.addAll(0, pictureList);
		} else {
			this.mList.addAll(pictureList);
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取picture对象集合
	 * 
	 * @return
	 */
	public ArrayList<PictureListEntity> getList() {
		return mList;
	}

	/**
	 * 获取PictureEntity 对象中id的列表
	 * 
	 * @return
	 */
	public ArrayList<CharSequence> getCharSequenceList() {
		ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			// Each id is cast to CharSequence, and position i matches the picture's place in the
			// list.
			charSequenceList.add(i, (CharSequence) mList.get(i).getId());
		}
		return charSequenceList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cover_item, null);
			holder = new ViewHolder(convertView);
			// 动态设置宽高
			convertView.setLayoutParams(mImageViewLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PictureListEntity picEntity = mList.get(position);
		String url = picEntity.getPicUrlC();
		// 图片框架显示图片
		ImageLoader.getInstance().displayImage(url, holder.pic);
		// A null URL never matches, so its cell shows no cover mark; INVISIBLE keeps the mark's
		// space in the layout.
		if (url != null && url.equals(mCoverPath)) {
			holder.state.setVisibility(View.VISIBLE);
		} else {
			holder.state.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 更新Bitmap显示的进度
	 * 
	 * @param fileID
	 * @param pct
	 * @param uploadedSize
	 */
	public void uploadPercent(String fileID, int pct, long uploadedSize) {
		// Sets action 1 and the uploaded byte count on the matching picture; an unknown id is only
		// logged.
		PictureListEntity picEntity = getItem(fileID);
		if (picEntity != null) {
			picEntity.setAction(1);
			picEntity.setUploadedSize(uploadedSize);
			notifyDataSetChanged();
		} else {
			MLog.e("没有找到对应的图片对象***************");
		}
	}

	/**
	 * 更新Bitmap显示的状态，比如上传失败的、上传完成的、等待上传的图片
	 * 
	 * @param fileID
	 * @param action
	 */
	public void uploadItemState(String fileID, int action) {
		// Unknown ids are ignored silently, unlike in uploadPercent, which logs them.
		PictureListEntity picEntity = getItem(fileID);
		if (picEntity != null) {
			picEntity.setAction(action);
			notifyDataSetChanged();
		}
	}

	/**
	 * 根据PictureEntity的ID获取到对应的对象
	 * 
	 * @param imgID
	 * @return
	 */
	private PictureListEntity getItem(String imgID) {
		// Linear scan for the first picture with a non-empty id equal to imgID; null entries are
		// skipped, and no match returns null.
		if (mList != null) {
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				PictureListEntity picEty = mList.get(i);
				if (picEty != null && !StringUtils.isEmpty(picEty.getId()) && picEty.getId().equals(imgID)) {
					return picEty;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 动态图片加载进度
	 * 
	 */
	class UpdateProgress implements ImageLoadingProgressListener {

		/**
		 * The view's tag must hold a ProgressBar; the bar is shown and filled while loading and
		 * hidden once current reaches total.
		 */
		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			ProgressBar mProgressBar = (ProgressBar) view.getTag();
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setMax(total);
			mProgressBar.setProgress(current);
			if (current == total) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	static class ViewHolder {
		ImageView pic;
		ImageView state;

		public ViewHolder(View view) {
			pic = (ImageView) view.findViewById(R.id.cover_item);
			state = (ImageView) view.findViewById(R.id.cover_item_state);
		}
	}

}
