/*
 * Shows one upload entity from a list passed in by the caller, lets the user beautify, replace or
 * delete it, and then returns the list. mUploadEntity is the list element itself, so edits made
 * through it travel back in the returned list. Replacing goes through CameraActivity (request 11)
 * or LocalGalleryActivity (request 9), both told "pic"="replace", and the first entity of their
 * "entity" list supplies the new files. A beautify result (request 100) points the entity at the
 * edited file and at a duplicate that CompressTask writes. Every exit sets RESULT_CANCELED, so
 * callers must read the extras, not the result code.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.photoview.PhotoView;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.AviaryUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PopupMenuDialog;

import java.io.File;
import java.util.ArrayList;

public class BeautifulImageActivity extends BaseActivity implements OnClickListener {

	/**
	 * Result extra, set to true only when the user deleted the shown image.
	 */
	public static final String IS_DELETE = "is_delete";
	private PhotoView mImage;
	private LinearLayout beautify;
	private LinearLayout replace;

	private ArrayList<UploadFileEntity> listUpload;
	private int position;
	private UploadFileEntity mUploadEntity;
	private byte[] iconBytes;
	private Bitmap iconBmp;
	/**
	 * These hold the edited image returned by the beautify step and its compressed duplicate;
	 * CompressTask reads both on its worker thread.
	 */
	private File mSourcePictureFile;
	private File mPictureFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautiful);
		setTitleBackground(R.drawable.large_image_background);
		View v = getRightButton(null, R.drawable.del_top);
		v.setBackgroundResource(R.drawable.click_selector);
		v.setOnClickListener(this);
		mTitleBar.setBottomLine(0);
		setBackButton();
		mImage = (PhotoView) findViewById(R.id.beautify_image);
		beautify = (LinearLayout) findViewById(R.id.b_image);
		replace = (LinearLayout) findViewById(R.id.replace_image);
		beautify.setOnClickListener(this);
		replace.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// A missing "position" defaults to 0, the first image; the "images" list must be present
		// and hold that index, or get() fails.
		position = getIntent().getIntExtra("position", 0);
		listUpload = getIntent().getParcelableArrayListExtra("images");
		iconBytes = getIntent().getByteArrayExtra("icon");
		mUploadEntity = listUpload.get(position);
		File file = mUploadEntity.getTempFile();
		// The temp file is preferred over the image file; one of them must be set, because its
		// path builds the URI below.
		if (file == null) {
			file = mUploadEntity.getImgFile();
		}
		// The icon gives an immediate preview; a corrupt array makes decodeByteArray return null,
		// and the view is then left untouched.
		if (iconBytes != null) {
			try {
				iconBmp = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
				if (iconBmp != null) {
					mImage.setImageDrawable(new BitmapDrawable(getResources(), iconBmp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String uri = "file://" + file.getPath();
		ImageLoader.getInstance().displayImage(uri, mImage, getDisplayOption());
	}

	private DisplayImageOptions getDisplayOption() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.replace_image:
				choiceImage();
				break;
			case R.id.b_image:
				Log.e("test", this.getPackageName() + "==" + Build.VERSION.SDK_INT);
				AviaryUtils aviaryUtils = new AviaryUtils(this);
				// The editor opens the full source image, not the compressed copy shown in the
				// view.
				aviaryUtils.startFeather(Uri.fromFile(mUploadEntity.getSourceImageFile()));
				break;
			case R.id.title_btn_right:
				delChoice();
				break;

		}
	}

	/**
	 * 删除
	 */
	private void delChoice() {
		// Confirming shows a toast, deletes the entity's image file from disk, removes the entity
		// from the list and returns the shortened list with IS_DELETE set; the source image file
		// is not deleted. Cancel only closes the dialog.
		Dialog dialog = null;
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		dialog = builder
				.setMessage(getResources().getString(R.string.del_picstr))
				.setSecondButton(R.string.cancle, null)
				.setFirstButtonBG((R.drawable.icon_end))
				.setFristButton(R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
                                ToastUtils.show(BeautifulImageActivity.this, R.string.delete_success);
                                deleteFile(mUploadEntity
                                        .getImgFile());
                                listUpload.remove(mUploadEntity);
                                Intent in = new Intent();
                                in.putParcelableArrayListExtra("images", listUpload);
                                in.putExtra(IS_DELETE, true);
                                setResult(RESULT_CANCELED, in);
                                finish();
                            }
                        }).create(R.style.Dialog);
        dialog.show();
    }

    /**
     * 删除文件
     */
    private void deleteFile(File file) {
        // Null and missing files are skipped; the boolean from delete() is ignored, so a failed
        // delete goes unnoticed.
        if (null != file) {
            if (file!=null&&file.exists()) {
                file.delete();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
				case 9:
					ArrayList<UploadFileEntity> entity = data
							.getParcelableArrayListExtra("entity");
					// The old image file is deleted before the entity is pointed at the
					// replacement; the returned "entity" list must hold at least one element.
					deleteFile(mUploadEntity.getImgFile());
					mUploadEntity.setImgFile(entity.get(0).getImgFile());
					mUploadEntity.setSourceImageFile(entity.get(0).getSourceImageFile());
					Intent intent = new Intent();
					// listUpload already holds the updated entity, since mUploadEntity is one of
					// its elements.
					intent.putExtra("images", listUpload);
					setResult(RESULT_CANCELED, intent);
					finish();
					break;
				case 100:
					/* 美化 */
					// 获取截图获取的值
					String path = data.getData().getPath();
					// The edited image's path is taken from the returned data URI.
					mSourcePictureFile = new File(path);

					// CompressTask fills mPictureFile in the background. The activity finishes
					// from its onPostExecute, once that file is written.
					mPictureFile = FileUtils.getDuplicateFile(this, Uri.fromFile(mSourcePictureFile));
					new CompressTask().execute();
					// These updates run on the UI thread before onPostExecute can. That callback
					// is posted to the same thread and waits for this method to return, so the
					// list it sends back already carries them.
					mUploadEntity.setSourceImageFile(mSourcePictureFile);

					mUploadEntity.setPicWeight(mSourcePictureFile.length());
					deleteFile(mUploadEntity.getImgFile());
					mUploadEntity.setImgFile(mPictureFile);
					mUploadEntity.setImgId(UploadTool.createFileId());
					break;
				case 11:
					/* 替换 */

					ArrayList<UploadFileEntity> entity1 = data
							.getParcelableArrayListExtra("entity");
					// Same as request 9: the old image file is removed, then the camera's returned
					// entity supplies the image and source files.
					deleteFile(mUploadEntity.getImgFile());
					mUploadEntity.setImgFile(entity1.get(0).getImgFile());
					mUploadEntity
							.setSourceImageFile(entity1.get(0).getSourceImageFile());
					intent = new Intent();
					intent.putExtra("images", listUpload);
					setResult(RESULT_CANCELED, intent);
					finish();
					break;

				default:
					break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@SuppressLint("ResourceAsColor")
	private void choiceImage() {
		final PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(this);
		final Dialog dialog = builder.create();
		dialog.show();
		String[] texts = getResources().getStringArray(R.array.menu_item_text);
		// menu_item_text must hold at least two entries; the first labels the camera option, the
		// second the gallery option.
		builder.setText(null, texts[0], texts[1], "");
		builder.setOneBackGround(R.drawable.pop_menu_icon);
		builder.setTwoBackGround(R.drawable.pop_menu_icon);
		builder.setOnOneClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(BeautifulImageActivity.this, CameraActivity.class);
				// The "pic" extra puts CameraActivity in replace mode, where it compresses the
				// shot and returns an "entity" list, which is read here under request 11.
				intent.putExtra("pic", "replace");
				intent.putExtra("aviaryTag", 258);
				startActivityForResult(intent, 11);
			}
		});
		builder.setOnTwoClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(BeautifulImageActivity.this,
						LocalGalleryActivity.class);
				intent.putExtra("aviaryTag", 258);
				intent.putExtra("pic", "replace");
				// Gallery picks are limited to one image; the result comes back under request 9.
				intent.putExtra("remainCount", 1);
				startActivityForResult(intent, 9);
			}
		});
	}

	/**
	 * Compresses mSourcePictureFile into mPictureFile off the UI thread; the paths come from those
	 * fields, not from the params, so both must be set before execute().
	 */
	class CompressTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// This runs whether or not compression produced a bitmap; the result is ignored and
			// the activity always finishes.
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("images", listUpload);
			setResult(RESULT_CANCELED, intent);
			finish();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// The bound image service is tried first; an unbound service, a RemoteException or a
			// null bitmap falls through to in-process ImgTool compression.
			if (ServiceHelper.isBinded()) {
				try {
					bitmap = ServiceHelper.handleService.compressBitmap(
							mSourcePictureFile.getPath(), mPictureFile.getPath());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("service not bindle");
			}

			if (bitmap == null) {
				bitmap = ImgTool.compressImage(BeautifulImageActivity.this, mSourcePictureFile,
						mPictureFile);
			}
			return bitmap;
		}
	}

}
