/*
 * Shows a photo taken from the shared edit entity held by PhotoEditController and lets the user
 * attach or remove a voice recording, open an external editor on the source image, and then either
 * return to the caller or store the entity in the upload database under status 300. The entity is
 * loaded once in initData, while the screen keeps its pending picture, sound and length in fields.
 * saveFile copies those fields back into the entity, so it must run before any result is returned
 * or a database write is made. After the editor returns, CompressTask builds the new compressed
 * copy, using the bound service first and local compression if that fails.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.db.DBUploadFileUtil;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.AviaryUtils;
import com.zalvono.androidclient.tdtuku.utils.CompatibleUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.HashUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PhotoEditController;
import com.zalvono.androidclient.tdtuku.widget.RecordButton;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.List;

public class PhotoEditActivity extends BaseActivity implements View.OnClickListener {
	public static String TAG = "PhotoEditActivity";
	private TextView backBtn;
	private TextView beautifyBtn;
	private TextView saveDatabaseBtn;
	private Button sendBtn;
	private ImageView mPhotoView;
	private RecordButton recordBtn;
	private UploadFileEntity mEntity;

	private RecordPlayerLayout soundlayer;// 录音条
	private File mPictureFile;
	private File mSourcePictureFile;
	private File mSoundFile;
	/**
	 * Path key used by isSave to find a database row that already holds this entity.
	 */
	private File tempFile;
	/**
	 * Recording length from RecordButton's recordTime, narrowed to int.
	 */
	private int mRadioTime;
	/**
	 * Set when the user removes a recording that the stored entity already owns; saveFile then
	 * deletes that file.
	 */
	private boolean isDelete = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_camera);
		SmileyParser.init(this);
		// Binds the service that CompressTask uses; when it is not bound, compression falls back
		// to ImageUtils.
		ServiceHelper.bind(this);
		initview();
		initData();
	}

	private void initview() {
		backBtn = (TextView) findViewById(R.id.back);
		saveDatabaseBtn = (TextView) findViewById(R.id.save_db);
		sendBtn = (Button) findViewById(R.id.save);
		mPhotoView = (ImageView) findViewById(R.id.photo);
		beautifyBtn = (TextView) findViewById(R.id.beautifyimage);
		recordBtn = (RecordButton) findViewById(R.id.btn_record);
		soundlayer = (RecordPlayerLayout) findViewById(R.id.sound_layer);
		soundlayer.setStyle(1);
		soundlayer.getDeleteView().setOnClickListener(this);
		backBtn.setOnClickListener(this);
		saveDatabaseBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		beautifyBtn.setOnClickListener(this);
		recordBtn
				.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {

					// A recording is accepted only if its file exists; it stays pending in
					// mSoundFile and mRadioTime until saveFile writes it into the entity.
					public void onRecordFinished(File audioPath,
							int mTimeSecond, long recordTime) {
						if (audioPath != null && audioPath.exists()) {
							soundlayer.setVisibility(View.VISIBLE);
							soundlayer.setSoundLength(String.valueOf(recordTime));
							soundlayer.setSoundFile(audioPath);
							mSoundFile = audioPath;
							mRadioTime = (int) recordTime;
						}
					}
				});
	}

	/**
	 * When the controller holds no entity, mEntity stays null and nothing is displayed.
	 */
	private void initData() {
		if (PhotoEditController.getInstance().getEditEntity() != null) {
			mEntity = PhotoEditController.getInstance().getEditEntity();
			tempFile = mEntity.getTempFile();
			
			mSoundFile = mEntity.getSoundFile();
			mRadioTime = mEntity.getRadioTime();
		}

		if (mEntity != null && mEntity.getSourceImageFile() != null
				&& mEntity.getSourceImageFile().exists()) {
			mPictureFile = mEntity.getImgFile();
			mSourcePictureFile = mEntity.getSourceImageFile();
			String uri = "file://" + mEntity.getImgFile().getAbsolutePath();
			ImageLoader.getInstance().displayImage(uri, mPhotoView);

			if (mEntity.getSoundFile() != null
					&& mEntity.getSoundFile().exists()) {
				soundlayer.setVisibility(View.VISIBLE);
				soundlayer.setSoundLength(String.valueOf(mEntity
						.getRadioTime()));
				soundlayer.setSoundFile(mEntity.getSoundFile());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent is ignored for every request code.
		if (data != null) {
			
			switch (requestCode) {

			case 100:
				if (resultCode == RESULT_OK) {
					// 编辑完成后：把原始文件的exif拷贝到新文件，再重新压缩
					String sourcePath = data.getData().getPath();

					CompatibleUtils.getInstance().copyExif(
							mSourcePictureFile.getAbsolutePath(), sourcePath);

					// The edited output becomes the new source, and a fresh duplicate path is made
					// for the compressed copy; CompressTask reads both fields, so they must be set
					// before execute.
					mSourcePictureFile = new File(sourcePath);

					mPictureFile = FileUtils.getDuplicateFile(this,
							Uri.fromFile(mSourcePictureFile));

					new CompressTask().execute();
				}
				break;

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The result carries no data, because the caller reads the updated shared entity. The
		// screen finishes only while the controller still holds an entity.
		case R.id.save:
			saveFile();
			if (PhotoEditController.getInstance().getEditEntity() != null) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case R.id.back:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.beautifyimage:
			if (mSourcePictureFile != null) {
				AviaryUtils mAviaryUtils = new AviaryUtils(this);
				mAviaryUtils.startFeather(Uri.fromFile(mSourcePictureFile));
			}
			break;
		// saveFile runs first so the stored row carries the current files, hash, sound and
		// resolution; an existing row found by isSave is updated, otherwise a new one is added.
		case R.id.save_db:
			saveFile();
			UploadFileEntity mEntity = isSave();
			if (mEntity != null) {
				UploadFileEntity mUploadFileEntity = mEntity;
				int ret = DBUploadFileUtil.getInstance(this).update(
						mUploadFileEntity, 300);
				// update reports the number of rows changed; zero counts as failure.
				if (ret > 0) {
					ToastUtils.show(this, R.string.save_media_s);
				} else {
					ToastUtils.show(this, R.string.save_media_f);
				}
				saveDatabaseBtn.setEnabled(true);
			} else {
				saveToMediaStroe();
			}

			break;
		case R.id.sound_delete:
			showDialog(soundlayer,
					getResources().getString(R.string.del_record));
		default:
			break;
		}
	}

	/**
	 * Applies the pending deletion first, because the old sound file is reached through the entity
	 * before mSoundFile overwrites it.
	 */
	private void saveFile() {
		if (mEntity.getSoundFile() != null && mEntity.getSoundFile().exists()
				&& isDelete) {
			mEntity.getSoundFile().delete();
			mEntity.setSoundFile(mSoundFile);
			mEntity.setRadioTime(mRadioTime);
			isDelete = false;
		}
		// The hash is "<MD5>#<byte length>", for example "<MD5>#20480" for a 20480-byte file; a
		// missing or empty picture leaves it as "" and shows a toast.
		String picHashCode = "";
		try {
			if (mPictureFile != null && mPictureFile.exists()&& mPictureFile.length()>0) {
				picHashCode = HashUtil.getHash(
						mPictureFile.getAbsolutePath(), "MD5") + "#" + mPictureFile.length();
			} else {
				ToastUtils.show(PhotoEditActivity.this, R.string.compress_img_error);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		mEntity.setSourceImageFile(mSourcePictureFile);
		mEntity.setImgFile(mPictureFile);
		mEntity.setPicHashCode(picHashCode);
		
		mEntity.setSoundFile(mSoundFile);
		mEntity.setRadioTime(mRadioTime);
		if (mSourcePictureFile != null) {
			ImageUtils.readPictureDegree(mSourcePictureFile.getPath());
			// Fills EXIF-derived fields of the entity from the source file, not from the
			// compressed copy.
			Utils.readPicture(mSourcePictureFile.getAbsolutePath(), mEntity);//采用源文件的EXIF填充实体
		}
		// The two sizes are joined as "a*b"; for example 4000 and 3000 give "4000*3000". A null
		// result leaves the old resolution.
		int[] photoSize = ImageUtils.getBitmapSize(mSourcePictureFile);
		if (photoSize != null) {
			String picResolution = photoSize[0]
					+ "*" + photoSize[1];
			mEntity.setPicResolution(picResolution);
		}
	}

	/**
	 * Adds a new row with status 300, setting only the non-null files; add reports -1 on failure.
	 */
	private void saveToMediaStroe() {
		if (mSourcePictureFile != null)
			mEntity.setSourceImageFile(mSourcePictureFile);
		if (mPictureFile != null)
			mEntity.setImgFile(mPictureFile);
		if (tempFile != null)
			mEntity.setTempFile(tempFile);
		long ret = DBUploadFileUtil.getInstance(this).add(mEntity,
				300);
		if (ret != -1) {
			ToastUtils.show(this, R.string.save_media_s);
		} else {
			ToastUtils.show(this, R.string.save_media_f);
		}
		saveDatabaseBtn.setEnabled(true);
	}

	/**
	 * Looks among status-300 rows for one whose temp file path equals tempFile's path; on a match
	 * it returns mEntity itself, placed in that slot. It returns null when tempFile is null or no
	 * row matches.
	 */
	private UploadFileEntity isSave() {
		if (tempFile != null) {
			List<UploadFileEntity> data = DBUploadFileUtil.getInstance(this)
					.queryByStatus(300);
			String sourceFilePath = tempFile.getAbsolutePath();
			for (int i = 0; i < data.size(); i++) {
				String sourcePath = data.get(i).getTempFile().getAbsolutePath();
				if (sourceFilePath.equals(sourcePath)) {
					data.set(i, mEntity);
					return data.get(i);
				}
			}
		} else {
			return null;
		}

		return null;
	}

	class CompressTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showDialog(PhotoEditActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// If compression failed, the screen rebinds the service on the application context
			// when needed and then finishes.
			if (result != null) {
				mPhotoView.setImageBitmap(result);
			}else{
				//压缩出错回退
				if(!ServiceHelper.isBinded()){
					ServiceHelper.bind(PhotoEditActivity.this.getApplicationContext());
				}
				PhotoEditActivity.this.finish();
			}
			ProgressDialogUtil.closeDialog();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			if (ServiceHelper.isBinded()) {
				try {
					// A RemoteException or an unbound service leaves bitmap null, so the local
					// compressor below runs.
					bitmap = ServiceHelper.handleService.compressBitmap(
							mSourcePictureFile.getPath(),
							mPictureFile.getPath());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				System.out.println("service not bindle");
			}
			if (bitmap == null) {
				bitmap = ImageUtils.compressImage(PhotoEditActivity.this,
						mSourcePictureFile, mPictureFile);
			}
			return bitmap;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the two picture paths are saved; the entity, tempFile and sound are read again from
		// the controller in initData. onRestoreInstanceState runs after onCreate, so these values
		// replace the ones initData set.
		outState.putSerializable("mSourcePictureFile", mSourcePictureFile);
		outState.putSerializable("mPictureFile", mPictureFile);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mSourcePictureFile = (File) savedInstanceState
				.getSerializable("mSourcePictureFile");
		mPictureFile = (File) savedInstanceState
				.getSerializable("mPictureFile");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Removes a compressed output file that was created but never written.
		if (mPictureFile != null && mPictureFile.exists()&& mPictureFile.length()<=0) {
			mPictureFile.delete();
		}
		// Clears the shared edit entity so a later screen does not pick it up. A screen recreated
		// after a configuration change still needs it.
		if (isFinishing()) {
			PhotoEditController.getInstance().clear();
		}
		SoundPlayer.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * On confirm, the recording is hidden and playback stops; the pending sound and length are
	 * then reset to null and 0.
	 */
	private void showDialog(final View soundlayer, String res) {
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		OptionDialog dialog = builder.setMessage(res)
				.setSecondButton(R.string.cancel, null)
				.setFristButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						soundlayer.setVisibility(View.GONE);
						SoundPlayer.getInstance().stop();
						// 录音属于已保存的实体时只做标记，保存时再删除文件
						if (mEntity.getSoundFile() == mSoundFile) {
							isDelete = true;
						} else {
							if (mSoundFile != null && mSoundFile.exists()) {
								mSoundFile.delete();
							}
						}
						mSoundFile = null;
						mRadioTime = 0;
					}
				}).create(R.style.Dialog);
		dialog.show();
	}
}
