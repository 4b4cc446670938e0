/*
 * Previews album images in a full-screen pager. A checkbox adds or removes the current image in
 * the shared PhotoSelectionController, up to a limit passed in the intent. Before an image is
 * toggled, the file is checked for existence, size, proportion and whether it can be decoded. The
 * title-bar button ends the screen with RESULT_OK when a selection exists and none of its files is
 * missing. The album list comes from PhotoAlbumController and is cleared on destroy.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.MyPagerAdapter;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.CompatibleUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.PhotoAlbumController;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;

import java.io.File;
import java.util.ArrayList;

public class SelectImageActivity extends BaseActivity implements
View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private ArrayList<UploadFileEntity> mAlbumFileEntities;
	/**
	 * Index of the page to open first, taken from the intent.
	 */
	private int position;
	private MyPagerAdapter adapter;
	private CheckBox mCheckBox;
	private TextView sendBtn;
	/**
	 * Passed only to formatSelectedImageText for the title-bar text.
	 */
	private int aviaryTag;
	private String title;
	/**
	 * Taken from "remainCount" and defaulting to 0. With 0, any unchecked entity fails the check
	 * because the selected count is always >= 0, so nothing can be added.
	 */
	private int mMaxCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_preview);
		ServiceHelper.bind(getApplicationContext());
		SmileyParser.init(this);
		initIntentData();
		initView();
	}

	private void initIntentData() {
		position = getIntent().getIntExtra("position", 0);
		aviaryTag = getIntent().getIntExtra("aviaryTag", 0);
		title = getIntent().getStringExtra("title");
		mMaxCount = getIntent().getIntExtra("remainCount", 0);
		// The caller must fill the album controller before starting this screen; a null list is
		// guarded against only when the initial checkbox state is set.
		mAlbumFileEntities = PhotoAlbumController.getInstance()
				.getAlbumFileEntity();
	}

	private void initView() {
		sendBtn = getTitleBar().getRightTextView();
		sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.font_size_34));
		sendBtn.setVisibility(View.VISIBLE);
		getTitleBar().getRightButton().setOnClickListener(this);

		vp = (ViewPager) findViewById(R.id.attach_voice_viewpager);
		getTitleBar().setTitle(title);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_btn);
		mCheckBox.setOnClickListener(this);

		vp.setOnPageChangeListener(this);
		adapter = new MyPagerAdapter(this, mAlbumFileEntities);
		vp.setAdapter(adapter);
		vp.setCurrentItem(position);
		// Out-of-range positions keep the box unchecked; for example, position 5 with 3 entries
		// skips this.
		if(mAlbumFileEntities!=null&&mAlbumFileEntities.size()>position){
			UploadFileEntity entity = mAlbumFileEntities.get(position);
			mCheckBox.setChecked(entity.isChecked());
		}
		
		// Called before any click, because the selection controller may already hold entries from
		// earlier screens.
		updateBtnNum();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the album list is cleared; the selection is left in PhotoSelectionController for
		// the caller.
		PhotoAlbumController.getInstance().clear();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The CheckBox has already toggled itself by the time onClick runs, so the entity's state
		// is copied back onto it at the end.
		case R.id.checkbox_btn:
			int pos = vp.getCurrentItem();
			UploadFileEntity entity = mAlbumFileEntities.get(pos);
			if(entity!=null&&!TextUtils.isEmpty(entity.getSourceImageFile().getAbsolutePath())) {
				File f = new File(entity.getSourceImageFile().getAbsolutePath());
				if (f == null || !f.exists()) {
					ToastUtils.show(this, R.string.file_not_exist);
					mCheckBox.setChecked(false);
					entity.setChecked(false);
					PhotoSelectionController.getInstance().removeSelection(entity);
					updateBtnNum();
					break;
				}
				// A size or proportion failure only resets the box; the entity's checked flag and
				// the selection are left as they were.
				if(!ImageUtils.isQualifiedImageFile(f, 480)){
					ToastUtils.show(this, R.string.not_confirm);
					mCheckBox.setChecked(false);
					break;
				}
				if(!ImageUtils.isQualifiedImageProportion(f)){
					ToastUtils.show(this, R.string.not_sure);
					mCheckBox.setChecked(false);
					break;
				}
				if(!ImageUtils.canBeDecoded(f)){
					ToastUtils.show(this, R.string.file_not_exist);
					mCheckBox.setChecked(false);
					entity.setChecked(false);
					PhotoSelectionController.getInstance().removeSelection(entity);
					updateBtnNum();
					break;
				}
			}
			// Example: with mMaxCount 3 and 3 selected, checking a fourth shows the limit toast,
			// while unchecking a selected one still works.
			if(!entity.isChecked() && PhotoSelectionController.getInstance().getSelectedCount() >= mMaxCount){
				entity.setChecked(false);
				ToastUtils.show(this, getResources().getString(R.string.local_gallery_max,mMaxCount));
			}else{
				entity.setChecked(!entity.isChecked());
				if(entity.isChecked()){
					PhotoSelectionController.getInstance().addSelection(entity);
				}
				else{
					PhotoSelectionController.getInstance().removeSelection(entity);
				}
			}
			mCheckBox.setChecked(entity.isChecked());
			updateBtnNum();
			break;
		case R.id.title_btn_right:
			ArrayList<UploadFileEntity> al = PhotoSelectionController.getInstance().getSelected();
			if(al != null && al.size()>0){
				// A non-negative index is treated as a selected file that no longer exists.
				int index = FileUtils.checkFileIsDelete(PhotoSelectionController
						.getInstance().getSelected());
				if (index >= 0) {
					ToastUtils.show(this, R.string.file_not_exist_pos);
				} else {
					// No data intent is attached; the chosen entries stay in
					// PhotoSelectionController.
					setResult(RESULT_OK, null);
					finish();
				}
			}else{
				ToastUtils.show(this, R.string.no_select_file);
				break;
			}
			break;
		}

	}

	private void updateBtnNum() {
		int selecedCount = PhotoSelectionController.getInstance()
				.getSelectedCount();

		sendBtn.setText(CompatibleUtils.getInstance().formatSelectedImageText(
				aviaryTag, selecedCount, mMaxCount));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Every scroll state change rebinds the pages.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		vp.setCurrentItem(position);
		// The checkbox follows the newly shown entity's checked flag.
		UploadFileEntity entity = mAlbumFileEntities.get(position);
		mCheckBox.setChecked(entity.isChecked());
	}

}
