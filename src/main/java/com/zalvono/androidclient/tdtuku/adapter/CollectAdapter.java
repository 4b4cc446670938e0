/*
 * Feeds a three-column grid of collected pictures, each cell a square cover image plus a delete
 * button that shows only in edit mode. The list may be null, which counts as empty, and addAll
 * creates it on first use. Each delete button's clicks go to a MutlClick from the MutlClickAdapter
 * base, built with that cell's position.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.CollectEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends MutlClickAdapter {

    private Context mContext;
    private List<CollectEntity.CollectInfo> mCollectInfos;
    private LayoutInflater mInflater;
    /**
     * Both dimensions are read once, in pixels, from resources. Only the padding enters the
     * cell-width formula in getView.
     */
    private int mGridViewSpace;
    private int mGridViewPadding;
    private DisplayImageOptions options;
    private boolean mIsDel;

    public CollectAdapter(Context context, List<CollectEntity.CollectInfo> collectInfos) {
        mContext = context;
        mCollectInfos = collectInfos;
        mInflater = LayoutInflater.from(context);
        options = DisplayImageOptionsUtils.getDisplayImageOptions();
        mGridViewSpace = mContext.getResources().getDimensionPixelSize(R.dimen.collect_gridview_Spacing);
        mGridViewPadding = mContext.getResources().getDimensionPixelSize(R.dimen.collect_gridview_padding);
    }

    /**
     * Swaps the list without redrawing. The caller must call notifyDataSetChanged for the grid to
     * show the new data.
     */
    public void setDatas(List<CollectEntity.CollectInfo> collectInfos) {
        mCollectInfos = collectInfos;
    }

    public List<CollectEntity.CollectInfo> getList() {
        return mCollectInfos;
    }

    /**
     * Appends to the current list, which may be the caller's own object from the constructor or
     * setDatas, so that object grows too.
     */
    public void addAll(List<CollectEntity.CollectInfo> collectInfos) {
        if (mCollectInfos == null) {
            mCollectInfos = new ArrayList<CollectEntity.CollectInfo>();
        }
        mCollectInfos.addAll(collectInfos);
        notifyDataSetChanged();
    }

    /** 编辑状态：每格显示删除按钮 */
    public void setDel(boolean isDel) {
        mIsDel = isDel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row then.
        return mCollectInfos == null ? 0 : mCollectInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCollectInfos == null ? null : mCollectInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_collect_gridview, null);
            holder.mCoverImage = (UILImageView) convertView.findViewById(R.id.collect_cover_imageview);
            holder.mDelView = convertView.findViewById(R.id.collect_del);
            // Computed only when a cell is inflated: (screenWidth - 3 * padding) / 3 in integer
            // division. Example: 1080 wide with padding 30 gives (1080 - 90) / 3 = 330 pixels.
            int width = (MyApplication.getInstance().screenWidth - mGridViewPadding * 2 - mGridViewPadding) / 3;
            // Width and height are set to the same value so the cover is square. They change the
            // XML layout params in place.
            holder.mCoverImage.getLayoutParams().width = width;
            holder.mCoverImage.getLayoutParams().height = width;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollectEntity.CollectInfo info = mCollectInfos.get(position);
        holder.mCoverImage.displayImage(mCollectInfos.get(position).getPicUrl(), options);
        holder.mDelView.setVisibility(mIsDel ? View.VISIBLE : View.GONE);
        // A fresh listener with the current position is set on every bind, so a recycled cell
        // never keeps the position of the item it last showed.
        holder.mDelView.setOnClickListener(new MutlClick(position));
        return convertView;
    }

    class ViewHolder {
        UILImageView mCoverImage;
        View mDelView;
    }
}
