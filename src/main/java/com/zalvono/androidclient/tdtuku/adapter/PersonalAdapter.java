/*
 * Backs a MultiColumnListView of a user's published RecommendData entries. Each row shows a
 * remotely loaded image sized to the column width, a sound badge when the entry has an audio URL,
 * a formatted time and a title. Row views are recycled through a ViewHolder kept in the view tag.
 * addAll appends entries and redraws, and getDatas returns the same list the adapter reads,
 * creating an empty one if the field is null.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnListView;

import java.util.ArrayList;

/**
 * 个人中心已经发布的列表显示
 */
public class PersonalAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<RecommendData> datas;

	public PersonalAdapter(Context context, ArrayList<RecommendData> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_personal, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecommendData data = datas.get(position);

		// The parent is cast to MultiColumnListView, so attaching this adapter to any other list
		// view throws ClassCastException.
		int columnWidth = ((MultiColumnListView) parent).getColumnWidth();

		// 设定图片显示的大小
		float ratio = data.getPicRatio() > 0 ? data.getPicRatio() : 0.5f;
		// Image height is the ratio times the column width, and 0.5 is used when the entry's ratio
		// is zero or negative. For example, a 300 px column with ratio 1.25 gives 300×375, and
		// with ratio 0 gives 300×150.
		int imageWidth = columnWidth;
		int imageHeight = (int) (ratio * columnWidth);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
		holder.imageView.setLayoutParams(imageParams);
		// The selector overlay gets the same height as the image, so the pressed highlight covers
		// exactly the picture area.
		ViewGroup.LayoutParams selectorParams = holder.selectorView.getLayoutParams();
		selectorParams.height = imageHeight;

		//设置图片
		ImageLoader.getInstance().displayImage(data.getPicUrl(), holder.imageView,
				new ImageLoadingListenerImpl());
		// INVISIBLE rather than GONE keeps the badge's space, so titles line up whether or not an
		// entry has audio.
		if (StringUtils.isEmpty(data.getRadioUrl())) {
			holder.sound.setVisibility(View.INVISIBLE);
		}else{
			holder.sound.setVisibility(View.VISIBLE);
		}
		holder.time.setText(MethodUtils.formatTime(mContext,
				data.getCreateTime(), data.getReleaseTime()));
		holder.title.setText(data.getTitle());

		return convertView;
	}

	/**
	 * Maps 1, 2 and 3 to the notice, live and stopped labels. Stopped uses a different background
	 * and black text, and any other value leaves the view untouched.
	 */
	private void setLivingState(TextView txtLivingState, int stoped) {
		switch (stoped) {
		case 1:// 预告
			txtLivingState.setVisibility(View.VISIBLE);
			txtLivingState.setVisibility(View.VISIBLE);
			setLivingState(txtLivingState, mContext.getString(R.string.forenotice),
					mContext.getResources().getColor(R.color.activity_collect_start), Color.WHITE);
			break;

		case 2: // 直播
			txtLivingState.setVisibility(View.VISIBLE);
			setLivingState(txtLivingState, mContext.getString(R.string.living),
					mContext.getResources().getColor(R.color.activity_collect_start), Color.WHITE);
			break;
		case 3: // 停止
			txtLivingState.setVisibility(View.VISIBLE);
			setLivingState(txtLivingState, mContext.getString(R.string.living_stoped),
					mContext.getResources().getColor(R.color.activity_collect), Color.BLACK);
			break;
		default:
			break;
		}
	}

	/**
	 * bgRes goes to setBackgroundColor, so callers pass a resolved colour value, as the calls
	 * above do, not a resource ID.
	 */
	private void setLivingState(TextView livingState, String state, int bgRes, int textColor) {
		livingState.setText(state);
		livingState.setBackgroundColor(bgRes);
		livingState.setTextColor(textColor);
	}

	/**
	 * Appends after the existing entries in the order given, then redraws.
	 */
	public void addAll(ArrayList<RecommendData> temp) {
		datas.addAll(temp);
		notifyDataSetChanged();
	}

	public ArrayList<RecommendData> getDatas() {
		if (datas == null) {
			datas = new ArrayList<RecommendData>();
		}
		return datas;
	}
	/**
	 * Caches the row's child views once per inflated row, including liveState, which the label
	 * helpers above can fill.
	 */
	static class ViewHolder {
		ImageView imageView;       //item图片
		ImageView sound;           // 声音图片
		TextView liveState;        // 直播状态
		TextView title;            // 标题
		TextView time;             // 时间
		View selectorView;         // 背景选中颜色

		public ViewHolder(View v) {
			imageView = (ImageView) v.findViewById(R.id.personal_live_imageview);
			sound = (ImageView) v.findViewById(R.id.item_publish_sound);
			liveState = (TextView) v.findViewById(R.id.living_state);
			title = (TextView) v.findViewById(R.id.publish_item_name);
			time = (TextView) v.findViewById(R.id.publish_item_time);
			selectorView = v.findViewById(R.id.selector_view);
		}
	}
}
