/*
 * Lists the user's paid product orders, each with date, type and model, picture, total price and a
 * payment status text taken from the order's status code. Data goes in through setDatas to the
 * base class's setListDatas and is read back with getItem; remove deletes from the base class's
 * mEntities and redraws. Every delete button shares the listener given to setDeleteHandler and
 * carries its row position as tag, so the listener can turn a click into remove(position).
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
import com.zalvono.androidclient.tdtuku.entity.ProducListEntity.Product;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class PaidProductAdapter extends BBaseAdapter<Product> {
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private android.view.View.OnClickListener listener;
    /**
     * Always prints two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private Context mContext;
    public PaidProductAdapter(Context context,List<Product> products){
    	mContext = context;
        mInflater = LayoutInflater.from(context);
        options = DisplayImageOptionsUtils.getDisplayImageOptions();
        setDatas(products);
    }
    
    /**
     * The listener is attached on each bind, so one set after rows are drawn takes effect as rows
     * are bound again.
     */
    public void setDeleteHandler(android.view.View.OnClickListener listener){ 
    	this.listener = listener;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_personal_paidproduct, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Product product = getItem(position);
        String data = product.getTime();
        // The order time string is converted to display text by StringUtils before it goes into
        // the date format string.
        viewHolder.paidDate.setText(String.format(mContext.getString(R.string.product_paid_list_create_date), StringUtils.getDateTimeByMillisecond(data)));
        viewHolder.productType.setText(String.format(mContext.getString(R.string.product_order_type), product.getProType(),product.getProModel()));
        ImageLoader.getInstance().displayImage(product.getPicUrl(), viewHolder.productIcon,options);
        viewHolder.productPrice.setText(String.format(mContext.getString(R.string.str_gain_num), df.format(product.getTotalMoney())+""));
        // Codes 0 to 3 set waiting, failed, success and exception; only success leaves the status
        // view enabled. Any other code leaves the text and enabled state the recycled view last
        // had.
        switch (product.getOrderStatus()) {
		case 0:
			viewHolder.payStatus.setEnabled(false);
			viewHolder.payStatus.setText(mContext.getString(R.string.pay_waitting));
			break;
		case 1:
			viewHolder.payStatus.setEnabled(false);
			viewHolder.payStatus.setText(mContext.getString(R.string.pay_fail));
			break;
		case 2:
			viewHolder.payStatus.setEnabled(true);
			viewHolder.payStatus.setText(mContext.getString(R.string.pay_success));
			break;
		case 3:
			viewHolder.payStatus.setEnabled(false);
			viewHolder.payStatus.setText(mContext.getString(R.string.pay_exception));
			break;
		}
        // The tag is reset on every bind, so a recycled button reports its current row.
        viewHolder.deleteButton.setTag(position);
        viewHolder.deleteButton.setOnClickListener(listener);
        return convertView;
    }
    
    @Override
    public void setDatas(List<Product> datas) {
        setListDatas(datas);
    }
    
    /**
     * The position indexes the base list; later items shift down by one, and the redraw re-tags
     * the buttons with their new positions.
     */
    public void remove(final int position){
        mEntities.remove(position);
        notifyDataSetChanged();
    }
    private class ViewHolder{
        private TextView paidDate;
        private TextView productType;
        private ImageView productIcon;
        private TextView productPrice;
        private TextView payStatus;
        private ImageView deleteButton;
        
        public ViewHolder(View view) {
            super();
            this.paidDate = (TextView) view.findViewById(R.id.item_date_left);
            this.productType = (TextView) view.findViewById(R.id.text_product_type);
            // The type line and delete button are made visible here, whatever the item layout
            // sets.
            productType.setVisibility(View.VISIBLE);
            this.productIcon = (ImageView) view.findViewById(R.id.item_icon);
            this.productPrice = (TextView) view.findViewById(R.id.item_line1_right);
            this.payStatus = (TextView) view.findViewById(R.id.item_line2_right);
            this.deleteButton = (ImageView) view.findViewById(R.id.button_delete_order);
            deleteButton.setVisibility(View.VISIBLE);
        } 
    }
}
