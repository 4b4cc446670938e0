/*
 * Lists trade sales records; each row shows a date, a product image and up to two sold product
 * types with their counts. It uses the same item_personal_paidproduct layout as the income list.
 * Here, though, the two line slots are filled for each record from the entry's type list rather
 * than holding fixed labels. formatText builds the count text as coloured HTML, so the label, the
 * number and the suffix can have different colours inside one TextView.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.TradeEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeSalingAdapter extends BBaseAdapter<TradeEntity.SellsEntity>
{
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options;

	/**
	 * Hex colours that formatText places into the font tags: the first for the label and suffix,
	 * the second for the count.
	 */
	private String mColor1 = "#929292";
	private String mColor2 = "#303030";

	public TradeSalingAdapter(Context context , List<TradeEntity.SellsEntity> sellsEntities)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		options = DisplayImageOptionsUtils.getDisplayImageOptions();
		setDatas(sellsEntities);
	}


	@Override
	public View getView(int position , View convertView , ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_personal_paidproduct , null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This holder sets nothing fixed, so every slot below is either assigned or hidden on each
		// call.
		TradeEntity.SellsEntity entity = getDatas().get(position);
		viewHolder.lastDate.setText(String.format(mContext.getString(R.string.date_saling_edit) , MethodUtils.formatTime(entity.getTime())));
		ImageLoader.getInstance().displayImage(entity.getPicUrl() , viewHolder.productIcon , options);
		// Only the first two entries are shown, and entries from index 2 on are not displayed. A
		// shorter list hides the lines it cannot fill.
		ArrayList<TradeEntity.SellsEntity.SellsTypeEntity> typeEntities = entity.getDatas();
		if(null != typeEntities)
		{
			// Each line's name, description and divider are shown or hidden explicitly, because a
			// recycled row may still be in the state of the record it showed before.
			if(typeEntities.size() >= 1)
			{
				viewHolder.productOne.setText(typeEntities.get(0).getProType());
				Spanned text = formatText(mColor1 , mContext.getString(R.string.str_saled_num) ,
				                          mColor2 , typeEntities.get(0).getNum() ,
				                          mColor1 ,
				                          mContext.getString(R.string.str_saled_type));
				viewHolder.productOneDesc.setText(text);
				viewHolder.line1.setVisibility(View.VISIBLE);
				viewHolder.productOne.setVisibility(View.VISIBLE);
				viewHolder.productOneDesc.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.line1.setVisibility(View.GONE);
				viewHolder.productOne.setVisibility(View.GONE);
				viewHolder.productOneDesc.setVisibility(View.GONE);
			}

			if(typeEntities.size() >= 2)
			{
				viewHolder.productTwo.setText(typeEntities.get(1).getProType());
				Spanned text = formatText(mColor1 , mContext.getString(R.string.str_saled_num) ,
				                          mColor2 , typeEntities.get(1).getNum() ,
				                          mColor1 ,
				                          mContext.getString(R.string.str_saled_type));
				viewHolder.productTwoDesc.setText(text);
				viewHolder.line2.setVisibility(View.VISIBLE);
				viewHolder.productTwo.setVisibility(View.VISIBLE);
				viewHolder.productTwoDesc.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.line2.setVisibility(View.GONE);
				viewHolder.productTwo.setVisibility(View.GONE);
				viewHolder.productTwoDesc.setVisibility(View.GONE);
			}
		}
		else
		{
			// A null type list hides both lines, the same result as an empty list.
			viewHolder.line1.setVisibility(View.GONE);
			viewHolder.productOne.setVisibility(View.GONE);
			viewHolder.productOneDesc.setVisibility(View.GONE);
			viewHolder.line2.setVisibility(View.GONE);
			viewHolder.productTwo.setVisibility(View.GONE);
			viewHolder.productTwoDesc.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void setDatas(List<TradeEntity.SellsEntity> datas)
	{
		setListDatas(datas);
	}

	/**
	 * 删除
	 * @param position
	 */
	public void remove(int position)
	{
		// position must be a valid index into the current list; after the removal the list is
		// redrawn without that row.
		mEntities.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Fills the three font tags in order, and str2 goes through %4$d, so it must be an int. For
	 * example, colours #929292 and #303030, labels A and B and the count 3 produce <font
	 * color=#929292>A</font><font color=#303030> 3 </font><font color=#929292>B</font>.
	 * Html.fromHtml turns that into a Spanned with those colours, and the spaces around the number
	 * keep it apart from both labels.
	 */
	private Spanned formatText(String color1 , String str1 ,
	                           String color2 , int str2 ,
	                           String color3 , String str3)
	{
		String temp = "<font color=%1$s>%2$s</font>" + "<font color=%3$s> %4$d </font>"
				+ "<font color=%5$s>%6$s</font>";
		String str = String.format(temp ,
		                           color1 , str1 ,
		                           color2 , str2 ,
		                           color3 , str3);
		return Html.fromHtml(str);
	}


	private class ViewHolder
	{
		private TextView lastDate;
		private ImageView productIcon;
		private View line1;                     //销售记录的第一条线
		private View line2;                     //销售记录的第二条线
		private TextView productOne;            //销售记录的第一个产品名称
		private TextView productOneDesc;        //销售记录的第一个产品描述
		private TextView productTwo;            //销售记录的第二个产品名称
		private TextView productTwoDesc;        //销售记录的第二个产品描述

		/**
		 * Only looks up the views; getView sets all text and visibility for each record.
		 */
		public ViewHolder(View view)
		{
			lastDate = (TextView) view.findViewById(R.id.item_date_left);
			productIcon = (ImageView) view.findViewById(R.id.item_icon);
			line1 = view.findViewById(R.id.layout_line1_left);
			line2 = view.findViewById(R.id.layout_line2_left);
			productOne = (TextView) view.findViewById(R.id.item_line1_left);
			productOneDesc = (TextView) view.findViewById(R.id.item_line1_right);
			productTwo = (TextView) view.findViewById(R.id.item_line2_left);
			productTwoDesc = (TextView) view.findViewById(R.id.item_line2_right);
		}

	}
}
