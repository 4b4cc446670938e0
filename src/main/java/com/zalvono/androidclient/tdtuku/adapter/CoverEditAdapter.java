/*
 * Shows picture entities as square thumbnails in a grid whose column count and cell size come from
 * the screen width. The cell whose URL matches the cover path gets a visible state mark. Upload
 * callbacks find an entity by id, update its action and uploaded size, and redraw the grid. A
 * nested listener plays an item's local sound file, or starts a download and shows a toast when
 * the file is missing.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.task.download.CacheFileMgr;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class CoverEditAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PictureListEntity> mList;
    private int mItemHeight = 0;
    private int mNumColumns = 0;
    private AbsListView.LayoutParams mImageViewLayoutParams;
    private String mCoverPath;// 封面的地址
    private DisplayImageOptions options;
    private int mImageThumbSize, mImageThumbSpacing;

    public CoverEditAdapter(Context mcontext, ArrayList<PictureListEntity> list, String coverPath) {
        context = mcontext;
        this.mCoverPath = coverPath;
        mImageThumbSize = DensityUtil.dip2px(context, 100.0F);
        mImageThumbSpacing = DensityUtil.dip2px(context, 2.0F);
        // Cells are 100dp plus 2dp of spacing. For example, a width of 1080 with a 306px cell
        // gives 3 columns.
        mNumColumns = (int) Math.floor(PhoneInfoUtils.getWidth() / (mImageThumbSize + mImageThumbSpacing));
        if (mNumColumns < 1) {
            // Falls back to 3 columns when not even one cell fits the width.
            mNumColumns = 3;
        }

        // Subtracts one spacing per gap, including both edges. For example, (1080 - 6*4) / 3 gives
        // square cells of 352px.
        mItemHeight = (PhoneInfoUtils.getWidth() - mImageThumbSpacing * (mNumColumns + 1)) / mNumColumns;
        mImageViewLayoutParams = new AbsListView.LayoutParams(mItemHeight, mItemHeight);
        setlistDatas(list);
        // Images are cached in memory only, decoded as RGB_565 and downsampled by powers of two,
        // which keeps memory use low for a grid of thumbnails.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true).showImageOnLoading(R.color.transparent) // 设置图片在下载期间显示的图片
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 按2的幂次缩小采样
                .build();// 构建完成
    }

    public void setCoverPath(String path) {
        this.mCoverPath = path;
    }

    /**
     * A null list becomes an empty list, so the other methods can use mList without null checks.
     */
    public void setlistDatas(ArrayList<PictureListEntity> list) {
        if (list == null) {
            mList = new ArrayList<PictureListEntity>();
        } else {
            mList = list;
        }
    }

    public void addData(ArrayList<PictureListEntity> list, boolean isHead) {
        if (isHead) {
            // isHead inserts the new items before the existing ones, for example new items loaded
            // at the top.
            mList.addAll(0, list);
        } else {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PictureListEntity> getList() {
        return mList;
    }

    public ArrayList<CharSequence> getCharSequenceList() {
        ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            // Builds a list of the ids only, in list order.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.cover_item, null);
            holder = new ViewHolder(convertView);
            // Layout params are set only on fresh views; recycled views keep the square size they
            // already have.
            convertView.setLayoutParams(mImageViewLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PictureListEntity picEntity = mList.get(position);
        String url = picEntity.getPicUrlC();
        ImageLoader.getInstance().displayImage(url, holder.pic, options);
        // Marks only the cell whose URL equals the current cover path; a null URL never matches.
        if (url != null && url.equals(mCoverPath)) {
            holder.state.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView pic;
        ImageView state;

        public ViewHolder(View view) {
            pic = (ImageView) view.findViewById(R.id.cover_item);
            state = (ImageView) view.findViewById(R.id.cover_item_state);
        }
    }

    /**
     * Reads a ProgressBar from the view's tag, shows it while loading and hides it once current
     * reaches total.
     */
    class UpdateProgress implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            ProgressBar mProgressBar = (ProgressBar) view.getTag();
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(total);
            mProgressBar.setProgress(current);
            if (current == total) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击播放的事件
     *
     */
    class MyClickListener implements View.OnClickListener {
        String fileName;
        ImageView image;
        PictureListEntity picEntity;
        int position;

        public MyClickListener(int position, String file, PictureListEntity mpicEntity, ImageView image) {
            fileName = file;
            this.position = position;
            picEntity = mpicEntity;
            this.image = image;
        }

        @Override
        public void onClick(View view) {
            // Sends feedback id 924 with a delay before handling the click.
            UserFeedBackTool.feedBackDelay(924, null);
            File f = Utils.getFile(context, fileName);
            // Plays the local file when it exists and binds the given image to the player.
            if (f != null && f.exists()) {
                SoundPlayer player = SoundPlayer.getInstance();
                player.setSoundImage(image);
                player.playerSound(f.getAbsolutePath());
            } else {
                // 文件不存在时下载并提示用户
                String filePath = StorageUtil.getMp3SavePath(context, picEntity.getId());
                // Starts downloading the item's audio to its mp3 save path. The success callback
                // does nothing, and the toast below tells the user the file is missing.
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

    public void uploadPercent(String fileID, int pct, long uploadedSize) {
        // 找到当前的图片的对象
        PictureListEntity picEntity = getItem(fileID);
        if (picEntity != null) {// 找到图片对象
            // Sets the action to 1 and records the uploaded size; pct is not used here.
            picEntity.setAction(1);
            picEntity.setUploadedSize(uploadedSize);
            notifyDataSetChanged();
        } else {
            // An unknown id only logs and does not redraw the grid.
            MLog.e("没有找到对应的图片对象***************");
        }
    }

    public void uploadItemState(String fileID, int action) {
        // 找到当前的图片的对象
        PictureListEntity picEntity = getItem(fileID);
        if (picEntity != null) {// 找到图片对象
            picEntity.setAction(action);
            notifyDataSetChanged();
        }
    }

    /**
     * 根据 picture'ID' 在列表中找到对应的对象
     *
     * @param imgID
     * @return
     */
    private PictureListEntity getItem(String imgID) {
        // Linear search that returns the first entity whose non-empty id equals imgID, or null
        // when nothing matches.
        if (mList != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                PictureListEntity picEty = mList.get(i);
                if (picEty != null && !StringUtils.isEmpty(picEty.getId()) && picEty.getId().equals(imgID)) {
                    return picEty;
                }
            }
        }
        return null;
    }
}
