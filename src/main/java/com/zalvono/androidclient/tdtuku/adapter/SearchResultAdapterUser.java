/*
 * Binds a list of SupportUser search results into rows that show a rounded avatar, a nickname, a
 * description and a follow button. Each constructor gets an inflater from the context, hands the
 * list to setDatas and builds two avatar option sets once, so getView only looks up views and
 * assigns per-row values. The follow button is linked back to this adapter and mAdapterTag. It
 * shows only when enabled and when the row's user code differs from the one UserConfig holds.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class SearchResultAdapterUser extends BBaseAdapter<SupportUser> {
	private DisplayImageOptions mMaleOptions;
	private DisplayImageOptions mFemaleOptions;
	private Context context;
	private LayoutInflater mInflater;
	private String mAdapterTag;
	/**
	 * Stays true when the three-argument constructor is used; only the four-argument constructor
	 * can turn the follow button off.
	 */
	private boolean isShowFocusBtn = true;

	public SearchResultAdapterUser(Context mContext,
			List<SupportUser> userData, String adapterTag) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setDatas(userData);
		this.mAdapterTag = adapterTag;
		this.context = mContext;
		// Built once here, not per row; the two calls differ only in their last argument, and
		// getView chooses between the results by the user's sex.
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(
				context.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(
				context.getResources(), 1, 0);
	}

	public SearchResultAdapterUser(Context mContext,
			List<SupportUser> userData, boolean isShowFocusBtn, String mAdapterTag) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setDatas(userData);
		this.mAdapterTag = mAdapterTag;
		this.context = mContext;
		this.isShowFocusBtn = isShowFocusBtn;
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(
				context.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(
				context.getResources(), 1, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.search_result_adapter_user_item, parent, false);
		}

		SupportUser bean = mEntities.get(position);
		// No view holder is kept, so each call looks up the child views again with findViewById on
		// the possibly recycled row.
		UILImageView avatar = (UILImageView) convertView
				.findViewById(R.id.daren_avatar);
		// Both branches set the flag explicitly because a reused row still carries the previous
		// user's state.
		if (bean.isV()) {
			avatar.setV(true);
		} else {
			avatar.setV(false);
		}
		// anything other than 1 (male) gets the female avatar options
		if (bean.getSex() != 1) {
			avatar.displayImage(bean.getIconUrl(), mFemaleOptions);
		} else {
			avatar.displayImage(bean.getIconUrl(), mMaleOptions);
		}
		TextView nickname = (TextView) convertView
				.findViewById(R.id.darennickname);
		nickname.setText(bean.getNickName());
		TextView signature = (TextView) convertView
				.findViewById(R.id.darendescription);
		signature.setText(formatDescription(bean.getDescribe(), context));
		FocusButton btn = (FocusButton) convertView
				.findViewById(R.id.friend_focusbutton);

		if (isShowFocusBtn) {
			btn.setDatas(this, mAdapterTag);
			btn.setTargetUserCoder(bean.getUserCode());
			if (bean.isFollow()) {
				btn.setChecked(true);
			} else {
				btn.setChecked(false);
			}
			// Visibility is reset to VISIBLE first because a recycled row may have been hidden for
			// the current user's own entry. It is hidden again when the row's user code equals the
			// one from UserConfig, so no follow button appears on one's own row.
			btn.setVisibility(View.VISIBLE);
			if (UserConfig.getInstanse(context.getApplicationContext())
					.getUserCode().equals(bean.getUserCode())) {
				btn.setVisibility(View.GONE);
			}
		} else {
			btn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Falls back to the no_content string when the text is null, empty, or the word null with
	 * surrounding spaces. For example " null " gives the placeholder, while " hi " is returned as
	 * is, spaces included.
	 */
	public static final String formatDescription(String str, Context czontext) {
		if (TextUtils.isEmpty(str) || str.trim().equals("null")) {
			return czontext.getResources().getString(R.string.no_content);
		}
		return str;
	}

	@Override
	protected void setDatas(List<SupportUser> datas) {
		setListDatas(datas);
	}
}
