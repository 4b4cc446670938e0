/*
 * Lists the photos picked for a new post so the user can write a caption and play a voice clip for
 * each, backed by a mutable list of UploadFileEntity objects. getView binds each entity to a
 * recycled row through ViewHolder. It tags the picture overlay, caption box and delete button with
 * the row position, so one click listener from the caller can tell which row was hit. StartPlay
 * plays a row's sound file through the shared SoundPlayer. EditTextTouchListener lets an
 * overflowing caption scroll inside the list, tracking the gesture in the adapter's
 * mStartX/mCurrentX/mStartY/mCurrentY fields.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class PublishRecordEditAdapter extends BaseAdapter {

    private DisplayImageOptions options;
    private Activity context;
    private LayoutInflater mInflater;
    private ArrayList<UploadFileEntity> mUploadFileEntities;
    /**
     * Shared by the picture overlay, the caption EditText and the delete button of every row; the
     * listener reads the Integer position from the clicked view's tag to find the row.
     */
    private View.OnClickListener mClickListener;
    /**
     * 图片宽度
     */
    private int imgwidth;

    /**
     * 构造方法
     */
    public PublishRecordEditAdapter(Activity context, View.OnClickListener listener,
            ArrayList<UploadFileEntity> uploadFileEntities) {
        this.context = context;
        this.mClickListener = listener;

        mInflater = LayoutInflater.from(context);
        // Goes through the setter so mUploadFileEntities is never null, even when the caller
        // passes null.
        setUploadFileEntities(uploadFileEntities);

        imgwidth = context.getResources().getDimensionPixelSize(R.dimen.img_2_width);
        context.getResources().getDimensionPixelSize(R.dimen.img_2_width);
        // Images are cached in memory only, not on disc. A transparent placeholder shows while
        // loading, EXIF rotation is applied, and RGB_565 with power-of-two subsampling keeps each
        // decoded bitmap small.
        options = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(true)
                .showImageOnLoading(R.color.transparent).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    /**
     * A non-null list is kept by reference, not copied, so later changes made through this adapter
     * show up in the caller's list and the reverse.
     */
    public void setUploadFileEntities(ArrayList<UploadFileEntity> uploadFileEntities) {
        if (uploadFileEntities == null) {
            mUploadFileEntities = new ArrayList<UploadFileEntity>();
        } else {
            mUploadFileEntities = uploadFileEntities;
        }
    }

    /**
     * Only appends and does not call notifyDataSetChanged, so the caller must do that before the
     * list redraws.
     */
    public void addPaths(ArrayList<UploadFileEntity> pathList) {
        mUploadFileEntities.addAll(pathList);
    }

    public ArrayList<UploadFileEntity> getUploadFileEntityList() {
        return mUploadFileEntities;
    }

    /**
     * Builds one entity with the image file first, the source file second and 2 as the third
     * argument, and appends it through addPaths.
     */
    public void add(String sourcefiles, String imgfiles) {
        ArrayList<UploadFileEntity> temp = new ArrayList<UploadFileEntity>();

        File imgFile = new File(imgfiles);
        File sourceFile = new File(sourcefiles);

        UploadFileEntity entity = new UploadFileEntity(imgFile, sourceFile, 2);
        temp.add(entity);
        addPaths(temp);
    }

    /**
     * Pairs the arrays by index, and the loop runs to imgfiles.length. sourcefiles must therefore
     * hold at least that many entries, or an ArrayIndexOutOfBoundsException is thrown before
     * anything is added. Because entities go into temp first, a failure partway leaves the
     * adapter's list unchanged.
     */
    public void addUploadFileEntities(CharSequence[] sourcefiles, String[] imgfiles) {

        ArrayList<UploadFileEntity> temp = new ArrayList<UploadFileEntity>();

        for (int i = 0; i < imgfiles.length; i++) {
            File imgFile = new File(imgfiles[i]);
            File sourceFile = new File(sourcefiles[i].toString());
            UploadFileEntity entity = new UploadFileEntity(imgFile, sourceFile, 2);
            temp.add(entity);
        }
        addPaths(temp);
    }

    @Override
    public int getCount() {
        return mUploadFileEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mUploadFileEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The ViewSwitcher is advanced only when the row is first inflated; a recycled row
            // already shows the switched child, so calling showNext again would flip it further.
            convertView = mInflater.inflate(R.layout.item_record_edit, null);
            ((ViewSwitcher) convertView.findViewById(R.id.delete_switcher)).showNext(); // this screen's own delete
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UploadFileEntity fEntity = mUploadFileEntities.get(position);
        String item = fEntity.getImgFile().getAbsolutePath();
        String uri = "file://" + item;

        // 适应图片
        int width = parent.getWidth();
        String resolution = fEntity.getPicResolution();
        if (resolution != null) {
            // The resolution is read as "width*height". For "1080*1920" and a parent 720 px wide,
            // the height is (720 - 10) * 1920 / 1080 = 1262 px in integer math. The view is then
            // 720 x 1262. When the resolution is null the image's layout params are left as they
            // are.
            int divider = fEntity.getPicResolution().indexOf("*");
            int rwidth = Integer.valueOf(fEntity.getPicResolution().substring(0, divider));
            int rheight = Integer.valueOf(fEntity.getPicResolution().substring(divider + 1));
            int height = (width - 10) * rheight / rwidth;

            holder.largeimage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        ImageLoader.getInstance().displayImage(uri, holder.largeimage, options);

        // 选择图片
        holder.selectorView.setLayoutParams(holder.largeimage.getLayoutParams());
        // The overlay copies the image's layout params so it covers exactly the picture area
        // before getting its position tag and the shared listener.
        holder.selectorView.setTag(position);
        holder.selectorView.setOnClickListener(mClickListener);

        holder.edt.setText(SmileyParser.getInstance().addSmileySpansSameSize(fEntity.getDescription(),
                (int) (holder.edt.getTextSize())));
        // A new touch listener is set on each bind, but the gesture coordinates it uses live in
        // the adapter, so every row shares one set.
        holder.edt.setOnTouchListener(new EditTextTouchListener());
        holder.edt.setTag(position);
        holder.edt.setOnClickListener(mClickListener);
        holder.recordDelete.setTag(position);
        holder.recordDelete.setOnClickListener(mClickListener);
        // The sound strip appears only for a positive duration. Its click listener and time text
        // are still set for hidden rows, so a recycled row never keeps the previous row's clip.
        if (fEntity.getRadioTime() > 0) {
            holder.soundLayer.setVisibility(View.VISIBLE);
        } else {
            holder.soundLayer.setVisibility(View.GONE);
        }
        holder.soundLayer.setOnClickListener(new StartPlay(holder.soundIcon, position));
        holder.time.setText(String.valueOf(fEntity.getRadioTime()) + "''");
        return convertView;
    }


    /**
     * Holds the icon to animate and the row position; the entity is looked up again at click time,
     * so it plays whatever file sits at that position when tapped.
     */
    class StartPlay implements View.OnClickListener {

        private ImageView mimage;
        private int mpos;

        public StartPlay(ImageView image,int pos){
            mimage = image;
            mpos = pos;
        }
        
        @Override
        public void onClick(View v) {
            File f = mUploadFileEntities.get(mpos).getSoundFile();
            if (f != null && f.exists()) {
                SoundPlayer instance = SoundPlayer.getInstance();
                instance.setSoundImage(mimage);
                instance.playerSound(f.getAbsolutePath());

            } else {
                // A null or missing sound file gives a toast instead of playback.
                ToastUtils.show(context, R.string.no_file);
            }

        }
    }

    /**
     * Like addPaths, this does not notify the view; positions after the removed row shift down by
     * one, so the caller must refresh the list.
     */
    public void remove(int position) {
        mUploadFileEntities.remove(position);
    }

    class ViewHolder {
        LinearLayout showContent;
        ImageView largeimage;
        ImageView recordDelete;
        EditText edt;
        View selectorView;
        View soundLayer;
        ImageView soundIcon;
        TextView time;
        public ViewHolder(View v){
            showContent = (LinearLayout)v.findViewById(R.id.show_content);
            largeimage = (ImageView)v.findViewById(R.id.largeimage);
            recordDelete = (ImageView)v.findViewById(R.id.record_delete);
            edt = (EditText)v.findViewById(R.id.record_edit_item);
            selectorView = v.findViewById(R.id.selector_view);
            soundLayer = v.findViewById(R.id.sound_layer);
            soundIcon = (ImageView)v.findViewById(R.id.sound_image_detail);
            time = (TextView)v.findViewById(R.id.sound_text_detail);
        }
    }

    private class EditTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            boolean isMove = false;
            if (v instanceof EditText) {
                EditText edt = (EditText) v;
                // Acts only when the text is taller than the box, for example 6 lines of 40 px
                // (240) in a 200 px box. Shorter text falls through and returns false, so normal
                // list scrolling is left alone.
                if (edt.getLineCount() * edt.getLineHeight() > edt.getHeight()) {
                    // Keeps the ListView from taking the gesture, so the EditText can scroll its
                    // own text.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Adding 0.5 before the int cast rounds non-negative coordinates to
                            // the nearest pixel.
                            mCurrentX = mStartX = (int) (event.getX() + 0.5f);
                            mCurrentY = mStartY = (int) (event.getY() + 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            // On release the parent may intercept touches again; a tap on short
                            // text never reaches this point.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            double distance = Math.hypot(mCurrentX - mStartX, mCurrentY - mStartY);
                            // The gesture counts as a drag only beyond the system touch slop. From
                            // (10,10) to (13,14) the distance is 5 px, so with a larger slop it is
                            // a tap and false is returned, letting the EditText handle the click
                            // and focus.
                            isMove = distance > vc.getScaledTouchSlop();
                            mCurrentX = -1;
                            mStartX = -1;
                            mCurrentY = -1;
                            mStartY = -1;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mCurrentX = (int) (event.getX() + 0.5f);
                            mCurrentY = (int) (event.getY() + 0.5f);
                            break;
                    }
                }
            }
            // DOWN and MOVE always return false so the EditText still gets the full event stream;
            // only a finished drag on overflowing text is consumed.
            return isMove;
        }
    }

    /**
     * Gesture coordinates for EditTextTouchListener, reset to -1 after each ACTION_UP.
     */
    private int mStartX = 0;
    private int mCurrentX = 0;
    private int mStartY = 0;
    private int mCurrentY = 0;
}
