/*
 * Binds picture entities to rows of a detail list. Each row sizes its image from the parent width
 * and the entity's aspect ratio, shows the description with smiley spans, and loads the image
 * through ImageLoader with a per-row progress bar. Rows with an audio clip start a CacheFileMgr
 * download and enable the clip only when that download reports success; a click plays the local
 * file through the shared SoundPlayer or starts the download again. uploadPercent and
 * uploadItemState find an entity by id, change its fields and redraw, and getView turns the action
 * code into progress bar state. mSoundImage is shared by getView and the click listener to track
 * which row's icon the player animates.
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.task.download.CacheFileMgr;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.SelfProgressBar;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * 直播详情图片列表适配器
 */
public class LiveDateilAdapter extends BaseAdapter {

    /**
     * Either the same list object the caller passed to setlistDatas or a new empty list for null,
     * so it is set by the end of the constructor.
     */
    private ArrayList<PictureListEntity> mList;

    private Context context;

    /**
     * Outside listener passed to every displayImage call alongside the row's own progress
     * listener.
     */
    private ImageLoadingListener lisnter;

    private DisplayImageOptions options;

    /**
     * Icon of the row last handed to SoundPlayer; getView compares it against each row's icon to
     * release the player when that row shows another clip.
     */
    private ImageView mSoundImage;

    /**
     * 构造方法
     * 
     * @param mcontext
     * @param list
     * @param listenr
     */
    public LiveDateilAdapter(Context mcontext, ArrayList<PictureListEntity> list, ImageLoadingListener listenr) {
        super();
        context = mcontext;
        setlistDatas(list);
        lisnter = listenr;
        // Disk and memory caching, with a transparent drawable while loading, on failure and for
        // an empty URI, so a recycled row shows nothing in place of its previous picture while
        // loading.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(
                R.color.transparent).showImageOnFail(R.color.transparent).showImageOnLoading(R.color.transparent)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * 设置图片列表
     * 
     * @param list
     */
    public void setlistDatas(ArrayList<PictureListEntity> list) {
        // Replaces the list without notifying the view; a null list becomes an empty one so the
        // count and lookups still work.
        if (list == null) {
            mList = new ArrayList<PictureListEntity>();
        } else {
            mList = list;
        }
    }

    /**
     * 添加图片
     * 
     * @param list
     */
    public void addData(ArrayList<PictureListEntity> list, boolean isHead) {
        // Prepending keeps the new items in their given order ahead of the existing ones; either
        // way the view is refreshed.
        if (isHead) {
            mList.addAll(0, list);

        } else {
            mList.addAll(list);
        }
        notifyDataSetChanged();

    }

    /**
     * 获取图片列表
     * 
     * @return
     */
    public ArrayList<PictureListEntity> getList() {
        // Returns the internal list itself, so changes made by the caller show on the next redraw.
        return mList;
    }

