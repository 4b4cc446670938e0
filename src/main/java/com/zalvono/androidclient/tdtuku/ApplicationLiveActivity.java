/*
 * Lets the user submit a live-broadcast application. The title-bar button checks that the title
 * and description are filled in and that the network is up. It then builds an ApplyLiveEntity from
 * the three inputs plus the current time and posts it through ProtocolService.applyLive. On
 * success it opens LivingActivity with the returned id, sets result 161, finishes, and writes the
 * new content id into the stored user info. The location icon opens LocationActivity for result,
 * and the "location" string it returns fills the position field. publishView is disabled while a
 * request is in flight and re-enabled by either callback.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.ApplyLiveEntity;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.DateUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

import java.lang.reflect.Type;
import java.util.Date;

/****
 * @新增直播申请
 * @see BaseActivity
 */
public class ApplicationLiveActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Wrappers whose inner EditText gets an input-length filter in initViews, with limit 34 for
	 * the title and 300 for the description.
	 */
	private EditLayout mLiveTitleEt, mLiveDescEt;
	private EditText editPosition;
	/**
	 * Trimmed text of the position field, refreshed each time encapsulateEntity runs.
	 */
	private String mlocation;
	private ImageView ivLocation ;
	/**
	 * Filled by getDefaultTime only while empty, so the first publish click sets it and later
	 * clicks leave it unchanged.
	 */
	private String datetime;
	/**
	 * Title-bar right button, which starts the publish flow.
	 */
	private View publishView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_application_live);
		// initViews must run before initListener, because initListener uses ivLocation, which is
		// assigned here.
		initViews();
		initListener();
		initDatas();
	}

	@Override
	protected void initViews() {
		publishView = getTitleBar().getRightButton();
		publishView.setOnClickListener(this);
		mLiveTitleEt = (EditLayout) findViewById(R.id.application_live_edittext_title);
		// setFilters replaces any filters the EditText already had, so this length filter is the
		// only one on the title.
		mLiveTitleEt.getEditText().setFilters(
				new InputFilter[] { MethodUtils.getInputLenFilter(this, 34) });
		mLiveDescEt = (EditLayout) findViewById(R.id.application_live_edittext_description);
		mLiveDescEt.getEditText().setFilters(
				new InputFilter[] { MethodUtils.getInputLenFilter(this, 300) });
		editPosition = (EditText) findViewById(R.id.position_content);
		// Hides the hint while the field has focus and restores the within20 text when focus
		// leaves.
		editPosition.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editPosition.setHint(null);
				} else {
					editPosition.setHint(getResources().getString(
							R.string.within20));
				}
			}
		});

		ivLocation = (ImageView)findViewById(R.id.position_ic);

	}

	private void initListener() {
		ivLocation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Publish click: ensures datetime is set, then applyLive validates and sends.
		case R.id.title_btn_right:
			getDefaultTime();
			applyLive();
			break;
			
		case R.id.position_ic:
			startLocationActivity();
			break;
		default:
			break;
		}
	}

	/** 封装数据实体 */
	private ApplyLiveEntity encapsulateEntity() {
		// Position is sent trimmed and may be empty, since verifyData does not check it.
		mlocation = editPosition.getText().toString().trim();
		ApplyLiveEntity entity = new ApplyLiveEntity();
		entity.setTitle(mLiveTitleEt.getText().toString().trim());
		entity.setArea(mlocation);
		entity.setDescription(mLiveDescEt.getText().toString().trim());
		// This local shadows the datetime field, so the start time sent is always the moment of
		// submission.
		String datetime = DateUtils.DateTimeToString(new Date());
		entity.setStartTime(datetime);
		return entity;
	}

	private void getDefaultTime() {
		if (StringUtils.isEmpty(datetime)) {
			datetime = DateUtils.getMinDay();
		}
	}

	/**
	 * 校验数据有效性 空校验
	 * 
	 * @return
	 */
	private boolean verifyData() {
		// Title is checked before description, so only one toast shows; with both empty, only
		// lost_title_info appears.
		boolean b = false;
		if (StringUtils.isEmpty(mLiveTitleEt.getText().toString())) {
			ToastUtils.show(this, R.string.lost_title_info);
		} else if (StringUtils.isEmpty(mLiveDescEt.getText().toString())) {
			ToastUtils.show(this, R.string.lost_desc_info);
		}
		else {
			b = true;
		}
		return b;
	}

	/**
	 * 网络请求行为
	 */
	private void applyLive() {
		if (verifyData()) {
			// Offline, no request is made and the button stays enabled.
			if (!PhoneInfoUtils.isNetworkOpen(this)) {

				ToastUtils.show(this, R.string.none_network_info);

			} else {
				// Blocks duplicate submissions until onSuccess or onFailure re-enables the button.
				publishView.setEnabled(false);
				ProtocolService.applyLive(UserConfig.getInstanse(getApplicationContext()).getUserCode(),
						encapsulateEntity(), new RequestCallBack<String>() {

							@Override
							public void onStart() {
								ProgressDialogUtil
										.showDialog(ApplicationLiveActivity.this);
								super.onStart();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								ProgressDialogUtil.closeDialog();
								MLog.d(responseInfo.result);
								publishView.setEnabled(true);
								Gson gson = new Gson();
								// Malformed JSON is caught and leaves entity null, which falls
								// through to the generic failure toast below.
								Type t = new TypeToken<BaseEntity>() {
								}.getType();
								BaseEntity entity;
								try {
									entity = (BaseEntity) gson.fromJson(
											responseInfo.result, t);
								} catch (JsonParseException e) {
									entity = null;
								}
								if (entity != null) {
									if (entity.isSuccess()) {
										ToastUtils
												.show(getApplicationContext(),
														R.string.publish_live_success);
										// The success reply's message field is passed to
										// LivingActivity as the live id.
										Intent intent = new Intent(ApplicationLiveActivity.this, LivingActivity.class);
										intent.putExtra("type","1");
										intent.putExtra("id",entity.getMessage());
										intent.putExtra("isFrist", "isFrist");
										startActivity(intent);
										// 回调之前个activity(数据附带返回到contentId)
										setResult(161,intent);
										finish();
										// 刷新我的帐号信息上的contentId数据
										UserInfoEntity.UserInfo info = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
										if(info != null) {
											info.setType(1);
											info.setContentId(entity.getMessage());
											UserConfig.getInstanse(getApplicationContext()).save(info);
										}
									} else {

										// Errors 19 and 29 show the same generic failure text, 30
										// shows the server message, and 2 shows a fixed
										// server-error toast; any other code logs and shows the
										// server message.
										if (entity.getError() == 19) {
											ToastUtils
													.show(getApplicationContext(),
															R.string.live_apply_fail);
										} else if (entity.getError() == 29) {
											ToastUtils
													.show(getApplicationContext(),
															R.string.live_apply_fail);
										} else if (entity.getError() == 30) {
											ToastUtils
													.show(getApplicationContext(),
															entity.getMessage());
											// Only the result code is set here; the activity stays
											// open, so the caller receives 177 once the user
											// leaves.
											setResult(177,null);
										} else if(entity.getError() == 2) {
										    ToastUtils.show(getApplicationContext(), "服务器出错啦~~");
										} else{
											MLog.d("ApplyLive", "message :"+entity.getMessage());
											ToastUtils.show(getApplicationContext(),
													entity.getMessage());
										}

										}
								} else {
									ToastUtils.show(getApplicationContext(),
											R.string.live_apply_fail);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Transport failure closes the dialog and re-enables publishing so
								// the user can retry.
								ProgressDialogUtil.closeDialog();
								publishView.setEnabled(true);
								ToastUtils.show(getApplicationContext(),
										R.string.live_apply_fail);
							}

						});
			}
		}
	}

	/**
	 * 打开地理位置选择页面
	 */
	private void startLocationActivity() {
		Intent locIntent = new Intent(this, LocationActivity.class);
		// Request code 1 ties the reply to the matching case in onActivityResult.
		locIntent.putExtra("type", 2);
		startActivityForResult(locIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request 1 with RESULT_OK is handled; its "location" extra fills the field that
		// encapsulateEntity reads on the next submit.
		case 1:
			if (resultCode == RESULT_OK) {
				editPosition.setText(data.getStringExtra("location"));
			}
		}
	}
}
