/*
 * Lists map points of interest, each with a name, a description made of city name plus snippet,
 * and a button reading "select" or "send" depending on the type given at construction. All buttons
 * share one click listener and carry their row position as tag, so the listener finds the item
 * through getItem or getmPoiItem. addItems appends to the same list the caller passed in.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zalvono.androidclient.tdtuku.R;

import java.util.List;

public class LocationAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<PoiItem> mPoiItem;
	private View.OnClickListener mListener;
	private int mType;
	
	public List<PoiItem> getmPoiItem() {
		return mPoiItem;
	}

	/**
	 * 
	 * @param context
	 * @param list
	 * @param type 1:发送位置信息, 2:选择位置信息
	 * @param mListener
	 */
	public LocationAdapter(Context context, List<PoiItem> list, int type, View.OnClickListener mListener){
		this.mContext = context;
		this.mPoiItem = list;
		this.mListener = mListener;
		this.mType = type;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null; the count is read from it directly.
		return mPoiItem.size();
	}

	@Override
	public PoiItem getItem(int position) {
		return mPoiItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItems(List<PoiItem> item){
		// Appends to the constructor's list in place and does not notify, so the caller must call
		// notifyDataSetChanged to show the new rows.
		this.mPoiItem.addAll(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflated without a parent, so the root layout params of the item XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.location_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		PoiItem item = mPoiItem.get(position);
		holder.locName.setText(item.getTitle());
		// String.valueOf turns a null city name into the text "null" instead of failing.
		holder.locDesc.setText(new StringBuilder(String.valueOf(item.getCityName())).append(item.getSnippet()).toString());
		// Type 2 shows "select"; any other value shows "send".
		if (mType == 2) {
			holder.locSend.setText(R.string.select);
		} else {
			holder.locSend.setText(R.string.send);
		}
		// The tag is set again on every bind, so a recycled button reports its current row and not
		// the one it was made for.
		holder.locSend.setTag(position);
		holder.locSend.setOnClickListener(mListener);
		return convertView;
	}
	
	private class ViewHolder{
		
		TextView locName;
		TextView locDesc;
		Button locSend;
		
		public ViewHolder(View view){
			this.locName = (TextView) view.findViewById(R.id.loc_name);
			this.locDesc = (TextView) view.findViewById(R.id.loc_desc);
			this.locSend = (Button) view.findViewById(R.id.loc_send);
		}
	}
	
}
