/*
 * Backs a dropdown of strings with case-insensitive prefix filtering. mOriginalDatas holds the
 * full array passed in, while the filter puts its matches into mDatas, which getCount, getItem and
 * getView read. Under Android's Filter contract, performFiltering runs off the UI thread and
 * publishResults runs on it, where it swaps the array and notifies the list. Each row's text is
 * indented on the left by the width given at construction.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;

import java.util.ArrayList;

public class LoginAdapter extends BaseAdapter implements Filterable {
	
	private Context mContext;
	private String[] mDatas;
	private String[] mOriginalDatas;
	private int mWidth;
	/**
	 * Guards the read of the full array when an empty prefix restores it.
	 */
	private final Object mLock = new Object();
	private ArrayFilter mFilter;
	private int maxMatch = 10; // 最多显示多少个选项,0为无限制
	private String mItem;
	
	public LoginAdapter(Context context, String[] datas, int width){
		this.mContext = context;
		this.mDatas = datas;
		this.mOriginalDatas = datas;
		this.mWidth = width;
	}

	@Override
	public int getCount() {
		return mDatas.length;
	}

	@Override
	public Object getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dropdown_item_1line, parent,false);
        TextView text= (TextView) view.findViewById(R.id.text1);
        text.setText(mDatas[position]);
        Log.i("11", "===width:="+mWidth);
        // The left padding is the width passed to the constructor, in pixels.
        text.setPadding(mWidth, 0, 0, 0);
		return view;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and reused afterwards, so all queries go through one filter object.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}
	
	private class ArrayFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// A null or empty prefix gives back the full original array, with the count set to its
			// length.
			if (prefix == null ||prefix.length() == 0) {
				synchronized (mLock) {
					String[] list = mOriginalDatas;
					results.values = list;
					results.count = list.length;
				}
			} else {
				// Both the prefix and each value are lowercased, so "Ab" matches "abcd" and "ABX".
				String prefixString = prefix.toString().toLowerCase();
				final int count = mOriginalDatas.length;
				final ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					final String value = mOriginalDatas[i];
					String valueText = value.toLowerCase();
					// 从头开始
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					}

					if (maxMatch > 0) { // 如果结果集超过最大数目，则停止
						// With maxMatch 10, the loop stops as soon as 10 matches are collected, so
						// at most 10 values are kept, taken in array order.
						if (newValues.size() > maxMatch - 1) {
							break;
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			mItem = results.values.toString();
			Object values = results.values;
			// An empty prefix yields a String[], a filtered one yields an ArrayList, which is
			// converted to an array here.
			mDatas = values instanceof String[] ? (String[]) values
					: ((ArrayList<?>) values).toArray(new String[0]);
			// With no matches the data set is invalidated rather than changed, so the dropdown
			// drops its rows.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
