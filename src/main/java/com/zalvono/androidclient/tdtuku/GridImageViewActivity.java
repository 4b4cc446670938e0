/*
 * Lists images as a checkable grid for picking files to upload, with the picks held in the shared
 * PhotoSelectionController. With a bucket id it queries MediaStore for that bucket's images and
 * then attaches existing thumbnail files to them; without one it lists stored upload entries with
 * status 300, leaving out the paths passed in selectedImagePaths. Checked state is taken from the
 * shared selection, each new check must pass file, size, proportion and decode tests and the
 * remainCount limit, and the title-bar counter is refreshed after changes. The right title button,
 * or the preview screen finishing with RESULT_OK, ends this screen with RESULT_OK.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.GridImageAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.db.DBUploadFileUtil;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.CompatibleUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.PhotoAlbumController;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GridImageViewActivity extends BaseActivity implements MutlClickAdapter.onMutlClickListener, View.OnClickListener {
	private GridView mGridView;

	// static: the older EditAndPreviewPic and IllustratedActivity read it as GridImageViewActivity.mImageEntities
	public static ArrayList<UploadFileEntity> mImageEntities;

	private GridImageAdapter mAdapter;

	/**
	 * Defaults to 257 when the intent has none; with 257, Back finishes with RESULT_CANCELED.
	 */
	private int aviaryTag;
	private String buket_id;
	private String galleryName;
	private TextView selectText;

	/**
	 * Selection limit from remainCount, 0 when absent, in which case no new item can be checked.
	 */
	private int mMaxCount;
	/**
	 * Paths left out of both listing modes.
	 */
	private String[] mSelectedImagePaths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridimageview);
		// Intent values are read first because initView formats the counter from aviaryTag and
		// mMaxCount.
		getIntentDatas(getIntent());
		initView();
		initData();
		requestPhotos();
	}

	private void initView() {
		int selecedCount = PhotoSelectionController.getInstance().getSelectedCount();
		String rightText = CompatibleUtils.getInstance().formatSelectedImageText(aviaryTag, selecedCount, mMaxCount);
		getTitleBar().getRightButton().setOnClickListener(this);
		selectText = getTitleBar().getRightTextView();
		selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_34));
		selectText.setText(rightText);
		getTitleBar().setTitle(galleryName);
		mGridView = (GridView) findViewById(R.id.gallery_gridview);

	}

	private void initData() {
		mImageEntities = new ArrayList<UploadFileEntity>();
		// This adapter is replaced in requestPhotos once the list is filled.
		mAdapter = new GridImageAdapter(this, mImageEntities);
		mAdapter.addMutlClickListener(this);
	}

	private void getIntentDatas(Intent itnet) {
		aviaryTag = itnet.getIntExtra("aviaryTag", 257);
		buket_id = itnet.getStringExtra("bucket_id");
		mMaxCount = itnet.getIntExtra("remainCount", 0);
		galleryName = itnet.getStringExtra("galleryname");
		mSelectedImagePaths = getIntent().getStringArrayExtra("selectedImagePaths");
	}

	private void requestPhotos() {
		if (!StringUtils.isEmpty(buket_id)) {
			// filterByBucketId fills mImageEntities as a side effect and returns the matching ids,
			// which then limit the thumbnail query.
			List<String> imageIds = filterByBucketId(buket_id);
			Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
			String selection = ImageUtils.selectionFilter(imageIds);
			String sortOrder = MediaStore.Images.Thumbnails.IMAGE_ID + " desc";
			Cursor cursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
					File file = new File(path);
					if (file.exists()) {
						// Only entities already listed by filterByBucketId get a thumbnail; rows
						// for other ids are ignored.
						UploadFileEntity entity = findEntityByImageId(imageId);
						if (entity != null) {
							entity.setThumbnailsFile(new File(path));
						}
					}
				}

				cursor.close();
			}
		} else {
			List<UploadFileEntity> uploadList = DBUploadFileUtil.getInstance(this).queryByStatus(300);
			if (uploadList != null && uploadList.size() > 0) {
				// Each excluded path removes at most one upload entry, the first whose source
				// file's absolute path matches it exactly.
				if (mSelectedImagePaths != null && mSelectedImagePaths.length > 0) {
					for (String path : mSelectedImagePaths) {
						for (int i = 0; i < uploadList.size(); i++) {
							UploadFileEntity entity = uploadList.get(i);
							if (entity.getSourceImageFile().getAbsolutePath().equals(path)) {
								uploadList.remove(entity);
								break;
							}
						}
					}
				}

				for(int i=0;i<uploadList.size();i++){
					UploadFileEntity imgEntity = uploadList.get(i);
					// Unchecked here; doSelectFile re-checks those found in the shared selection.
					imgEntity.setChecked(false);
					mImageEntities.add(imgEntity);
				}
			}
		}
		// Marks entries already in the shared selection before the new adapter is bound to the
		// grid.
		doSelectFile();
		mAdapter = new GridImageAdapter(this, mImageEntities);
		mGridView.setAdapter(mAdapter);
		mAdapter.addMutlClickListener(this);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by media id; returns null when no listed entity has that id.
	 */
	private UploadFileEntity findEntityByImageId(String imageId) {
		for (UploadFileEntity entity : mImageEntities) {
			if (entity.get_ID().equals(imageId)) {
				return entity;
			}
		}

		return null;
	}

	private List<String> filterByBucketId(String bucketId) {

		List<String> imageIds = null;

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		// Matches image MIME types in the bucket, skips buckets whose display name starts with a
		// dot, and keeps files larger than 102400 bytes; ImageUtils.selectionFilter appends a
		// further clause built from the excluded paths.
		String selection = MediaStore.Images.Media.MIME_TYPE + " like ? and " + MediaStore.Images.Media.BUCKET_ID + " = ? and "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " not like ?  and " + MediaStore.Images.Media.SIZE + " is not null and " + MediaStore.Images.Media.SIZE
				+ " > 102400" + ImageUtils.selectionFilter(mSelectedImagePaths);
		// The three arguments fill the placeholders in order: MIME prefix, bucket id, and the
		// leading-dot pattern for the display name.
		String[] selectionArgs = new String[] { "image%", buket_id, ".%" };
		String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";

		Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			// Stays null if the query returns no cursor; otherwise a row whose file is missing on
			// disk is left out of both the entities and the ids.
			imageIds = new LinkedList<String>();
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				File file = new File(path);
				if (file.exists()) {
					String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					UploadFileEntity imgEntity = new UploadFileEntity();
					imgEntity.setChecked(false);
					imgEntity.set_ID(imageId);
					imgEntity.setSourceImageFile(new File(path));
					imgEntity.setTempFile(new File(path));
					mImageEntities.add(imgEntity);
					imageIds.add(imageId);
				}
			}

			cursor.close();
		}

		return imageIds;
	}

	/**
	 * Sets checked on each listed entity that equals some selected entity; it never unchecks, so
	 * both listing paths reset entries to false before this runs.
	 */
	private void doSelectFile() {
		for (int i = 0; i < mImageEntities.size(); i++) {
			for (int j = 0; j < PhotoSelectionController.getInstance().getSelectedCount(); j++) {
				if (mImageEntities.get(i).equals(PhotoSelectionController.getInstance().getSelected().get(j))) {
					mImageEntities.get(i).setChecked(true);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		ArrayList<UploadFileEntity> entities = PhotoSelectionController.getInstance().getSelected();
		// With nothing selected, any click only shows a toast.
		if (entities == null || entities.size() <= 0) {
			ToastUtils.show(this, R.string.no_select_file);
			return;
		}else{
			switch (v.getId()) {
			case R.id.title_btn_right:
				// A non-negative result keeps the screen open with a toast; a negative one returns
				// RESULT_OK to the caller.
				int pos = FileUtils.checkFileIsDelete(PhotoSelectionController.getInstance().getSelected());
				if (pos >= 0) {
					ToastUtils.show(this, R.string.file_not_exist_pos);
				} else {
					setResult(RESULT_OK, null);
					finish();
				}
				
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onViewClick(View v, int position) {
		// Positions outside the list are ignored.
		if (mImageEntities != null && mImageEntities.size() > position) {
		UploadFileEntity entity = mImageEntities.get(position);
		switch (v.getId()) {
		case R.id.gallery_item:
			if (entity != null && !TextUtils.isEmpty(entity.getSourceImageFile().getAbsolutePath())) {
				File f = new File(entity.getSourceImageFile().getAbsolutePath());
				// A missing file is dropped from the grid and from the shared selection and the
				// counter is updated, instead of opening the preview.
				if (f == null || !f.exists()) {
					ToastUtils.show(this, R.string.file_not_exist);

					mImageEntities.remove(position);
					mAdapter.notifyDataSetChanged();
					PhotoSelectionController.getInstance().removeSelection(entity);
					updateSelectBtn();

					return;
				}
			}

			// Hands the whole list to the preview screen through PhotoAlbumController; request
			// code 5 is handled in onActivityResult.
			PhotoAlbumController.getInstance().setAlbumFileEntity(mImageEntities);
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("title", galleryName);
			intent.putExtra("aviaryTag", aviaryTag);
			intent.putExtra("position", position);
			intent.putExtra("remainCount", mMaxCount);
			startActivityForResult(intent, 5);
			break;
		case R.id.gallery_item_state:
			if (position >= 0) {

				CheckBox view = (CheckBox) v;

				// Tests run in order: missing file, isQualifiedImageFile with 480, proportion,
				// then decoding; only a missing or undecodable file is removed from the list and
				// selection, the others just stay unchecked.
				if (entity != null && !TextUtils.isEmpty(entity.getSourceImageFile().getAbsolutePath())) {
					File f = new File(entity.getSourceImageFile().getAbsolutePath());
					if (f == null || !f.exists()) {
						ToastUtils.show(this, R.string.file_not_exist);
						view.setChecked(false);

						mImageEntities.remove(position);
						mAdapter.notifyDataSetChanged();
						PhotoSelectionController.getInstance().removeSelection(entity);
						updateSelectBtn();

						return;
					}

					if (!ImageUtils.isQualifiedImageFile(f, 480)) {
						ToastUtils.show(this, R.string.not_confirm);
						view.setChecked(false);
						mAdapter.notifyDataSetChanged();
						return;
					}

					if (!ImageUtils.isQualifiedImageProportion(f)) {
						ToastUtils.show(this, R.string.not_sure);
						view.setChecked(false);
						mAdapter.notifyDataSetChanged();
						return;
					}

					if (!ImageUtils.canBeDecoded(f)) {
						ToastUtils.show(this, R.string.file_not_exist);
						view.setChecked(false);
						mImageEntities.remove(position);
						mAdapter.notifyDataSetChanged();
						PhotoSelectionController.getInstance().removeSelection(entity);
						updateSelectBtn();
						return;
					}
				}

				// The limit applies only when checking, never when unchecking: with mMaxCount 3
				// and 3 selected, a fourth check is refused but any of the three can be cleared.
				if (!entity.isChecked()) {
					if (PhotoSelectionController.getInstance().getSelectedCount() >= mMaxCount) {
						view.setChecked(false);
						mAdapter.notifyDataSetChanged();
						ToastUtils.show(this, getResources().getString(R.string.local_gallery_max, mMaxCount));
						// This break still reaches updateSelectBtn below.
						break;
					}
				}

				// Toggles the entity, then mirrors the new state into the shared selection and the
				// checkbox.
				entity.setChecked(!entity.isChecked());
				if (entity.isChecked()) {
					PhotoSelectionController.getInstance().addSelection(entity);
					view.setChecked(true);
				} else {
					PhotoSelectionController.getInstance().removeSelection(entity);
					view.setChecked(false);
				}
			}
		}

		updateSelectBtn();
		}
	}

	/** The shared selection (EditAndPreviewPic counts and returns it). */
	public static ArrayList<UploadFileEntity> getRecordSelectFile() {
		return PhotoSelectionController.getInstance().getSelected();
	}

	/**
	 * Returns the same shared list as getRecordSelectFile.
	 */
	public static ArrayList<UploadFileEntity> getLiveSelectFile() {
		return getRecordSelectFile();
	}

	private void updateSelectBtn() {
		String text = CompatibleUtils.getInstance().formatSelectedImageText(aviaryTag, PhotoSelectionController.getInstance().getSelectedCount(), mMaxCount);
		selectText.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5:
			// The grid and counter are redrawn from the current shared selection after the preview
			// closes.
			if (mImageEntities != null && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				updateSelectBtn();
			}
			// RESULT_OK from the preview finishes this screen with RESULT_OK too; any other result
			// returns here without calling super.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
				break;
			}
			return;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With aviaryTag 257, Back finishes with RESULT_CANCELED; the event still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && aviaryTag == 257) {
			setResult(RESULT_CANCELED, null);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	

}
