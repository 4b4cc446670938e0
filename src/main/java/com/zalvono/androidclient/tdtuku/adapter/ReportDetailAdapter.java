/*
 * Binds picture entries to rows of item_detail_pic, each showing a picture sized from the parent's
 * width, an optional description with smiley spans and an optional sound clip. getView takes the
 * row's entity, works out the image box and starts the image load. The load uses the constructor's
 * listener plus an UpdateProgress that reaches the row's small bar through the image view's tag.
 * uploadPercent and uploadItemState find entries by id through the private getItem(String), change
 * them in place and ask the list to rebind.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;
import com.zalvono.androidclient.tdtuku.widget.SelfProgressBar;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.util.ArrayList;

public class ReportDetailAdapter extends BaseAdapter {

    /**
     * Kept as the caller's own list, not a copy, so changes made through getList or addData show
     * in the caller's list too.
     */
    private ArrayList<PictureListEntity> mList;
    private Context context;
    /**
     * Passed to every image load started in getView, next to that row's UpdateProgress.
     */
    private ImageLoadingListener lisnter;

    public ReportDetailAdapter(Context mcontext, ArrayList<PictureListEntity> list, ImageLoadingListener listenr) {
        context = mcontext;
        setlistDatas(list);
        lisnter = listenr;

    }

    /**
     * Null becomes an empty list so getCount and getView need no null check; no
     * notifyDataSetChanged is sent, so a caller swapping data on a visible list must send it.
     */
    public void setlistDatas(ArrayList<PictureListEntity> list) {

        if (list == null) {
            mList = new ArrayList<PictureListEntity>();
        } else {
            mList = list;
        }
    }

    /**
     * With isHead the batch goes in front in its own order, so [c,d] added to [a,b] gives
     * [c,d,a,b]; otherwise it is appended.
     */
    public void addData(ArrayList<PictureListEntity> list, boolean isHead) {
        if (isHead) {
            mList.addAll(0, list);
        } else {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PictureListEntity> getList() {
        return mList;
    }

    /**
     * One id per entry in list order, so index i of the result matches adapter position i.
     */
    public ArrayList<CharSequence> getCharSequenceList() {
        ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
        int size = mList.size();
        for (int i = 0; i < size; i++)
            charSequenceList.add(i, mList.get(i).getId());
        return charSequenceList;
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
        // Only a null convertView gets a newly inflated row with its ViewHolder stored as the tag;
        // recycled rows reuse it, so every field below is set on each call to clear the previous
        // entry's state.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_pic, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PictureListEntity picEntity = mList.get(position);
        // With a parent 720 px wide and 15 dp at 30 px, a missing ratio falls back to 1.5 and
        // gives 1.5 * 660 = 990 px, while an entry with no C URL gets 720 * 1.5 = 1080 px; the
        // width stays the full 720 either way.
        int itemSize = parent.getWidth();
        int imageviewDefaultHeight = (int) (itemSize * 1.5f);
        int finalImageWidth, finalImageHeight;
        if (picEntity.getPicUrlC() != null) {
            // height follows the width without the side margins
            float contentWidth = itemSize - DensityUtil.dip2px(context, 15) * 2;
            float ratio = picEntity.getPicRatio() > 0 ? picEntity.getPicRatio() : 1.5f;
            finalImageHeight = (int) (ratio * contentWidth);
        } else {
            finalImageHeight = imageviewDefaultHeight;
        }
        finalImageWidth = itemSize;

        // An empty description hides the view so it takes no space; otherwise smileys are drawn at
        // the text's own size.
        if (StringUtils.isEmpty(picEntity.getDescription())) {
            holder.pic_content.setVisibility(View.GONE);
        } else {
            holder.pic_content.setVisibility(View.VISIBLE);
            holder.pic_content.setText(SmileyParser.getInstance().addSmileySpansSameSize(picEntity.getDescription(), (int) holder.pic_content.getTextSize()));
        }
        // The layer, the image and the selector overlay get one size so the overlay covers the
        // picture exactly.
        holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(finalImageWidth, finalImageHeight));
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(finalImageWidth, finalImageHeight));
        holder.selectorView.setLayoutParams(holder.imageView.getLayoutParams());
        holder.progressBar01.setVisibility(View.VISIBLE);
        holder.progressBar01.setProgress(0);
        // UpdateProgress finds its bar through this tag, so it has to be set before displayImage
        // starts the load.
        holder.imageView.setTag(holder.progressBar01);
        holder.imageView.displayImage(picEntity.getPicUrlC(), null, lisnter, new UpdateProgress());
        String radioUrl = picEntity.getRadioUrl();
        int isDelRadio = picEntity.getIsDelRadio();
        // The clip shows only when a URL exists and the flag is 1; otherwise it is hidden so a
        // recycled row does not keep another entry's clip.
        if (!StringUtils.isEmpty(radioUrl) && isDelRadio == 1) {
            holder.soundLayer.setVisibility(View.VISIBLE);
            // The local file is named from the entry id, so one entry always maps to the same
            // file.
            String string = picEntity.getId() + ".amr";//generae sound file name
            File f = Utils.getFile(context, string);
            holder.soundLayer.setSoundFile(f);
            holder.soundLayer.setSoundLength(String.valueOf(picEntity.getRadioTime()));
            holder.soundLayer.setRadioId(picEntity.getId());
            holder.soundLayer.setRadioUrl(picEntity.getRadioUrl());
            holder.soundLayer.downloadRadioFile();
        } else {
            holder.soundLayer.setVisibility(View.GONE);
        }

        holder.progressBar.setVisibility(View.GONE);
        holder.txtViewProgress.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Takes byte counts from the image loader and shows them on the ProgressBar stored in the
     * image view's tag.
     */
    class UpdateProgress implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            ProgressBar mProgressBar = (ProgressBar) view.getTag();  //此处是progressbar可换成自己想要的控件
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(total);
            mProgressBar.setProgress(current);
            // Hides the bar once the load reports completion, for example 2048 of 2048.
            if (current == total) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the matching entry with action 1, stores the uploaded byte count and rebinds; an
     * unknown id only logs an error.
     */
    public void uploadPercent(String fileID, int pct, long uploadedSize) {
        //将进度保存在对应的Entity中
        PictureListEntity picEty = getItem(fileID);
        if (picEty != null) {
            picEty.setAction(1);
            picEty.setUploadedSize(uploadedSize);
            notifyDataSetChanged();
        } else {
            MLog.e("没有找到对应的图片对象***************");
        }
    }

    /**
     * Same lookup as uploadPercent but stores the given action; an unknown id is ignored.
     */
    public void uploadItemState(String fileID, int action) {
        PictureListEntity picEty = getItem(fileID);
        if (picEty != null) {
            picEty.setAction(action);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search that skips null entries and entries with an empty id, returning the first
     * whose id equals imgID, or null.
     */
    private PictureListEntity getItem(String imgID) {
        if (mList != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                PictureListEntity picEty = mList.get(i);
                if (picEty != null && !StringUtils.isEmpty(picEty.getId())) {
                    if (picEty.getId().equals(imgID)) {
                        return picEty;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    static class ViewHolder {
        UILImageView imageView;
        View selectorView;
        ProgressBar progressBar01;
        RelativeLayout imageLayout;
        TextView pic_content;
        SelfProgressBar progressBar;
        TextView txtViewProgress; //用于显示上传进度
        RecordPlayerLayout soundLayer;

        public ViewHolder(View view) {
            progressBar = (SelfProgressBar) view.findViewById(R.id.progressbar_upload);
            progressBar01 = (ProgressBar) view.findViewById(R.id.progressBar01);
            imageLayout = (RelativeLayout) view.findViewById(R.id.view_layer);
            imageView = (UILImageView) view.findViewById(R.id.pic);
            selectorView = view.findViewById(R.id.selector_view);
            soundLayer = (RecordPlayerLayout) view.findViewById(R.id.sound_detail);
            soundLayer.setStyle(0);
            pic_content = (TextView) view.findViewById(R.id.pic_content);
            txtViewProgress = (TextView) view.findViewById(R.id.txtview_ul_progress); //初始化进度显示控件

        }
    }

}
