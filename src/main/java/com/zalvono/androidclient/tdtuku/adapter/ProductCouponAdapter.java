/*
 * Shows coupons as rows with a name and an optional check mark whose background reflects each
 * coupon's checked flag. The constructor hands the list to the base class through setListDatas,
 * and getView reads items back with getItem. Whether the check mark is shown is fixed for the
 * adapter's lifetime.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ProductCouponEntity;

import java.util.List;

public class ProductCouponAdapter extends BBaseAdapter<ProductCouponEntity.ProductCoupon> {
	private LayoutInflater mInflater;
	private boolean isShowCheckBox;

	public ProductCouponAdapter(Context context, List<ProductCouponEntity.ProductCoupon> productTypes, boolean isShowCheckBox) {
		mInflater = LayoutInflater.from(context);
		this.isShowCheckBox = isShowCheckBox;
		setListDatas(productTypes);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_coupon_item_layout, null);
			holder.typeName = (TextView) convertView.findViewById(R.id.item_product_coupon_name);
			holder.checkBox = (TextView) convertView.findViewById(R.id.item_product_coupon_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductCouponEntity.ProductCoupon coupons = getItem(position);
		holder.typeName.setText(coupons.getName());
		// The check mark is redrawn on every bind from the coupon's flag, so toggling a selection
		// means changing the item's checked state and refreshing the adapter.
		if (coupons.isChecked()) 
			holder.checkBox.setBackgroundResource(R.drawable.publish_position_checked);
		else
			holder.checkBox.setBackgroundResource(R.drawable.publish_position_normal);
		// isShowCheckBox is set only in the constructor, so every row of one adapter takes the
		// same branch and recycled rows never need their visibility restored.
		if(!isShowCheckBox)
			holder.checkBox.setVisibility(View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView typeName;
		TextView checkBox;
	}


	/**
	 * Does nothing here; data reaches the base class only through the setListDatas call in the
	 * constructor.
	 */
	@Override
	protected void setDatas(List<ProductCouponEntity.ProductCoupon> datas) {
	}
}
