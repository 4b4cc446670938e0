/*
 * Shows the pictures in GridImageViewActivity.mImageEntities in a ViewPager so the user can attach
 * a voice note, beautify a picture, save it as a draft or send back the selection. The recorder
 * and the click handlers write straight into the shared entity at the pager's current index, so
 * every action works on whichever page is visible. Saving checks isHasContent, then uses isSave to
 * find a status-300 draft with the same temp file path, and either updates that row or inserts a
 * new one through save. A result with request code 100 is compressed on a CompressTask through the
 * bound ServiceHelper, and request code 300 rebuilds the adapter.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.MyPagerAdapter;
import com.zalvono.androidclient.tdtuku.db.DBUploadFileUtil;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.AviaryUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.RecordButton;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditAndPreviewPic extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private TextView cancelBtn;// 取消
	private TextView saveBtn;// 保存
	private TextView beauityBtn;// 美容
	private Button sendBtn;// 发送
	private ViewPager vp;
	private RecordButton priviewrecord;

	private MyPagerAdapter adapter;
	private File mSourcePictureFile, mPictureFile; // 原始压缩文件，美化过后得文件
	/**
	 * Page to open first, taken from the "position" extra.
	 */
	private int position;
	/**
	 * Source image file of the visible page, refreshed in onPageSelected and written into drafts
	 * as their temp file.
	 */
	private File tempFile;
	/**
	 * Set only when CompressTask returns a bitmap and cleared on every page change, so it counts
	 * as content for the current page alone.
	 */
	private boolean isDoPic = false;
	
	private int aviaryTag; // 判断是否美容过
	private String title; // 判断是哪个模块 多媒体相册 多媒体拍照 多媒体
	/**
	 * The "remainCount" extra, passed to the adapter and shown as the limit on sendBtn.
	 */
	private int mMaxCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_preview);
		// Bound here so that CompressTask normally finds ServiceHelper ready; onPostExecute binds
		// again if it is not.
		ServiceHelper.bind( this.getApplicationContext () );
		SmileyParser.init(this); 
		initView();
		getIntent().getStringArrayExtra("drawables");
		position = getIntent().getIntExtra("position", 0);
		aviaryTag = getIntent().getIntExtra("aviaryTag", 0);
		title = getIntent().getStringExtra("title");
		mMaxCount = getIntent().getIntExtra("remainCount", 0);
		if(!StringUtils.isEmpty(title)){
			if(title.equals("\u591a\u5a92\u4f53\u76f8\u518c")){
				// 从多媒体相册过来
			}			
		}
		adapter = new MyPagerAdapter(this, aviaryTag, mMaxCount);
		adapter.setTitleBtn(sendBtn); // 传递一个button控件 为了保证button状态的统一性
		vp.setAdapter(adapter);
		vp.setCurrentItem(position); // 设置显示的第几张
		// 记录原始的 file 文件 临时文件
		tempFile =  GridImageViewActivity.mImageEntities.get(position).getSourceImageFile();		
		// With 2 selected files and remainCount 9, the button reads the select label followed by
		// "(2/9)".
		sendBtn.setText(getResources().getString(R.string.select) + "(" + GridImageViewActivity.getRecordSelectFile().size() + "/" + mMaxCount + ")");
	}

	private void initView() {
		// activity_local_preview also serves SelectImageActivity: this screen shows its own bar instead
		findViewById(R.id.local_preview_select).setVisibility(View.GONE);
		findViewById(R.id.local_preview_edit).setVisibility(View.VISIBLE);
		vp = (ViewPager) findViewById(R.id.attach_voice_viewpager);
		cancelBtn = (TextView) findViewById(R.id.previewcancle);
		saveBtn = (TextView) findViewById(R.id.previewsave);
		beauityBtn = (TextView) findViewById(R.id.previewbeautify);
		sendBtn = (Button) findViewById(R.id.previewsend);
		priviewrecord = (RecordButton)findViewById ( R.id.priviewrecord );
		
		priviewrecord.setOnFinishedRecordListener ( new RecordButton.OnRecordFinishedListener () {
			@Override
			public void onRecordFinished ( File audioPath, int resultCode,
					long audioLength ) {
				MLog.e( "audioPath = " + audioPath );
				// Only a recording whose file exists is attached; a null or missing file leaves
				// the entity untouched.
				if(audioPath!=null&&audioPath.exists()){
					GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).setSoundFile(audioPath);
					GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).setRadioTime((int)audioLength);
					// Shows the sound bar with the length followed by two quotes, e.g. 5 becomes
					// "5''".
					adapter.getSoundLayer().setVisibility(View.VISIBLE);
					adapter.getSoundLengght().setText(String.valueOf(audioLength)+"''");//录音播放的长度
				}
			}
		} );
		sendBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		beauityBtn.setOnClickListener(this);
		vp.setOnPageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		
		SoundPlayer.getInstance () .stop () ;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previewsave:
			// 保存
			saveBtn.setEnabled(false);
			if(isHasContent()){
				if(isSave()!=null){ // 更新状态
					UploadFileEntity entity = isSave();
					// Status 300 marks a draft; an id above 0 means the row was updated.
					int id = DBUploadFileUtil.getInstance(this).update(entity, 300);
					if(id > 0){
						ToastUtils.show(this, R.string.save_media_s);
						
					}else{
						ToastUtils.show(this, R.string.save_media_f);
					}
					saveBtn.setEnabled(true);
				
				}else{
					save();
				}
			}else{
				saveBtn.setEnabled(true);
			}
			
			break;
		case R.id.previewsend:
			// 发送 将页面选择的文件传递到相册
			MLog.e("---------R.id.previewsend-----");
			// The live selection goes back to the caller as the "drawables" extra with result code
			// 100.
			ArrayList<UploadFileEntity> list = doSelectFile();
			Intent in = new Intent();
			in.putExtra("drawables", list);
			setResult(100, in);
			finish();
			SoundPlayer.getInstance().stop();
			break;
		case R.id.previewcancle:
			// 取消，关闭界面
			finish();
			break;
		case R.id.previewbeautify:
			// 美容 返回压缩过后的 图像
				int pos = vp.getCurrentItem();
				String path = null;
				// Prefers the temp file when it is set and has a non-empty path, so an already
				// edited picture is edited further; otherwise the source image is used.
				if(GridImageViewActivity.mImageEntities.get(pos).getTempFile()!=null&&!StringUtils.isEmpty(GridImageViewActivity.mImageEntities.get(pos).getTempFile().getAbsolutePath())){
					path = GridImageViewActivity.mImageEntities.get(pos).getTempFile().getAbsolutePath();
				}else {
					path = GridImageViewActivity.mImageEntities.get(pos).getSourceImageFile().getPath();
				}
				
				File f = new File(path);
				AviaryUtils aviaryUtils = new AviaryUtils(this);
				aviaryUtils.startFeather(Uri.fromFile(f));
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Each scroll state change refreshes the pages so they pick up changes in mImageEntities.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		vp.setCurrentItem(index);
		// Resetting tempFile and isDoPic keeps a compression made on the previous page from
		// counting for the new one.
		tempFile =  GridImageViewActivity.mImageEntities.get(index).getSourceImageFile();
		isDoPic = false;
	}
	
	private void save(){ //保存
		// Builds a fresh draft from the current page; reached only when isSave found no matching
		// draft.
		UploadFileEntity entity = new UploadFileEntity();
		File sourceFile = new File(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getSourceImageFile().getPath());
		File fourFile;
		// The image file is set only when the temp file has a non-empty path and exists on disk.
		if(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile()!=null){
			String fourPath = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile().getPath();
			if(!StringUtils.isEmpty(fourPath)){
				fourFile = new File(fourPath);
				if(fourFile!=null&&fourFile.exists()){
					entity.setImgFile(fourFile);
				}
			}

		}
		entity.setSourceImageFile(sourceFile);
		String content = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getDescription();
		MLog.e("----------save des----" + content);
		if(!StringUtils.isEmpty(content)){
			entity.setDescription(content);
		}
		if(tempFile!=null){
			entity.setTempFile(tempFile);
		}
		File soundFile = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getSoundFile();
		if(soundFile!=null&&soundFile.exists()){
			entity.setSoundFile(soundFile);
			int lenght = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getRadioTime();
			entity.setRadioTime(lenght);		
		}
		MLog.e("content = " + content + " ---soundFile = "+soundFile);
		// add returns -1 on failure and any other value on success.
		long id = DBUploadFileUtil.getInstance(this).add(entity, 300);
		if(id!=-1){
			ToastUtils.show(this, R.string.save_media_s);
		}else{
			ToastUtils.show(this, R.string.save_media_f);
		}
		saveBtn.setEnabled(true);
	}
	
	/**
	 * 判断是否已经有保存过
	 * @return
	 */
	private UploadFileEntity isSave(){
		// Loads every draft on each call.
		List<UploadFileEntity> list = DBUploadFileUtil.getInstance(this).queryByStatus(300); // --> 草稿箱
		// Without a temp file there is nothing to match against, so save inserts a new row.
		if(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile()==null){
			return null;
		}
		String sourceFilePath = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile().getPath();
		UploadFileEntity entity = null;
		// The first draft with the same temp file path wins; the current description, image file
		// and sound are copied into it, and the caller writes it back with update.
		for(int i = 0 ; i < list.size();i++){
			if(!StringUtils.isEmpty(sourceFilePath)&&list.get(i).getTempFile()!=null&&(sourceFilePath.equals(list.get(i).getTempFile().getAbsolutePath()))){ // 判断原图是不是同一张图
				list.get(i).setDescription(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getDescription());
				File fourFile = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getImgFile();
				if(fourFile!=null&&fourFile.exists()){
					list.get(i).setImgFile(fourFile);
				}
				File soundFile = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getSoundFile();
				if(soundFile!=null&&soundFile.exists()){
					list.get(i).setSoundFile(soundFile);
					list.get(i).setRadioTime(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getRadioTime());		
				}
				list.get(i).setTempFile(tempFile);
				entity = list.get(i);
				break;
			}		
		}	
		return entity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned Uri's path becomes the source, and FileUtils supplies a duplicate file as
		// the destination for compression.
		if (data != null && requestCode == 100) {
			String path = data.getData().getPath();
			mSourcePictureFile = new File(path);
			mPictureFile = FileUtils.getDuplicateFile(this, Uri.fromFile(mSourcePictureFile));
			new CompressTask().execute(new String[0]);
		}
		// Rebuilding the adapter and restoring the page makes the pager show the current state of
		// mImageEntities; the page listener is attached again.
		if (requestCode == 300) {
			int pos1 = vp.getCurrentItem();
			adapter = new MyPagerAdapter(this, aviaryTag, mMaxCount);
			adapter.setTitleBtn(sendBtn); // 传递一个button控件 为了保证button状态的统一性
			vp.setAdapter(adapter);
			vp.setCurrentItem(pos1);
			vp.setOnPageChangeListener(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the compression off the UI thread, with a progress dialog shown in onPreExecute and
	 * closed in onPostExecute.
	 */
	class CompressTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showDialog(EditAndPreviewPic.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A bitmap marks the page as edited and is shown in the adapter's current view.
			if(result!=null){
				isDoPic = true;
				adapter.getmCurrentView().setImageBitmap(result);
				adapter.notifyDataSetChanged();
			}else {
				// A null result binds the service again for the next attempt and shows a failure
				// toast.
				if (!ServiceHelper.isBinded()) {
					ServiceHelper.bind(EditAndPreviewPic.this.getApplicationContext());
				}
				ToastUtils.show(EditAndPreviewPic.this.getApplicationContext(), R.string.re_camera_fail_tips);
			}
			ProgressDialogUtil.closeDialog();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// If the service is unbound or the remote call throws, bitmap stays null and the task
			// returns null.
			if (ServiceHelper.isBinded()) {

				try {
					bitmap = ServiceHelper.handleService.compressBitmap(mSourcePictureFile.getPath(), mPictureFile.getPath());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("service not bindle");

			}
			if(bitmap==null){
				return null;
			}
			// The page's previous temp file is deleted from disk before it is replaced.
			if(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile()!=null&&!StringUtils.isEmpty(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile().getPath())){
				File f = new File(GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getTempFile().getPath());
				if(f!=null&&f.exists()){
					f.delete();
				}	
			}
			GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).setTempFile(mPictureFile);
			GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).setSourceImageFile(mSourcePictureFile);
			GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).setTempFile(tempFile);
			return bitmap;
		}
		
	}
	
	private ArrayList<UploadFileEntity> doSelectFile() {
		ArrayList<UploadFileEntity> selectFile = GridImageViewActivity.getLiveSelectFile();
		return selectFile;
	}

	private boolean isHasContent() {
		String des = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getDescription();
		int length = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getRadioTime();
		File soundFile = GridImageViewActivity.mImageEntities.get(vp.getCurrentItem()).getSoundFile();
		// For example, an empty description, a radio time of 0 and isDoPic false give false, and
		// the save click only enables the button again.
		if (!StringUtils.isEmpty(des) ||
				(length > 0 && soundFile != null && soundFile.exists())
				|| isDoPic) {
			return true;
		} else {
			return false;
		}
	}
}
