/*
 * Backs the edit screen's list of pictures to upload, one row per UploadFileEntity with the local
 * image, an editable description and an optional recorded clip. The add methods wrap file pairs
 * into entities and append them, and none of them calls notifyDataSetChanged, so refreshing is the
 * caller's job. getView tags each clickable child with its row position and gives it the single
 * click listener from the constructor, which reads the tag to know which entry was hit.
 * EditTextTouchListener lets a long description scroll inside the list and keeps that scroll from
 * counting as a click.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.app.Activity;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;

import java.io.File;
import java.util.ArrayList;

public class ReportEditAdapter extends BaseAdapter {

    /**
     * Kept as the caller's list, not a copy; null is replaced by an empty list in
     * setUploadFileEntities.
     */
    private ArrayList<UploadFileEntity> mUploadFileEntities;
    private Activity context;
    private LayoutInflater mInflater;
    /**
     * Touch start and latest positions in pixels; they live on the adapter, so the touch listeners
     * of all rows share them, and they are reset to -1 when a gesture ends.
     */
    private int mStartX = 0;
    private int mCurrentX = 0;
    private int mStartY = 0;
    private int mCurrentY = 0;
    private View.OnClickListener mClickListener;

    public ReportEditAdapter(Activity context, View.OnClickListener listener, ArrayList<UploadFileEntity> uploadFileEntities) {
        this.context = context;
        mClickListener = listener;
        mInflater = LayoutInflater.from(context);
        setUploadFileEntities(uploadFileEntities);
    }

    public void setUploadFileEntities(ArrayList<UploadFileEntity> uploadFileEntities) {
        if (uploadFileEntities == null) {
            mUploadFileEntities = new ArrayList<UploadFileEntity>();
        } else {
            mUploadFileEntities = uploadFileEntities;
        }
    }

    public void addPaths(ArrayList<UploadFileEntity> pathList) {
        mUploadFileEntities.addAll(pathList);
    }

    public ArrayList<UploadFileEntity> getUploadFileEntityList() {
        return mUploadFileEntities;
    }

    /**
     * The entity constructor takes the image file first and the source file second, the reverse of
     * these parameters.
     */
    public void add(String sourcefiles, String imgfiles) {
        ArrayList<UploadFileEntity> result = new ArrayList<UploadFileEntity>();
        result.add(new UploadFileEntity(new File(imgfiles), new File(sourcefiles), 2));
        addPaths(result);
    }

    public void add(File sourceFile, File imgFile) {
        ArrayList<UploadFileEntity> result = new ArrayList<UploadFileEntity>();
        result.add(new UploadFileEntity(imgFile, sourceFile, 2));
        addPaths(result);
    }

    /**
     * Pairs the arrays by index over the length of imgfiles, so sourcefiles needs at least as many
     * entries or the loop throws.
     */
    public void addUploadFileEntities(CharSequence[] sourcefiles, String[] imgfiles) {
        ArrayList<UploadFileEntity> result = new ArrayList<UploadFileEntity>();
        for (int i = 0; i < imgfiles.length; i++) {
            result.add(new UploadFileEntity(new File(imgfiles[i]), new File(sourcefiles[i].toString()), 2));
        }
        addPaths(result);
    }

    @Override
    public int getCount() {
        return mUploadFileEntities.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mUploadFileEntities.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_record_edit, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 初始化界面控件
        UploadFileEntity fileEntity = mUploadFileEntities.get(position);
        String item = fileEntity.getImgFile().getAbsolutePath();
        String uri = "file://" + item;

        // image
        int width = parent.getWidth() - DensityUtil.dip2px(context, 10);
        // The row is 10 dp narrower than the parent and keeps the picture's aspect: with width 700
        // and "1200*900", height = (690 * 900) / 1200 = 517 after integer division. The string
        // must be two integers around "*" or parsing throws; with no resolution the layout params
        // stay as they were, so a recycled row keeps its last size.
        int height = 0;
        String res = fileEntity.getPicResolution();
        if (res != null) {
            int index = fileEntity.getPicResolution().indexOf("*");
            int rWidth = Integer.valueOf(fileEntity.getPicResolution().substring(0, index));
            int rHeight = Integer.valueOf(fileEntity.getPicResolution().substring(index + 1));
            height = ((width - 10) * rHeight) / rWidth;
            holder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.largeimage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        ImageLoader.getInstance().displayImage(uri, holder.largeimage);
        holder.selectorView.setLayoutParams(holder.largeimage.getLayoutParams());
        // Position tags let the one listener tell which row the selector, delete icon, text or
        // sound delete view belongs to.
        holder.selectorView.setTag(position);
        holder.selectorView.setOnClickListener(mClickListener);

        // delete picture
        holder.deletePic.setTag(position);
        holder.deletePic.setOnClickListener(mClickListener);

        // 编辑文字描述
        holder.edt.setText(SmileyParser.getInstance().addSmileySpansSameSize(fileEntity.getDescription(), (int) holder.edt.getTextSize()));
        // A new touch listener is set on every bind; it acts only when the view is an EditText.
        holder.edt.setOnTouchListener(new EditTextTouchListener());
        holder.edt.setTag(position);
        holder.edt.setOnClickListener(mClickListener);

        // 录音
        RecordPlayerLayout recordPlayer = holder.soundLayer; // sound layer
        recordPlayer.getDeleteView().setTag(position);
        recordPlayer.getDeleteView().setOnClickListener(mClickListener);
        // The clip row shows only for a positive recorded length, while the length text is set in
        // both cases.
        if (fileEntity.getRadioTime() > 0) {
            recordPlayer.setVisibility(View.VISIBLE);
            recordPlayer.setSoundFile(mUploadFileEntities.get(position).getSoundFile());
        } else {
            holder.soundLayer.setVisibility(View.GONE);
        }
        recordPlayer.setSoundLength(String.valueOf(fileEntity.getRadioTime()));

        return convertView;
    }

    /**
     * Sends no notification; the caller has to call notifyDataSetChanged, and until rows rebind
     * their position tags still point at the old indexes.
     */
    public void remove(int position) {
        mUploadFileEntities.remove(position);
    }

    /**
     * 当键盘遮住edittext时，滚动事件无法滑动，手动滑动
     */
    private class EditTextTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final ViewConfiguration vc = ViewConfiguration.get(context);
            boolean isMove = false;
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                // Acts only when the text is taller than the view and so can scroll; otherwise it
                // returns false and the touch is handled as usual.
                if (editText.getLineCount() * editText.getLineHeight() > editText.getHeight()) {
                    // Keeps the list from taking over the drag so the EditText can scroll its own
                    // text.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            // Adding 0.5 before the cast rounds positive coordinates to the
                            // nearest pixel.
                            mCurrentX = mStartX = (int) (event.getX() + 0.5f);
                            mCurrentY = mStartY = (int) (event.getY() + 0.5f);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            mCurrentX = (int) (event.getX() + 0.5f);
                            mCurrentY = (int) (event.getY() + 0.5f);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            // From (10,10) to (10,40) is 30 px, a scroll wherever the slop is
                            // smaller; returning true then consumes the up, so the click listener
                            // on the text does not fire after a scroll.
                            double hypo = Math.hypot(mCurrentX - mStartX, mCurrentY - mStartY);
                            isMove = hypo > vc.getScaledTouchSlop();// 说明有滚动事件
                            mCurrentX = mStartX = -1;
                            mCurrentY = mStartY = -1;
                            break;
                        }
                    }
                }
            }
            // Down and move return false so the EditText still receives them and scrolls.
            return isMove;
        }
    }

    class ViewHolder {
        ImageView largeimage;
        View selectorView;
        TextView edt;
        ImageView deletePic;
        RelativeLayout imageLayout;
        LinearLayout showContent;
        RecordPlayerLayout soundLayer;// for sound layout

        public ViewHolder(View v) {
            imageLayout = (RelativeLayout) v.findViewById(R.id.image_layout);
            largeimage = (ImageView) v.findViewById(R.id.largeimage);
            selectorView = v.findViewById(R.id.selector_view);
            deletePic = (ImageView) v.findViewById(R.id.pic_delete);
            showContent = (LinearLayout) v.findViewById(R.id.show_content);
            edt = (TextView) v.findViewById(R.id.record_edit_item);
            // 录音
            soundLayer = (RecordPlayerLayout) v.findViewById(R.id.sound_layer);
            soundLayer.setStyle(0);
        }

    }

}
