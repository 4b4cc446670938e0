/*
 * Takes a photo with the system camera into a source file, derives a compressed duplicate, and
 * hands the result back to its caller as extras under RESULT_CANCELED. onCreate binds the image
 * service, reads the intent options and launches the camera unless the activity is being
 * recreated. In replace mode (non-empty "pic" extra) a capture is compressed by CompressTask and
 * returned at once. Otherwise the capture goes to the editor, whose result (request 100) either
 * returns or publishes the path when aviaryTag is 258, or opens PicDesActivity (request 101),
 * whose edited entity is returned. mSourcePictureFile and mPictureFile are the shared state: they
 * are saved on recreation and replaced as each step produces new files.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.AviaryUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends Activity implements OnClickListener {

    /**
     * When a result arrives for this request code, the first element of its "images" list is
     * returned as "entity".
     */
    public static final int REQUEST_CODE_DIRECT_FINISH = 17;

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0x93;

    private ImageView mPhotoView;
    private View mCancel;
    private View mConfirm;
    private View mBeaufify;
    private File mSourcePictureFile;
    private File mPictureFile;
    /**
     * Negative (the default) lets the confirm button return the file paths; any other value makes
     * confirm do nothing here.
     */
    private int priceType = -1;
    private double priceValue;
    /**
     * Cleared once the camera returns a photo; the cancel check at the end of onActivityResult
     * finishes the activity in either state.
     */
    private boolean isBack = true; // 标识后退键的标识 true 表示改变初始状态
    /**
     * Set from the "aviaryTag" extra, default 257; 258 makes an editor result return or publish
     * the path instead of opening PicDesActivity.
     */
    private int aviaryTag = -1; // 标识走那个aviary（替换，美化）
    /**
     * Read only when aviaryTag is 258: -1 returns the path to the caller, and any other value
     * opens PublishRecordEditActivity.
     */
    private int addPic = 0;
    /**
     * Holds the "pic" extra; any non-empty value selects replace mode.
     */
    private String replace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Bound early so the service can be ready for CompressTask, which falls back to ImgTool
        // when it is not.
        ServiceHelper.bind(getApplicationContext());//绑定图片处理类的服务


        initViews();
        initDatas();
        // A non-null saved state restores the files instead of launching a second capture after
        // recreation.
        openCamera(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // File is Serializable, so both paths survive recreation and are read back in openCamera.
        outState.putSerializable("mPicFile", mPictureFile);
        outState.putSerializable("mSourceFile", mSourcePictureFile);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:

                finish();
                break;
            case R.id.button_finish:
                // CompressTask sets the tag to "no" after a failed compression, which makes this
                // button retake the photo; any other tag, including none, falls to the return
                // branch.
                if ("no".equals(mConfirm.getTag())) {
                    openCamera(null);
                } else {
                    if (priceType < 0) {
                        Intent intent = new Intent();


						intent.putExtra("path", mPictureFile.getAbsolutePath());
						intent.putExtra("sourcePath", mSourcePictureFile.getAbsolutePath());
                        // The result code is always RESULT_CANCELED; callers tell outcomes apart
                        // by the extras.
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 初始化views
     */
    private void initViews() {
        mCancel = findViewById(R.id.button_cancel);
        mCancel.setOnClickListener(this);

        mConfirm = findViewById(R.id.button_finish);
        mConfirm.setOnClickListener(this);

        mBeaufify = findViewById(R.id.camera_btn_beaufify);
        mBeaufify.setOnClickListener(this);

        mPhotoView = (ImageView) findViewById(R.id.photo_view);
    }

    private void initDatas() {
        Intent in = getIntent();
        priceType = in.getIntExtra("priceType", -1);
        priceValue = in.getDoubleExtra("priceValue", 0);
        // 标识走那个aviary
        aviaryTag = in.getIntExtra("aviaryTag", 257);
        addPic = in.getIntExtra("addPic", 0);
        // 替换
        replace = in.getStringExtra("pic");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //美化
        if (requestCode == 11) {
            // The incoming intent is passed on with sourcePath added; a null intent is returned as
            // is.
            if (data != null) {
                data.putExtra("sourcePath", mSourcePictureFile.getAbsolutePath());
            }
            setResult(RESULT_CANCELED, data);
            finish();
        } else if (requestCode == REQUEST_CODE_DIRECT_FINISH) {
            if (data != null) {
                // The "images" list must hold at least one entity.
                ArrayList<UploadFileEntity> entitys = data.getParcelableArrayListExtra("images");
                Intent in = new Intent();
                in.putExtra("entity", (android.os.Parcelable) entitys.get(0));
                setResult(RESULT_CANCELED, in);
            }
            finish();
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 从相机返回的数据
                isBack = false;

                // Normal mode hands the raw capture to the editor. Replace mode removes the stale
                // duplicate, computes a new duplicate path, adds the capture to the media library
                // and compresses it.
                if (StringUtils.isEmpty(replace)) {
                    AviaryUtils aviaryUtils = new AviaryUtils(this);
                    aviaryUtils.startFeather(Uri.fromFile(mSourcePictureFile));
                } else {
                    // Only the duplicate is removed; the freshly captured source file stays.
                    deleteFileFormTuKu(null, mPictureFile);
                    mPictureFile = FileUtils.getDuplicateFile(this, Uri.fromFile(mSourcePictureFile));
                    scanMedia(mSourcePictureFile);
                    // Compression is asynchronous, so the entity is returned by CompressTask once
                    // the duplicate is written.
                    new CompressTask().execute();
                }
            } else {
                // 从相机返回来取消拍照，不保存旧的文件，
                finish();
            }
        } else if (requestCode == 100
                && RESULT_OK == resultCode) {

            // 获取截图获取的值
            String path = data.getData().getPath();

            // The edited file replaces the capture. For example, with capture A, its duplicate A2
            // and edited file B, A and A2 are deleted, B is scanned, and B gets its own duplicate.
            deleteFileFormTuKu(mSourcePictureFile, mPictureFile);

            mSourcePictureFile = new File(path);
            scanMedia(mSourcePictureFile);

            mPictureFile = FileUtils.getDuplicateFile(this,
                    Uri.fromFile(mSourcePictureFile));

            // With aviaryTag 258 no PicDesActivity step follows. An addPic of -1 returns the path
            // as a String under "entity"; any other value opens the publish screen with a one-path
            // array. Either way this activity finishes.
            if (aviaryTag == 258) {
                if (addPic == -1) {
                    Intent intent = new Intent();
                    intent.putExtra("entity", mSourcePictureFile.getAbsolutePath().toString());
                    setResult(RESULT_CANCELED, intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), PublishRecordEditActivity.class);
                    String[] paths = {mSourcePictureFile.getAbsolutePath().toString()};
                    intent.putExtra("drawables", paths);
                    intent.putExtra("caremra", -1);
                    startActivity(intent);
                }
                finish();
            } else if (data != null) {
                ArrayList<UploadFileEntity> ufes = new ArrayList<UploadFileEntity>();
                // The constructor's third argument is 1 here and 2 in CompressTask's replace path.
                UploadFileEntity ufe = new UploadFileEntity(mPictureFile,
                        mSourcePictureFile, 1);
                ufe.setPicPrice(priceValue);
                ufe.setPicWeight(mSourcePictureFile.length());
                ufes.add(ufe);

                Intent intent = new Intent(this, PicDesActivity.class);
                intent.putExtra("position", 0);
                intent.putParcelableArrayListExtra("images", ufes);
                startActivityForResult(intent, 101);
            }
        }
        // This check is not part of the chain above and runs for every request code; a request 101
        // result returns its first entity, with the weight refreshed from the current source file.
        if (data != null && requestCode == 101) {
            UploadFileEntity ufe = (UploadFileEntity) data.getParcelableArrayListExtra("images").get(0);
            ufe.setPicWeight(mSourcePictureFile.length());

            Intent intent = new Intent();
            intent.putExtra("entity", (android.os.Parcelable) ufe);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            if (isBack) {
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * 删除图库及本地拷贝文件
     */
    private void deleteFileFormTuKu(File sourcePictureFile, File pictureFile) {
        // Each file is checked on its own; a null or missing one is skipped.
        if (sourcePictureFile!=null && sourcePictureFile.exists()) {
            sourcePictureFile.delete();
        }
        if (pictureFile!=null && pictureFile.exists()) {
            pictureFile.delete();
        }
    }

    /**
     * 更新图库
     */
    private void scanMedia(File file) {
        // Only an existing file is scanned, and it is always declared as image/jpeg; the
        // completion callback does nothing.
        if (null != file) {
            if (file != null && file.exists()) {
                MediaScannerConnection.scanFile(getApplication(),
                        new String[]{file.getAbsolutePath()},
                        new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void openCamera(Bundle savedInstanceState) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A fresh start gets a new source file and a matching duplicate path for the compressed
        // copy; the camera writes the full-size photo to the source file through EXTRA_OUTPUT.
        if (null == savedInstanceState) {
            // create a file to save the image
            // 临时文件
            mSourcePictureFile = FileUtils.getOutputMediaFile();
            // 目标文件
            mPictureFile = FileUtils
                    .getDuplicateFile(this, Uri.fromFile(mSourcePictureFile));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mSourcePictureFile));
            // start the image capture Intent
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            mPictureFile = (File) savedInstanceState.getSerializable("mPicFile");
            mSourcePictureFile = (File) savedInstanceState.getSerializable("mSourceFile");
            // After recreation the duplicate is shown if it already exists; the camera is not
            // relaunched.
            if (mPictureFile != null && mPictureFile.exists()) {
                mPhotoView.setImageBitmap(BitmapFactory.decodeFile(mPictureFile
                        .getAbsolutePath()));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back has an effect, and it finishes the activity; every key event reaching this
        // method is reported as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (null != mPictureFile) {

            if (mPictureFile != null && mPictureFile.exists()) {
                // Removes a duplicate left empty, for example when compression never wrote it; a
                // non-empty one stays.
                if (mPictureFile.length() <= 0) {
                    mPictureFile.delete();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Compresses mSourcePictureFile into mPictureFile off the UI thread; both fields must be set
     * before execute().
     */
    class CompressTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On success the preview shows the result and confirm returns normally; in replace
            // mode the entity list goes straight back under "entity", where BeautifulImageActivity
            // reads it for request 11.
            if (null != result) {
                mPhotoView.setImageBitmap(result);
                mConfirm.setTag("ok");
                if (!StringUtils.isEmpty(replace)) {
                    ArrayList<UploadFileEntity> ufes = new ArrayList<UploadFileEntity>();
                    UploadFileEntity ufe = new UploadFileEntity(mPictureFile,
                            mSourcePictureFile, 2);
                    ufe.setPicPrice(priceValue);
                    ufe.setPicWeight(mSourcePictureFile.length());
                    ufes.add(ufe);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("entity", ufes);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            } else {
                ((TextView) ((ViewGroup) mConfirm).getChildAt(0))
                        .setText(R.string.recamera);
                // In the failure path the confirm label already reads as a retake prompt; the
                // service is rebound if needed for the next try, and the "no" tag below makes
                // confirm reopen the camera.
                if (!ServiceHelper.isBinded()) {
                    ServiceHelper.bind(getApplicationContext());
                }
                ToastUtils.show(getApplicationContext(), R.string.re_camera_fail_tips);
                mConfirm.setTag("no");
            }

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // The bound service is tried first; an unbound service, a RemoteException or a null
            // bitmap falls back to ImgTool in this process.
            if (ServiceHelper.isBinded()) {
                try {
                    bitmap = ServiceHelper.handleService.compressBitmap(mSourcePictureFile.getPath(), mPictureFile.getPath());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("service not bindle");
            }
            if (bitmap == null) {
                bitmap = ImgTool.compressImage(CameraActivity.this, mSourcePictureFile, mPictureFile);
            }
            return bitmap;
        }
    }

}
