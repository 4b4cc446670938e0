/*
 * Feeds a drag-sortable grid of local images being prepared for upload, three per row, with the
 * cover image marked. The drag grid calls setHideItem to blank out the cell being dragged and
 * reorderItems to move the entry. The hosting activity keeps the cover index, which reorderItems
 * reads and writes back so the mark stays on the same image. updateGallery swaps in a new list and
 * rebinds.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.CoverEditReportActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 上传图集适配器，支持拖动
 */

public class CoverEditReportAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private ArrayList<UploadFileEntity> mList;
    private LayoutInflater inflater;
    private int width;
    int temp;
    private CoverEditReportActivity context;
    private int wid;
    private DisplayImageOptions options;
    /**
     * 257 hides all cover marks; any other value shows them from each entry's isCover flag.
     */
    private int aviaryTag = -1;

    /**
     * Position drawn invisible while it is dragged; -1 matches no row.
     */
    private int mHidePosition = -1;

    public CoverEditReportAdapter(CoverEditReportActivity context, ArrayList<UploadFileEntity> mList, int aviaryTag) {
        this.mList = mList;
        this.aviaryTag = aviaryTag;
        this.context = context;
        inflater = LayoutInflater.from(context);
        PhoneInfoUtils.parseScreenInfo(context);
        // One third of the screen width minus a 2dp margin, used as the square size of every
        // image.
        width = (PhoneInfoUtils.getWidth() / 3) - DensityUtil.dip2px(context, 2);
        temp = width;
        options = DisplayImageOptionsUtils.getDisplayImageOptions();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder views;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cover_item, null);
            views = new ViewHolder(convertView);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }
        // 动态设置每一个item的宽和高
        views.icon.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        // 显示图像
        String imgPath = mList.get(position).getImgFile().getAbsolutePath();
        String uri = "file://" + imgPath;
        ImageLoader.getInstance().displayImage(uri, views.icon, options);

        if (aviaryTag == 257) {
            views.checkicon.setVisibility(View.GONE);
        } else {
            // Only 1 and 0 change the mark, so other values leave whatever state the recycled view
            // had.
            if (mList.get(position).getIsCover() == 1) {
                views.checkicon.setVisibility(View.VISIBLE);
            } else if (mList.get(position).getIsCover() == 0) {
                views.checkicon.setVisibility(View.GONE);
            }
        }

        if (position == mHidePosition) {
            // INVISIBLE rather than GONE keeps the cell's slot, so the grid does not shift during
            // a drag.
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        UploadFileEntity temp = mList.get(oldPosition);
        // The cover index shifts with the move: for old 1 and new 4, a cover at 1 goes to 4, a
        // cover at 3 moves back to 2, and a cover at 0 or 5 stays; a backward move mirrors this.
        int coverIndex = context.getCoverPos();
        // 逐个相邻交换，时间复杂度为O（n）
        if (oldPosition < newPosition) {
            if (coverIndex == oldPosition) {
                coverIndex = newPosition;
            } else if (coverIndex > oldPosition && coverIndex <= newPosition) {
                --coverIndex;
            }
            // Adjacent swaps slide the dragged entry forward one slot at a time, shifting the
            // entries in between back by one; equal positions change nothing.
            for (int i = oldPosition; i < newPosition; ++i) {
                Collections.swap(mList, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            if (coverIndex == oldPosition) {
                coverIndex = newPosition;
            } else if (coverIndex < oldPosition && coverIndex >= newPosition) {
                ++coverIndex;
            }
            // 从后往前交换
            for (int i = oldPosition; i > newPosition; --i) {
                Collections.swap(mList, i, i - 1);
            }
        }
        // 更新封面位置
        context.setCoverPos(coverIndex);
        mList.set(newPosition, temp);

    }

    /**
     * Called by the drag grid; passing -1 shows every cell again.
     */
    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    // 更新GridView
    public void updateGallery(ArrayList<UploadFileEntity> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView icon;
        ImageView checkicon;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.cover_item);
            checkicon = (ImageView) view.findViewById(R.id.cover_item_state);
        }
    }

}
