/*
 * Shows one live report: a LiveDetailFragment in R.id.container lists its messages, and a bottom
 * bar posts text or voice comments and, from the "more" menu, adds camera shots, gallery pictures
 * or a location image, or ends the live. Picture results chain through onActivityResult (camera →
 * PhotoEditActivity → ReportEditActivity) and then post a FilePhotoTask on the handler; the task
 * compresses, sizes and hashes each file and goes through checkPicIsExistOnRemote to
 * testPublishLiveFile, whose success queues full-size upload records. The public notice methods
 * take the live's data and set otherUserCode, mdetailEntity and isAllowComment, which decide what
 * the bottom bar shows and whether comments go out. upLoadSuccessCount, upLoadFaildCount,
 * isFirstLoadding and templist are shared across one batch's callbacks and are reset at each
 * activity result.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.FtpUlPathData;
import com.zalvono.androidclient.tdtuku.entity.FtpUlPathEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity_;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.fragment.LiveDetailFragment;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.photoview.NewbieGuideView;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.HashUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MaxLengthFifler;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.widget.FaceView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PhotoEditController;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;
import com.zalvono.androidclient.tdtuku.widget.RecordButton;
import com.zalvono.androidclient.tdtuku.widget.WidgetDrawableSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class LivingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Emoji panel tied to mEditText in onCreate with the same 250-character limit as the text
     * filter.
     */
    private FaceView faceview_living;
    private ImageView livingmore, livingsound;
    private TextView livingPhoto, livingpic, livingvoice,
    livinglocation;
    /**
     * Pop-up menu with the photo, gallery, location and end-live entries; it is hidden whenever
     * the keyboard, emoji panel or voice mode takes over.
     */
    private View alertoperation;
    private String mContentId;
    /**
     * Camera output file; it is kept in the saved state so request 2 can still find it after the
     * activity is recreated.
     */
    private File mSourcePictureFile;
	/**
	 * Created in onCreate, so it runs FilePhotoTask on the main looper one second after a result
	 * arrives.
	 */
	Handler handler;
	/**
	 * Makes the "uploading" toast appear once per batch: onActivityResult sets it to true and the
	 * first publish onStart clears it.
	 */
	private boolean isFirstLoadding = true;
    /**
     * 发布直播报料的文件
     */
    private ArrayList<UploadFileEntity> templist;
    private LiveDetailFragment mLiveFragment;
    /**
     * True while the bar is in voice mode (switcher child 1 with the record button) instead of
     * text mode.
     */
    private boolean isRecod = false;
    private EditText mEditText;
    private ImageView living_express;
    private Button sendBtn;
    /**
     * mToId, mToUserCode and isReplyTo are set by replyTo and used by the next text or voice
     * comment, which then clears the reply state.
     */
    private String mToId;
    private String mToUserCode;
    private boolean isReplyTo;
	/**
	 * Child 0 holds the text field, child 1 the press-to-record button.
	 */
	private ViewSwitcher editSwitcher;
	private String ip;
	private String mac;
	/**
	 * Null until noticeGetLive runs; the full-size upload step needs its title, so that step is
	 * skipped while it is null.
	 */
	DetailEntity mdetailEntity;
	/**
	 * Starts true and is replaced by the server's setting in noticeGetLiveDetail; when false, both
	 * send paths only show a toast.
	 */
	private boolean isAllowComment;
	/**
	 * User code of the live's owner, compared with the signed-in user in isMySelf.
	 */
	String otherUserCode;
	private LinearLayout mProgressLayout;
	private LinearLayout mRefreshLayout;
	private View bottom_layer;
	private RecordButton pressBtn;
	private OptionDialog dialog;
	private String replyName = "";
	/**
	 * Created the first time a location result arrives and reused for later ones, but replaced on
	 * each gallery or edit batch (request 8).
	 */
	private FilePhotoTask fileTask;
	/**
	 * Builds the screen, attaches or recovers the detail fragment, and wires every button, the
	 * recorder and the text field to this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_living);
		SmileyParser.init(this);
		isAllowComment = true;
		bottom_layer = findViewById(R.id.bottom_layer);
		mContentId = getIntent().getStringExtra("id");
		// A new fragment is always built, but after recreation it is swapped below for the one the
		// FragmentManager restored under the same tag, so the field points at the instance on
		// screen.
		mLiveFragment = LiveDetailFragment.newInstance(UserConfig.getInstanse(getApplicationContext()).getUserCode(), mContentId);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, mLiveFragment , "LiveDetailFragment").commit();
		} else {
			mLiveFragment = (LiveDetailFragment) getSupportFragmentManager().findFragmentByTag("LiveDetailFragment");
			mSourcePictureFile = (File) savedInstanceState.getSerializable("mSourcePictureFile");
		}
		faceview_living = (FaceView) findViewById(R.id.faceview_living);
		livingmore = (ImageView) findViewById(R.id.livingmore);
		alertoperation = findViewById(R.id.alertoperation);
		livingPhoto = (TextView) findViewById(R.id.livingphoto);
		livingpic = (TextView) findViewById(R.id.livingpicture);
		livingvoice = (TextView) findViewById(R.id.livingvoicephoto);
		livinglocation = (TextView) findViewById(R.id.livinglocation);
		pressBtn = (RecordButton) findViewById(R.id.pressBtn);
		mProgressLayout = (LinearLayout) findViewById(R.id.progressing);
		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh);
		editSwitcher = (ViewSwitcher) findViewById(R.id.live_detail_edit_switcher);
		mRefreshLayout.setOnClickListener(this);
		ip = PhoneInfoUtils.getIpAddrress(this);
		mac = PhoneInfoUtils.getMacAddress(this);
		// A finished recording is sent as a comment with commentType 2, the audio file and its
		// length, and message type 3. When comments are allowed but the file is missing, nothing
		// is sent and the reply state is kept.
		pressBtn.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {			
			@Override
			public void onRecordFinished(File audioPath, int resultCode,
					long audioLength) {
				if(isAllowComment){
					if(audioPath!=null && audioPath.exists()){
						pubblishComment("1", UserConfig.getInstanse(getApplicationContext())
								.getUserCode(), isReplyTo?mToUserCode:"",
								"", mContentId, ip, mac,
								isReplyTo?mToId:"0", 2 ,audioPath, (int)audioLength, 3);
						isReplyTo = false;
						replyName = "";
						mEditText.setHint(replyName);
					}
				}else{
					ToastUtils.show(getApplicationContext(), R.string.nocomment);
					isReplyTo = false;
					replyName = "";
					mEditText.setHint(replyName);
				}
			}
		});
		livingsound = (ImageView) findViewById(R.id.livingsound);
		sendBtn = (Button)findViewById(R.id.send_btn);
		mEditText = (EditText) findViewById(R.id.living_comment);
		living_express = (ImageView)findViewById(R.id.living_express);
		
		// The filter and the emoji panel share the 250 limit, so typed text and inserted emoji are
		// capped the same way.
		mEditText.setFilters(new InputFilter[] { (new MaxLengthFifler(250, LivingActivity.this)) });
		faceview_living.setLength(250);
		faceview_living.isShowCue(true);
		faceview_living.setEt_sendmessage(mEditText);
		mEditText.setOnClickListener(this);
		// Touching the field closes the emoji panel and menu and makes the field focusable again;
		// returning false lets the normal touch handling still place the cursor and fire the
		// click.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceview_living.setVisiable(false);
				faceview_living.setVisibility(View.GONE);
				alertoperation.setVisibility(View.GONE);
				mEditText.setFocusable(true);
				mEditText.requestFocus();
				mEditText.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		// For a viewer, or once the live has ended, the send button always shows. For the owner of
		// a running live, the send button replaces the more button only while there is text, so
		// clearing the field brings the menu back.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!isMySelf()|| (mdetailEntity !=null && isEnd(mdetailEntity))){
					livingmore.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				}else{
					if(s.length() > 0){
						sendBtn.setVisibility(View.VISIBLE);
						livingmore.setVisibility(View.GONE);
					}else{
						sendBtn.setVisibility(View.GONE);
						livingmore.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		living_express.setOnClickListener(this);
		livingsound.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		pressBtn.setOnClickListener(this);
		livingmore.setOnClickListener(this);
		livingPhoto.setOnClickListener(this);
		livingpic.setOnClickListener(this);
		livingvoice.setOnClickListener(this);
		livinglocation.setOnClickListener(this);
		handler = new Handler();
		// The field starts unfocusable so the keyboard does not open with the screen; the touch
		// listener and replyTo make it focusable again.
		mEditText.setFocusable(false);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera's output path, for a camera result that reaches a recreated screen.
		outState.putSerializable("mSourcePictureFile", mSourcePictureFile);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dispatches every click registered in onCreate. The request codes started here (1 location, 2
	 * camera, 3 gallery, 0 login) choose the branch in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.livingphoto:
			// The camera writes into a new file from FileUtils; its path is kept in
			// mSourcePictureFile because the result intent does not carry it.
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mSourcePictureFile = FileUtils.getOutputMediaFile();
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mSourcePictureFile));
			startActivityForResult(in, 2);
			break;
		case R.id.livingpicture:
			Intent intent = new Intent(this, LocalGalleryActivity.class);
			// The gallery opens with tag 257 and room for at most 15 pictures; its result arrives
			// as request 3.
			intent.putExtra("aviaryTag", 257);
			intent.putExtra("remainCount", 15);
			startActivityForResult(intent, 3);
			alertoperation.setVisibility(View.GONE);
			break;
		case R.id.livingvoicephoto:// 定位
			alertoperation.setVisibility(View.GONE);
			Intent in1 = new Intent(this, LocationActivity.class);
			startActivityForResult(in1, 1);
			break;
		case R.id.livinglocation:// 结束直播
			endLivingDialog();
			alertoperation.setVisibility(View.GONE);
			break;
		case R.id.refresh:
			showProgressLayout();
			mLiveFragment.onRefresh();
			break;
		case R.id.livingsound:
			// Voice mode needs a signed-in user; without one, the login screen opens and the bar
			// stays as it is.
			if(UserConfig.getInstanse(getApplicationContext()).getUserInfo() == null){
				login();
				break;
			}
			hidenSoftKeyboard();
			alertoperation.setVisibility(View.GONE);
			if (isRecod) {
				isRecod = false;
				livingsound
						.setBackgroundResource(R.drawable.live_edit_sound);
				editSwitcher.setDisplayedChild(0);
				mEditText.setVisibility(View.VISIBLE);
			} else {
				isRecod = true;
				livingsound.setBackgroundResource(R.drawable.icon_keyborder);
				editSwitcher.setDisplayedChild(1);
				mEditText.setVisibility(View.GONE);
			}
			faceview_living.setVisiable(false);
			faceview_living.setVisibility(View.GONE);
			
			break;
		case R.id.living_express:
			hidenSoftKeyboard();
			alertoperation.setVisibility(View.GONE);
			faceview_living.setVisiable(true);
			faceview_living.setVisibility(View.VISIBLE);
			break;
		case R.id.living_comment:
			showSoftKeyboard();
			faceview_living.setVisiable(false);
			faceview_living.setVisibility(View.GONE);
			alertoperation.setVisibility(View.GONE);
			break;
		case R.id.send_btn:
			sendTextMsg();
			break;
		case R.id.livingmore:
			hidenSoftKeyboard();
			// The more button toggles the menu, so a second tap closes it.
			if(alertoperation.getVisibility() == View.VISIBLE){
				alertoperation.setVisibility(View.GONE);
			}else{
				alertoperation.setVisibility(View.VISIBLE);
			}
			faceview_living.setVisiable(false);
			faceview_living.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本类型的消息到服务器上面
	 */
	private void sendTextMsg() {
		if(isAllowComment){
			if(UserConfig.getInstanse(getApplicationContext()).getUserInfo() == null){
				login();
			}else {
				hidenSoftKeyboard();
				String content = mEditText.getText().toString();
				if (!StringUtils.isEmpty(content)){
	            	pubblishComment("1", UserConfig.getInstanse(getApplicationContext()).getUserCode(), isReplyTo?mToUserCode:"",
	            		content , mContentId, ip, mac, isReplyTo?mToId:"0", 1 , null, 0, 4);
					sendBtn.setEnabled(false);
					isReplyTo = false;
					replyName = "";
					mEditText.setHint(replyName);
	            }else{
	            	ToastUtils.show(this, R.string.info_no_null);
	            }
			}
		}else {
			ToastUtils.show(getApplicationContext(), R.string.nocomment);
			isReplyTo = false;
			replyName = "";
			mEditText.setHint(replyName);
		}
	}
	
	/**
	 * 显示系统键盘
	 */
	private void showSoftKeyboard() {
		// SHOW_FORCED keeps the keyboard up even when the request does not come from a direct tap
		// on the field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}
	/**
	 *  隐藏系统键盘
	 */
	public void hidenSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(!PhoneInfoUtils.isNetworkOpen(this)){
			ToastUtils.show(this,R.string.none_network_info);
		}else{
			upLoadFaildCount = 0;
			upLoadSuccessCount = 0;
			isFirstLoadding = true;
			switch (requestCode) {
			case 1:
				// The location screen returns an image path and a title; the task uploads that
				// file as a location entry.
				if (data != null) {
					String path = data.getStringExtra("path");
					String title = data.getStringExtra("title");
					if(fileTask == null){
						fileTask = new FilePhotoTask(null);
					}
					fileTask.isLocation(true);
					fileTask.setData(path, title);
					handler.postDelayed(fileTask, 1000);
				} else {
					return;
				}
				break;
			case 2:
				// The camera shot replaces any earlier selection as the only selected picture and
				// becomes the edit target before PhotoEditActivity opens as request 7.
				if (resultCode == Activity.RESULT_OK) {
					ImageUtils.scanMedia(this, mSourcePictureFile);// 注册图片查看
					UploadFileEntity imgEntity = new UploadFileEntity();
					imgEntity.setChecked(true);
					imgEntity.setImgFile(mSourcePictureFile);
					imgEntity.setSourceImageFile(mSourcePictureFile);
					imgEntity.setTempFile(mSourcePictureFile);
					imgEntity.setChecked(true);
					PhotoSelectionController.getInstance().clearSelected();
					PhotoSelectionController.getInstance().addSelection(imgEntity);
					PhotoEditController.getInstance().setEditEntity(imgEntity);
					Intent intent = new Intent(this, PhotoEditActivity.class);
					startActivityForResult(intent, 7);	
				} else {
					return;
				}
				break;
				//旨在弹出编辑
			case 3:
				
			// A gallery result (request 3) falls through here, so it skips the photo editor and,
			// like an edited camera shot, opens ReportEditActivity as request 8.
			case 7:
				if (resultCode == Activity.RESULT_OK) {
					Intent intent = new Intent(this, ReportEditActivity.class);
					intent.putExtra("aviaryTag", 257);
					startActivityForResult(intent, 8);
				} else {
					return;
				}
				break;
			//请求批量上传图片
			case 8:
				if (resultCode == Activity.RESULT_OK) {
					// The selection is copied into templist so the success toast can compare
					// upLoadSuccessCount with the batch size.
					ArrayList<UploadFileEntity> list = PhotoSelectionController.getInstance().getSelected();
					templist = new ArrayList<UploadFileEntity>();
					templist.addAll(list);
					fileTask = new FilePhotoTask(list);
					fileTask.isLocation(false);
					handler.postDelayed(fileTask, 1000);
				} else {
					return;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	
	/**
	 * 
	 * @计算并预览处理过的位置图片
	 */
	class FilePhotoTask implements Runnable{

		ArrayList<UploadFileEntity> list;
		String path;
		String title;
		boolean isUploadLocation ;
		public FilePhotoTask(ArrayList<UploadFileEntity> list) {
			super();
			this.list = list;
		}
		
		
		public void setData(String path, String title) {
			this.path = path;
			this.title = title;
		}


		public void isLocation(boolean isUploadLocation){
			this.isUploadLocation = isUploadLocation;
		}


		@Override
		public void run() {
			
			if (!isUploadLocation) {
			    // 相册上传预览
				if (list != null && list.size() != 0) {
					for (UploadFileEntity ufe : list) {
						// A compressed copy left from an earlier run is deleted before a new one
						// is made, but only when it is not the source file itself.
						if (ufe.getImgFile() != null && ufe.getImgFile().exists()) {
							if (!ufe.getImgFile().getAbsolutePath().equals(ufe.getSourceImageFile().getAbsolutePath())) {
								ufe.getImgFile().delete();
							}
						}
						// Compresses through the bound service into a duplicate file when one is
						// bound, and otherwise through ImageUtils in this process.
						File mPictureFile = FileUtils.getDuplicateFile(LivingActivity.this, Uri.fromFile(ufe.getSourceImageFile()));
						if (ServiceHelper.isBinded()) {
							try {
								ServiceHelper.handleService.compressBitmap(ufe.getSourceImageFile().getPath(), mPictureFile.getPath());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							mPictureFile = ImageUtils.compressFile(
									getApplicationContext(),
									ufe.getSourceImageFile());
							System.out.println("service not bindle");
						}

						
						File sourfile = ufe.getSourceImageFile();
						int[] bound = ImageUtils.getBitmapSize(sourfile);
						int degree = ImageUtils.readPictureDegree(sourfile.getPath());

						String picResolution;
						// For a 90 or 270 degree EXIF rotation, width and height swap. For
						// example, a 4000x3000 bitmap rotated 90 is recorded as "3000*4000", and
						// at 0 or 180 degrees as "4000*3000".
						if (degree % 180 != 0) {
						    picResolution = bound[1]+"*"+bound[0];
						} else {
							picResolution = bound[0]+"*"+bound[1];
						}
						ufe.setPicResolution(picResolution);
						
						// 生成一个id
						ufe.setImgId(UploadTool.createFileId());
						// 设置压缩后的文件
						ufe.setImgFile(mPictureFile);
						// 设置原始文件
						ufe.setSourceImageFile(sourfile);
						
						String picHashCode = "";
						try {
							// The hash is the MD5 plus "#" and the byte length, such as
							// "<md5>#204800". An empty or missing compressed file leaves it empty
							// and shows a toast, but the file is still sent to the remote check.
							if(ufe.getImgFile() != null && ufe.getImgFile().exists() && ufe.getImgFile().length() > 0){
								picHashCode = HashUtil.getHash(ufe.getImgFile().getAbsolutePath(), "MD5") + "#" + ufe.getImgFile().length();
							}else{
								ToastUtils.show(LivingActivity.this, R.string.compress_img_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						ufe.setPicHashCode(picHashCode);
						ufe.setUseType(1);
						checkPicIsExistOnRemote(ufe);
					}
				}
					
			} else {
				// A location image skips the remote check and always goes out with its bytes
				// (isUpImage true), as useType 2 with the title as its description.
				if(!StringUtils.isEmpty(path)){
					File f = new File(path);
					UploadFileEntity entity = new UploadFileEntity(f, f, 1);
					
					String picHashCode = "";
					if (f != null) {
						try {
							if(f != null && f.exists()){
								picHashCode = HashUtil.getHash(f.getAbsolutePath(), "MD5") + "#" + f.length();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Log.e("info", picHashCode);
					entity.setPicHashCode(picHashCode);
					
					String picResolution;
					
					// The resolution is the screen width by half of the screen height minus the
					// converted status bar. For example, a 1080x1920 screen with a 75 px bar gives
					// (1920 - 75) / 2 = 922, so "1080*922".
					int height = PhoneInfoUtils.getHeight() - DensityUtil.dip2px(LivingActivity.this, PhoneInfoUtils.getStatusHeight(LivingActivity.this));
				    picResolution = PhoneInfoUtils.getWidth() + "*" + height/2;
				    entity.setPicResolution(picResolution);
				    
				    // 生成一个id
				    entity.setImgId(UploadTool.createFileId());
				    entity.setDescription(title);
				    entity.setImgFile(f);
				    // 设置原始文件
				    entity.setSourceImageFile(f);
				    entity.setUseType(2);
					testPublishLiveFile(entity, true);
				}
				
			}
			
		}
		
	}
	
	

	/** 检查图片是否存在 */
	private void checkPicIsExistOnRemote(final UploadFileEntity ulFile){
		// Asks the server about this picture before publishing. An error code of 28 in the reply
		// publishes without the image bytes; any other reply, including one Gson turns into null,
		// publishes with them.
		ulFile.setContentId(mContentId);
		ProtocolService.checkPicIsExistOnRemote(getApplicationContext(), ulFile, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();  
			    java.lang.reflect.Type type = new TypeToken<BaseEntity>(){}.getType();  
			    BaseEntity baseEntity = gson.fromJson(responseInfo.result, type);
			    if(baseEntity != null && baseEntity.getError()==28){
			    	testPublishLiveFile(ulFile,false);
			    }else{
			    	testPublishLiveFile(ulFile,true);
			    }
			    
			}
			
			// When the check request fails, the file counts as a failed upload, as in
			// testPublishLiveFile.
			@Override
			public void onFailure(HttpException error, String msg) {
				if(upLoadFaildCount == 0 && ulFile.getUseType() == 1 ){
					ToastUtils.show(getApplicationContext(),R.string.pic_uploading_failed);
				}
				upLoadFaildCount ++;
			}
		});
	}
	/**
	 * upLoadFaildCount and upLoadSuccessCount are shared by every callback of the current batch
	 * and reset in onActivityResult. The failure toast shows only on the first failure of a
	 * picture batch.
	 */
	private int upLoadFaildCount = 0;
	private int upLoadSuccessCount = 0;
	/**
	 * 将需要上传给服务器的文件上传
	 * @param ulFile
	 */
	private void testPublishLiveFile(final UploadFileEntity ulFile, boolean isUpImage) {
		if(!PhoneInfoUtils.isNetworkOpen(getApplicationContext())){
			ToastUtils.show(getApplicationContext(), R.string.none_network_info);
		}else {
			
			ulFile.setImgType(1);
			ulFile.setContentId(mContentId);
			ProtocolService.publishLive(getApplicationContext(), ulFile, isUpImage,
					new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							if(ulFile.getUseType() == 1 && isFirstLoadding){
								ToastUtils.show(getApplicationContext(), R.string.pic_uploading_title);
							}
							isFirstLoadding  = false;
							super.onStart();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							ProgressDialogUtil.closeDialog();
							MLog.e("arg0==========" + arg0.result);
							Gson gson = new Gson();  
						    java.lang.reflect.Type ftpType = new TypeToken<FtpUlPathEntity>(){}.getType();  
						    FtpUlPathEntity detail = gson.fromJson(arg0.result, ftpType);
							// Each success appends a message to the fragment. For example, with
							// three pictures and no failures, the third success shows the
							// all-uploaded toast. The returned pic id and URL then become a
							// full-size upload record, which needs mdetailEntity for its title.
							if(detail.isSuccess()){
								upLoadSuccessCount ++;
								if(templist != null && upLoadSuccessCount == templist.size() && upLoadFaildCount == 0 && ulFile
										.getUseType() == 1){
									ToastUtils.show(getApplicationContext(), R.string.upload_indentify_success);
								}
								mLiveFragment.addMsg(ulFile.getUseType(),"");
								String[] sverData = null;
					    		FtpUlPathData pathData =detail.getFtpUlPathData();
					    		if(pathData != null){
					    			sverData = new String[]{pathData.getPicId(),pathData.getUrl()};
					    		}
					    		if(sverData!=null && sverData.length>1){
					    			if(mdetailEntity != null){
						    			// 调用大图上传功能
					    				UploadFile file = new UploadFile(
					    				    UserConfig.getInstanse(getApplicationContext()).getUserCode(),
						    		        sverData[0], ulFile.getSourceImageFile().length(), 
						    		        ulFile.getImgType(), mdetailEntity.getTitle(),
						    		        StringUtils.getCurDate(), 
						    		        sverData[1],ulFile.getSourceImageFile().getPath());
						    	
						    		    UploadTaskMgr.getInstance().addRecord(file);
					    				
					    		        // After the last success of the batch, and only when the
					    		        // network state reads 0, every pending full-size record is
					    		        // started.
					    		        if(templist != null && upLoadSuccessCount == templist.size() && 
						    		            PhoneInfoUtils.getNetStates(LivingActivity.this) == 0
						    		            && PhoneInfoUtils.getNetStates(LivingActivity.this) != -1) {
	    							        upLoadLargeFile();
					    		        }
					    			}
					    		}
							}else{
								// A failed reply with an error code other than 2 shows the
								// server's message; code 2 shows nothing.
								if(detail.getError()!=2){
									ToastUtils.show(LivingActivity.this, detail.getMessage());
								}
							}
						}
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							com.zalvono.androidclient.tdtuku.utils.MLog.e("发布直播失败", arg1);
							if(upLoadFaildCount == 0 && ulFile.getUseType() == 1 ){
								ToastUtils.show(getApplicationContext(),R.string.pic_uploading_failed);
							}
							upLoadFaildCount ++;
						}
				});
		}
	}
	
	/**
	 * Starts an upload for every stored record of the current user, not just this batch, so
	 * records queued earlier and not yet removed start again too.
	 */
	private void upLoadLargeFile() {
		Log.d("hh","上传大图");
		ArrayList<UploadFile> listFile = (ArrayList<UploadFile>)DBMgr.getInstance()
		        .getUlRecord(UserConfig.getInstanse(getApplicationContext()).getUserCode());
		for(int i = 0; i< listFile.size(); i ++){
			UploadFile temp = listFile.get(i);
			UploadTool.startUploadAction(getApplicationContext(), temp.getFileID(),temp.getTotalSize(),temp.getType(), temp.getFileName(),
		    		StringUtils.getCurDate(),temp.getRemoteFilePath(), temp.getLocalFilePath());
		}
	}

	
	/**
	 * Posts a text or voice comment, marking the sender as live master 2 when they own the live
	 * and 1 otherwise. On success, the field is cleared and the fragment appends a message of the
	 * given type. The send button is always re-enabled when loading completes.
	 */
	private synchronized void pubblishComment(final String picType,
		final String userCode, final String replyer,
		final String content, final String contentId,
		final String ip,final String mac,
		final String commentId, int commentType ,File audio, int length,final int type) {
			int isLiveMaster;
			if(isMySelf()){
				isLiveMaster = 2;
			}else{
				isLiveMaster = 1;
			}
			ProtocolService.getCommentReply(picType, userCode, replyer,
					content, contentId, ip, mac, commentType, audio, length,
					commentId, isLiveMaster, new SimpleRequestCallBack<BaseEntity>(LivingActivity.this) {
						@Override
						public void onSuccess(BaseEntity detail) {
							mEditText.setText("");
							mLiveFragment.addMsg(type, content);
							ToastUtils.show(LivingActivity.this, R.string.comment_sussess);
							mEditText.setText("");
						}

						@Override
						public void onFailure(HttpException error) {
							// Exception code 2 shows the generic network error text; any other
							// code shows the exception's own message.
							if (error.getExceptionCode() != 2) {
								ToastUtils.show(LivingActivity.this, error.getMessage());
							} else {
								ToastUtils.show(LivingActivity.this, R.string.net_error);
							}
						}
						
						@Override
						public void onLoadingCompleted() {
							super.onLoadingCompleted();
							sendBtn.setEnabled(true);
						}
					});
		}
	
	
	
	
	
	public void replyTo(String toUserCode, String toName, String id){
		isReplyTo = true;
		mToUserCode = toUserCode;
		mToId = id;
		replyName = "@" + toName + " ";
		mEditText.setHint(replyName);
		alertoperation.setVisibility(View.GONE);
        faceview_living.setVisiable(false);
        faceview_living.setVisibility(View.GONE);
        
        mEditText.setFocusable(true);
        mEditText.requestFocus();
        mEditText.setFocusableInTouchMode(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setFocusable(true);
                mEditText.requestFocus();
                mEditText.setFocusableInTouchMode(true);
                showSoftKeyboard();
            }
        }, 300);
	}
	/**
	 * Wraps the whole text in a single WidgetDrawableSpan covering indexes 0 to the length, so it
	 * is drawn as one unit.
	 */
	public SpannableString getSpannableString(String text) {
		Context context = getBaseContext();
		SpannableString spannable = new SpannableString(text);
		int length = spannable.length();
		String text1 = spannable.toString();
		WidgetDrawableSpan widgetDrawableSpan = new WidgetDrawableSpan(context, text1);
		spannable.setSpan(widgetDrawableSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	/**
	 * Records the live's owner and details. For a viewer, or once the live has ended, the more
	 * button is hidden for good. The bottom bar shows only when the status is 2.
	 */
	public void noticeGetLive(DetailEntity detailEntity){
		otherUserCode = detailEntity.getUserCode();
		if(!isMySelf()|| isEnd(detailEntity)){
			livingmore.setVisibility(View.GONE);
			sendBtn.setVisibility(View.VISIBLE);
		}
		mdetailEntity = detailEntity;
		if(detailEntity.getStatus() != 2 ){
			bottom_layer.setVisibility(View.GONE);
		}else{
			bottom_layer.setVisibility(View.VISIBLE);
		}
	}

	public void noticeGetLiveDetail(LiveDetailEntity_ detailEntity) {
		if(detailEntity != null ){
			isAllowComment = detailEntity.isAllowComment();
		}
	}
	
	/**
	 * A live status of 3 counts as ended for the bottom-bar rules.
	 */
	private boolean isEnd(DetailEntity detailEntity){
		
		return detailEntity.getLiveStatus() == 3;
	}
	
	/**
	 * True only when the owner code is non-empty and equal to the signed-in user's code, so it
	 * stays false until noticeGetLive has run.
	 */
	private boolean isMySelf(){
		return !StringUtils.isEmpty(otherUserCode) && otherUserCode.equals(UserConfig.getInstanse(getApplicationContext()).getUserCode())
				&& !StringUtils.isEmpty(UserConfig.getInstanse(getApplicationContext()).getUserCode())
				&& UserConfig.getInstanse(getApplicationContext()).getUserCode().equals(otherUserCode);
				
	}
	
	/**
	 * Shows the owner guide when the signed-in user's code equals the live user's code. In every
	 * other case, including no login or a null code causing a NullPointerException, the visitor
	 * guide shows.
	 */
	public void noticeGetLiveUser(UserInfoEntity.UserInfo userInfo) {
		// 如果是博主自己打开的引导
		if(UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null){
	    	try {
	    		String userCode = UserConfig.getInstanse(getApplicationContext()).getUserCode();
	    		String bozhuUserCode = userInfo.getUserCode();
		        if(userCode.equals(bozhuUserCode)){
			        new NewbieGuideView(this).showGuide("living_detail_owner");
		        }else{
		        	new NewbieGuideView(this).showGuide("living_detail_visitor");
		         }
		       } catch (NullPointerException e) {
	            new NewbieGuideView(this).showGuide("living_detail_visitor");
		      } 
		    }else{
	           new NewbieGuideView(this).showGuide("living_detail_visitor");
	    }
	}
	
    /**
     * On success, it appends an end marker (type -1), lets the fragment switch to its ended state,
     * and sets result 162 for the screen that opened this one.
     */
    private void endLiving(String id, String usercode) {
		ProtocolService.endLiving(id, usercode, new SimpleRequestCallBack<BaseEntity>(LivingActivity.this) {
			@Override
			public void onSuccess(BaseEntity entity) {
				mLiveFragment.addMsg(-1, "");
				mLiveFragment.endLive();
				setResult(162);
			}

			@Override
			public void onFailure(HttpException error) {
				ToastUtils.show(LivingActivity.this, R.string.none_network_info);
			}
		});
	}
    
	/**
	 * The live ends only after the first button is confirmed; the second button has no listener
	 * and just closes the dialog.
	 */
	private void endLivingDialog() {
		dialog = new OptionDialog.Builder(this)
		.setMessage(R.string.end_str)
		.setTitleTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32))
		.setFristButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
					    endLiving(mContentId, UserConfig.getInstanse(getApplicationContext())
								.getUserCode());
	       				}
		})
		.setSecondButton(R.string.cancel, null).create(R.style.Dialog);
		dialog.show();
	}


	/**
	 * Login opens as request 0, which no case in onActivityResult handles beyond super.
	 */
	public void login() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Returns the pic id and URL of the first entry whose image id equals fileID, or null when the
	 * list is null or nothing matches.
	 */
	private String[] getRemotePath(String fileID,ArrayList<FtpUlPathData> datas) {
		String[] ss = null;
		FtpUlPathData fup;
		if(datas!=null){
			for(Iterator<FtpUlPathData> iterator=datas.iterator();iterator.hasNext();){
				fup =iterator.next();
				if(fileID.equals(fup.getImgId())){
				    ss =  new String[] { fup.getPicId(), fup.getUrl() };
				    break;
                }
			}
		}
        return ss;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the emoji panel or menu when either is open, and it leaves the screen only
		// when both are already closed.
		if(keyCode == KeyEvent.KEYCODE_BACK && checkIsExpressAndMoreShow()){
			return true;	
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 收回编辑框下边的开发菜单
	 * @return
	 */
	public boolean checkIsExpressAndMoreShow() {
		// Closes both the emoji panel and the menu, and returns true if at least one was visible.
		boolean result =false;
		if(faceview_living.getVisibility() == View.VISIBLE){
			result = true;
			faceview_living.setVisiable(false);
        	faceview_living.setVisibility(View.GONE);
		}
        if(alertoperation.getVisibility() == View.VISIBLE){
        	result = true;
        	alertoperation.setVisibility(View.GONE);
        }
        return result;
	}
	
	/**
	 * The spinner and the refresh prompt are never visible together; a tap on the refresh prompt
	 * shows the spinner and reloads the fragment.
	 */
	public void showProgressLayout(){
		mProgressLayout.setVisibility(View.VISIBLE);
		mRefreshLayout.setVisibility(View.GONE);
	}
	public void showRefreshLayout(){
		mProgressLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressAndRefresh(){
		mProgressLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
	}	
	
	@Override
	protected void onPause() {
		// The field is made unfocusable again, so coming back to the screen does not reopen the
		// keyboard on its own.
		hidenSoftKeyboard();
		mEditText.setFocusable(false);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the bottom bar; noticeGetLive shows it again when the status is 2.
	 */
	public void hideBottomLayer() {
		bottom_layer.setVisibility(View.GONE);
	}
}