    /**
     * Collects each entity's id, in list order, into a new list.
     */
    public ArrayList<CharSequence> getCharSequenceList() {
        ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            charSequenceList.add(i, mList.get(i).getId());
        }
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
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflator = LayoutInflater.from(context);
            convertView = layoutInflator.inflate(R.layout.item_detail_pic, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PictureListEntity picEntity = mList.get(position);
        holder.sound_view.setTag(picEntity);
        
        //用于设置图片显示大小
        int width = parent.getWidth();
        // Width comes from the parent at bind time; e.g. 1080px with 15dp = 45px gives f1 = 990,
        // and a ratio of 0.75 gives a height of 742px, or 1485px for a ratio of 0 or less. Without
        // a picture URL the height stays 1.5 times the full width.
        int height = (int) (width * 1.5f);
        if (picEntity.getPicUrlC() != null) {
            float f1 = (float) (width - DensityUtil.dip2px(context, 15) * 2);
            height = (int) ((picEntity.getPicRatio() > 0 ? picEntity.getPicRatio() : 1.5f) * f1);
        }
        //用于设置图说文本
        if (StringUtils.isEmpty(picEntity.getDescription())) {
            holder.pic_content.setVisibility(View.GONE);
        } else {
            holder.pic_content.setVisibility(View.VISIBLE);
            holder.pic_content.setText(SmileyParser.getInstance().addSmileySpansSameSize(picEntity.getDescription(),
                    (int) holder.pic_content.getTextSize()));
        }
        //设置图片显示大小
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // Keeps the selector overlay the same size as the image.
        setSelectorViewSize(holder, width, height);
        //显示图片下载进度条
        holder.progressBar01.setVisibility(View.VISIBLE);
        holder.progressBar01.setProgress(0);
        // UpdateProgress finds the bar through this tag, so the tag must be set before
        // displayImage is called.
        holder.imageView.setTag(holder.progressBar01);
        //显示图片
        ImageLoader.getInstance().displayImage(picEntity.getPicUrlC(), holder.imageView, options, lisnter,
                new UpdateProgress());

        //存在音频的情况下，显示音频图标及时长
        if (!StringUtils.isEmpty(picEntity.getRadioUrl()) && picEntity.getIsDelRadio() == 1) {
            // The clip shows only when a radio URL exists and isDelRadio is 1; it stays disabled
            // and gray until the download callback confirms the file. A radio time of 12 reads
            // 12''.
            holder.sound_view.setVisibility(View.VISIBLE);
            holder.sound_text.setText(picEntity.getRadioTime() + "''");
            holder.sound_view.setEnabled(false);
            holder.sound_text.setTextColor(context.getResources().getColor(R.color.gray));
            String filePath = StorageUtil.getMp3SavePath(context, picEntity.getId());
            // Final copy so the anonymous callback can reach this row's views.
            final ViewHolder holder1 = holder;
            CacheFileMgr.getInstance().downLoad(picEntity.getId(), picEntity.getRadioUrl(), filePath, context,
            //下载回调事件，当当前item中图片存在音频，会进行下载
                    new CacheFileMgr.FileCallBack() {
                        @Override
                        public void success(String fileID) {
                            // Enables the sound entry only when the finished file's id equals this
                            // entity's id and the row still shows this entity.
                            if (picEntity.getId() != null && picEntity.getId().equals(fileID)
                                    && holder1.sound_view.getTag() == picEntity) {
                                holder1.sound_view.setEnabled(true);
                                holder1.sound_text.setTextColor(context.getResources().getColor(R.color.white));
                            }
                        }
                    });
        } else {
            holder.sound_view.setVisibility(View.GONE);
        }

        //用于显示音频图标动态播放
        String soundFileName = picEntity.getId() + ".amr";

        // The listener captures this entity and icon; it looks the clip up under the entity id
        // plus .amr.
        holder.sound_view.setOnClickListener(new MyClickListener(position, soundFileName, picEntity, holder.image_sound));

        File f = Utils.getFile(context, soundFileName);
        // Moves the player's animated icon to this row while its file plays. Otherwise, if this
        // row held the icon, it hands the player null.
        if (f != null && SoundPlayer.getInstance().isPalying(f.getAbsolutePath())) {
            mSoundImage = holder.image_sound;
            SoundPlayer.getInstance().setSoundImage(holder.image_sound);
        } else if (mSoundImage == holder.image_sound) {
            mSoundImage = null;
            SoundPlayer.getInstance().setSoundImage(null);
        }
        
        //设置进度条显示收起
        switch (picEntity.getAction()) {
            // Action 1 is set by uploadPercent; the bar takes the uploaded share in percent, e.g.
            // 250 of 1000 bytes gives 25, and the text holds both sizes.
            case 1:

                holder.progressBar.setVisibility(View.GONE);
                holder.txtViewProgress.setVisibility(View.GONE);
                holder.progressBar.setSecondBg(R.drawable.progress_small);
                holder.progressBar.setProgress((int) (picEntity.getUploadedSize() * 100 / picEntity.getPicWeigth()));
                String downloadSize = MethodUtils.getFileSize2String(picEntity.getUploadedSize());
                String totalSize = MethodUtils.getFileSize2String(picEntity.getPicWeigth());
                holder.txtViewProgress.setText(context.getString(R.string.download_size, downloadSize, totalSize));
                break;

            // Action 2 sets the same progress on the stopped background.
            case 2:

                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setSecondBg(R.drawable.progress_small_stop);
                holder.txtViewProgress.setVisibility(View.GONE);
                holder.progressBar.setProgress((int) (picEntity.getUploadedSize() * 100 / picEntity.getPicWeigth()));
                String downloadSize1 = MethodUtils.getFileSize2String(picEntity.getUploadedSize());
                String totalSize1 = MethodUtils.getFileSize2String(picEntity.getPicWeigth());
                holder.txtViewProgress.setText(context.getString(R.string.download_size, downloadSize1, totalSize1));
                break;

            // Any other action hides the upload bar and its text.
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.txtViewProgress.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * 用于设置view显示大小
     * 
     * @param holder
     * @param width
     * @param height
     */
    private void setSelectorViewSize(ViewHolder holder, int width, int height) {
        // Changes the existing params object in place rather than setting a new one.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.selectorView.getLayoutParams();
        params.width = width;
        params.height = height;
    }

    /**
     * ViewHolder
     * 
     */
    static class ViewHolder {

        View sound_view;

        TextView sound_text;

        TextView txtViewProgress;

        SelfProgressBar progressBar;

        ImageView image_sound;

        TextView pic_content;

        ImageView imageView;

        View selectorView;
        
        ProgressBar progressBar01;

        /**
         * Looks up the row views once per inflated layout; getView reuses them through the view
         * tag.
         */
        public ViewHolder(View view) {
            super();
            sound_text = (TextView) view.findViewById(R.id.sound_text_detail);
            pic_content = (TextView) view.findViewById(R.id.pic_content);
            sound_view = view.findViewById(R.id.sound_detail);
            image_sound = (ImageView) view.findViewById(R.id.sound_image_detail);
            txtViewProgress = (TextView) view.findViewById(R.id.txtview_ul_progress);
            imageView = (ImageView) view.findViewById(R.id.pic);
            progressBar = (SelfProgressBar) view.findViewById(R.id.progressbar_upload);
            selectorView = view.findViewById(R.id.selector_view);
            progressBar01=(ProgressBar) view.findViewById(R.id.progressBar01);
        }
    }

    /**
     * 更新上传进度显示
     * 
     * @param fileID
     *            图片ID
     * @param pct
     *            进度值
     * @param uploadedSize
     *            已经传送的大小
     */
    public void uploadPercent(String fileID, int pct, long uploadedSize) {

        // Marks the entity as uploading and stores the byte count, which getView turns into a
        // percentage on redraw. Unknown ids are only logged.
        PictureListEntity picEntity = getItem(fileID);
        if (picEntity != null) {
            picEntity.setAction(1);
            picEntity.setUploadedSize(uploadedSize);
            notifyDataSetChanged();
        } else {
            MLog.e("没有找到对应的图片对象***************");
        }
    }

    /**
     * 更新上传状态显示
     * 
     * @param fileID
     *            文件ID
     * @param action
     *            上传动作
     */
    public void uploadItemState(String fileID, int action) {
        // Stores any action code; ids not in the list are ignored without a log.
        PictureListEntity picEntity = getItem(fileID);
        if (picEntity != null) {
            picEntity.setAction(action);
            notifyDataSetChanged();
        }
    }

    /**
     * 根据图片ID获得图片list的对象
     * 
     * @param imgID
     * @return
     */
    private PictureListEntity getItem(String imgID) {
        // Linear scan that returns the first entity with a non-empty id equal to imgID; null
        // entries are skipped, and null comes back when nothing matches.
        if (mList != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                PictureListEntity picEty = mList.get(i);
                if (picEty != null && !StringUtils.isEmpty(picEty.getId()) && picEty.getId().equals(imgID)) {
                    return picEty;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 用于刷新图片进度条
     * 
     */
    class UpdateProgress implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Relies on getView having tagged the ImageView with its ProgressBar.
            ProgressBar mProgressBar = (ProgressBar) view.getTag();
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(total);
            mProgressBar.setProgress(current);
            // The bar hides once the reported amount reaches the total.
            if(current==total){
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听事件
     * 
     */
    class MyClickListener implements View.OnClickListener {

        String fileName;

        PictureListEntity picEntity;

        int position;

        ImageView image;

        public MyClickListener(int position, String file, PictureListEntity mpicEntity, ImageView image) {
            this.fileName = file;
            this.position = position;
            this.picEntity = mpicEntity;
            this.image = image;
        }

        @Override
        public void onClick(View arg0) {

            UserFeedBackTool.feedBackDelay(924, null);
            File f = Utils.getFile(context, fileName);
            // A local file plays at once, with this row's icon handed to the player and kept in
            // mSoundImage so getView can keep it in step.
            if (f != null && f.exists()) {
                SoundPlayer player = SoundPlayer.getInstance();
                
                // 设置图标动画
                mSoundImage = image;
                player.setSoundImage(image);
                player.playerSound(f.getAbsolutePath());

            } else {

                // Without the file, a new download starts with a callback that does nothing, so
                // this callback does not re-enable the row, and a toast tells the user the file is
                // missing.
                String filePath = StorageUtil.getMp3SavePath(context, picEntity.getId());
                CacheFileMgr.getInstance().downLoad(picEntity.getId(), picEntity.getRadioUrl(), filePath, context,
                        new CacheFileMgr.FileCallBack() {
                            @Override
                            public void success(String fileID) {
                            }
                        });
                ToastUtils.show(context, R.string.no_file);
            }
        }
    }

}
