/*
 * Backs a drag-sortable grid of upload entities on the cover editing screen, showing each entity's
 * image file as a square thumbnail about one third of the screen wide. A cover marker appears on
 * the entity whose isCover flag is 1. Through the DragGridBaseAdapter methods, reorderItems moves
 * an entity and keeps the activity's cover position on the same entity, and setHideItem blanks the
 * cell being dragged. The list and the activity's cover position are the shared state, and
 * updateGallery swaps in a new list.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvono.androidclient.tdtuku.CoverEditPublishActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 封面页adapter
 */
public class DragGridAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<UploadFileEntity> mList; // 图片集合

    private int wid;
   
    /**
     * Position of the cell drawn invisible while it is dragged; -1 matches no position, so every
     * cell is shown.
     */
    private int mHidePosition = -1; // 默认不隐藏

    private DisplayImageOptions options;

    private int width;
    
    private CoverEditPublishActivity context;

    public DragGridAdapter(CoverEditPublishActivity context, ArrayList<UploadFileEntity> mList) {
        this.mList = mList;
        this.context  = context;
        this.inflater = LayoutInflater.from(context);
        PhoneInfoUtils.parseScreenInfo(context);
        // 每列的宽度
        width = (PhoneInfoUtils.getWidth() / 3) - DensityUtil.dip2px(context, 2);
        temp =width;
        // Images are stretched exactly and pre-processed to width by width, the same edge given to
        // each ImageView in getView; e.g. a 1080px screen with 2dp = 6px gives 360 - 6 = 354px.
        options = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(true)
                .showImageOnLoading(R.color.transparent).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).preProcessor(DisplayImageOptionsUtils.thumb(width, width)).build();
    }
    int temp;
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder views;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cover_item, null);
            views = new ViewHolder(convertView);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }
       
        // New params are set on every bind, recycled or not, so each icon is width by width.
        views.icon.setLayoutParams( new RelativeLayout.LayoutParams(width, width));
        String path = mList.get(position).getImgFile().getAbsolutePath();
        path = "file://" + path;
        ImageLoader.getInstance().displayImage(path, views.icon, options,new ImageLoadingListenerImpl());
        // Only the values 1 and 0 change the marker; any other value leaves whatever visibility
        // the recycled view had.
        if(mList.get(position).getIsCover()==1){
            views.checkicon.setVisibility(View.VISIBLE);
        }else if(mList.get(position).getIsCover()==0){
            views.checkicon.setVisibility(View.GONE);
        }
        // 拖动中的项隐藏
        if (position == mHidePosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // The moved entity is kept so it can be written to newPosition after the swaps.
        UploadFileEntity temp = mList.get(oldPosition);
        
        // The cover index follows the move: moving 1 to 4 with the cover at 3 shifts it down to 2,
        // and a cover at 1 goes to 4.
        int coverIndex = context.getCoverPos();
        if (oldPosition < newPosition) {
            if(coverIndex==oldPosition){
                coverIndex=newPosition;
            }else if(coverIndex>oldPosition && coverIndex<=newPosition){
                coverIndex--;
            }
            
            // Adjacent swaps carry the entity one step at a time, shifting each entity between it
            // and newPosition by one toward oldPosition.
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
            
        } else if (oldPosition > newPosition) {
            // Moving backward mirrors this: moving 4 to 1 with the cover at 2 shifts it to 3.
            if(coverIndex==oldPosition){
                coverIndex=newPosition;
            }else if(coverIndex<oldPosition && coverIndex>=newPosition){
                coverIndex++;
            }
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
           
        }
        // The cover position is written back to the activity even when the two positions are equal
        // and nothing moved.
        context.setCoverPos(coverIndex);
        mList.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        // Redraws so that getView applies the new hidden position.
        notifyDataSetChanged();
    }

    public void updateGallery(ArrayList<UploadFileEntity> mList) {
        // The adapter keeps the given list object itself, so later reorders also change the
        // caller's list.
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
