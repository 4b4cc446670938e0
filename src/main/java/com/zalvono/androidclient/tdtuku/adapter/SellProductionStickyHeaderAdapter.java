/*
 * Feeds a three-column sticky-header grid of SellProduct items: each cell is a square product
 * image, and items with the same release date are grouped under a header showing that date. The
 * constructor computes the cell width and reads the divider heights once. getView and
 * getHeaderView then apply these values to recycled views through their holders. The header at
 * position 0 also carries a notice text and the taller top divider height.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.SellProductInfo;
import com.zalvono.androidclient.tdtuku.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;

import java.util.List;

public class SellProductionStickyHeaderAdapter extends BBaseAdapter<SellProductInfo.SellProduct> implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private int mItemWidth;
    private int topDiverHeight;
    private int commonDiverHeight;

    /**
     * @param context the context
     * @param items   the items
     */
    public SellProductionStickyHeaderAdapter(Context context, List<SellProductInfo.SellProduct> items) {
        // init stores the context, the inflater and the list that getView and getHeaderView rely
        // on.
        init(context, items);


        int screenWidth = MyApplication.getInstance().screenWidth;
        int gridViewSpace = context.getResources().getDimensionPixelSize(R.dimen.product_photo_gridview_space);
        topDiverHeight = context.getResources().getDimensionPixelSize(R.dimen.sell_product_list_diver_top);
        commonDiverHeight = context.getResources().getDimensionPixelSize(R.dimen.sell_product_list_diver_common);
        // Three cells and two gaps share the screen width. For a 1080 px screen and a 12 px space,
        // (1080 - 24) / 3 gives 352 px per side, and integer division drops any remainder.
        mItemWidth = (screenWidth - gridViewSpace * 2) / 3;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public long getHeaderId(int position) {
        // The id is the hashCode of the release date string, so positions with equal date strings
        // get the same id and are grouped under one header.
        SellProductInfo.SellProduct item = getItem(position);
        return item.getReleaseDate().hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_product_list_header, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.diverView = convertView.findViewById(R.id.diver);
            holder.topNotice = (TextView) convertView.findViewById(R.id.top_notice);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Position 0 gets the notice and the taller top height. Every other position clears the
        // text and takes the common height, because a recycled header view keeps whatever its last
        // position gave it.
        if (position == 0) {//头部注意事项
            holder.diverView.setVisibility(View.GONE);
            holder.topNotice.setText(mContext.getString(R.string.sell_product_notice));
            holder.topNotice.getLayoutParams().height = topDiverHeight;
        } else {
            holder.diverView.setVisibility(View.VISIBLE);
            holder.topNotice.setText(null);
            holder.topNotice.getLayoutParams().height = commonDiverHeight;
        }


        final SellProductInfo.SellProduct item = getItem(position);

        holder.textView.setText(item.getReleaseDate());

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sell_product, parent, false);
            holder = new ViewHolder();
            holder.productIcon = (ImageView) convertView.findViewById(R.id.item_sell_product_icon);

            // The square size is set only when the view is inflated; recycled cells keep it in
            // their layout params, so it is not set again below.
            holder.productIcon.getLayoutParams().width = mItemWidth;
            holder.productIcon.getLayoutParams().height = mItemWidth;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SellProductInfo.SellProduct item = getItem(position);
        // Loads the item's picture by URL into the reused image view through the shared
        // ImageLoader, using the common display options.
        ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.productIcon, DisplayImageOptionsUtils.getDisplayImageOptions());
        return convertView;
    }

    private void init(Context context, List<SellProductInfo.SellProduct> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setDatas(items);
    }

    @Override
    protected void setDatas(List<SellProductInfo.SellProduct> datas) {
        setListDatas(datas);
    }

    protected class ViewHolder {
        public ImageView productIcon;

    }


    protected class HeaderViewHolder {

        public TextView textView;
        private View diverView;
        private TextView topNotice;
    }
}
