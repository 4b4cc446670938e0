/*
 * Lets the user pick which of the currently selected photos is the cover and returns that choice
 * to the caller. onCreate reads the selection from the PhotoSelectionController singleton and the
 * starting index from the "position" extra. It flags that photo as the cover, shows it in the
 * preview and fills the grid. Grid taps move the cover flag and preview together by way of
 * mCoverPos. The right title button sends mCoverPos back with RESULT_OK; the left button and the
 * back key finish with RESULT_CANCELED.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.adapter.CoverEditReportAdapter;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.DragGridView;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;
import com.zalvono.androidclient.tdtuku.widget.RotateTextView;

import java.util.ArrayList;

/**
 * 
 * 编辑完图片后  调用这个页面选择封面   设置封面
 *
 */
public class CoverEditReportActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private DragGridView mDragView;
    private CoverEditReportAdapter mAdapter;

    private View mCoverLayout;
    private RotateTextView mCoverIcon;
    /**
     * Index of the cover within mFileEntityList; it starts from the "position" extra (0 if
     * missing), follows grid taps, and is what gets sent back.
     */
    private int mCoverPos;

    private ImageView mImageSwitcher;
    private DisplayImageOptions options;

    private ArrayList<UploadFileEntity> mFileEntityList;

    private ProgressDialog mProDlg;

    /**
     * When the tag is 257 the cover area is hidden and grid taps are ignored; if the extra is
     * missing it becomes 258, so covers can be chosen.
     */
    private int aviaryTag = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_edit_publish);
        
        options = DisplayImageOptionsUtils.getFadeInOptions(-1, 1);

        ShareSDK.initSDK(this);

        getTitleBar().getLeftButton().setOnClickListener(this);
        findViewById(R.id.title_btn_right).setOnClickListener(this);

        // 绑定服务
        ServiceHelper.bind(getApplicationContext());

        mCoverLayout = findViewById(R.id.cover_layout);
        mCoverIcon = (RotateTextView) findViewById(R.id.cover_icon);
        mCoverIcon.setRotate(-45);

        mImageSwitcher = (ImageView) findViewById(R.id.image_record_switcher);
        mDragView = (DragGridView) findViewById(R.id.record_gallery);
        mDragView.setOnItemClickListener(this);

        mFileEntityList = PhotoSelectionController.getInstance().getSelected();
        aviaryTag = getIntent().getIntExtra("aviaryTag", 258);
        mCoverPos = getIntent().getIntExtra("position", 0);

        // 标记为 257 时不显示封面，也不能选择封面
        if (aviaryTag != 257) {
            mCoverLayout.setVisibility(View.VISIBLE);
        } else {
            mCoverLayout.setVisibility(View.GONE);
        }
        /**
         * 把传入位置的图片标记为封面
         */
        for (int i = 0; i < mFileEntityList.size(); i++) {
            if (i == mCoverPos) {
                mFileEntityList.get(i).setIsCover(1);
                setCoverImage(i);
            } else {
                mFileEntityList.get(i).setIsCover(0);
            }
        }

        // The adapter gets aviaryTag too, so it can tell the no-cover mode apart.
        mAdapter = new CoverEditReportAdapter(this, mFileEntityList, aviaryTag);
        mDragView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cover selection is disabled in the 257 mode, so taps do nothing there.
        if (aviaryTag != 257) {
            for (int i = 0; i < mFileEntityList.size(); i++) {
                if (position == i) {
                    mFileEntityList.get(i).setIsCover(1);
                } else {
                    mFileEntityList.get(i).setIsCover(0);
                }
            }
            mCoverPos = position;
            setCoverImage(position);
            // Pushes the changed flags to the adapter so the grid redraws which item is marked as
            // cover.
            mAdapter.updateGallery(mFileEntityList);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_btn_right:
                // Guards against a start index that never matched a photo: with 3 photos and
                // position 5, this check fails, so the failure toast is shown and the screen stays
                // open.
                if ((mFileEntityList != null)
                        && (mCoverPos >= 0) && (mCoverPos < mFileEntityList.size())
                        && (mFileEntityList.get(mCoverPos) != null)) {
                    mFileEntityList.get(mCoverPos).setIsCover(1);
                    ToastUtils.show(this, R.string.save_cover_success);
                    Intent intent = new Intent();
                    // The caller reads the chosen index back under the same "position" key it
                    // passed in.
                    intent.putExtra("position", mCoverPos);
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    ToastUtils.show(this, R.string.save_cover_failed);
                break;
            case R.id.title_btn_left:
                setResult(RESULT_CANCELED, null);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 显示指定位置的图片作为封面预览
     * 
     * @param coverIndex
     */
    private void setCoverImage(final int coverIndex) {
         String uri = "file://" + mFileEntityList.get(coverIndex).getImgFile().getAbsolutePath();
         ImageLoader.getInstance().displayImage(uri, mImageSwitcher, options);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mProDlg != null && mProDlg.isShowing()) {
            mProDlg.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 重写处理返回键响应
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public int getCoverPos() {
        return mCoverPos;
    }

    public void setCoverPos(int pos) {
        this.mCoverPos = pos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are first handed to the share controller so that share flows started from here
        // can finish.
        ShareContorl.getInstance(this.getApplicationContext()).onActivityResult(requestCode,
                resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
