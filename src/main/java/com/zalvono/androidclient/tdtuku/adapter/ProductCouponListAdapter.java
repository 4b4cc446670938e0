/*
 * Renders coupons as cards that show a name, an expiry date and an amount, with a card background
 * chosen by coupon type. The constructor passes the list through setDatas to the base class's
 * setListDatas, and getView reads rows back with getDatas. Each ViewHolder records the inflated
 * layout's original background and amount visibility. Types without a dedicated style use these to
 * put a recycled card back into that state.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ProductCouponEntity;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import java.util.List;

public class ProductCouponListAdapter extends BBaseAdapter<ProductCouponEntity.ProductCoupon> {

	private LayoutInflater mInflater;
	private Context mContext;
	public ProductCouponListAdapter(Context context, List<ProductCouponEntity.ProductCoupon> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setDatas(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_product_coupon, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ProductCouponEntity.ProductCoupon entity = getDatas().get(position);
		// The end time is formatted by MethodUtils.formatTime and then inserted into the deadline
		// template with String.format.
		viewHolder.couponDeadline.setText(String.format(mContext.getString(R.string.str_deadline),
				MethodUtils.formatTime(entity.getEndTime())));
		// The total is cast to int before formatting, which drops any fraction: a total of 9.99
		// shows as 9.
		viewHolder.couponAmount.setText(String.format(mContext.getString(R.string.pic_price), String.valueOf((int) entity.getTotalMoney())));
		// Type 1 shows the plain name and the amount. Types 2 and 3 put the count into the name
		// and hide the amount, and each has its own background.
		switch (entity.getCouponType()) {
		case 1:
			viewHolder.couponName.setText(entity.getName());
			viewHolder.couponLayout.setBackgroundResource(R.drawable.coupon_type_cash);
			viewHolder.couponAmount.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.couponName.setText(String.format(mContext.getString(R.string.str_coupon_name), entity.getName(),entity.getNum()));
			viewHolder.couponLayout.setBackgroundResource(R.drawable.coupon_type_zhuobai);
			viewHolder.couponAmount.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.couponName.setText(String.format(mContext.getString(R.string.str_coupon_name), entity.getName(),entity.getNum()));
			viewHolder.couponLayout.setBackgroundResource(R.drawable.coupon_type_youfei);
			viewHolder.couponAmount.setVisibility(View.GONE);
			break;

		// For any other type, the name is formatted with the count and the layout's own background and amount visibility are restored.
		default:
			viewHolder.couponName.setText(String.format(mContext.getString(R.string.str_coupon_name), entity.getName(),entity.getNum()));
			// Restoring from the holder matters because a recycled card may still carry a type 1
			// to 3 background or a GONE amount from its previous row.
			viewHolder.couponLayout.setBackgroundDrawable(viewHolder.defaultBackground);
			viewHolder.couponAmount.setVisibility(viewHolder.defaultAmountVisibility);
			break;
		}
		return convertView;
	}

	@Override
	protected void setDatas(List<ProductCouponEntity.ProductCoupon> datas) {
		setListDatas(datas);
	}

	private class ViewHolder {
		private View couponLayout;
		private TextView couponName;
		private TextView couponDeadline;
	    private TextView couponAmount;
		private Drawable defaultBackground;
		private int defaultAmountVisibility;
		public ViewHolder(View view) {
			couponLayout = view.findViewById(R.id.layout_coupon_type);
			couponName = (TextView) view.findViewById(R.id.coupon_name);
			couponDeadline = (TextView) view.findViewById(R.id.coupon_deadline);
			couponAmount = (TextView) view.findViewById(R.id.coupon_amount);
			// Captured right after inflation, before any bind changes them, so they hold the
			// layout's own defaults.
			defaultBackground = couponLayout.getBackground();
			defaultAmountVisibility = couponAmount.getVisibility();
		}
	}
}
