/*
 * Builds reminder rows whose title and text depend on a numeric message type, with the mode passed
 * as type deciding the row style. In mode 1, rows show only the raw content beside the launcher
 * icon. In any other mode, types 100 to 107 and 109 to 111 map to a title and a sentence assembled
 * from string resources, the live or report label and the content title. Every row has an unread
 * marker, a formatted time and an optional picture loaded through the shared ImageLoader. Avatar
 * clicks go to the given listener with the message in the view's tag, and addData appends to the
 * caller's list and refreshes.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;

public class RemindAdapter extends MutlClickAdapter {

	private Context context;
	private int mtype;
	private ArrayList<MessageEntity.PersonMessageData> mData;
	/**
	 * The non-rounded options are used for the row picture, while the male and female sets are
	 * rounded and used for avatars.
	 */
	private DisplayImageOptions options;

	private DisplayImageOptions mMaleOptions, mFemaleOptions;
	private View.OnClickListener mListener;

	public RemindAdapter(Context context, int type,ArrayList<MessageEntity.PersonMessageData> data, View.OnClickListener listener) {
		this.mData = data;
		this.context = context;
		mtype = type;
		options = DisplayImageOptionsUtils.getNiceOptions();
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
		this.mListener = listener;
	}

	public void addData(ArrayList<MessageEntity.PersonMessageData> d) {
		mData.addAll(d);
		notifyDataSetChanged();
	}

	public ArrayList<MessageEntity.PersonMessageData> getData() {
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_remind, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(mtype == 1){
			holder.buyPic.setVisibility(View.GONE);
		}else{
			holder.buyPic.setVisibility(View.VISIBLE);
		}
		String Titlestr = "";
		String Contentstr = "";
		String TypeName = "";
		// Content type 1 picks the live label and any other value picks the report label; this
		// label is inserted into most of the sentences below.
		if(mData.get(position).getContentType()==1){
			TypeName =  context.getString(R.string.live);
		}else{
			TypeName =  context.getString(R.string.report);
		}
		// Types with no case here, including 108 and any unknown code, leave both strings empty,
		// which triggers the sender-name fallback further down.
		switch (mData.get(position).getType()) {
		case 100:
			// 审核专用
			Titlestr = context.getString(R.string.titleauitstr);
			Contentstr = context.getString(R.string.auitby) + TypeName + " ["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.auitstr);
			break;
		case 101:
			// 审核未通过
			Titlestr = context.getString(R.string.titleauitstrnot);
			Contentstr = context.getString(R.string.you) + TypeName + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.auitnot);
			break;
		case 102:
			// 关闭
			Titlestr = context.getString(R.string.closed);
			Contentstr = context.getString(R.string.you) + TypeName + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.closecontent);
			break;
		case 103:
			// 查看
			Titlestr = context.getString(R.string.remindtitlestr);
			Contentstr = mData.get(position).getSenderName()
					+ context.getString(R.string.buystr) + TypeName + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.seestr);
			break;
		case 104:
			// 删除
			Titlestr = context.getString(R.string.deltitlestr);
			Contentstr = context.getString(R.string.you) + TypeName + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.recorder_already_delete);
			break;
		case 105:
			// 结束
			Titlestr = context.getString(R.string.livingtitlestr);
			Contentstr = context.getString(R.string.you) + TypeName + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.empty);
	        break;
		case 106:
			// 推荐
			Titlestr = context.getString(R.string.recommendtitlestr);
			Contentstr = context.getString(R.string.livingstr) + TypeName + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.recommendstr);
			break;
		case 107:
			// 推荐serie
			Titlestr = context.getString(R.string.recommendtitlestr);
			Contentstr = context.getString(R.string.livingstr)
					+ context.getString(R.string.pic_str) + "["
					+ mData.get(position).getContentTitle() + "]"
					+ context.getString(R.string.recommendstr);
			break;
		case 109:
			// 购买产品者
			Titlestr = context.getString(R.string.remind_trade);
			Contentstr = String.format(context.getString(R.string.remind_pay), mData.get(position).getContent());
		    break;
		case 110:
			// 卖出产品者
			Titlestr = context.getString(R.string.remind_trade);
			Contentstr = context.getString(R.string.remind_gain);
			break;
		case 111:
			// 时间到啦
			Titlestr = context.getString(R.string.livingtitlestr);
			Contentstr = context.getString(R.string.livetimeout);
			// The timeout text is split after its fourth character and the item's content is
			// inserted at that point. The resource must therefore hold at least four characters,
			// or substring throws. For example, content "30" gives the first four characters, then
			// 30, then the rest.
			String Contentstr1 = Contentstr.substring(0, 4);
			String Contentstr2 = Contentstr.substring(4, Contentstr.length());
			Contentstr = Contentstr1 + mData.get(position).getContent()+ Contentstr2;
			break;
		}

		// Mode 1 hides the title line and shows the item's raw content regardless of type.
		if (mtype == 1) {
			holder.auitname.setVisibility(View.GONE);
			holder.auitcontent.setText(mData.get(position).getContent());
		}else {
			// When the type produced no text, the sender name stands in as the title and the raw
			// content as the body.
			if (StringUtils.isEmpty(Titlestr)&& StringUtils.isEmpty(Contentstr)) {
			holder.auitname.setVisibility(View.VISIBLE);
			holder.auitname.setText(mData.get(position).getSenderName());
           	holder.auitcontent.setText(mData.get(position).getContent());
			}else{
				holder.auitname.setVisibility(View.VISIBLE);
				holder.auitname.setText(Titlestr);
				holder.auitcontent.setText(Contentstr);
			}	
		}
		
		if (mtype == 1) {
			// Mode 1 rows get the launcher icon as their background and no avatar click listener.
			holder.message_avter.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			if (mData.get(position).isV()) {
				holder.message_avter.setV(true);
			} else {
				holder.message_avter.setV(false);
			}
			if(mData.get(position).getSex() != 1){
				holder.message_avter.displayImage(mData.get(position).getIconUrl(), mFemaleOptions);
			}else{
				holder.message_avter.displayImage(mData.get(position).getIconUrl(), mMaleOptions);
			}
			// The tag is rewritten on every bind so the listener sees the message of the row that
			// was actually tapped, not a recycled one.
			holder.message_avter.setTag(mData.get(position));
			holder.message_avter.setOnClickListener(mListener);
		}
		// INVISIBLE keeps the marker's space, so read and unread rows keep the same alignment.
		if (mData.get(position).isUnread()) {
			holder.read.setVisibility(View.VISIBLE);
		} else {
			holder.read.setVisibility(View.INVISIBLE);
		}		
		
		holder.auittime.setText(mData.get(position).getPublishFormatTime());
		// This check sets the picture's visibility last, so it overrides the mode-based setting at
		// the top of getView.
		if(!StringUtils.isEmpty((mData.get(position).getPicUrlB()))) {
			holder.buyPic.setVisibility(View.VISIBLE);
		    ImageLoader.getInstance().displayImage(mData.get(position).getPicUrlB(),holder.buyPic,options);
		}else{
			holder.buyPic.setVisibility(View.GONE);
		}	
		return convertView;
	}

	public class ViewHolder {
		UILImageView message_avter;
		ImageView read;
		TextView auitname;
	    TextView auitcontent;
		TextView auittime;
		ImageView buyPic;

		public ViewHolder(View v) {
			message_avter = (UILImageView) v.findViewById(R.id.message_avter);
			read = (ImageView) v.findViewById(R.id.no_read);
			auitname = (TextView) v.findViewById(R.id.remindtype);
		    auitcontent = (TextView) v.findViewById(R.id.remind_content);
			auittime = (TextView) v.findViewById(R.id.remind_time);
			buyPic = (ImageView) v.findViewById(R.id.remind_pic);
		}
	}
}
