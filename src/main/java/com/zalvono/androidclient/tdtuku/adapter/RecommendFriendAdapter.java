/*
 * Lists recommended users' posts with an avatar, a nickname, a fixed recommendation label, picture
 * thumbnails and a follow button. The caller's list is kept as mData and is also passed to the
 * base class through setDatas. getCount, getItem and getView all read mData, and addAll appends to
 * it and refreshes. Each row's FocusButton receives the target user code, this adapter and the tag
 * given to the constructor. The button is removed on the signed-in user's own items.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.SeveralImageView;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendAdapter extends BBaseAdapter<PublishItemEntity> {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<PublishItemEntity> mData;
	private DisplayImageOptions mMaleOptions,mFemaleOptions;
	private String mAdapterTag;

	public RecommendFriendAdapter(Context context, ArrayList<PublishItemEntity> list, String adapterTag) {
		this.context = context;
		mData = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapterTag = adapterTag;
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
		setDatas(list);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PublishItemEntity getItem(int position) {
		// Out-of-range positions, including any position on an empty list, return null instead of
		// throwing.
		if (position < 0 || position >= mData.size())
			return null;
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	public void addAll(ArrayList<PublishItemEntity> datas) {
		mData.addAll(datas);
		notifyDataSetChanged();
	}

	public ArrayList<PublishItemEntity> getList() {
		return mData;
	}

	public PublishItemEntity getLastItem() {
		// Requires a non-empty list: with zero items the index is -1 and get throws.
		return mData.get(mData.size() - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row take layout params from the
			// list view without being attached by the inflater.
			convertView = mInflater.inflate(R.layout.recommend_friend_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PublishItemEntity item = mData.get(position);

		if (item.isV()) {
			holder.avatar.setV(true);
		} else {
			holder.avatar.setV(false);
		}
		// Sex value 1 picks the male rounded options and any other value picks the female ones.
		if (item.getSex() != 1) {
			holder.avatar.displayImage(item.getUserIcon(), mFemaleOptions);
		} else {
			holder.avatar.displayImage(item.getUserIcon(), mMaleOptions);
		}
		holder.name.setText(item.getNickName());
		holder.time.setText(context.getResources().getString(R.string.app_recommend));
		if (item.getPics() != null && item.getPics().size() > 0) {
			// show at most four pictures
			int length = Math.min(4, item.getPics().size());
			// With six pictures the array holds the large URLs of the first four; with two
			// pictures it holds both.
			String[] images = new String[length];
			PictureListEntity pic = null;
			for (int i = 0; i < length; i++) {
				pic = item.getPics().get(i);
				images[i] = pic.getPicUrlB();
			}
			holder.severalImageView.setImageUrls(images);
			holder.severalImageView.setVisibility(View.VISIBLE);
		} else {
			holder.severalImageView.setVisibility(View.GONE);
		}
		String currentUserCode = UserConfig.getInstanse(context).getUserCode();
		// equals is called on the item's code, so that code must be non-null. A null current user
		// code simply gives every item a follow button.
		if (!item.getUserCode().equals(currentUserCode)) {
			holder.focusButton.setTargetUserCoder(item.getUserCode());
			holder.focusButton.setDatas(this,mAdapterTag);
			// Already-followed users keep the button's space as INVISIBLE, while the user's own
			// items use GONE.
			holder.focusButton.setVisibility(item.isFollow() ? View.INVISIBLE : View.VISIBLE);
		} else {
			holder.focusButton.setVisibility(View.GONE);
		}
		// The first row drops its divider and all others show it. Both branches are needed because
		// rows are recycled.
		if (position == 0)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	protected void setDatas(List<PublishItemEntity> datas) {
		setListDatas(datas);
	}

	static class ViewHolder {
		UILImageView avatar;
		TextView time;
		TextView name;
		SeveralImageView severalImageView;
		FocusButton focusButton;
		View divider;

		public ViewHolder(View v) {
			avatar = (UILImageView) v.findViewById(R.id.item_publish_head_icon);
			time = (TextView) v.findViewById(R.id.item_publish_time);
			name = (TextView) v.findViewById(R.id.item_publish_username);
			severalImageView = (SeveralImageView) v.findViewById(R.id.several_imageview);
			focusButton = (FocusButton) v.findViewById(R.id.item_publish_focusbttton);
			divider = v.findViewById(R.id.divider);
		}
	}
}
