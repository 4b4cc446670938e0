/*
 * Lists users as a round avatar with a verified mark and a nickname; T lets callers pass any
 * subtype of the user info entity. The list is held by reference, so addAll also grows the
 * caller's list before rebinding.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.List;

public class DarenAdapter<T extends UserInfoEntity.UserInfo> extends BaseAdapter {
	private List<T> mData;
	private Context mContext;
	/**
	 * Built once here and picked per row by sex: 1 gets the male options, any other value the
	 * female ones.
	 */
	private DisplayImageOptions mMaleOptions;
	private DisplayImageOptions mFemaleOptions;

	public DarenAdapter(Context context, List<T> data) {
		this.mData = data;
		this.mContext = context;

		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserInfoEntity.UserInfo data = mData.get(position);
		// Inflates and looks up the two views only for new rows; recycled rows reuse the holder
		// kept in the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daren, null);
			holder = new ViewHolder();
			holder.avatar = (UILImageView) convertView.findViewById(R.id.avatar_icon);
			holder.name = (TextView) convertView.findViewById(R.id.nick_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches run, so a recycled avatar does not keep the previous user's verified mark.
		if (data.getV()) {
			holder.avatar.setV(true);
		} else {
			holder.avatar.setV(false);
		}
		if (data.getSex() != 1) {
			holder.avatar.displayImage(data.getIconUrl(), mFemaleOptions);
		} else {
			holder.avatar.displayImage(data.getIconUrl(), mMaleOptions);
		}
		holder.name.setText(data.getNickName());

		return convertView;
	}

	class ViewHolder {
		private UILImageView avatar;
		private TextView name;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void addAll(List<T> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Returns T instead of Object, so callers need no cast.
	 */
	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
