/*
 * Builds a photo report of up to 15 pictures with a title, description and optional location. It
 * either saves the report locally as a draft under status 204 or publishes it to the server.
 * Pictures reach this screen through the PhotoSelectionController and PhotoEditController
 * singletons and are compressed in CompressTask. They are then held by ReportEditAdapter, and
 * listFile is kept pointing at the adapter's list. Sub-screens are opened with request codes that
 * onActivityResult dispatches on, and mCoverIndex follows the cover through cover edits and
 * deletions. When aviaryTag is 257 the screen only picks pictures: the title and location rows are
 * hidden and the publish button returns the list to the caller.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.adapter.ReportEditAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.db.DBPublishingDao;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportHeadEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.AppManager;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PhotoEditController;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;
import com.zalvono.androidclient.tdtuku.widget.PopupMenuDialog;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑战报页面
 */
public class ReportEditActivity extends BaseActivity implements
		View.OnClickListener, Animation.AnimationListener {
	public static final String TAG = "ReportEditActivity";
	/** 页面TitleBar */
	private TitleBarLayout mBarLayout;

	/**
	 * Row holding the location toggle; it is looked up only in hideHeadView, so it stays null
	 * outside picking mode.
	 */
	private View posShowOptionLayout;
	/** Intent 中获取的图片集合 */
	private ArrayList<UploadFileEntity> fileEntityList;
	/** 编辑结束发布View */
	private View publishView;
	/** 页面Adapter */
	private ReportEditAdapter mPublishEditAdapter;

	/** 列表HeaderView */
	private View headerView;
	/** 标题示图 */
	private View titleLayout;
	/** 地理位置示图 */
	private View positionLayout;

	/**
	 * The location icon and the title, description and location fields are assigned only in
	 * showHeadView, so they stay null when aviaryTag is 257.
	 */
	private ImageView ivLocation;
	private EditText editLocation;

	private EditText editDesc;

	private EditText editTitle;
	/** 示图页面 */
	private ListView mListView;
	/** 设置封面 */
	private TextView mSetting;
	/** 拍照获取照片 */
	private TextView mPhoto;
	/** 从本地相册选择照片 */
	private TextView mPic;
	/** 当前照片数量 */
	private TextView mSum;

	/**
	 * Header text shown together with no_pic whenever the adapter holds no picture.
	 */
	private TextView tvNoPhotos;
	/** 无照片界面 */
	private ImageView no_pic;
	/** 自定义提示对话框 */
	private OptionDialog dialog;

	/** 编辑之前 Location */
	private String mLocation;
	/** 编辑之前Description */
	private String mDescription;
	/** 编辑之前 Title */
	private String mTitle;
	/** 判断页面从何处启动 */
	private boolean isFromDraft;
	/** 判断内容是否发生变化 */
	private boolean isChange;
	/** 草稿数据实体 */
	private ReportEntity entity;
	/** 选择图片后待上传图片实体集合 */
	private ArrayList<UploadFileEntity> listFile;
	private Activity mActivity;
	/** 拍照后保存图片文件 */
	private File mSourcePictureFile;
	/**
	 * Created in onCreate and used only by executePublishTask to store the report being published
	 * and its files.
	 */
	private DBPublishingDao mDbPublishingDao;
	/** 页面模式标识，257 时仅用于选择图片 */
	private int aviaryTag = -1;
	/**
	 * Checking it grows the location row with ShowAnimation; unchecking shrinks it with
	 * HiddenAnimation, whose end clears the location text.
	 */
	private CheckBox isEditPosition;

	/**
	 * Index of the cover picture in the adapter list. It is loaded from a draft, replaced by the
	 * cover screen's result and shifted in delChoice when an earlier picture is removed.
	 */
	private int mCoverIndex = 0;
	/**
	 * Absolute paths of compressed files already accepted during a publish; checkFilePicCode uses
	 * them to drop repeats, and onFailure clears them.
	 */
	private List<String> updataPicPathese = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: initView reads aviaryTag, which initIntentDatas sets, and initData
		// reads the views that initView finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_edit);
		mDbPublishingDao = new DBPublishingDao(getApplicationContext());
		initIntentDatas(getIntent());
		ServiceHelper.bind(getApplicationContext());
		AppManager.getAppManager().addActivity(this);
		SmileyParser.init(this);
		ShareSDK.initSDK(this);
		initView();
		initData();
		// The file is restored after initData, so only a later camera result (request 2) depends
		// on it.
		if (savedInstanceState != null) {
			mSourcePictureFile = (File) savedInstanceState.getSerializable("mSourcePictureFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera's output path, for a camera result that reaches a recreated screen.
		outState.putSerializable("mSourcePictureFile", mSourcePictureFile);
		super.onSaveInstanceState(outState);
	}

	private void initIntentDatas(Intent intent) {
		// The photos chosen on the previous screen; this may be null, in which case initData
		// creates no adapter.
		fileEntityList = PhotoSelectionController.getInstance().getSelected();
		// When the extra is absent the default is 258, the normal editing mode rather than picking
		// mode 257.
		aviaryTag = intent.getIntExtra("aviaryTag", 258);
		isFromDraft = intent.getBooleanExtra("isfromdraft",
				false);
		if (!isFromDraft) {
			entity = new ReportEntity();
			// A new report is keyed by the current time in milliseconds; this id is what saveFile,
			// isDeleteCacheImage and the recordData preference match against.
			entity.setPersistentId(System.currentTimeMillis());
		} else {
			entity = (ReportEntity) intent.getSerializableExtra("ReportEntity");
			mCoverIndex = entity.getCoverIndex();
		}
	}

	private void initView() {

		mBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
		mBarLayout.getBackButtonNoListener(mActivity)
				.setOnClickListener(this);

		publishView = mBarLayout.getRightButton(getString(R.string.publish),
				-1);
		TextView rightText = (TextView) publishView
				.findViewById(R.id.title_btn_right_one);
		// The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
		// second time.
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_34));
		int padding = (int) getResources().getDimension(
				R.dimen.title_right_padding);
		publishView.setPadding(padding, 0, padding, 0);
		publishView.setOnClickListener(this);

		no_pic = (ImageView) findViewById(R.id.no_pic);

		mListView = (ListView) findViewById(R.id.record_list);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.list_header_publish, null);

		positionLayout = headerView.findViewById(R.id.head_position_layout);

		tvNoPhotos = (TextView) headerView.findViewById(R.id.have_not_photos);
		// The header is added here, before initData sets any adapter on the list.
		mListView.addHeaderView(headerView);

		// Outside picking mode the title bar's center view is clickable and the title and location
		// rows are set up; in picking mode they are hidden.
		if (aviaryTag != 257) {
			mTitleBar.getCenterView().setOnClickListener(this);
			showHeadView();
		} else {
			mTitleBar.getCenterView().setVisibility(View.GONE);
			hideHeadView();
		}

		mSetting = (TextView) findViewById(R.id.record_setting);
		mPhoto = (TextView) findViewById(R.id.record_photo);
		mPic = (TextView) findViewById(R.id.record_pic);

		mSum = (TextView) findViewById(R.id.record_sum);

		mSetting.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mPic.setOnClickListener(this);
	}

	private void showHeadView() {
		editTitle = (EditText) headerView
				.findViewById(R.id.record_edit_title);
		editDesc = (EditText) headerView.findViewById(
				R.id.record_edit_description);
		// Both the title and the description are limited to 300 through the length filter from
		// MethodUtils.
		editTitle.setFilters(new InputFilter[] { MethodUtils.getInputLenFilter(ReportEditActivity.this,300)});
		editDesc.setFilters(new InputFilter[] { MethodUtils.getInputLenFilter(ReportEditActivity.this,300)});
		ivLocation = (ImageView) findViewById(R.id.position_ic);
		ivLocation
				.setOnClickListener(this);
		editLocation = (EditText) findViewById(R.id.position_content);

		isEditPosition = (CheckBox) findViewById(R.id.isEditPosition);
		final float positionLayoutHeight = getResources().getDimension(
				R.dimen.reportEdit_position_height);
		// Both animations run for 300 ms between 0 and the row's dimension height. Only the hiding
		// one reports to this activity, so only collapsing clears the location.
		final Animation showAnimation = new ShowAnimation(
				positionLayoutHeight, 300, positionLayout);
		final Animation hiddenAnimation = new HiddenAnimation(
				positionLayoutHeight, 300, positionLayout);
		hiddenAnimation.setAnimationListener(this);
		isEditPosition
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							positionLayout.startAnimation(showAnimation);
						} else {
							positionLayout.startAnimation(hiddenAnimation);
						}
					}
				});
	}

	private void hideHeadView() {
		// Hides the title row, the location row and the toggle row, leaving only the picture list
		// and its empty-state text.
		titleLayout = headerView.findViewById(R.id.head_title_layout);
		posShowOptionLayout = headerView
				.findViewById(R.id.showPositionOptionLayout);
		titleLayout.setVisibility(View.GONE);
		positionLayout.setVisibility(View.GONE);
		posShowOptionLayout.setVisibility(View.GONE);
	}

	private void initData() {
		MLog.e("isFromDraft = " + isFromDraft + " fileEntityList =  "
				+ fileEntityList);
		// A new report that arrives with photos starts from an empty adapter and sets isChange, so
		// leaving prompts to save; CompressTask later fills the adapter. A draft reuses its stored
		// files directly. In any other case no adapter exists yet.
		if (!isFromDraft && fileEntityList != null) {
			isChange = true;
			mPublishEditAdapter = new ReportEditAdapter(this, this, null);
			mListView.setAdapter(mPublishEditAdapter);
			listFile = new ArrayList<UploadFileEntity>();
			new CompressTask(fileEntityList).execute();
		} else if (isFromDraft && entity != null) {
			// This first snapshot reads still-empty fields; initDraftData overwrites it once the
			// draft text has been filled in.
			mTitle = editTitle.getText().toString();
			mLocation = editLocation.getText().toString();
			mDescription = editDesc.getText().toString();
			listFile = entity.getUploadFiles();
			mPublishEditAdapter = new ReportEditAdapter(this, this, listFile);
			mListView.setAdapter(mPublishEditAdapter);
			mSum.setText(getResources().getString(R.string.added_pic)
					+ mPublishEditAdapter.getCount() + "/15");
			updateButton();
			initDraftData(entity);
		}
	}

	private void initDraftData(ReportEntity report) {
		// When the draft carries no title, description or area, text is recovered from the
		// "recordData" preference. Entry 0 is the report id, then title, location and description
		// follow, and they are used only if the id matches this report.
		if (StringUtils.isEmpty(report.getTitle())
				&& StringUtils.isEmpty(report.getDescription())
				&& StringUtils.isEmpty(report.getArea())) {
			String[] datas = FileUtils.getSharedPreference(
					"recordData", this);
			if (datas.length > 1 && !StringUtils.isEmpty(datas[0])) {
				long id = Long.valueOf(datas[0]);

				MLog.e("id = " + id + "-----------"
						+ report.getPersistentId());
				if (report != null && id == report.getPersistentId()) {
					// Walking by index tolerates shorter arrays: {"123","Trip"} with a matching id
					// 123 fills only the title.
					for (int i = 0; i < datas.length; i++) {
						if (i == 1) {
							editTitle.setText(datas[1]);
						} else if (i == 2) {
							editLocation.setText(datas[2]);
						} else if (i == 3) {
							editDesc.setText(datas[3]);
						}
					}
				}
			}
		} else {

			if (!StringUtils.isEmpty(report.getTag())) {
				editTitle.setText(report.getTitle());
			}
			editDesc.setText(report.getDescription());

			if (!StringUtils.isEmpty(report.getArea())) {
				// Checking the box also starts the show animation, so the location row opens for a
				// draft that has an area.
				isEditPosition.setChecked(true);
				editLocation.setText(report.getArea());

			}
		}

		// The snapshot is taken after filling, so haveChange compares the fields against the
		// loaded draft and not against empty text.
		mTitle = editTitle.getText().toString();
		mLocation = editLocation.getText().toString();
		mDescription = editDesc.getText().toString();
		isChange = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		UploadFileEntity entity;
		// Every result goes to the share control first, whatever its code or status; the rest runs
		// only for RESULT_OK.
		ShareContorl.getInstance(getApplicationContext()).onActivityResult(
				requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照图片
			case 2:
				ImageUtils.scanMedia(this, mSourcePictureFile);
				// The camera file serves as image, source and temp file until editing and
				// compression replace the image file. The entity then goes to PhotoEditActivity,
				// whose result 7 compresses it.
				entity = new UploadFileEntity();
				entity.setChecked(true);
				entity.setImgFile(mSourcePictureFile);
				entity.setSourceImageFile(mSourcePictureFile);
				entity.setTempFile(mSourcePictureFile);
				entity.setChecked(true);
				PhotoEditController.getInstance().setEditEntity(entity);
				Intent intent = new Intent(this, PhotoEditActivity.class);
				startActivityForResult(intent, 7);
				break;
			// 本地选择图片
			case 3:
				isChange = true;
				// The gallery leaves its choice in the selection singleton; CompressTask adds
				// those pictures to the adapter when it finishes.
				ArrayList<UploadFileEntity> list = PhotoSelectionController
						.getInstance().getSelected();
				new CompressTask(list).execute();
				break;
			// 编辑图片
			case 6:
				isChange = true;
				// The edit screen received the adapter's own entity through PhotoEditController,
				// so only the count and list are refreshed.
				mSum.setText(getResources().getString(R.string.added_pic)
						+ mPublishEditAdapter.getCount() + "/15");
				mPublishEditAdapter.notifyDataSetChanged();
				break;
			case 7:
				isChange = true;
				entity = PhotoEditController.getInstance().getEditEntity();
				// The edited camera photo is compressed as a one-item list and added to the
				// adapter in CompressTask.onPostExecute.
				compressEntity(entity);
				break;
			// 编辑图片描述
			case 10:
				isChange = true;
				mPublishEditAdapter.notifyDataSetChanged();
				break;
			// 封面编辑
			case 11:
				if (data != null) {
					isChange = true;
					// The cover screen returns the whole reordered list through the singleton; it
					// replaces the adapter's list together with the chosen position.
					ArrayList<UploadFileEntity> entities = PhotoSelectionController
							.getInstance().getSelected();
					if (entities != null) {
						mCoverIndex = data.getIntExtra("position", 0);
						listFile = entities;
						mPublishEditAdapter.setUploadFileEntities(listFile);
					}
				} else {
					// A null intent returns early, so the common refresh and the super call below
					// are skipped for this code.
					return;
				}
				break;
			// 地理位置选择
			case 1:
				if (data != null) {
					editLocation.setText(data.getStringExtra("location"));
				} else {
					return;
				}
				break;
			default:

				break;
			}
			// For compressing results this refresh runs before the task ends; the task refreshes
			// the list and buttons again in onPostExecute.
			mPublishEditAdapter.notifyDataSetChanged();
			updateButton();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startCoverEditActivity() {
		Intent intent = new Intent(ReportEditActivity.this,
				CoverEditReportActivity.class);
		// Only a new report gets its date here; a draft keeps its stored date.
		if (!isFromDraft) {
			entity.setDate(System.currentTimeMillis());
		}
		entity.setCoverIndex(mCoverIndex);
		entity.setUploadFiles(mPublishEditAdapter.getUploadFileEntityList());
		// The cover screen reads the list from the singleton and the current cover from
		// "position"; result 11 brings both back.
		PhotoSelectionController.getInstance().setSelection(
				mPublishEditAdapter.getUploadFileEntityList());
		intent.putExtra("aviaryTag", aviaryTag);
		intent.putExtra("position", mCoverIndex);
		startActivityForResult(intent, 11);
	}

	private void saveFile() {
		if (entity != null) {
			String tempTitle = editTitle.getText().toString();
			String title;
			String tag;
			// The title is picked in this order: the typed title (tag "title"), an earlier auto
			// name stored with an empty tag, or a new auto name. With two drafts stored and an
			// empty field, the new name is draft_str followed by 3.
			if (!StringUtils.isEmpty(tempTitle)) {
				title = tempTitle;
				tag = "title";
			} else if (StringUtils.isEmpty(entity.getTag())
					&& !StringUtils.isEmpty(entity.getTitle())) {
				title = entity.getTitle();
				tag = "";
			} else {
				List<ReportEntity> list = DBReportEntityUtil.getInstance(this)
						.queryByStatus(204);
				title = getResources().getString(R.string.draft_str)
						+ (list.size() + 1);
				tag = "";
			}

			// Without an adapter nothing is written, yet the snapshot below is still updated and
			// isChange cleared.
			if (mPublishEditAdapter != null) {
				entity.setTitle(title);
				entity.setTag(tag);
				entity.setDate(System.currentTimeMillis());
				entity.setUploadFiles(mPublishEditAdapter
						.getUploadFileEntityList());
				// The description is trimmed before it is stored; haveChange compares it trimmed
				// for the same reason.
				entity.setDescription(editDesc.getText().toString().trim());
				entity.setArea(editLocation.getText().toString());
				entity.setCoverIndex(mCoverIndex);
				// The report is updated when a draft with this id already exists and added
				// otherwise, so saving again never creates a duplicate draft.
				ReportEntity entity2 = DBReportEntityUtil.getInstance(this)
						.queryByIdStatus(entity.getPersistentId(),
								204);
				if (entity2 != null) {
					toUpdateDatabaseReportEntity();
				} else {
					toAddDatabaseReportEntity();
				}
			}
			// The snapshot may now hold an auto name while the title field stays empty; haveChange
			// accepts that case as unchanged.
			mTitle = title;
			mLocation = editLocation.getText().toString();
			mDescription = editDesc.getText().toString().trim();
			isChange = false;
		}
	}

	private void toUpdateDatabaseReportEntity() {
		// The update returns the number of rows it changed; zero counts as a failed save.
		int rowID = DBReportEntityUtil.getInstance(this).update(entity);
		if (rowID > 0) {
			ToastUtils.show(this, R.string.save_s);
		} else {
			ToastUtils.show(this, R.string.save_f);
		}
	}

	private void toAddDatabaseReportEntity() {
		// Adding returns the new row id, and -1 counts as a failed save.
		long rowID = DBReportEntityUtil.getInstance(this).add(entity,
				204);
		if (rowID != -1) {
			ToastUtils.show(this, R.string.save_s);
		} else {
			ToastUtils.show(this, R.string.save_f);
		}
	}

	private void toUpdateDatabaseReportEntity(ReportEntity enity) {
		int rowID = DBReportEntityUtil.getInstance(this).update(enity);
		if (rowID > 0) {
			ToastUtils.show(this, R.string.save_s);
		} else {
			ToastUtils.show(this, R.string.save_f);
		}
	}

	private void updateButton() {
		if (mPublishEditAdapter != null) {
			// At 15 or more pictures, the camera and gallery buttons are disabled.
			if (mPublishEditAdapter.getCount() > 0) {
				// 当图片个数不小于15时
				if (mPublishEditAdapter.getCount() >= 15) {
					mPhoto.setEnabled(false);
					mPic.setEnabled(false);
				} else {
					mPhoto.setEnabled(true);
					mPic.setEnabled(true);
				}
				if (aviaryTag != 257) {
					mTitleBar.getCenterView().setVisibility(View.VISIBLE);
				}
				publishView.setVisibility(View.VISIBLE);
				no_pic.setVisibility(View.GONE);
				tvNoPhotos.setVisibility(View.GONE);
				mSum.setVisibility(View.VISIBLE);
				mSetting.setEnabled(true);
			} else {
			    mTitleBar.getCenterView().setOnClickListener(this);
				mTitleBar.getCenterView().setVisibility(View.GONE);
				publishView.setVisibility(View.GONE);
				no_pic.setVisibility(View.VISIBLE);
				tvNoPhotos.setVisibility(View.VISIBLE);
				mSum.setVisibility(View.INVISIBLE);
				mSetting.setEnabled(false);
			}
		} else {
			// With no adapter yet, only adding pictures is enabled.
			mPhoto.setEnabled(true);
			mPic.setEnabled(true);
		}
	}

	private void compressEntity(UploadFileEntity entity) {
		if (entity != null) {
			ArrayList<UploadFileEntity> list = new ArrayList<UploadFileEntity>();
			list.add(entity);
			new CompressTask(list).execute();
		}
	}

	private boolean haveChange() {
		// isChange covers picture changes; text is compared against the snapshot taken on load or
		// on the last save.
		if (isChange) {
			return true;
		} else {
			// With no title in the snapshot, any typed title counts as a change.
			if (StringUtils.isEmpty(mTitle)) {
				if (!StringUtils.isEmpty(editTitle.getText().toString())) {
					return true;
				}
			} else {
				List<ReportEntity> list = DBReportEntityUtil.getInstance(this)
						.queryByStatus(204);
				// Title counts as unchanged if it still equals the snapshot, equals the next auto
				// draft name, or the field is empty and the snapshot is the entity's stored (auto)
				// title. With 2 drafts stored, "draft_str" + 3 is treated as no change.
				if (mTitle.equals(editTitle.getText().toString())
						|| mTitle.equals(getResources().getString(
								R.string.draft_str)
								+ (list.size() + 1))
						|| (StringUtils.isEmpty(editTitle.getText().toString())
								&& (entity == null || mTitle.equals(entity.getTitle())))) {

				} else {
					return true;
				}
			}
			// An empty snapshot matches an empty field, and any other snapshot must equal the
			// field exactly. The description is trimmed on both sides because saveFile stores it
			// trimmed.
			if ((StringUtils.isEmpty(mLocation) ? StringUtils.isEmpty(editLocation.getText().toString())
					: mLocation.equals(editLocation.getText().toString()))
					&& (StringUtils.isEmpty(mDescription) ? StringUtils.isEmpty(editDesc.getText().toString().trim())
					: mDescription.equals(editDesc.getText().toString().trim()))) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * @Description: 如果编辑内容发生变化并且不是对话框页面弹出保存对话框
	 */
	private void choiceSave() {
		// Picking mode never prompts; otherwise a three-button dialog offers save and close, stay,
		// or discard and close.
		if (aviaryTag == 257 || !haveChange()) {
			finish();
		} else {
			PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(
					ReportEditActivity.this);
			builder.setAutoCancle(false);
			final Dialog dialog = builder.create();
			dialog.show();

			String[] texts = getResources().getStringArray(R.array.record_values);
			// Without pictures the first button's label is left blank.
			if (mPublishEditAdapter != null
					&& mPublishEditAdapter.getCount() > 0) {
				builder.setText(
						getResources().getString(R.string.edit_str),
						texts[0], texts[1],
						texts[2]);
			} else {
				builder.setText(
						getResources().getString(R.string.edit_str), "",
						texts[1], texts[2]);
			}

			builder.setOneBackGround(R.drawable.dialog_button_confirm_selector);
			builder.setTwoBackGround(R.drawable.dialog_button_confirm_selector);
			builder.setThreeBackGround(R.drawable.dialog_button_cancel_selector);

			// 保存草稿后关闭
			builder.setOnOneClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					saveFile();
					ReportEditActivity.this.finish();
				}
			});
			// 仅关闭对话框
			builder.setOnTwoClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// 不保存，清理缓存图片后关闭
			builder.setOnThreeClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					isDeleteCacheImage();
					ReportEditActivity.this.finish();

				}
			});
		}
	}

	/**
	 * @Description: 未保存为草稿时，删除压缩生成的缓存图片
	 */
	private void isDeleteCacheImage() {
		// Compressed copies are deleted only when no draft with this id is stored, because a saved
		// draft still points at them.
		ReportEntity entity2 = DBReportEntityUtil.getInstance(this)
				.queryByIdStatus(entity.getPersistentId(),
						204);
		// 未保存到草稿
		if (entity2 == null) {
			if (mPublishEditAdapter != null) {
				ArrayList<UploadFileEntity> uploadFiles = mPublishEditAdapter
						.getUploadFileEntityList();
				if (uploadFiles != null) {
					// 遍历清理掉缓存图片
					for (UploadFileEntity uploadFileEntity : uploadFiles) {
						if (uploadFileEntity.getImgFile() != null
								&& uploadFileEntity.getImgFile().exists()) {
							// Only the image file is removed. For compressed pictures this is the
							// generated copy, while getSourceImageFile is left untouched.
							uploadFileEntity.getImgFile().delete();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down opens the save choice. The method returns true for every key, so none
		// of them reach the default handling, and finish comes only from choiceSave.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			choiceSave();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			choiceSave();
			break;
		// 保存草稿
		case R.id.title_btn_center:
			// The draft is saved only when MethodUtils.startFunction() returns true.
			if (MethodUtils.startFunction()) {
				saveFile();
			}
			break;
		// 发布，选图模式下则返回所选图片
		case R.id.title_btn_right:
			// In picking mode, publishing hands the adapter's list back through the selection
			// singleton with RESULT_OK instead of sending anything.
			if (aviaryTag == 257) {
				PhotoSelectionController.getInstance().setSelection(mPublishEditAdapter.getUploadFileEntityList());
				setResult(RESULT_OK, null);
				finish();
			} else {
				publishAndShare();
			}
			break;
		// 进入编辑页面
		case R.id.selector_view:
			// The item-level views below carry their list position in their tag, which the called
			// methods cast to Integer.
			startEditActivity(v);
			break;
		// 设置封面
		case R.id.record_setting:
			startCoverEditActivity();
			break;
		// 选择本地图片
		case R.id.record_pic:
			openPhotoGallery();
			break;
		// 拍照
		case R.id.record_photo:
			startCameraActivity();
			break;
		// 删除图片
		case R.id.pic_delete:
			delChoice((Integer) v.getTag());
			break;
		// 编辑图片描述
		case R.id.record_edit_item:
			startEditDescActivity(v);
			break;
		case R.id.position_ic:
			startLocationActivity();
			break;
		}
	}

	private void startLocationActivity() {
		Intent intent = new Intent(ReportEditActivity.this, LocationActivity.class);
		// The location screen is opened with type 2, and result 1 reads the "location" extra.
		intent.putExtra("type", 2);
		startActivityForResult(intent, 1);
	}

	private void startCameraActivity() {
		// At 15 pictures the camera is not opened. The output file is kept in a field because the
		// result intent for request 2 is read only through that field.
		if (mPublishEditAdapter == null
				|| mPublishEditAdapter.getCount() < 15) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mSourcePictureFile = FileUtils.getOutputMediaFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mSourcePictureFile));
			startActivityForResult(intent, 2);
		}
	}

	private void publishAndShare() {
		// The check order is network, then a non-empty title, then a confirmation dialog whose
		// confirm button runs publishReport.
		if (!PhoneInfoUtils.isNetworkOpen(this)) {
			ToastUtils.show(this, R.string.none_network_info);
		} else {
			String titleContent = editTitle.getText().toString();
			if (StringUtils.isEmpty(titleContent)) {
				ToastUtils.show(this, R.string.lost_title_info1);
			} else {
				OptionDialog.Builder builder = new OptionDialog.Builder(this);
				builder.setAutoCancle(false);
				dialog = builder
						.setMessage(R.string.endreport_str)
						.setFristButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										publishReport();
										dialog.dismiss();
									}
								})
						.setSecondButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create(R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * @Description: 发布战报
	 */
	private void publishReport() {
		// A non-negative position means a file is missing, and publishing stops with a toast.
		final int pos = FileUtils.checkFileIsDelete(listFile);
		if (pos >= 0) {
			ToastUtils.show(this, R.string.file_not_exist_pos);
		} else {
			// The cover is taken before repeats are dropped, as dropping them can shorten the list.
			final File coverFile = mCoverIndex < listFile.size() ? listFile.get(mCoverIndex)
					.getSourceImageFile() : null;
			// 验证是否包含重复图片
			listFile = checkFileIsRepeat(listFile);
			// A fresh entity is sent with report type 2. The draft entity stays separate, and its
			// database row is removed on success.
			final ReportEntity reportEntity = new ReportEntity();
			reportEntity.setTitle(editTitle.getText().toString());
			reportEntity.setArea(editLocation.getText().toString());
			reportEntity.setReport_type(2);
			reportEntity.setDescription(editDesc.getText().toString());
			reportEntity.setUserCode(UserConfig.getInstanse(
					getApplicationContext()).getUserCode());

			// The count sent is the list size after repeats are dropped, and that list is what
			// gets uploaded.
			ProtocolService.report(UserConfig.getInstanse(
					getApplicationContext()).getUserCode(), reportEntity
					.getTitle(), reportEntity.getDescription(), reportEntity
					.getArea(), listFile.size(),
					new SimpleRequestCallBack<ReportHeadEntity>(this) {

						@Override
						public void onSuccess(ReportHeadEntity entity) {
							ReportHeadEntity.InnerData entity2 = entity.getData();
							// Removes the local draft row matching this report's id, if one
							// exists.
							if (ReportEditActivity.this.entity != null) {
								DBReportEntityUtil.getInstance(
										ReportEditActivity.this).remove(
										ReportEditActivity.this.entity
												.getPersistentId());
							}
							ToastUtils.show(ReportEditActivity.this,
									R.string.record1_str);
							String contentId = entity2.getContentId();
							// Each file gets the server's content id and a 1-based sort following
							// the on-screen order; with three files the sorts are 1, 2 and 3.
							for (int i = 0; i < listFile.size(); i++) {
								listFile.get(i).setContentId(contentId);
								// 根据客户端排序
								listFile.get(i).setSort(i + 1);
							}

							reportEntity.setUploadFiles(listFile);
							reportEntity.setContentId(contentId);
							reportEntity.setMappingId(entity2.getMappingId());
							// The report is stored under status 203 first. The id returned is set
							// on the entity before it is stored again under status 205.
							long persistentId = DBReportEntityUtil.getInstance(
									ReportEditActivity.this).add(reportEntity,
									203);
							reportEntity.setPersistentId(persistentId);
							DBReportEntityUtil.getInstance(
									ReportEditActivity.this).add(reportEntity,
									205);
							// The upload only starts when the cover index was inside the list.
							if (coverFile != null) {
								String coverPath = coverFile.getAbsolutePath();
								executePublishTask(reportEntity, coverPath);
							}
						}

						@Override
						public void onFailure(HttpException exception) {
							ToastUtils.show(ReportEditActivity.this,
									R.string.record_publish_failed);
							// The seen paths are cleared so that a retry does not treat every file
							// as a repeat.
							updataPicPathese.clear();
						}
					});
		}
	}

	/**
	 * @Description: 设置封面路径，发送发布广播并保存发布记录
	 */
	private void executePublishTask(ReportEntity reportEntity, String coverPath) {
		// The cover is the source image's path, and the count is the file count after repeats were
		// dropped.
		reportEntity.setImagePath(coverPath);
		reportEntity.setMaxCount(reportEntity.getUploadFiles().size());
		Intent in = new Intent();
		// The broadcast carries the whole report, and the same report and its files are then saved
		// through the publishing DAO.
		in.setAction("com.zalvono.androidclient.tdtuku.publish_report");
		in.putExtra("publishing", reportEntity);
		sendBroadcast(in);
		mDbPublishingDao.savePublishingEntity(reportEntity);
		mDbPublishingDao.saveUploadFileAll(reportEntity.getUploadFiles());

		Intent intent2 = new Intent(this, MainActivity.class);
		intent2.putExtra("from",
				"ReportEditActivity");
		// MainActivity is brought back with the clear-top flag and the "from" extra. This screen
		// and every activity registered with AppManager are then finished.
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
		finish();
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * @Description: 校验提交图片是否重复
	 */
	private ArrayList<UploadFileEntity> checkFileIsRepeat(
			ArrayList<UploadFileEntity> entities) {
		// The first file with each path is kept in its order: paths A, B, A give A, B. The dropped
		// file's upload record is deleted by its image id.
		ArrayList<UploadFileEntity> newEntities = new ArrayList<UploadFileEntity>();
		for (int i = 0; i < entities.size(); i++) {
			if (!checkFilePicCode(entities.get(i))) {
				newEntities.add(entities.get(i));
			} else {
				DBMgr.getInstance().delUlRecord(
						UserConfig.getInstanse(getApplicationContext())
								.getUserCode(), entities.get(i).getImgId());
			}
		}
		return newEntities;
	}

	/**
	 * @Description: 判断的到的文件数据是否重复
	 */
	private boolean checkFilePicCode(UploadFileEntity ulFile) {
		// The check also records the path, so a second call with the same file returns true.
		for (String picPath : updataPicPathese) {
			if (picPath.equals(ulFile.getImgFile().getAbsolutePath())) {
				return true;
			}
		}
		updataPicPathese.add(ulFile.getImgFile().getAbsolutePath());
		return false;
	}

	private void startEditDescActivity(View v) {
		int position = (Integer) v.getTag();
		Intent intent = new Intent(this, PhotoDescriptionActivity.class);
		// The description screen reads the list from the singleton at the given position, and
		// result 10 only refreshes the list.
		PhotoSelectionController.getInstance().setSelection(
				mPublishEditAdapter.getUploadFileEntityList());
		intent.putExtra("position", position);
		startActivityForResult(intent, 10);
	}

	private void startEditActivity(View v) {
		int position = (Integer) v.getTag();
		Intent intent = new Intent(this, PhotoEditActivity.class);
		// The adapter's own object is handed over, so result 6 needs no copying back.
		UploadFileEntity entity = mPublishEditAdapter
				.getUploadFileEntityList().get(position);
		PhotoEditController.getInstance().setEditEntity(entity);
		startActivityForResult(intent, 6);
		// Focus is cleared only where the text fields exist, which is outside picking mode.
		if (aviaryTag != 257) {
			editTitle.clearFocus();
			editLocation.clearFocus();
			editDesc.clearFocus();
		}
	}

	private void openPhotoGallery() {
		Intent intent = new Intent(this, LocalGalleryActivity.class);
		intent.putExtra("aviaryTag", 258);

		// The gallery is told how many it may still add: with 12 pictures, 15 − 12 = 3.
		int remainSize = mPublishEditAdapter.getCount();

		// 还可选择的图片数量
		intent.putExtra("remainCount", 15 - remainSize);

		// Paths already chosen are passed as source paths so the gallery can recognise them;
		// result 3 compresses the new selection.
		if (listFile.size() > 0) {
			String[] arys = new String[listFile.size()];
			for (int i = 0; i < arys.length; i++) {
				UploadFileEntity entity = listFile.get(i);
				arys[i] = entity.getSourceImageFile().getAbsolutePath();
			}
			intent.putExtra("selectedImagePaths", arys);
		}
		startActivityForResult(intent, 3);
	}

	@Override
	public void onDestroy() {
		// The selection singleton is shared between screens, so it is emptied when this screen
		// goes away.
		PhotoSelectionController.getInstance().clearSelected();
		SoundPlayer.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * Compresses a batch of pictures off the main thread behind a progress dialog, then merges
	 * them into the adapter on the main thread.
	 */
	class CompressTask extends AsyncTask<String, Void, Void> {
		private ArrayList<UploadFileEntity> fileEntityList;

		public CompressTask(ArrayList<UploadFileEntity> fileEntityList) {
			super();
			this.fileEntityList = fileEntityList;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showDialog(ReportEditActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			ProgressDialogUtil.closeDialog();
			// The first batch creates the adapter and later batches are appended. listFile is then
			// pointed at the adapter's list, so publishing and the gallery see the same list.
			if (mPublishEditAdapter == null) {
				mPublishEditAdapter = new ReportEditAdapter(
						ReportEditActivity.this, ReportEditActivity.this,
						fileEntityList);
				mListView.setAdapter(mPublishEditAdapter);
			} else {
				mPublishEditAdapter.addPaths(fileEntityList);
			}
			mPublishEditAdapter.notifyDataSetChanged();
			mSum.setText(getResources().getString(R.string.added_pic)
					+ mPublishEditAdapter.getCount() + "/15");
			updateButton();
			listFile = mPublishEditAdapter.getUploadFileEntityList();
            if (listFile != null && listFile.size() > 0) {
            	// Marks the current cover index as the cover; this assumes mCoverIndex is inside
            	// the list.
            	listFile.get(mCoverIndex).setIsCover(1);
            }

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			// When the service is bound, it processes the list and its result replaces the batch.
			// On a RemoteException the batch stays as it was.
			if (ServiceHelper.isBinded()) {
				try {
					fileEntityList = (ArrayList<UploadFileEntity>) ServiceHelper.handleService
							.handlerImageEntity(fileEntityList);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				for (UploadFileEntity entity : fileEntityList) {
					// Without the service, each source image is compressed locally into a new
					// image file.
					File file = ImageUtils.compressFile(
							ReportEditActivity.this,
							entity.getSourceImageFile());
					entity.setImgFile(file);
					int[] bound = ImageUtils.getBitmapSize(entity
							.getSourceImageFile());
					int degree = ImageUtils.readPictureDegree(entity
							.getSourceImageFile().getPath());
					String picResolution;
					// A rotation of 90 or 270 degrees swaps the reported size: 4000 by 3000 at 90
					// degrees gives "3000*4000".
					if (degree % 180 != 0) {
						picResolution = bound[1] + "*" + bound[0];
					} else {
						picResolution = bound[0] + "*" + bound[1];
					}
					entity.setPicResolution(picResolution);
				}
			}
			return null;
		}
	}

	private void delChoice(final int pos) {
		final int position = pos;
		OptionDialog.Builder builder = new OptionDialog.Builder(
				ReportEditActivity.this);
		OptionDialog dialog = builder
				.setMessage(
						getResources().getString(R.string.del_picstr))
				.setSecondButton(R.string.cancle, null)
				.setSecondBtnBG(R.drawable.dialog_button_cancel_selector)
				.setFirstButtonBG(R.drawable.dialog_button_confirm_selector)
				.setFristButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isChange = true;
								mPublishEditAdapter.remove(position);
								// The cover follows the deletion. Deleting the cover resets it to
								// 0, and deleting an earlier picture shifts it down: cover 3 with
								// picture 1 removed becomes 2.
								if (mCoverIndex == position) {
									mCoverIndex = 0;
								} else if (mCoverIndex > position) {
									mCoverIndex = mCoverIndex - 1;
								}
								mSum.setText(getResources().getString(
										R.string.added_pic)
										+ mPublishEditAdapter.getCount()
										+ "/15");
								// The list refresh is posted through the handler, which also
								// closes any open progress dialog.
								DataChangeHandler
										.sendMessage(DataChangeHandler
												.obtainMessage());
								dialog.dismiss();
								updateButton();
								ToastUtils.show(ReportEditActivity.this,
										R.string.delete_success);
							}
						}).create(R.style.Dialog);
		dialog.show();
	}

	/**
	 * Created on the main thread, so its messages are handled there; it closes the progress dialog
	 * and redraws the list.
	 */
	Handler DataChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeDialog();
			mPublishEditAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the hiding animation reports here, so collapsing the location row also drops its
		// text.
		editLocation.setText("");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Grows a view from 0 to targetHeight by writing its layout height on each frame; the view
	 * must sit in a LinearLayout because of the cast.
	 */
	public class ShowAnimation extends Animation {

		private float targetHeight;
		private LinearLayout.LayoutParams mLayoutParams;
		private View mView;

		public ShowAnimation(float targetHeight, int duration, View view) {
			setInterpolator(new AccelerateInterpolator());// 设置插值器
			setDuration(duration);
			this.targetHeight = targetHeight;

			mView = view;
			mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			// The time is already interpolated. With the default accelerate curve t², halfway
			// through 300 ms gives 0.25, so a 120 px target reaches 30 px.
			float newHeight = targetHeight * interpolatedTime;
			mLayoutParams.height = (int) newHeight;
			mView.getParent().requestLayout();
		}

	}

	/**
	 * Shrinks a view from targetHeight to 0 by writing its layout height on each frame. The height
	 * stays 0 afterwards because the layout params themselves are changed.
	 */
	public class HiddenAnimation extends Animation {

		private float targetHeight;
		private LinearLayout.LayoutParams mLayoutParams;
		private View mView;

		public HiddenAnimation(float targetHeight, int duration, View view) {
			setInterpolator(new AccelerateInterpolator());// 设置插值器
			setDuration(duration);
			this.targetHeight = targetHeight;

			mView = view;
			mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			// At interpolated time 1 the height reaches 0, so the collapsed row takes up no space.
			float newHight = targetHeight - targetHeight * interpolatedTime;
			mLayoutParams.height = (int) newHight;
			mView.getParent().requestLayout();
		}

	}
}
