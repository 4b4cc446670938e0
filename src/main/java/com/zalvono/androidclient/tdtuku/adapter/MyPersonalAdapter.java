/*
 * Fills a grid of menu cells from two string resources: person holds the labels and person_icon
 * holds drawable names that are looked up at runtime. Each cell is one TextView with its icon
 * drawn above the text. Cell width is a third of the screen width. getItem and getItemId return
 * placeholders, so callers must work by position.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

public class MyPersonalAdapter extends BaseAdapter {

	private String[] icon;
	private Context mctx;
	String [] person;
	
	public MyPersonalAdapter(Context ctx){
		mctx = ctx;
		person = ctx.getResources().getStringArray(R.array.person);
		icon = ctx.getResources().getStringArray(R.array.person_icon);
	}
	
	@Override
	public int getCount() {
		return person.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(mctx).inflate(
					R.layout.layout_person, parent, false);
			tv = (TextView) convertView.findViewById(R.id.icon_name);
			// The TextView itself serves as the tag because it is the only view that changes with
			// position.
			convertView.setTag(tv);
			// Screens shorter than 600 per PhoneInfoUtils get cells of width/3 by width/4, and
			// taller ones get square cells. For example, width 480 gives 160x120 in the first case
			// and 160x160 otherwise.
			if (PhoneInfoUtils.getHeight() < 600) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						PhoneInfoUtils.getWidth() / 3,
						PhoneInfoUtils.getWidth() / 4));
			} else {
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						PhoneInfoUtils.getWidth() / 3,
						PhoneInfoUtils.getWidth() / 3));
			}
		}else{
			tv = (TextView) convertView.getTag();
		}
		tv.setText(person[position]);
		// Looks up the drawable by name. An unknown name yields 0, which leaves the cell with no
		// top icon. The icon array must be at least as long as person, or indexing fails.
		int id = mctx.getResources().getIdentifier(icon[position], "drawable", mctx.getPackageName());
		tv.setCompoundDrawablesWithIntrinsicBounds(0,id, 0, 0);
		return convertView;
	}

	
}
