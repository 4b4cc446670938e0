/*
 * Binds feedback messages to chat-style rows, putting a message on the owner side when its user
 * code equals the one given at construction and on the other side otherwise. The list is replaced
 * through setDatas or grown in place at the front, at the end, or by one item, and every add
 * method calls notifyDataSetChanged itself. getView reuses rows through a ViewHolder kept in the
 * view tag. It shows a timestamp only on the first row or after a gap of more than a minute from
 * the previous message. It picks one of two rounded avatar option sets by sex.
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
import com.zalvono.androidclient.tdtuku.entity.FeedBackMsg.FeedBackEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

	/** 小于一分钟不显示时间差 */
	private static final long NOTICE_TIME_OFFSET = 60 * 1000;

	/**
	 * Never null once the constructor has run. The caller's list is kept by reference, so the add
	 * methods below change that same list object.
	 */
	private List<FeedBackEntity> mBackEntities;

	/**
	 * Must be non-null, because getView calls equals on it for every row.
	 */
	private String mUserCode;

	private Context mContext;

	private DisplayImageOptions mFemaleOptions;

	private DisplayImageOptions mMaleOptions;

	public FeedBackAdapter(Context context, List<FeedBackEntity> backEntities, String userCode) {
		mContext = context;
		setDatas(backEntities);
		mUserCode = userCode;
		// Both option sets are built once here and shared by every row; they differ only in the
		// last argument, 1 here and 0 below.
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 0);
	}

	/**
	 * A null list becomes an empty one, so getCount and the add methods never meet null. No
	 * refresh is triggered here, so a caller replacing data later must call notifyDataSetChanged.
	 */
	public void setDatas(List<FeedBackEntity> backEntities) {
		if (backEntities == null) {
			mBackEntities = new ArrayList<FeedBackEntity>();
		} else {
			mBackEntities = backEntities;
		}
	}

	public List<FeedBackEntity> getDatas() {
		return mBackEntities;
	}

	/**
	 * Inserts the batch ahead of existing entries and keeps its order: existing [c, d] plus [a, b]
	 * gives [a, b, c, d].
	 */
	public void addToFirstItems(List<FeedBackEntity> backEntities) {
		mBackEntities.addAll(0, backEntities);
		notifyDataSetChanged();
	}

	public void addItem(FeedBackEntity backEntity) {
		mBackEntities.add(backEntity);
		notifyDataSetChanged();
	}

	public void addMoreItems(List<FeedBackEntity> backEntities) {
		mBackEntities.addAll(backEntities);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBackEntities.size();
	}

	@Override
	public FeedBackEntity getItem(int position) {
		return mBackEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.feedback_msg_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FeedBackEntity entity = mBackEntities.get(position);
		// Times are compared in milliseconds. If the previous message is at 10:00:00 and this one
		// at 10:00:45, the gap is 45000, not above 60000, so the time is hidden. At 10:01:30 the
		// gap is 90000, so it is shown. A gap of exactly one minute stays hidden.
		if (position == 0 || (position > 0 && (entity.getCreateTime() - mBackEntities.get(position - 1).getCreateTime() > NOTICE_TIME_OFFSET))) {
			holder.timeView.setVisibility(View.VISIBLE);
			// Formats in the device's default time zone. The formatter is created on each bind
			// that shows a time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(entity.getCreateTime());
			String time = format.format(date);
			holder.timeView.setText(time);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		// Both layouts are toggled on every bind because a recycled row may have last shown the
		// other side.
		if (mUserCode.equals(entity.getUserCode())) {
			holder.ownerLayout.setVisibility(View.VISIBLE);
			holder.friendLayout.setVisibility(View.GONE);
			// Smiley images are scaled to the bubble's current text size in pixels, so they line
			// up with the surrounding text.
			holder.ownerMsg.setText(SmileyParser.getInstance().addSmileySpansSameSize(entity.getContent(), (int) holder.ownerMsg.getTextSize()));
			if (entity.isV()) {
				holder.ownerIcon.setV(true);
			} else {
				holder.ownerIcon.setV(false);
			}
			// Any sex value other than 1, including 0 or an unset value, gets the female option
			// set.
			if(entity.getSex()!=1){
				holder.ownerIcon.displayImage(entity.getIconUrl(),mFemaleOptions);
			}else{
				holder.ownerIcon.displayImage(entity.getIconUrl(),mMaleOptions);
			}
		} else {
			holder.friendLayout.setVisibility(View.VISIBLE);
			holder.ownerLayout.setVisibility(View.GONE);
			
			if (entity.isV()) {
				holder.friendIcon.setV(true);
			} else {
				holder.friendIcon.setV(false);
			}
			
			if(entity.getSex()!=1){
				holder.friendIcon.displayImage(entity.getIconUrl(), mFemaleOptions);
			} else {
				holder.friendIcon.displayImage(entity.getIconUrl(), mMaleOptions);
			}
			
			holder.friendMsg.setText(entity.getContent());
			holder.friendMsg.setText(SmileyParser.getInstance().addSmileySpansSameSize(entity.getContent(), (int) holder.friendMsg.getTextSize()));
		}
		return convertView;
	}

	/**
	 * Caches the seven child views, looked up once per inflated row; both layouts exist in every
	 * row, and only one is visible at a time.
	 */
	class ViewHolder {
		public TextView timeView;
		public TextView friendMsg;
		public TextView ownerMsg;
		public UILImageView friendIcon;
		public UILImageView ownerIcon;
		public View friendLayout;
		public View ownerLayout;

		public ViewHolder(View v) {
			timeView = (TextView) v.findViewById(R.id.msg_send_time);
			friendMsg = (TextView) v.findViewById(R.id.msg_content_friend);
			ownerMsg = (TextView) v.findViewById(R.id.msg_content_owner);
			friendIcon = (UILImageView) v.findViewById(R.id.icon_friend);
			ownerIcon = (UILImageView) v.findViewById(R.id.icon_owner);
			friendLayout = v.findViewById(R.id.layout_msg_friend);
			ownerLayout = v.findViewById(R.id.layout_msg_owner);
		}
	}
}
