/*
 * Binds a list of income entries to rows showing a thumbnail, title, purchase count and formatted
 * price, and marks the title of one chosen row as selected. The list passed to the constructor is
 * held by reference, so addData grows the caller's list and getList returns that same list.
 * Tapping a row's image area opens SingleLargeImageActivity with the entry id as the only picture
 * id, at index 0. Each row's child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;
import com.zalvono.androidclient.tdtuku.entity.IncomeEntity;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.util.ArrayList;

public class MyIncomeAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<IncomeEntity.IncomeInfo> mdatas;
	/**
	 * Position whose title is drawn selected; it starts at 0, so the first row is highlighted
	 * until setIndex is called.
	 */
	private int index;
	private DisplayImageOptions defaultOptions;
	
	public MyIncomeAdapter(Context context,ArrayList<IncomeEntity.IncomeInfo> datas ){
		mContext = context;
		this.mdatas = datas;
		// Images are cached on disk and in memory. The empty_photo drawable shows while loading,
		// on failure and for an empty URI. Decoding uses RGB_565 with in-sample scaling to keep
		// bitmaps small.
		defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}
	
	
	@Override
	public int getCount() {
		return mdatas.size();
	}
	
	/**
	 * Redraws every row so the previous selection is cleared and the new one is set.
	 */
	public void setIndex(int position) {
		index = position;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the list given to the constructor, so the caller sees the new entries too.
	 */
	public void addData(ArrayList<IncomeEntity.IncomeInfo> infos) {
		mdatas.addAll(infos);
		notifyDataSetChanged();
	}
	public ArrayList<IncomeEntity.IncomeInfo> getList(){
		return mdatas;
	}

	@Override
	public Object getItem(int position) {
		return mdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_income, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set in both branches because a recycled view can still carry the selected state from
		// another position.
		if(index == position){
			convertView.findViewById(R.id.income_name).setSelected(true);
		}else{
			convertView.findViewById(R.id.income_name).setSelected(false);
		}
		final IncomeEntity.IncomeInfo item = mdatas.get(position);
		// A new listener is attached on each bind, so a recycled row opens this position's item
		// rather than the one it showed before.
		holder.mincome_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SingleLargeImageActivity.class);
				ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
				// The viewer receives a one-element id list, start index 0, and the same id again
				// as file_id.
				charSequenceList.add(0, item.getId());
				intent.putExtra("picIds", charSequenceList);
				intent.putExtra("picIndex", 0);
				intent.putExtra("file_id", item.getId());
				mContext.startActivity(intent);
			}
		});
		holder.name.setText(item.getTitle());
		// When StringUtils.isEmpty reports the buy count empty, 0 is appended after the count
		// label instead.
		holder.time.setText(mContext.getResources().getString(R.string.count)+(StringUtils.isEmpty(item.getBuyTimes())?0:item.getBuyTimes()));
		holder.money.setText(Utils.getNumber(Double.valueOf(item.getPrice())));
		// The shared ImageLoader fetches the large-picture URL asynchronously into the icon, using
		// the options built in the constructor.
		ImageLoader.getInstance().displayImage(item.getPicUrlB(), holder.income, defaultOptions,
		new ImageLoadingListenerImpl());
		return convertView;
	}
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder{
		ImageView income;
		TextView name;
		TextView time;
		TextView money;
		View mincome_view;
		public ViewHolder(View view){
			income = (ImageView) view.findViewById(R.id.imcome_icon);
			name  = (TextView) view.findViewById(R.id.income_name);
			time = (TextView) view.findViewById(R.id.income_time);
			money = (TextView) view.findViewById(R.id.profit);
			mincome_view =  view.findViewById(R.id.imcome_view);
		}
	}

}
