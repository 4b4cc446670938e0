/*
 * Builds a photo report from images taken or picked by the user, plus a title, a description and a
 * location, then saves it as a local draft or publishes it to the server. Images come back through
 * activity results keyed by request code. New ones go through CompressTask, which compresses them
 * through a bound service or locally, and then into PublishRecordEditAdapter, which listFile
 * tracks and whose count the footer shows out of 15. Drafts are read and written through
 * DBReportEntityUtil with status 204, keyed by entity's persistent id. Publishing goes through
 * ProtocolService.report, and on success the report is stored under statuses 203 and 205. The
 * isGettingPosition flag, set by location requests and by publishing, blocks further publishing
 * while it is set.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.zalvono.androidclient.tdtuku.adapter.PublishRecordEditAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.location.GDLocationManager;
import com.zalvono.androidclient.tdtuku.location.OnLocationReceive;
import com.zalvono.androidclient.tdtuku.network.AbsHttpResponseHandler;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.share.QQWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.share.SinaWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.AppManager;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;
import com.zalvono.androidclient.tdtuku.widget.PopupMenuDialog;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for the title bar, the footer buttons, the list item
 * menus and the share buttons, and also the location callback and Handler.Callback target, so most
 * input flows through onClick and the callbacks below.
 */
public class PublishRecordEditActivity extends BaseActivity implements
		View.OnClickListener, OnLocationReceive, Handler.Callback {
	public static final String TAG = "PublishRecordEditActivity";
	private TitleBarLayout mBarLayout;
	private Activity mActivity;
	private LinearLayout positionLayout;
	private EditText editPosition;// 输入位置
	private TextView tvNoPhotos, tvShowPosition;
	private RelativeLayout positionRoomLayout;
	private ImageView no_pic, ivLocation, ivDeletePosition;
	private ProgressBar locationProgress;
	private ListView mListView;
	private PublishRecordEditAdapter mPublishEditAdapter;
	private View headerView, footerView, publishView;
	private TextView mSetting, mPhoto, mPic, mSum;
	private EditLayout title, des;
	/**
	 * Working list of images; it is reassigned to the adapter's list after compression, after edit
	 * and cover results, and is deduplicated before publishing.
	 */
	private ArrayList<UploadFileEntity> listFile;
	/**
	 * Images passed in by the launching intent under "drawables"; this is null when no images were
	 * passed, and initData then builds no adapter.
	 */
	private ArrayList<UploadFileEntity> fileEntityList;
	private String mlocation;
	private Button sinaBtn, qqBtn;
	private String sina, qq;
	private OptionDialog dialog;
	/**
	 * Compressed-file paths already seen by checkFileIsRepeat; it is cleared at the start of each
	 * call so every publish deduplicates from scratch.
	 */
	private List<String> updataPicPathese;
	/**
	 * Set when a QQ auth flow is launched, read once by the next onResume and then reset there.
	 */
	private boolean isQQAuth = false;
	/**
	 * Loop condition shared with CheckPicRunnableThread; onDestroy clears it so a polling thread
	 * stops, and each new thread sets it back to true.
	 */
	private boolean isRun = true;
	/**
	 * Message codes dispatched by handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_CANCLE = 3;
	/**
	 * Chooses how initData fills the list, and whether startCoverEditActivity stamps a new date on
	 * the entity.
	 */
	private boolean isFromDraft;
	/**
	 * Report being edited; its persistent id is the key for every draft lookup, update and
	 * removal.
	 */
	private ReportEntity entity;
	/**
	 * Index of the cover image in the adapter's whole list; CompressTask flags it, delChoice
	 * shifts it, and a cover-edit result replaces it.
	 */
	private int mCoverIndex = 0;
	/**
	 * True while a location request or a publish request is pending; publishAndShare refuses to
	 * publish while it is set.
	 */
	private boolean isGettingPosition = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_record_edit);
		// mHandler is a field initializer, so it already exists here even though it is declared
		// further down; it is created on the main thread and so posts to the main looper.
		mGdLocationManager = new GDLocationManager(MyApplication
				.getApplication(PublishRecordEditActivity.this), mHandler);
		mGdLocationManager.setGdOnLocationReceive(this);
		// The wait passed to the location manager is 30,000 ms, i.e. 30 s.
		mGdLocationManager.setWaitting(30 * 1000);
		updataPicPathese = new ArrayList<String>();
		initIntentDatas(getIntent());
		// Binds early so that CompressTask can use the remote compression service; if it is not
		// bound yet, compression falls back to local code.
		ServiceHelper.bind(getApplicationContext());
		AppManager.getAppManager().addActivity(PublishRecordEditActivity.this);
		SmileyParser.init(this);
		ShareSDK.initSDK(this);
		// Order matters: initView creates headerView and the edit fields, initLocationView creates
		// editPosition, and initData may call initDraftData, which writes to both.
		initView();
		initLocationView();
		initData();
	}

	private void initIntentDatas(Intent intent) {
		fileEntityList = (ArrayList<UploadFileEntity>) intent
				.getSerializableExtra("drawables");
		isFromDraft = intent.getBooleanExtra("isfromdraft", false);
		if (!isFromDraft) {
			entity = new ReportEntity();
			// A new report uses the current time in milliseconds as its persistent id, and later
			// draft saves key on it.
			entity.setPersistentId(System.currentTimeMillis());
		} else {
			entity = (ReportEntity) intent.getSerializableExtra("ReportEntity");
			// A draft must be passed under "ReportEntity"; its cover index is read directly, so a
			// missing entity would throw here.
			mCoverIndex = entity.getCoverIndex();
		}
	}

	private void initView() {
		mBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
		mBarLayout.getBackButtonNoListener(mActivity).setOnClickListener(this);
		getCenterButton(R.drawable.icon_record_save)
				.setOnClickListener(this);
		publishView = mBarLayout.getRightButton(
				getString(R.string.publish), -1);
		int padding = (int) getResources().getDimension(
				R.dimen.title_right_padding);
		publishView.setPadding(padding, 0, padding, 0);
		publishView.setOnClickListener(this);
		mBarLayout.setBottomLine(0);
		no_pic = (ImageView) findViewById(R.id.no_pic);
		headerView = LayoutInflater.from(PublishRecordEditActivity.this)
				.inflate(R.layout.list_header_publish, null);
		footerView = LayoutInflater.from(PublishRecordEditActivity.this)
				.inflate(R.layout.list_footer_publish, null);
		mListView = (ListView) findViewById(R.id.record_list);
		// Header and footer are attached before any adapter is set, both here and in CompressTask.
		mListView.addHeaderView(headerView);
		mListView.addFooterView(footerView);
		mSetting = (TextView) findViewById(R.id.record_setting);
		mPhoto = (TextView) findViewById(R.id.record_photo);
		mPic = (TextView) findViewById(R.id.record_pic);
		mSum = (TextView) findViewById(R.id.record_sum);
		mSetting.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mPic.setOnClickListener(this);
		tvNoPhotos = (TextView) headerView.findViewById(R.id.have_not_photos);
		((ViewSwitcher) headerView.findViewById(R.id.head_title_switcher)).showNext(); // this screen's own fields
		title = (EditLayout) headerView
				.findViewById(R.id.record_live_edittext_title);
		des = (EditLayout) headerView
				.findViewById(R.id.record_live_edittext_description);
		// The title filter is built with 34 and the description filter with 300, both through
		// MethodUtils.getInputLenFilter.
		title.getEditText()
				.setFilters(
						new InputFilter[] { MethodUtils.getInputLenFilter(this,
								34) });
		des.getEditText()
				.setFilters(
						new InputFilter[] { MethodUtils.getInputLenFilter(this,
								300) });
	}

	private void initData() {
		MLog.e("isFromDraft = " + isFromDraft + " fileEntityList =  "
				+ fileEntityList);
		// A new report starts with an empty adapter and an empty listFile; CompressTask appends
		// the compressed images when it finishes.
		if (!isFromDraft && fileEntityList != null) {
			mPublishEditAdapter = new PublishRecordEditAdapter(
					PublishRecordEditActivity.this,
					PublishRecordEditActivity.this, null);
			mListView.setAdapter(mPublishEditAdapter);
			listFile = new ArrayList<UploadFileEntity>();
			new CompressTask(fileEntityList).execute();
		} else if (isFromDraft && entity != null) {
			listFile = entity.getUploadFiles();
			mPublishEditAdapter = new PublishRecordEditAdapter(
					PublishRecordEditActivity.this,
					PublishRecordEditActivity.this, listFile);
			mListView.setAdapter(mPublishEditAdapter);
			mSum.setText(new StringBuilder()
					.append(getResources().getString(R.string.added_pic))
					.append(mPublishEditAdapter.getCount()).append("/15")
					.toString());
			updateButton();
			initDraftData(entity);
		}
	}

	private void initDraftData(ReportEntity report) {
		// A draft with no title, description or area falls back to the "recordData" preference
		// array, laid out as [id, title, position, description].
		if (StringUtils.isEmpty(report.getTitle())
				&& StringUtils.isEmpty(report.getDescription())
				&& StringUtils.isEmpty(report.getArea())) {
			String[] datas = FileUtils.getSharedPreference("recordData", this);
			// The preference values apply only when their id equals this draft's persistent id;
			// e.g. {"17", "Trip"} with persistent id 17 fills only the title. A non-numeric id
			// makes Long.valueOf throw.
			if (datas.length > 1 && !StringUtils.isEmpty(datas[0])) {
				long id = Long.valueOf(datas[0]);
				MLog.e("id = " + id + "-----------" + report.getPersistentId());
				if (report != null && id == report.getPersistentId()) {
					for (int i = 0; i < datas.length; i++) {
						if (i == 1) {
							title.setText(datas[1]);
						} else if (i == 2) {
							editPosition.setText(datas[2]);
						} else if (i == 3) {
							des.setText(datas[3]);
						}
					}
				}
			}
		} else {
			// The title is restored only when the tag is non-empty; saveFile sets the tag only for
			// a typed title, so generated draft names do not show up in the field.
			if (!StringUtils.isEmpty(report.getTag())) {
				title.setText(report.getTitle());
			}
			des.setText(report.getDescription());
			editPosition.setText(report.getArea());
		}
	}

	private void initLocationView() {
		positionRoomLayout = (RelativeLayout) headerView
				.findViewById(R.id.record_live_edittext_label);
		positionLayout = (LinearLayout) positionRoomLayout
				.findViewById(R.id.position_layer_layout);
		editPosition = (EditText) findViewById(R.id.position_content);
		editPosition.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is hidden while the field has focus and set to the within20 string when
				// focus leaves.
				if (hasFocus) {
					editPosition.setHint(null);
				} else {
					editPosition.setHint(getResources().getString(
							R.string.within20));
				}
			}
		});
		tvShowPosition = (TextView) findViewById(R.id.position_txt);
		locationProgress = (ProgressBar) findViewById(R.id.position_bar);
		ivDeletePosition = (ImageView) findViewById(R.id.position_del);
		ivDeletePosition.setOnClickListener(this);
		ivLocation = (ImageView) findViewById(R.id.position_ic);
		ivLocation.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery returns no data: its picks are in PhotoSelectionController.
		if (requestCode == 9 && resultCode == RESULT_OK && data == null) {
			data = new Intent().putExtra("drawables", PhotoSelectionController.getInstance().getSelected());
		}
		if (data != null) {
			// Request codes 9 to 13 are the ones passed to startActivityForResult by the gallery,
			// beauty editor, camera, description editor and cover editor launchers in this class.
			switch (requestCode) {
			case 9:// 本地相册添加返回
				ArrayList<UploadFileEntity> list = (ArrayList<UploadFileEntity>) data
						.getSerializableExtra("drawables");
				// Picked images are compressed asynchronously and appended; CompressTask refreshes
				// the list again when it is done.
				new CompressTask(list).execute();
				break;
			case 10:// 美图编辑返回
				ArrayList<UploadFileEntity> entitys = data
						.getParcelableArrayListExtra("images");
				mPublishEditAdapter.setUploadFileEntities(entitys);
				listFile = entitys;
				mSum.setText(new StringBuilder()
						.append(getResources().getString(R.string.added_pic))
						.append(mPublishEditAdapter.getCount()).append("/15")
						.toString());
				// Unless the editor reports a deletion, the list is refreshed only after
				// CheckPicRunnableThread sees every edited file exist with a non-zero length; the
				// progress dialog stays up until then.
				if (!data.getBooleanExtra("is_delete", false)) {
					ProgressDialogUtil.showDialog(this);
					new CheckPicRunnableThread(entitys).start();
				}
				break;
			case 11:// 返回拍照返回
				ArrayList<UploadFileEntity> lists = (ArrayList<UploadFileEntity>) data
						.getSerializableExtra("entity");
				// Only the first returned entry gets a new file id and use type 1; an empty or
				// missing "entity" list would throw here.
				lists.get(0).setImgId(UploadTool.createFileId());
				lists.get(0).setUseType(1);
				mPublishEditAdapter.addPaths(lists);
				mSum.setText(new StringBuilder()
						.append(getResources().getString(R.string.added_pic))
						.append(mPublishEditAdapter.getCount()).append("/15")
						.toString());
				break;
			case 12:// 描述编辑返回
				ArrayList<UploadFileEntity> en = data
						.getParcelableArrayListExtra("images");
				listFile = en;
				mPublishEditAdapter.setUploadFileEntities(en);
				break;
			case 13:// 封面设置返回
				ReportEntity reportEntity = (ReportEntity) data
						.getSerializableExtra("reportFile");
				if (reportEntity != null) {
					mCoverIndex = reportEntity.getCoverIndex();
					// The cover result replaces both the cover index and the whole list, since the
					// cover editor received and may change both.
					listFile = reportEntity.getUploadFiles();
					mPublishEditAdapter.setUploadFileEntities(listFile);
				}
				break;
			default:
				break;
			}
			// Runs for every request code with data, including a code not listed, and assumes the
			// adapter exists.
			mPublishEditAdapter.notifyDataSetChanged();
			updateButton();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCoverEditActivity() {
		Intent intent = new Intent(this, CoverEditPublishActivity.class);
		// A new report is stamped with the current time before the cover editor opens; a draft
		// keeps its date.
		if (!isFromDraft) {
			entity.setDate(System.currentTimeMillis());
		}
		intent.putExtra("isFromDraft", isFromDraft);
		entity.setCoverIndex(mCoverIndex);
		// The current cover index and list are written into entity, so the cover editor works on
		// the latest images.
		entity.setUploadFiles(mPublishEditAdapter.getUploadFileEntityList());
		intent.putExtra("reportFile", entity);
		startActivityForResult(intent, 13);
	}

	// 保存草稿逻辑方法
	private void saveFile() {
		if (entity != null) {
			String editTitle = title.getEditText().getText().toString();
			String title = "";
			String tag = "";
			// A typed title is saved with tag "title". Otherwise a name like draft_str + N is
			// generated, where N is the number of status-204 records plus one (three drafts give
			// 4). An earlier generated title is kept when the tag is empty and the title is set.
			if (!StringUtils.isEmpty(editTitle)) {
				title = editTitle;
				tag = "title";
			} else {
				if (!StringUtils.isEmpty(entity.getTag())
						|| StringUtils.isEmpty(entity.getTitle())) {
					List<ReportEntity> list = DBReportEntityUtil.getInstance(
							PublishRecordEditActivity.this).queryByStatus(204);
					title = new StringBuilder()
							.append(getResources()
									.getString(R.string.draft_str))
							.append(list.size() + 1).toString();
				} else {
					title = entity.getTitle();
				}
			}
			// Nothing is saved while no adapter exists. Any draft save overwrites the tag, so a
			// cleared title leaves tag "".
			if (mPublishEditAdapter != null) {
				entity.setTitle(title);
				entity.setTag(tag);
				entity.setDate(System.currentTimeMillis());
				entity.setUploadFiles(mPublishEditAdapter
						.getUploadFileEntityList());
				entity.setDescription(des.getText().toString().trim());
				entity.setArea(editPosition.getText().toString());
				entity.setCoverIndex(mCoverIndex);
				ReportEntity entity2 = DBReportEntityUtil.getInstance(
						PublishRecordEditActivity.this).queryByIdStatus(
						entity.getPersistentId(), 204);
				// A status-204 record with the same persistent id is updated in place; otherwise a
				// new draft row is added.
				if (entity2 != null) {
					toUpdateDatabaseReportEntity();
				} else {
					toAddDatabaseReportEntity();
				}
			}
		}
	}

	// 更新草稿数据
	private void toUpdateDatabaseReportEntity() {
		int rowID = DBReportEntityUtil.getInstance(
				PublishRecordEditActivity.this).update(entity);
		// update returns the number of rows written; anything above zero counts as saved.
		if (rowID > 0) {
			ToastUtils.show(PublishRecordEditActivity.this, R.string.save_s);
		} else {
			ToastUtils.show(PublishRecordEditActivity.this, R.string.save_f);
		}
	}

	// 保存草稿数据
	private void toAddDatabaseReportEntity() {
		// add returns -1 on failure, and any other value counts as saved.
		if (DBReportEntityUtil.getInstance(PublishRecordEditActivity.this).add(
				entity, 204) != -1) {
			ToastUtils.show(PublishRecordEditActivity.this, R.string.save_s);
		} else {
			ToastUtils.show(PublishRecordEditActivity.this, R.string.save_f);
		}
	}

	// 更新草稿数据
	private void toUpdateDatabaseReportEntity(ReportEntity enity) {
		int rowID = DBReportEntityUtil.getInstance(
				PublishRecordEditActivity.this).update(enity);
		if (rowID > 0) {
			ToastUtils.show(PublishRecordEditActivity.this, R.string.save_s);
		} else {
			ToastUtils.show(PublishRecordEditActivity.this, R.string.save_f);
		}
	}

	// 更新按钮事图
	private void updateButton() {
		if (mPublishEditAdapter != null) {
			String string = getString(R.string.publish);
			// At 15 or more images the camera and gallery buttons are disabled. With no images the
			// save and publish buttons are hidden, the placeholders are shown and cover setting is
			// disabled.
			if (mPublishEditAdapter.getCount() > 0) {
				if (mPublishEditAdapter.getCount() >= 15) {
					mPhoto.setEnabled(false);
					mPic.setEnabled(false);
				} else {
					mPhoto.setEnabled(true);
					mPic.setEnabled(true);
				}
				getCenterButton(R.drawable.icon_record_save)
						.setVisibility(View.VISIBLE);
				publishView.setVisibility(View.VISIBLE);
				no_pic.setVisibility(View.GONE);
				tvNoPhotos.setVisibility(View.GONE);
				mSum.setVisibility(View.VISIBLE);
				mSetting.setEnabled(true);
			} else {
				getCenterButton(R.drawable.icon_record_save)
						.setOnClickListener(PublishRecordEditActivity.this);
				publishView
						.setOnClickListener(PublishRecordEditActivity.this);
				getCenterButton(R.drawable.icon_record_save)
						.setVisibility(View.GONE);
				publishView.setVisibility(View.GONE);
				no_pic.setVisibility(View.VISIBLE);
				tvNoPhotos.setVisibility(View.VISIBLE);
				mSum.setVisibility(View.INVISIBLE);
				mSetting.setEnabled(false);
			}
		} else {
			// With no adapter yet, only the two add buttons are re-enabled.
			mPhoto.setEnabled(true);
			mPic.setEnabled(true);
		}
	}

	// 保存提示判断
	private void choiceSave() {
		PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(
				PublishRecordEditActivity.this);
		builder.setAutoCancle(false);
		final Dialog dialog = builder.create();
		dialog.show();
		String[] texts = getResources().getStringArray(R.array.record_values);
		// With no images, the first option (save draft) gets an empty label.
		if (mPublishEditAdapter != null && mPublishEditAdapter.getCount() > 0) {
			builder.setText(
					getResources().getString(R.string.edit_str), texts[0],
					texts[1], texts[2]);
		} else {
			builder.setText(
					getResources().getString(R.string.edit_str), "",
					texts[1], texts[2]);
		}
		builder.setOneBackGround(R.drawable.pop_menu_icon);
		builder.setTwoBackGround(R.drawable.pop_menu_icon);
		builder.setThreeBackGround(R.drawable.icon_end);
		// Option one saves the draft and closes, option two only dismisses, and option three
		// deletes generated images when no draft refers to them and then closes.
		builder.setOnOneClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				saveFile();
				finish();
			}
		});
		builder.setOnTwoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		builder.setOnThreeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isDeleteCacheImage();
				finish();
			}
		});
	}

	/**
	 * 如果不是草稿，删除生成的图片。
	 */
	private void isDeleteCacheImage() {
		ReportEntity entity2 = DBReportEntityUtil.getInstance(
				PublishRecordEditActivity.this).queryByIdStatus(
				entity.getPersistentId(), 204);
		// Files are kept when a status-204 draft with this id exists, because that draft still
		// refers to them. Only the generated image files are deleted, never the source images.
		if (entity2 == null) {
			if (mPublishEditAdapter != null) {
				ArrayList<UploadFileEntity> uploadFiles = mPublishEditAdapter
						.getUploadFileEntityList();
				if (uploadFiles != null) {
					for (UploadFileEntity uploadFileEntity : uploadFiles) {
						if (uploadFileEntity.getImgFile() != null
								&& uploadFileEntity.getImgFile().exists()) {
							uploadFileEntity.getImgFile().delete();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the save/discard prompt instead of finishing. Other keys keep their default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			choiceSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getDraft() {
		ReportEntity entity2 = DBReportEntityUtil.getInstance(
				PublishRecordEditActivity.this).queryByIdStatus(
				entity.getPersistentId(), 204);
		// Prompts only when a stored draft exists or the list has images; otherwise it closes
		// directly.
		if (entity2 != null
				|| (mPublishEditAdapter != null && mPublishEditAdapter
						.getCount() > 0)) {
			choiceSave();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_share:// 新浪微博分享点击
			sinaShare();
			break;
		case R.id.qq_share://腾讯微博分享点击
			qqShare();
			break;
		case R.id.title_btn_left:// 顶部菜单左按钮点击
			choiceSave();
			break;
		case R.id.title_btn_right:// 顶部菜单右按钮点击
			publishAndShare();
			break;
		case R.id.title_btn_center:// 顶部菜单中间按钮点击
			// The save runs only when MethodUtils.startFunction() returns true.
			if (MethodUtils.startFunction()) {
				saveFile();
			}
			break;
		case R.id.record_setting:// 副底部菜单-封面设置点击
			startCoverEditActivity();
			break;
		case R.id.record_photo:// 副底部菜单-拍照点击
			startCameraActivity();
			break;
		case R.id.record_pic:// 副底部菜单-相册点击
			openPhotoGallery();
			break;
		case R.id.selector_view:// 列表MenuItem-美化点击
			startToBeautifulActivity(v);
			break;
		case R.id.record_delete:// 列表MenuItem-删除点击
			// List item buttons carry their row position as an Integer tag.
			int pos = (Integer) v.getTag();
			delChoice(pos);
			break;
		case R.id.record_edit_item:// 列表MenuItem-详细描述点击
			startToEditActivity(v);
			break;
		case R.id.position_ic:// 底部ImageView-位置点击
			changePosition();
			break;
		case R.id.position_del:// 底部ImageView-删除位置点击
			showDialog(
					getResources().getString(R.string.del_position),
					false);
			break;
		default:
			break;
		}
	}

	/**
	 * 开启摄像头
	 */
	private void startCameraActivity() {
		// At 15 images nothing happens, because the button is disabled at that count anyway.
		if (mPublishEditAdapter == null || mPublishEditAdapter.getCount() < 15) {
			Intent intent = new Intent(PublishRecordEditActivity.this,
					LocalCameraActivity.class);
			intent.putExtra("aviaryTag", 258);
			intent.putExtra("addPic", 101);
			startActivityForResult(intent, 11);
			return;
		}
	}

	/**
	 * 发布提示判断
	 */
	private void publishAndShare() {
		// Checks run in order: network first, then whether a location or publish request is
		// pending, then a non-empty title; the first one that fails shows a toast and returns.
		if (!PhoneInfoUtils.isNetworkOpen(PublishRecordEditActivity.this)) {
			ToastUtils.show(PublishRecordEditActivity.this,
					R.string.none_network_info);
			return;
		}
		// Publishing is blocked while a location request is pending. The same flag is also set
		// after confirming, so a second publish is refused until the request completes.
		if (isGettingPosition) {
			ToastUtils.show(PublishRecordEditActivity.this,
					R.string.getting_position);
			return;
		}
		String string = title.getEditText().getText().toString();
		if (StringUtils.isEmpty(string)) {
			ToastUtils.show(PublishRecordEditActivity.this,
					R.string.lost_title_info1);
			return;
		}
		OptionDialog.Builder builder = new OptionDialog.Builder(
				PublishRecordEditActivity.this);
		View view = LayoutInflater.from(PublishRecordEditActivity.this)
				.inflate(R.layout.layout_share, null);
		sinaBtn = (Button) view.findViewById(R.id.sina_share);
		qqBtn = (Button) view.findViewById(R.id.qq_share);
		sinaBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		builder.setContentView(view);
		builder.setAutoCancle(false);
		// The dialog is kept in a field so onResume and handleMessage can update the share buttons
		// while it is showing.
		dialog = builder
				.setMessage(R.string.endreport_str)
				.setFristButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								publishReport();
								isGettingPosition = true;
								dialog.dismiss();
							}
						})
				.setSecondButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling clears both share choices, so a later publish starts
								// unshared.
								sina = "";
								qq = "";
								dialog.cancel();
							}
						}).create(R.style.Dialog);
		dialog.show();
	}

	/**
	 * 发布提醒实现逻辑
	 * */
	private void publishReport() {
		// Duplicates are removed before the image count is sent, so the server receives the
		// deduplicated size.
		listFile = checkFileIsRepeat(listFile);
		final ReportEntity reportEntity = new ReportEntity();
		reportEntity.setTitle(title.getEditText().getText().toString());
		reportEntity.setArea(editPosition.getText().toString());
		reportEntity.setReport_type(2);// report
		reportEntity.setDescription(des.getEditText().getText().toString());
		reportEntity.setSina(sina);
		reportEntity.setQq(qq);
		ProtocolService.report(UserMgr.getInstance().getUserID(),
				reportEntity.getTitle(), reportEntity.getDescription(),
				reportEntity.getArea(), listFile.size(),
				new AbsHttpResponseHandler(this) {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						isGettingPosition = false;
						MLog.d("id ------------" + info.result);
						Gson gson = new Gson();
						Type type = new TypeToken<BaseEntity>() {
						}.getType();
						BaseEntity ftpUlEntity = gson.fromJson(info.result,
								type);
						// On success the draft with this persistent id is removed, and each file
						// gets the returned message as its content id plus a 1-based sort order
						// (three files get 1, 2, 3).
						if (ftpUlEntity.isSuccess()) {
							if (entity != null) {
								DBReportEntityUtil.getInstance(
										PublishRecordEditActivity.this).remove(
										entity.getPersistentId());
							}
							ToastUtils.show(PublishRecordEditActivity.this,
									R.string.record1_str);
							for (int i = 0; i < listFile.size(); i++) {
								listFile.get(i).setContentId(
										ftpUlEntity.getMessage());
								listFile.get(i).setSort(i + 1);
							}
							reportEntity.setUploadFiles(listFile);
							reportEntity.setContentId(ftpUlEntity.getMessage());
							// The report is added with status 203, its returned id becomes the
							// persistent id, and it is added again with status 205.
							long persistentId = DBReportEntityUtil
									.getInstance(PublishRecordEditActivity.this)
									.add(reportEntity, 203);
							reportEntity.setPersistentId(persistentId);
							DBReportEntityUtil
									.getInstance(PublishRecordEditActivity.this)
									.add(reportEntity, 205);
							String contentId = ftpUlEntity.getMessage();
							// The result screen opens only when the cover index is still inside
							// the deduplicated list; otherwise this screen stays open.
							if (mCoverIndex < listFile.size()) {
								Intent intent = new Intent(
										PublishRecordEditActivity.this,
										UserPublishActivity.class);
								intent.putExtra("coverPath", listFile
										.get(mCoverIndex).getSourceImageFile()
										.getAbsolutePath());
								startActivity(intent);
								finish();
								AppManager.getAppManager()
										.finishAllActivity();
							}
						}
						super.onSuccess(info);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request clears the pending flag so the user can publish again.
						isGettingPosition = false;
						super.onFailure(error, msg);
					}
				});
	}

	private ArrayList<UploadFileEntity> checkFileIsRepeat(
			ArrayList<UploadFileEntity> entities) {// 去除重复的图片
		// Keeps the first entry for each compressed-file path. Each later duplicate is dropped and
		// its upload record deleted for the current user; e.g. [a, b, a] becomes [a, b].
		ArrayList<UploadFileEntity> newEntities = new ArrayList<UploadFileEntity>();
		updataPicPathese.clear();
		for (int i = 0; i < entities.size(); i++) {
			if (!checkFilePicCode(entities.get(i))) {
				newEntities.add(entities.get(i));
			} else {
				DBMgr.getInstance().delUlRecord(UserMgr.getInstance().getUserID(),
						entities.get(i).getImgId());
			}
		}
		return newEntities;
	}

	private boolean checkFilePicCode(UploadFileEntity ulFile) {
		for (String picPath : updataPicPathese) {
			// Returns true for a path already seen; otherwise it records the path and returns
			// false, so calling it changes the set of seen paths.
			if (picPath.equals(ulFile.getImgFile().getAbsolutePath())) {
				return true;
			}
		}
		updataPicPathese.add(ulFile.getImgFile().getAbsolutePath());
		return false;
	}

	/**
	 * 编辑描述
	 */
	private void startToEditActivity(View v) {
		// The editor gets the whole list and the tapped position; its result (code 12) replaces
		// the list.
		int position = (Integer) v.getTag();
		Intent intent = new Intent(PublishRecordEditActivity.this,
				PicDesActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("images", mPublishEditAdapter.getUploadFileEntityList());
		intent.putExtra("from",
				PublishRecordEditActivity.class.getSimpleName());
		startActivityForResult(intent, 12);
	}

	/**
	 * 美化编辑图片
	 */
	private void startToBeautifulActivity(View v) {
		// Opens the same camera activity as startCameraActivity, but with the current images and a
		// position; its result (code 10) replaces the list.
		int position = (Integer) v.getTag();
		Intent intent = new Intent(PublishRecordEditActivity.this,
				LocalCameraActivity.class);
		intent.putExtra("images", mPublishEditAdapter.getUploadFileEntityList());
		intent.putExtra("position", position);
		startActivityForResult(intent, 10);
	}

	/**
	 * 打开本地相册
	 */
	private void openPhotoGallery() {
		Intent intent = new Intent(PublishRecordEditActivity.this,
				LocalGalleryActivity.class);
		intent.putExtra("aviaryTag", 258);
		intent.putExtra("from",
				PublishRecordEditActivity.class.getSimpleName());
		int remainSize = mPublishEditAdapter.getCount();
		// Passes the free slots, e.g. 12 images give 3. Reads both the adapter and listFile, which
		// initData or CompressTask set up.
		intent.putExtra("remainCount", 15 - remainSize);
		if (listFile.size() > 0) {
			// The source paths of images already added are passed so the gallery can show them as
			// selected.
			String[] arys = new String[listFile.size()];
			for (int i = 0; i < arys.length; i++) {
				UploadFileEntity entity = listFile.get(i);
				arys[i] = entity.getSourceImageFile().getAbsolutePath();
			}
			intent.putExtra("selectedImagePaths", arys);
		}
		startActivityForResult(intent, 9);
	}

	/**
	 * Runs with no parameters; the batch given to the constructor is compressed in the background
	 * and merged into the adapter on the UI thread.
	 */
	class CompressTask extends AsyncTask<String, Void, Void> {
		private ArrayList<UploadFileEntity> fileEntityList;
		private int mStartCount;

		public CompressTask(ArrayList<UploadFileEntity> fileEntityList) {
			super();
			this.fileEntityList = fileEntityList;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showDialog(PublishRecordEditActivity.this);
			// Records the list size before this batch on the UI thread, so the background step can
			// turn the global cover index into a batch offset.
			mStartCount = mPublishEditAdapter == null ? 0 : mPublishEditAdapter.getCount();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			ProgressDialogUtil.closeDialog();
			// Creates the adapter on the first batch and appends to it on later batches; then
			// listFile points at the adapter's list.
			if (mPublishEditAdapter == null) {
				mPublishEditAdapter = new PublishRecordEditAdapter(
						PublishRecordEditActivity.this,
						PublishRecordEditActivity.this, fileEntityList);
				mListView.setAdapter(mPublishEditAdapter);
			} else {
				mPublishEditAdapter.addPaths(fileEntityList);
			}
			mPublishEditAdapter.notifyDataSetChanged();
			mSum.setText(new StringBuilder()
					.append(getResources().getString(R.string.added_pic))
					.append(mPublishEditAdapter.getCount()).append("/15")
					.toString());
			updateButton();
			listFile = mPublishEditAdapter.getUploadFileEntityList();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			boolean compressed = false;
			// Uses the bound service when available; a RemoteException leaves compressed false and
			// falls through to local compression.
			if (ServiceHelper.isBinded()) {
				try {
					fileEntityList = (ArrayList<UploadFileEntity>) ServiceHelper.handleService
							.handlerImageEntity(fileEntityList);
					compressed = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if (!compressed) {
				for (UploadFileEntity entity : fileEntityList) {
					File file = ImgTool.compressFile(
							PublishRecordEditActivity.this,
							entity.getSourceImageFile());
					entity.setImgFile(file);
					int[] bound = ImageUtils.getBitmapSize(entity
							.getSourceImageFile());
					int degree = ImageUtils.readPictureDegree(entity
							.getSourceImageFile().getPath());
					String picResolution = "";
					// For 90 or 270 degree EXIF rotation the two bound values are swapped: bounds
					// {4000, 3000} at 90 degrees give "3000*4000", and at 0 or 180 degrees give
					// "4000*3000".
					if (degree % 180 != 0) {
						picResolution = new StringBuilder()
								.append(bound[1]).append("*").append(bound[0])
								.toString();
					} else {
						picResolution = new StringBuilder()
								.append(bound[0]).append("*").append(bound[1])
								.toString();
					}
					entity.setPicResolution(picResolution);
				}
			}
			// Flags the entry at mCoverIndex of the whole list as cover, if it falls in this batch.
			if (fileEntityList != null && mCoverIndex >= mStartCount
					&& fileEntityList.size() > mCoverIndex - mStartCount) {
				fileEntityList.get(mCoverIndex - mStartCount).setIsCover(1);
			}

			return null;
		}
	}

	/**
	 * 位置处理逻辑
	 */

	// 位置改变处理方法
	@Override
	public void onLocationChanaged(String location, double geoLat, double geoLng) {
		// Shows the resolved place in the location bar, clears the pending flag and stops further
		// updates.
		editPosition.setText(location);
		isGettingPosition = false;
		mlocation = location;
		showLocationingView(true, location);
		mGdLocationManager.stopLocation();
	}

	@Override
	public void onLocationFailed() {
		// Reverts to manual entry with an empty field and clears both the stored location and the
		// pending flag.
		ToastUtils.show(PublishRecordEditActivity.this,
				R.string.get_location_fail);
		positionLayout.setVisibility(View.GONE);
		editPosition.setVisibility(View.VISIBLE);
		editPosition.setText("");
		mlocation = "";
		isGettingPosition = false;
	}

	private GDLocationManager mGdLocationManager;
	private Handler mHandler = new Handler();

	/**
	 * 显示底部位置信息栏
	 * 
	 * @param locationed
	 *            是否已获取位置
	 * @param location
	 *            位置信息
	 */
	private void showLocationingView(boolean locationed, String location) {
		// Resolved state: the bar spans the full width, the text takes weight 1 and the delete
		// icon shows. Pending state: the bar wraps its content and the progress spinner shows. The
		// edit field is hidden in both states.
		RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) positionLayout
				.getLayoutParams();
		rLp.width = locationed ? RelativeLayout.LayoutParams.MATCH_PARENT
				: RelativeLayout.LayoutParams.WRAP_CONTENT;
		ivDeletePosition.setVisibility(locationed ? View.VISIBLE : View.GONE);
		locationProgress.setVisibility(locationed ? View.GONE : View.VISIBLE);
		tvShowPosition.setText(location);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvShowPosition
				.getLayoutParams();
		llp.width = locationed ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
		llp.weight = locationed ? 1 : 0;
		editPosition.setVisibility(View.GONE);
		positionLayout.setVisibility(View.VISIBLE);
		// Refreshes the list, which needs the adapter to exist.
		mPublishEditAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求位置
	 */
	private void changePosition() {
		if (!PhoneInfoUtils.isNetworkOpen(PublishRecordEditActivity.this)) {
			ToastUtils.show(PublishRecordEditActivity.this,
					R.string.none_network_info);
			return;
		}
		// Marked pending only when the request starts. Confirming the dialog clears the old value
		// and calls this method again, which then starts the request.
		String content = editPosition.getText().toString().trim();
		// An existing location, stored or typed, asks for confirmation first; showDialog with true
		// then clears it and calls this method again.
		if (!StringUtils.isEmpty(mlocation)) {
			showDialog(getResources().getString(R.string.has_position),
					true);
		} else if (!StringUtils.isEmpty(content)) {
			showDialog(getResources().getString(R.string.has_position),
					true);
		} else {
			isGettingPosition = true;
			showLocationingView(false, getString(R.string.getting));
			mGdLocationManager.requsetLocation();
		}
	}

	@Override
	public void onResume() {
		// After a QQ auth flow, QQ is selected if the share dialog is still showing and QQ now
		// reports itself enabled; a Sina choice made earlier is re-selected too.
		if (isQQAuth) {
			if (dialog != null
					&& dialog.isShowing()
					&& ShareContorl.getInstance(getApplicationContext())
							.getQqWeibo().checkEnable()) {
				if (qqBtn != null) {
					qqBtn.setSelected(true);
					qq = "qq";
				}
				if (!StringUtils.isEmpty(sina)) {
					if (sinaBtn != null) {
						sinaBtn.setSelected(true);
					}
				}
			}
		}
		isQQAuth = false;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops any CheckPicRunnableThread loop and any running location request.
		isRun = false;
		mGdLocationManager.stopLocation();
		super.onDestroy();
	}

	Handler LocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Falls back to manual entry when no location arrived, and always clears the pending
			// flag.
			if (StringUtils.isEmpty(mlocation)) {
				ToastUtils.show(PublishRecordEditActivity.this,
						R.string.get_location_fail);
				positionLayout.setVisibility(View.GONE);
				editPosition.setVisibility(View.VISIBLE);
				editPosition.setText("");
				mlocation = "";
			}
			isGettingPosition = false;
		}
	};

	/**
	 * 检查图片文件是否已生成
	 */
	class CheckPicRunnableThread extends Thread {
		private ArrayList<UploadFileEntity> mEntities;
		private boolean isChecking = false;

		CheckPicRunnableThread(ArrayList<UploadFileEntity> entitys) {
			mEntities = entitys;
			isRun = true;
		}

		@Override
		public void run() {
			// Polls every 500 ms until every entity's file exists with a non-zero length, stopping
			// at the first missing one in each pass, or until isRun is cleared. A null or empty
			// list skips straight to the message.
			while (isRun && !isChecking && mEntities != null
					&& !mEntities.isEmpty()) {
				for (UploadFileEntity entity : mEntities) {
					isChecking = entity.getImgFile().exists()
							&& entity.getImgFile().length() > 0;
					if (!isChecking) {
						break;
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The refresh is posted 500 ms later on the main thread, where the adapter can be
			// touched.
			DataChangeHandler.sendMessageDelayed(
					DataChangeHandler.obtainMessage(), 500);
		}
	}

	Handler DataChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog shown for edited images and refreshes the list; delChoice
			// also posts here after a removal.
			ProgressDialogUtil.closeDialog();
			mPublishEditAdapter.notifyDataSetChanged();
		}
	};

	private void delChoice(final int pos) {
		OptionDialog.Builder builder = new OptionDialog.Builder(
				PublishRecordEditActivity.this);
		final OptionDialog dialog = builder
				.setMessage(
						getResources().getString(R.string.del_picstr))
				.setSecondButton(R.string.cancle, null)
				.setFirstButtonBG(R.drawable.icon_end)
				.setFristButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPublishEditAdapter.remove(pos);
								// Keeps the cover on the same image: deleting the cover resets it
								// to 0, and deleting an earlier row shifts it down, e.g. cover 3
								// with row 1 deleted becomes 2, while deleting row 5 leaves it at
								// 3.
								if (mCoverIndex == pos) {
									mCoverIndex = 0;
								} else if (mCoverIndex > pos) {
									mCoverIndex = mCoverIndex - 1;
								}
								mSum.setText(new StringBuilder()
										.append(getResources().getString(
												R.string.added_pic))
										.append(mPublishEditAdapter.getCount())
										.append("/15").toString());
								DataChangeHandler
										.sendMessage(DataChangeHandler
												.obtainMessage());
								dialog.dismiss();
								updateButton();
								ToastUtils.show(
										PublishRecordEditActivity.this,
										R.string.delete_success);
							}
						}).create(R.style.Dialog);
		dialog.show();
	}

	private void showDialog(String res, final boolean flag) {
		OptionDialog.Builder builder = new OptionDialog.Builder(
				PublishRecordEditActivity.this);
		OptionDialog dialog = builder.setMessage(res)
				.setSecondButton(R.string.cancel, null)
				.setFristButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mlocation = "";
						editPosition.setText("");
						// Both modes clear the location first. With true, a new request starts;
						// with false, the location bar is swapped back to the manual field.
						if (flag) {
							changePosition();
						} else {
							positionLayout.setVisibility(View.GONE);
							editPosition.setVisibility(View.VISIBLE);
						}
					}
				}).setFirstButtonBG(R.drawable.icon_end)
				.create(R.style.Dialog);
		dialog.show();
	}

	/**
	 * 新浪微博分享，此处暂不做分享操作。
	 * */
	private void sinaShare() {
		// Tapping a selected button deselects it and clears the choice. Otherwise it selects
		// directly when already enabled, or logs in and selects on completion, re-selecting QQ if
		// QQ was chosen.
		if (sinaBtn.isSelected()) {
			sina = "";
			sinaBtn.setSelected(false);
		} else {
			SinaWeiBoConctorl sinaWeiBo = ShareContorl.getInstance(
					getApplicationContext()).getSinaWeibo();
			if (sinaWeiBo.checkEnable()) {
				sinaBtn.setSelected(true);
				sina = "sina";
			} else {
				sinaWeiBo.login(this, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException exception) {

					}

					@Override
					public void onComplete(Bundle values) {
						sinaBtn.setSelected(true);
						sina = "sina";
						if (!StringUtils.isEmpty(qq)) {
							qqBtn.setSelected(true);
						}
					}

					@Override
					public void onCancel() {
					}
				});
			}

		}
	}

	private void qqShare() {
		if (qqBtn.isSelected()) {
			qqBtn.setSelected(false);
			qq = "";
		} else {
			QQWeiBoConctorl qqWeibo = ShareContorl.getInstance(
					getApplicationContext()).getQqWeibo();
			if (qqWeibo.checkEnable()) {
				qqBtn.setSelected(true);
				qq = "qq";
			} else {
				// Marks the auth flow so onResume can finish the selection, because the auth
				// screen returns through onResume.
				isQQAuth = true;
				qqWeibo.auth(PublishRecordEditActivity.this,
						new QQWeiBoConctorl.OnQQWeiBoAuthListener() {

							@Override
							public void onAuthPassed(String name,
									WeiboToken token) {
								qqBtn.setSelected(true);
								qq = "qq";
								if (!StringUtils.isEmpty(sina)) {
									sinaBtn.setSelected(true);
								}
							}

							@Override
							public void onAuthFail(int result, String err) {
							}
						});
			}

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// MSG_USERID_FOUND re-shows the share dialog and selects Sina. MSG_LOGIN selects QQ and
		// continues into the MSG_CANCLE case, which sets each selected button to its current
		// state.
		case MSG_USERID_FOUND:
			dialog.show();
			sinaBtn.setSelected(true);
			sina = "sina";
			if (!StringUtils.isEmpty(qq)) {
				qqBtn.setSelected(true);
			}
			// 微博登录成功接入
			break;
		case MSG_LOGIN:
			dialog.show();
			qqBtn.setSelected(true);
			qq = "qq";
			if (!StringUtils.isEmpty(sina)) {
				sinaBtn.setSelected(true);
			}
		case MSG_CANCLE:
			if (qqBtn.isSelected()) {
				qqBtn.setSelected(qqBtn.isSelected());
			}
			if (sinaBtn.isSelected()) {
				sinaBtn.setSelected(sinaBtn.isSelected());
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
}
