/*
 * Shows a read-only preview of the entries being published: each picture is sized from its stored
 * resolution, with its caption rendered with smileys and an optional sound badge that plays the
 * clip through SoundPlayer. Rows are recycled through ViewHolder, which keeps the picture's
 * inflated layout params so rows without a resolution can be restored. The upload progress views
 * in the layout stay hidden on every bind.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.SelfProgressBar;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class RecordPreviewAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions options;
    private ArrayList<UploadFileEntity> mList;
    private ImageLoadingListener lisnter;

    /**
     * The list is kept by reference; the loading listener may be null, in which case getView
     * supplies a new ImageLoadingListenerImpl per image.
     */
    public RecordPreviewAdapter(Context mcontext, ArrayList<UploadFileEntity> list,
            ImageLoadingListener listenr) {
        context = mcontext;
        mList = list;
        lisnter = listenr;
        // empty_photo is shown for an empty URI, a failed load and while loading, so a row never
        // shows a blank or stale picture. Integer subsampling is used when decoding.
        options = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
                .showImageOnLoading(R.drawable.empty_photo).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * isHead inserts the new entries at index 0 in their given order, ahead of the existing ones;
     * otherwise they are appended. Both paths refresh the list.
     */
    public void addData(ArrayList<UploadFileEntity> list, boolean isHead) {
        if (isHead) {
            mList.addAll(0, list);
        } else {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<UploadFileEntity> getList() {
        return mList;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_pic, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UploadFileEntity mUploadFileEntity = mList.get(position);
        int width = parent.getWidth();
        String resolution = mUploadFileEntity.getPicResolution();
        if (resolution != null) {
            int divider = mUploadFileEntity.getPicResolution().indexOf("*");
            int rwidth = Integer.valueOf(mUploadFileEntity.getPicResolution().substring(0, divider));
            int rheight = Integer.valueOf(mUploadFileEntity.getPicResolution()
                    .substring(divider + 1));
            // Unlike the edit screen, no 10 px is subtracted. For "1080*1920" in a 720 px parent
            // the height is 720 * 1920 / 1080 = 1280 px.
            int height = width * rheight / rwidth;
            holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        } else {
            // Puts back the params captured at inflation, so a recycled row drops the size set for
            // the previous row.
            holder.imageView.setLayoutParams(holder.defaultParams);
        }
        // Captions that are null or empty (as StringUtils.isEmpty decides) hide the text view, so
        // it takes no space.
        if (StringUtils.isEmpty(mUploadFileEntity.getDescription())) {
            holder.pic_content.setVisibility(View.GONE);
        } else {
            holder.pic_content.setVisibility(View.VISIBLE);
            holder.pic_content.setText(SmileyParser.getInstance().addSmileySpans(
                    mUploadFileEntity.getDescription()));
        }

        String item = mUploadFileEntity.getImgFile().getAbsolutePath().toString();
        holder.mProgressBar.setVisibility(View.GONE);
        String uri = "file://" + item;
        // The caller's listener is used if one was given; otherwise a new ImageLoadingListenerImpl
        // is created for this load.
        ImageLoader.getInstance().displayImage(uri,
                holder.imageView, options, lisnter != null ? lisnter : new ImageLoadingListenerImpl());
        // The badge shows when a sound file object exists, whether or not the file is on disc; the
        // existence check happens only on tap.
        if (mUploadFileEntity.getSoundFile()!= null) {
            holder.sound_view.setBackgroundResource(R.drawable.sound_bg);
            holder.sound_text.setTextColor(context.getResources().getColor(R.color.white));
            holder.sound_view.setVisibility(View.VISIBLE);
            holder.sound_text.setText(new StringBuilder(
                    String.valueOf(mUploadFileEntity.getRadioTime())).toString());
            holder.sound_view.setOnClickListener(new MyClickListener(position, mUploadFileEntity
                    .getSoundFile().getPath(), mUploadFileEntity, holder.image_sound));
            holder.sound_view.setEnabled(true);

        } else {
            holder.sound_view.setVisibility(View.GONE);
        }

        // The upload progress bar and its text are hidden on every bind, and so is the loading
        // spinner above, so none of them ever show in this preview.
        holder.progressBar.setVisibility(View.GONE);
        holder.txtViewProgress.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView sound_text, pic_content;
        View sound_view;
        ImageView imageView;
        ViewGroup.LayoutParams defaultParams;
        SelfProgressBar progressBar;
        ImageView image_sound;
        TextView txtViewProgress;
        ProgressBar mProgressBar;

        public ViewHolder(View view) {
            sound_text = (TextView) view.findViewById(R.id.sound_text_detail);
            pic_content = (TextView) view.findViewById(R.id.pic_content);
            sound_view = view.findViewById(R.id.sound_detail);
            image_sound = (ImageView) view.findViewById(R.id.sound_image_detail);
            txtViewProgress = (TextView) view.findViewById(R.id.txtview_ul_progress);
            imageView = (ImageView) view.findViewById(R.id.pic);
            // Captured once, before getView replaces the params, so it holds the layout's own size
            // for the row's lifetime.
            defaultParams = imageView.getLayoutParams();
            progressBar = (SelfProgressBar) view
                    .findViewById(R.id.progressbar_upload);
            mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar01);
        }
    }

    class MyClickListener implements View.OnClickListener {
        String fileName;
        UploadFileEntity picEntity;
        int position;
        ImageView image;

        public MyClickListener(int position, String file, UploadFileEntity mpicEntity,
                ImageView image) {
            fileName = file;
            this.position = position;
            this.picEntity = mpicEntity;
            this.image = image;
        }

        @Override
        public void onClick(View arg0) {
            // new File never returns null, so this branch depends only on whether the path exists;
            // a missing file does nothing, with no message.
            File f = new File(fileName);
            if (f != null && f.exists()) {
                SoundPlayer instance = SoundPlayer.getInstance();

                instance.setSoundImage(image);
                instance.playerSound(f.getAbsolutePath());

            }

        }
    }

}
