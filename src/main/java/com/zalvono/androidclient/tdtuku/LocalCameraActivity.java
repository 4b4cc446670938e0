/*
 * An Android screen that takes a photo with the camera, or reopens an entry passed in the "images"
 * extra, and shows a compressed preview. The user can attach a description and a voice recording.
 * The entry is then stored in a local database or handed back to the caller. onCreate chooses
 * between edit mode and a new capture. openCamera writes the camera output to mSourcePictureFile.
 * onActivityResult starts CompressTask, which fills mPictureFile through the bound service or
 * through ImgTool. On send, doFile copies the file metadata into entity before the result is
 * routed. Deleting a recording only marks it in deleteFile; the file is removed in doFile.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.zalvono.androidclient.tdtuku.db.DBUploadFileUtil;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.AviaryUtils;
import com.zalvono.androidclient.tdtuku.utils.BitmapHandleUtil;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.HashUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.RecordButton;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 本地拍照页面
 */
public class LocalCameraActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mPhotoView;
	/**
	 * The entry being built. It is filled by the recorder callback, the description result, doFile
	 * and saveToMediaStroe, and it is the object returned to the caller or written to the
	 * database.
	 */
	UploadFileEntity entity;
	private TextView cancelBtn, saveBtn, mEditText, beauityBtn, soundlength;
	private Button sendBtn;
	private ImageView soundPlayer, sounddelete;
	/**
	 * mSourcePictureFile is the camera's output and mPictureFile the compressed copy derived from
	 * it. tempFile keeps the camera file so isSave can find an already stored row, and deleteFile
	 * holds a recording marked for removal.
	 */
	private File mPictureFile, mSourcePictureFile, tempFile, deleteFile;
	private View soundlayer, playlayer, carame;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 147;
	private RecordButton luying;
	private ArrayList<UploadFileEntity> listUpload;
	/**
	 * All three come from intent extras that default to 0. position indexes listUpload, while
	 * aviaryTag and addPic choose how button1 returns the entry.
	 */
	private int position, aviaryTag, addPic;
	public static String TAG = "LocalCameraActivity";

	private DisplayImageOptions options;
	/**
	 * Set only when a result for request code 100 arrives, and read by isHasContent as proof that
	 * there is content to save.
	 */
	private boolean isDoPic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature has to happen before setContentView, or the window
		// rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_camera);
		aviaryTag = getIntent().getIntExtra("aviaryTag", 0);
		SmileyParser.init(this);
		// Binding early gives CompressTask a chance to use the service; if it is not bound yet,
		// the task falls back to local compression.
		ServiceHelper.bind(this);
		initview();
		// 如果是从已经添加到手机数据库的图片,再次进入,填充数据
		position = getIntent().getIntExtra("position", 0);
		listUpload = getIntent().getParcelableArrayListExtra("images");
		addPic = getIntent().getIntExtra("addPic", 0);// 直接在发布描述中添加图片的tag
		// Edit mode: the send button reads "save", cancel shows a back icon and the "no" tag makes
		// it simply finish, and the camera bar is shown at once.
		if (listUpload != null && listUpload.size() > 0) {
			entity = listUpload.get(position);
			sendBtn.setText(getResources().getString(R.string.save));
			cancelBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back,
					0, 0, 0);
			saveBtn.setVisibility(View.GONE);
			carame.setVisibility(View.VISIBLE);
			cancelBtn.setTag("no");
		} else {
			// 启动拍照
			entity = new UploadFileEntity();
			openCamera(savedInstanceState);
			cancelBtn.setTag("yes");
		}

		// RGB_565 stores two bytes per pixel instead of four, and the displayer shrinks each
		// loaded bitmap to the width of its target view before showing it.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware,
							LoadedFrom loadedFrom) {
						if (bitmap != null && imageAware != null) {
							Bitmap compressBitmap = BitmapHandleUtil
									.compressImgWithWH(bitmap,
											imageAware.getWidth());
							imageAware.setImageBitmap(compressBitmap);
							Log.d("hh", "bitmap " + compressBitmap.getWidth());
						}
					}
				}).build();

		// Runs after options is built because it uses them; for a new capture the blank entity has
		// no source file, so it returns without doing anything.
		fillData();

	}

	// 初始化页面
	private void initview() {
		mPhotoView = (ImageView) findViewById(R.id.photo);
		cancelBtn = (TextView) findViewById(R.id.photocancel);
		saveBtn = (TextView) findViewById(R.id.photosave);
		sendBtn = (Button) findViewById(R.id.button1);
		beauityBtn = (TextView) findViewById(R.id.beauifyimage);
		mEditText = (TextView) findViewById(R.id.photodes);
		luying = (RecordButton) findViewById(R.id.luying);
		soundlength = (TextView) findViewById(R.id.sound_length);
		soundPlayer = (ImageView) findViewById(R.id.sound_player);
		sounddelete = (ImageView) findViewById(R.id.sound_delete);
		carame = findViewById(R.id.carame);
		((ViewSwitcher) carame).showNext(); // this screen's own bars of the shared layout
		((ViewSwitcher) findViewById(R.id.camera_buttons)).showNext();
		sounddelete.setOnClickListener(this);
		soundlayer = findViewById(R.id.sound_layer);
		soundlayer.setOnClickListener(this);
		playlayer = findViewById(R.id.player_layer);
		mEditText.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		beauityBtn.setOnClickListener(this);
		// Only a recording file that exists is attached; the length is shown with a '' suffix, and
		// it is narrowed to int when stored.
		luying.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {
			@Override
			public void onRecordFinished(File audioPath, int resultCode,
					long audioLength) {
				if (audioPath != null && audioPath.exists()) {
					soundlayer.setVisibility(View.VISIBLE);
					soundlength.setText(audioLength + "''");
					entity.setSoundFile(audioPath);
					entity.setRadioTime((int) audioLength);
				}
			}
		});
	}

	// 如果源文件和打底图存在则填充数据
	private void fillData() {
		if (entity == null || entity.getSourceImageFile() == null
				|| !entity.getSourceImageFile().exists()) {
			return;
		}
		mPictureFile = entity.getImgFile();
		mSourcePictureFile = entity.getSourceImageFile();
		String imageUri = "file://" + entity.getImgFile().getAbsolutePath();
		ImageLoader.getInstance().displayImage(imageUri, mPhotoView, options);

		if (!StringUtils.isEmpty(entity.getDescription())) {
			mEditText.setText(SmileyParser.getInstance().addSmileySpansSameSize(
					entity.getDescription(), (int) mEditText.getTextSize()));
		}
		if (entity.getSoundFile() != null && entity.getSoundFile().exists()) {
			soundlayer.setVisibility(View.VISIBLE);
			soundlength.setText(entity.getRadioTime() + "''");
		}
	}

	// 如果是新增启动拍照
	private void openCamera(Bundle savedInstanceState) {
		carame.setVisibility(View.GONE);
		// A null bundle means a fresh launch, so the camera is started; after recreation the saved
		// file paths are restored and the existing copy is shown instead of shooting again.
		if (savedInstanceState == null) {
			// 先启动拍照功能
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera writes the full image to mSourcePictureFile through EXTRA_OUTPUT, and
			// mPictureFile is the path derived for its compressed copy.
			mSourcePictureFile = FileUtils.getOutputMediaFile();
			mPictureFile = FileUtils.getDuplicateFile(this,
							Uri.fromFile(mSourcePictureFile));
			i.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mSourcePictureFile));
			startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else {
			mPictureFile = (File) savedInstanceState
					.getSerializable("mPictureFile");
			mSourcePictureFile = (File) savedInstanceState
					.getSerializable("mSourcePictureFile");
			if (mPictureFile != null && mPictureFile.exists()) {
				mPhotoView.setImageBitmap(BitmapFactory
						.decodeFile(mPictureFile.getAbsolutePath()));
			}
		}
	}

	/**
	 * Deletes only the compressed copy and then calls openCamera with null, so a new pair of files
	 * is made for the reshoot.
	 */
	private void cancelPhoto() {
		if (mPictureFile != null && mPictureFile.exists()) {
			mPictureFile.delete();
			/**
			 * 取消拍照后重新拍摄, 生成不同的图片
			 */
		}
		openCamera(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// The returned intent can be null, so the request 100 and 300 branches are guarded here,
		// while the camera branch below is checked outside this guard.
		if (imageReturnedIntent != null) {
			// The path of the returned Uri becomes the new source, a copy path is derived from it,
			// and the image is compressed.
			if (requestCode == 100) {
				isDoPic = true;
				final String imagePath = imageReturnedIntent.getData().getPath();
				mSourcePictureFile = new File(imagePath);
				mPictureFile = FileUtils.getDuplicateFile(this,
							Uri.fromFile(mSourcePictureFile));
				new CompressTask().execute();
				// 描述的图文混排
			} else if (requestCode == 300) {
				String des = imageReturnedIntent.getStringExtra("content");
				mEditText.setText(SmileyParser.getInstance()
						.addSmileySpansSameSize(des,
								(int) mEditText.getTextSize()));
				entity.setDescription(des);
			}
		}
		// 如果使用相机拍摄
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			carame.setVisibility(View.VISIBLE);
			deleteFileFormTuKu(null, mPictureFile);
			mPictureFile = FileUtils.getDuplicateFile(this,
					Uri.fromFile(mSourcePictureFile));
			tempFile = mSourcePictureFile;
			if (mSourcePictureFile == null) {
				finish();
			}
			scanMedia(mSourcePictureFile);
			new CompressTask().execute();
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * onPreExecute shows a progress dialog. doInBackground tries the bound service first and then
	 * ImgTool, and onPostExecute shows the bitmap or finishes the screen when both return null.
	 */
	class CompressTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showDialog(LocalCameraActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Log.d("hh", "mPhotoView " + mPhotoView.getWidth());
			if (result != null) {
				mPhotoView.setImageBitmap(result);
			} else {
				// Rebinds before finishing when the service was not bound.
				if (!ServiceHelper.isBinded())
					ServiceHelper.bind(getApplicationContext());
				finish();

			}

			// Closed whether or not a bitmap was produced.
			ProgressDialogUtil.closeDialog();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap result = null;
			// A RemoteException leaves result null, which sends the work to the local ImgTool path
			// below.
			if (ServiceHelper.isBinded()){
				try {
					result = ServiceHelper.handleService.compressBitmap(
							mSourcePictureFile.getPath(),
							mPictureFile.getPath());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("service not bindle");
			}
			if (result == null) {
				result = ImgTool.compressImage(LocalCameraActivity.this,
						mSourcePictureFile, mPictureFile);
			}
			return result;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photocancel:
			// The tag is set in onCreate: "no" leaves the screen, "yes" asks whether to delete the
			// photo and shoot again.
			if (cancelBtn.getTag().equals("no")) {
				finish();
			} else {
				delDialog();
			}
			break;
		case R.id.beauifyimage:
			// Passes the source file's Uri, not the compressed copy, to AviaryUtils.startFeather.
			if (mSourcePictureFile != null) {
				AviaryUtils utils = new AviaryUtils(this);
				utils.startFeather(Uri.fromFile(mSourcePictureFile));
			}
			break;
		case R.id.photosave:
			// Needs some content. If a stored row has the same camera file, that row is updated
			// with the current entity; otherwise a new row is added with status 300.
			if (isHasContent()) {
				if (isSave() != null) {
					UploadFileEntity uploadFile = isSave();
					int id = DBUploadFileUtil.getInstance(this).update(
							uploadFile, 300);
					if (id > 0) {
						ToastUtils.show(this, R.string.save_media_s);
					} else {
						ToastUtils.show(this, R.string.save_media_f);
					}
					saveBtn.setEnabled(true);
				} else {
					saveToMediaStroe();
				}

			} else {
				ToastUtils.show(this, R.string.save_image_local);
			}
			break;
		// Opens the editor with request code 300; onActivityResult applies what it returns.
		case R.id.photodes:
			Intent textIntent = new Intent(this, IllustratedActivity.class);
			textIntent.putExtra("des", entity.getDescription());
			textIntent.putExtra("tag", TAG);
			startActivityForResult(textIntent, 300);
			break;
		// Asks for confirmation; the two-argument showDialog only marks the file for deletion.
		case R.id.sound_delete:// 录音删除
			showDialog(soundlayer, getResources().getString(R.string.del_record));
			break;
		case R.id.sound_layer:// 录音播放
			File file = entity.getSoundFile();
			if (file != null && file.exists()) {
				SoundPlayer player = SoundPlayer.getInstance();
				player.setSoundImage(soundPlayer);
				player.playerSound(file.getAbsolutePath());
			}
			break;
		// doFile runs first so entity carries the files, hash and resolution. Edit mode returns
		// the updated list with result code 10. aviaryTag 257 returns a one-element list with
		// result code 20. addPic 101 returns it with result code 11. Otherwise the list is sent on
		// to PublishRecordEditActivity.
		case R.id.button1:
			doFile();
			if (listUpload != null && listUpload.size() > 0) {
				listUpload.set(position, entity);
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("images", listUpload);
				setResult(10, intent);
				finish();
				return;
			}
			ArrayList<UploadFileEntity> list = new ArrayList<UploadFileEntity>();
			list.add(entity);
			if (aviaryTag == 257) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("entity", list);
				setResult(20, intent);
				finish();
				return;
			}
			Intent intent = new Intent();
			if (addPic == 101) {
				intent.putParcelableArrayListExtra("entity", list);
				setResult(11, intent);
			} else {
				intent.putParcelableArrayListExtra("drawables", list);
				intent.setClass(this, PublishRecordEditActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理文件删除或者添加打底图
	 */
	private void doFile() {
		// 处理录音文件
		if (entity.getSoundFile() != null
				&& entity.getSoundFile().exists()
				&& entity.getSoundFile() == deleteFile) {
			entity.getSoundFile().delete();
			entity.setRadioTime(0);
			deleteFile = null;
		}

		// 处理图片
		String imgHashCode = "";
		try {
			if (mPictureFile != null && mPictureFile.exists()) {
				imgHashCode = HashUtil.getHash(mPictureFile.getAbsolutePath(),
						"MD5") + "#" + mPictureFile.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("info", imgHashCode);
		// Without a source file, none of the picture fields on entity are changed.
		if (mSourcePictureFile == null) {
			return;
		}
		int[] wh = ImageUtils.getBitmapSize(mSourcePictureFile);
		String picParam = "";
		int degree = ImageUtils.readPictureDegree(mSourcePictureFile.getPath());
		// A rotation of 90 or 270 swaps the axes. For example, a file stored as 4000x3000 with
		// degree 90 gives "3000*4000", while degree 0 or 180 gives "4000*3000".
		if (degree % 180 != 0) {
			picParam = wh[1] + "*" + wh[0];
		} else {
			picParam = wh[0] + "*" + wh[1];
		}
		entity.setPicResolution(picParam);
		entity.setPicWeight(mSourcePictureFile.length());
		entity.setSourceImageFile(mSourcePictureFile);
		entity.setImgFile(mPictureFile);
		entity.setPicHashCode(imgHashCode);
		entity.setPicWeight(mSourcePictureFile.length());
		Utils.readPicture(mSourcePictureFile.getAbsolutePath(), entity);
	}

	/**
	 * 保存到本地数据库
	 */
	private void saveToMediaStroe() {
		// Copies the current files into entity, and the description only when it is non-empty. An
		// id of -1 from add is reported as a failure.
		if (mSourcePictureFile != null) {
			entity.setSourceImageFile(mSourcePictureFile);
		}
		if (mPictureFile != null) {
			entity.setImgFile(mPictureFile);
		}
		String des = mEditText.getText().toString();
		if (!StringUtils.isEmpty(des)) {
			entity.setDescription(des);
		}
		if (tempFile != null) {
			entity.setTempFile(tempFile);
		}
		long id = DBUploadFileUtil.getInstance(this).add(entity, 300);
		if (id != -1) {
			ToastUtils.show(this, R.string.save_media_s);
		} else {
			ToastUtils.show(this, R.string.save_media_f);
		}
		saveBtn.setEnabled(true);
	}

	/**
	 * Looks through rows with status 300 for one whose temp file has the same absolute path as
	 * tempFile. It returns the current entity placed in that slot, so update writes the screen's
	 * state. It returns null when there is no camera file or no match.
	 */
	private UploadFileEntity isSave() {
		List<UploadFileEntity> list = DBUploadFileUtil.getInstance(this)
				.queryByStatus(300);
		if (tempFile == null) {
			return null;
		}
		String path = tempFile.getAbsolutePath();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTempFile() != null
					&& path.equals(list.get(i).getTempFile().getAbsolutePath())) {
				list.set(i, entity);
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * 本页面是否有拍照，录音，已删除的按钮不计在内
	 */
	private boolean isHasContent() {
		// Counts a trimmed non-empty description, an existing recording file, or a result for
		// request code 100.
		String des = mEditText.getText().toString().trim();
		File file = entity.getSoundFile();
		if (!StringUtils.isEmpty(des) || (file != null && file.exists())
				|| isDoPic) {
			return true;
		}
		return false;
	}

	/**
	 * 录音删除时弹出提示
	 */
	private void showDialog(String res) {
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		OptionDialog dlg = builder
				.setMessage(res)
				.setSecondButton(R.string.cancel, null)
				.setFristButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								entity.setRadioTime(0);
								entity.setSoundFile(null);
								soundlayer.setVisibility(View.GONE);
								SoundPlayer.getInstance().stop();
							}
						}).setFirstButtonBG(R.drawable.icon_end)
				.create(R.style.Dialog);
		dlg.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// File is Serializable, so both paths survive recreation and are read back by openCamera
		// and onRestoreInstanceState.
		outState.putSerializable("mSourcePictureFile", mSourcePictureFile);
		outState.putSerializable("mPictureFile", mPictureFile);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Called after onCreate, so it overwrites the same two fields with the saved values.
		mSourcePictureFile = (File) savedInstanceState
				.getSerializable("mSourcePictureFile");
		mPictureFile = (File) savedInstanceState
				.getSerializable("mPictureFile");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Removes a zero-length compressed copy, which stays behind when nothing was written to
		// it.
		if (mPictureFile != null && mPictureFile.exists()
				&& mPictureFile.length() <= 0) {
			mPictureFile.delete();
		}
		super.onDestroy();
	}

	// 删除图片库生成的图片
	private void deleteFileFormTuKu(File sourceFile, File pictureFile) {
		if (sourceFile != null && sourceFile.exists()) {
			sourceFile.delete();
		}
		if (pictureFile != null && pictureFile.exists()) {
			pictureFile.delete();
		}
	}

	// 相机拍照成功后,刷新媒体库
	private void scanMedia(File file) {
		// Registers the camera's JPEG with the media library; the completion callback does
		// nothing.
		if (file != null && file.exists()) {
			MediaScannerConnection.scanFile(getApplication(),
					new String[] { file.getAbsolutePath() },
					new String[] { "image/jpeg" },
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		}
	}

	/**
	 * 点击录音删除时弹出提示,因为删除时没做操作,只有点击保存的时候才删除
	 */
	private void showDialog(final View soundplayer, String res) {
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		OptionDialog dlg = builder
				.setMessage(res)
				.setSecondButton(R.string.cancel, null)
				.setFristButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								soundplayer.setVisibility(View.GONE);
								SoundPlayer.getInstance().stop();
								deleteFile = entity.getSoundFile();
							}
						}).setFirstButtonBG(R.drawable.icon_end)
				.create(R.style.Dialog);
		dlg.show();
	}

	/**
	 * Confirming calls cancelPhoto, which deletes the compressed copy and opens the camera again.
	 */
	private void delDialog() {
		OptionDialog dlg = new OptionDialog.Builder(this)
				.setMessage(R.string.del_pic)
				.setSecondButton(R.string.cancle, null)
				.setFirstButtonBG(R.drawable.icon_end)
				.setFristButton(R.string.download_del_btn_str,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelPhoto();
							}
						}).create(R.style.Dialog);
		dlg.show();
	}
}
