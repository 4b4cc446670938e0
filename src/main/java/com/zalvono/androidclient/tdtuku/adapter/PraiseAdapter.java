/*
 * Binds a list of person messages to rows of the item_message layout. Each row shows the sender's
 * avatar, name, content title, formatted time and an unread marker. The constructor keeps the
 * caller's list itself, so addData appends to that same list and getList hands it back. getView
 * reuses recycled rows through ViewHolder, which also forces the comment layer and praise icon
 * visible once per inflated row. Avatar clicks go to the listener passed in, which can read the
 * row's message from the avatar's tag.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;

public class PraiseAdapter extends BaseAdapter {

	private ArrayList<MessageEntity.PersonMessageData> mData;
	private Context context;
	private View.OnClickListener mListener;
	/**
	 * Rounded avatar options, chosen per row by sex: value 1 uses the male set and any other value
	 * uses the female set.
	 */
	private DisplayImageOptions mMaleOptions, mFemaleOptions;

	public PraiseAdapter(Context context,ArrayList<MessageEntity.PersonMessageData> data,View.OnClickListener listener) {
		this.context = context;
		this.mData = data;
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
		mListener = listener;
	}
	
	/**
	 * Appends to the list the adapter was built with, then notifies the list view so it re-queries
	 * getCount and rebinds the visible rows.
	 */
	public void addData(ArrayList<MessageEntity.PersonMessageData> data){
		mData.addAll(data);		
		notifyDataSetChanged();
	}
	
	public ArrayList<MessageEntity.PersonMessageData> getList(){
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item keeps its id only while the list is appended to
		// and not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when no recycled row is offered. Otherwise the holder stored in the tag is
		// reused, so every view below must be reset for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageEntity.PersonMessageData data = mData.get(position);
		if (data.isUnread()) {
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows keep
			// the same layout.
			holder.unread.setVisibility(View.INVISIBLE);
		}
		if (data.isV()) {
			holder.avter.setV(true);
		} else {
			holder.avter.setV(false);
		}
		if(data.getSex() != 1){
			holder.avter.displayImage(data.getIconUrl(), mFemaleOptions);
		}else{
			holder.avter.displayImage(data.getIconUrl(), mMaleOptions);
		}
		// The tag carries the bound message so the shared click listener can tell which row's
		// avatar was tapped. It is rewritten on every bind because rows are recycled.
		holder.avter.setTag(data);
		holder.avter.setOnClickListener(mListener);
		holder.username.setText(data.getSenderName());
		holder.content.setText(data.getContentTitle());
		holder.time.setText(data.getPublishFormatTime());
		return convertView;
	}

	public class ViewHolder {

		ImageView unread;
		UILImageView avter;
		TextView username;
		View commentlayer;
		TextView content;
		ImageView praise;
		TextView time;

		public ViewHolder(View v) {
			unread = (ImageView) v.findViewById(R.id.unread);
			avter = (UILImageView) v.findViewById(R.id.item_comment_avter);
			username = (TextView) v.findViewById(R.id.username);
			commentlayer = v.findViewById(R.id.comment_layer);
			// These visibilities are set once per inflated row, since no bind step changes them.
			commentlayer.setVisibility(View.VISIBLE);
			praise = (ImageView) v.findViewById(R.id.praise_icon);
			praise.setVisibility(View.VISIBLE);
			content = (TextView) v.findViewById(R.id.item_comment_content);
			content.setTextColor(context.getResources().getColor(R.color.text_303030));
			time = (TextView) v.findViewById(R.id.item_comment_time);
		}
	}
}
