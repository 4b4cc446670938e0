/*
 * Lets the user pick which image of a report is its cover, then hands the report back to the
 * caller. The report arrives as a serialized extra and its upload files fill a drag grid. Tapping
 * a grid item moves the single cover flag to that item and shows its image in the large preview.
 * mCoverPos and the isCover flags on the file list are kept in step. Saving copies the position
 * into the report, and both saving and going back return the report under the same extra key with
 * RESULT_OK.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvono.androidclient.tdtuku.adapter.DragGridAdapter;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.DragGridView;
import com.zalvono.androidclient.tdtuku.widget.RotateTextView;

import java.util.ArrayList;

/**
 * 编辑页面封面设置
 * 
 */
public class CoverEditPublishActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Large preview of the current cover, filled by setCoverImage.
     */
    private ImageView imageSwitcher;

    /**
     * Index into mFileEntityList of the chosen cover; saveData accepts it only when 0 <= mCoverPos
     * < list size.
     */
    private int mCoverPos;

    private View saveButton;

    private ProgressDialog proDlg;

    private DragGridView gallery;

    private ArrayList<UploadFileEntity> mFileEntityList;

    private DragGridAdapter adapter;

    private RotateTextView coverIcon;
    private ReportEntity mReportEntity;

    /**
     * Built once in onCreate and reused by every setCoverImage call.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_edit_publish);
        // Disc caching is off for these local files while memory caching keeps recent ones.
        // RGB_565 and power-of-two sampling cut the memory each bitmap uses, and new images fade
        // in over 1000 ms.
        options = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(true)
                .showImageOnLoading(R.color.transparent).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        ShareSDK.initSDK(this);
        getBackButton().setOnClickListener(this);
        mTitleBar.setBottomLine(0);
        ServiceHelper.bind(getApplicationContext());
        // 保存按钮
        saveButton = getRightButton("保存", -1);
        saveButton.setOnClickListener(this);

        coverIcon = (RotateTextView) findViewById(R.id.cover_icon);
        coverIcon.setRotate(-45);

        imageSwitcher = (ImageView) findViewById(R.id.image_record_switcher);
        gallery = (DragGridView) findViewById(R.id.record_gallery);

        gallery.setOnItemClickListener(this);

        // The caller must put a ReportEntity under "reportFile"; without it the next line throws a
        // NullPointerException.
        mReportEntity = (ReportEntity) getIntent().getSerializableExtra("reportFile");
        mFileEntityList = mReportEntity.getUploadFiles();
        mCoverPos = mReportEntity.getCoverIndex();

        // Sets the flags so only the file at the stored cover index is marked as cover and shown.
        // If the index is outside the list, every flag is cleared and the preview stays empty.
        for (int i = 0; i < mFileEntityList.size(); i++) {
            if (i == mCoverPos) {
                mFileEntityList.get(i).setIsCover(1);
                setCoverImage(i);
            } else {
                mFileEntityList.get(i).setIsCover(0);
            }
        }

        adapter = new DragGridAdapter(this, mFileEntityList);
        gallery.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same single-cover rule as onCreate: with four files, tapping position 2 leaves the flags
        // 0,0,1,0.
        for (int i = 0; i < mFileEntityList.size(); i++) {
            if (position == i) {
                mFileEntityList.get(i).setIsCover(1);
            } else {
                mFileEntityList.get(i).setIsCover(0);
            }
        }
        mCoverPos = position;
        // 设置选中的图片
        setCoverImage(position);
        // Hands the re-flagged list to the adapter so the grid redraws with the new flags.
        adapter.updateGallery(mFileEntityList);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finishActivity();
                break;
            case R.id.title_btn_right:
                // 保存
                saveData();
                break;
            default:
                break;
        }
    }

    /**
     * SWITCHER显示COVER图片
     * 
     * @param coverIndex
     */
    private void setCoverImage(int coverIndex) {
        String uri = "file://" + mFileEntityList.get(coverIndex).getImgFile().getAbsolutePath();
        ImageLoader.getInstance().displayImage(uri, imageSwitcher, options);
    }

    /**
     * Returns the report to the starting activity under the same "reportFile" key it arrived with.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("reportFile", mReportEntity);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (proDlg != null && proDlg.isShowing()) {
            proDlg.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the report with RESULT_OK, just like the title back button; only saveData
        // writes mCoverPos into the report's coverIndex.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("reportFile", mReportEntity);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveData() {
        // Guards every lookup below. A null report or list, or a cover index outside 0..size-1,
        // shows the failure toast and keeps the screen open.
        if (mReportEntity == null || mFileEntityList == null || mCoverPos < 0 || mCoverPos >= mFileEntityList.size()
                || mFileEntityList.get(mCoverPos) == null) {
            ToastUtils.show(this, R.string.save_cover_failed);
            return;
        }

        // Writes the selection into the report before finishActivity sends it back.
        mReportEntity.setCoverIndex(mCoverPos);
        mFileEntityList.get(mCoverPos).setIsCover(1);
        mReportEntity.setUploadFiles(mFileEntityList);
        ToastUtils.show(this, R.string.save_cover_success);
        finishActivity();
    }

    public int getCoverPos() {
        return mCoverPos;
    }

    public void setCoverPos(int pos) {
        mCoverPos = pos;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the ShareContorl singleton before the default handling.
        ShareContorl.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
