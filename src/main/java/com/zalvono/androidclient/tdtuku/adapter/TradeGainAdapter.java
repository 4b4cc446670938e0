/*
 * Lists trade income records; each row shows a date, a product image, the product type and model,
 * the buyer nickname and the income amount. Rows use the item_personal_paidproduct layout. Once
 * per inflated view, the ViewHolder turns the layout's generic slots into labelled buyer and
 * income lines. getView then fills only the values for each record. remove drops one record and
 * refreshes the list.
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
import com.zalvono.androidclient.tdtuku.entity.TradeEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import java.util.List;

public class TradeGainAdapter extends BBaseAdapter<TradeEntity.IncomesEntity>
{

	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options;

	public TradeGainAdapter(Context context , List<TradeEntity.IncomesEntity> incomesEntities)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		options = DisplayImageOptionsUtils.getDisplayImageOptions();
		setDatas(incomesEntities);
	}

	@Override
	public View getView(int position , View convertView , ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			// Only a freshly inflated view gets a new ViewHolder, whose constructor sets the fixed
			// labels and colours; recycled views keep them and return the holder through their
			// tag.
			convertView = mInflater.inflate(R.layout.item_personal_paidproduct , null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TradeEntity.IncomesEntity entity = getDatas().get(position);
		// Each string resource supplies the pattern for String.format. date_gain takes the
		// formatted time, trade_gain_type takes the product type and then the model, and
		// str_gain_num takes the income.
		viewHolder.lastDate.setText(String.format(mContext.getString(R.string.date_gain) , MethodUtils.formatTime(entity.getTime())));
		ImageLoader.getInstance().displayImage(entity.getPicUrl() , viewHolder.productIcon , options);
		viewHolder.productType.setText(String.format(mContext.getString(R.string.trade_gain_type) , entity.getProType() , entity.getProModel()));
		viewHolder.personNick.setText(entity.getBuyerName());
		viewHolder.gainNum.setText(String.format(mContext.getString(R.string.str_gain_num) , entity.getIncome()));
		return convertView;
	}

	@Override
	public void setDatas(List<TradeEntity.IncomesEntity> datas)
	{
		setListDatas(datas);
	}

	/**
	 * 删除
	 * @param position
	 */
	public void remove(int position)
	{
		// position must be a valid index into the current list; notifyDataSetChanged then makes
		// the list redraw without the removed row.
		mEntities.remove(position);
		notifyDataSetChanged();
	}

	private class ViewHolder
	{
		private TextView lastDate;
		private ImageView productIcon;
		private TextView productType;     //素材类别
		private TextView person;
		private TextView personNick;      //买家昵称
		private TextView gain;
		private TextView gainNum;         //收益

		/**
		 * Static text and colours are set here, once per inflated row. The left slots become the
		 * buyer and income labels in the lighter colour, and the right slots hold the values in
		 * the darker one. productType is switched to VISIBLE so the type line shows; person and
		 * gain are kept only to set these labels.
		 */
		public ViewHolder(View view)
		{
			lastDate = (TextView) view.findViewById(R.id.item_date_left);
			productType = (TextView) view.findViewById(R.id.text_product_type);
			productType.setVisibility(View.VISIBLE);
			productIcon = (ImageView) view.findViewById(R.id.item_icon);
			person = (TextView) view.findViewById(R.id.item_line1_left);
			person.setText(R.string.str_buyer);
			person.setTextColor(mContext.getResources().getColor(R.color.text_929292));
			personNick = (TextView) view.findViewById(R.id.item_line1_right);
			personNick.setTextColor(mContext.getResources().getColor(R.color.text_303030));
			gain = (TextView) view.findViewById(R.id.item_line2_left);
			gain.setText(R.string.str_gain_title);
			gain.setTextColor(mContext.getResources().getColor(R.color.text_929292));
			gainNum = (TextView) view.findViewById(R.id.item_line2_right);
			gainNum.setTextColor(mContext.getResources().getColor(R.color.text_303030));
		}
	}
}
