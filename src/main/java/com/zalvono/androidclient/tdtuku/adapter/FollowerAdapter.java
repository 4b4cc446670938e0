/*
 * Lists users with avatar, nickname and, optionally, a follow button. Entries are stored through
 * BBaseAdapter's setListDatas and read back from its mEntities. The follow button gets this
 * adapter, the tag given at construction and the row user's code on each bind, and its checked
 * state mirrors isFollow. The button is hidden when the flag is off for the whole adapter, or when
 * the row's user code equals the one held by UserConfig.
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
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.List;

public class FollowerAdapter extends BBaseAdapter<SupportUser> {

	/**
	 * Fixed at construction and applied to every row.
	 */
	private boolean isShowFocusButton;

	private DisplayImageOptions mMaleOptions;

	private DisplayImageOptions mFemaleOptions;

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Passed unchanged to each row's FocusButton along with this adapter.
	 */
	private String mAdapterTag;

	public FollowerAdapter(Context context, List<SupportUser> supportUsers, boolean isShowFocusButton, String adapterTag) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mAdapterTag = adapterTag;
		this.isShowFocusButton = isShowFocusButton;
		setDatas(supportUsers);
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 0);
	}

	@Override
	public void setDatas(List<SupportUser> supportUsers) {
		setListDatas(supportUsers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_search_friend, null);
			viewHolder.mHeadImg = (UILImageView) convertView.findViewById(R.id.search_friend_head_ic);
			viewHolder.mUserName = (TextView) convertView.findViewById(R.id.search_friend_username);
			viewHolder.mFocusButton = (FocusButton) convertView.findViewById(R.id.search_friend_focusbttton);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SupportUser supportUser = mEntities.get(position);
		// A null entry keeps its slot in the count, but its row is hidden instead of bound.
		if (supportUser != null) {
			convertView.setVisibility(View.VISIBLE);
			if (supportUser.isV()) {
				viewHolder.mHeadImg.setV(true);
			} else {
				viewHolder.mHeadImg.setV(false);
			}
			if (supportUser.getSex() != 1) {
				viewHolder.mHeadImg.displayImage(supportUser.getIconUrl(), mFemaleOptions);
			} else {
				viewHolder.mHeadImg.displayImage(supportUser.getIconUrl(), mMaleOptions);
			}

			viewHolder.mUserName.setText(supportUser.getNickName());
			if (isShowFocusButton) {
				// Rebound on every call because the button may belong to a recycled row that
				// showed another user.
				viewHolder.mFocusButton.setDatas(this, mAdapterTag);
				viewHolder.mFocusButton.setTargetUserCoder(supportUser.getUserCode());
				if (supportUser.isFollow()) {
					viewHolder.mFocusButton.setChecked(true);
				} else {
					viewHolder.mFocusButton.setChecked(false);
				}

				// Calls equals on UserConfig's user code, so that value must be non-null whenever
				// the button is shown.
				if (UserConfig.getInstanse(mContext.getApplicationContext()).getUserCode().equals(supportUser.getUserCode())) {
					viewHolder.mFocusButton.setVisibility(View.GONE);
				} else {
					viewHolder.mFocusButton.setVisibility(View.VISIBLE);
				}

			} else {
				viewHolder.mFocusButton.setVisibility(View.GONE);
			}
		}else{
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		FocusButton mFocusButton;

		UILImageView mHeadImg;
		TextView mUserName;

	}

}
