/*
 * Lets the signed-in user edit their nickname, email, signature, gender and head icon, starting
 * from the UserInfo held by UserConfig. initView and initData fill the form, and compare checks
 * the form against the stored values to decide whether leaving needs a confirm dialog.
 * saveUserInfo sends the form through ProtocolService.saveUserInfo and, once the server accepts
 * it, writes the new values back to UserConfig. The head icon goes through camera or gallery, then
 * crop, then upload from onActivityResult; a successful upload updates the image view, the local
 * database record and UserConfig. Both flows put their extras into the shared intent field and set
 * result code 31.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.UploadUserHeadEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.EditTextWatcher;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PopupMenuDialog;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 修改个人信息界面
 */
public class ModifyPersonDataActivity extends BaseActivity implements View.OnClickListener {
	private View backView;// 返回按钮
	private UILImageView peronIcon;// 个人头像
	private Button save_person;// 保存修改信息
	private LinearLayout mUserNameEditLayout;
	private EditText mUserNameEdit;// 真实姓名
	private EditText mNikeNameEdit;// 昵称
	private EditText mEmailEdit;// 邮箱
	private EditText mDesEdit;// 个性签名
	private LinearLayout mPhoneNumberLayout;
	private TextView femaleTextView;// 女性
	private TextView maleTextView;// 男性

	private UserInfoEntity.UserInfo userInfo;// 用户基本信息
	/**
	 * -1 means no gender chosen. It becomes 0 (female) or 1 (male) from the stored value or from a
	 * click on a gender view, and it is sent to the server as it stands.
	 */
	private int sex = -1;
	private View username_view;
	private View modifylayer;
	private View editPhoneNumber_view;
	Intent intent = new Intent();
	
	/**
	 * Path the camera writes its photo to. It is created only on a fresh start and otherwise
	 * restored from the saved state, so a restart while the camera is open still finds the same
	 * file in onActivityResult.
	 */
	String mediaFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mediaFile = savedInstanceState.getString("mediaFile");
		} else {
			mediaFile = FileUtils.getOutputMediaFile().getAbsolutePath();
		}
		setContentView(R.layout.activity_modify_person_info);
		initView();
	}

	private void initView() {
		/************************* 标题栏设定 ******************************/
		setTitle(R.string.modify_page_title);
		backView = getTitleBar().getLeftButton();
		backView.setOnClickListener(this);
		peronIcon = (UILImageView) findViewById(R.id.modify_icon);
		modifylayer = findViewById(R.id.modify_layer);
		modifylayer.setOnClickListener(this);
		
		save_person = (Button) findViewById(R.id.save_person);
		save_person.setOnClickListener(this);
		mUserNameEditLayout = (LinearLayout) findViewById(R.id.mdfpersoninfo_name_layout);
		mUserNameEdit = (EditText) findViewById(R.id.mdfpersoninfo_name);
		mNikeNameEdit = (EditText) findViewById(R.id.mdfpersoninfo_nick);
		mNikeNameEdit.addTextChangedListener(new EditTextWatcher(10, this, mNikeNameEdit, -1));
		
		mEmailEdit = (EditText) findViewById(R.id.mdfpersoninfo_email);
		mDesEdit = (EditText) findViewById(R.id.mdfpersoninfo_describe);
		mDesEdit.addTextChangedListener(new EditTextWatcher(70, this, mDesEdit, -1));
		femaleTextView = (TextView) findViewById(R.id.mdfpersoninfo_gender_f);
		maleTextView = (TextView) findViewById(R.id.mdfpersoninfo_gender_m);
		femaleTextView.setOnClickListener(this);
		maleTextView.setOnClickListener(this);
		username_view = findViewById(R.id.mdfpersoninfo_name_view);
		// This may be null; initData and saveUserInfo then do nothing.
		userInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
		initData();
	}


	private void initData() {
		if (userInfo != null) {
			// 信息不能为空显示入口
			if (!StringUtils.isEmpty(userInfo.getNickName())) {
				mNikeNameEdit.setText(userInfo.getNickName());
			}
			if (!StringUtils.isEmpty(userInfo.getUserName())) {
				mUserNameEdit.setText(userInfo.getUserName());
			}
			if (!StringUtils.isEmpty(userInfo.getEmail())) {
				mEmailEdit.setText(userInfo.getEmail());
			}
			if (!StringUtils.isEmpty(userInfo.getDescribe())) {
				mDesEdit.setText(userInfo.getDescribe());

			}
			showHeadImg();

			// A stored sex other than 0 or 1 leaves both gender views unselected and sex at -1.
			if (userInfo.getSex() != -1) {
				if (userInfo.getSex() == 0) {// 女性
					femaleTextView.setSelected(true);
					maleTextView.setSelected(false);
					sex = 0;
				} else if (userInfo.getSex() == 1) {// 男性
					femaleTextView.setSelected(false);
					maleTextView.setSelected(true);
					sex = 1;
				}
			}
			setIdentityViewVisible();
		}
	}

	private void showHeadImg() {
		// The V flag is set on the view before the image loads; it is never cleared here.
		if (userInfo.getV()) {
			peronIcon.setV(true);
		}
		peronIcon.displayImage(userInfo.getIconUrl(), DisplayImageOptionsUtils.getRoundedOptions(getResources(), 0, userInfo.getSex()));
	}

	private void setIdentityViewVisible() {
		if (userInfo.getStatus() == 1) {
			if (userInfo.getRoleId() == 5) {
			}
		}
		// The real-name row is hidden whatever the status and role are. saveUserInfo still sends
		// the stored user name unchanged.
		mUserNameEditLayout.setVisibility(View.GONE);
		username_view.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == save_person) {
			saveUserInfo();
		} else if (v == backView) {// 返回
			compare();
		} else if (v == femaleTextView) {
			femaleTextView.setSelected(true);
			maleTextView.setSelected(false);
			sex = 0;
		} else if (v == maleTextView) {
			femaleTextView.setSelected(false);
			maleTextView.setSelected(true);
			sex = 1;
		}else if (v == modifylayer) {
			
			showMdfyHeadDialog();
		}
	}

	/***
	 * 验证是否有更改的信息
	 */
	private void compare() {
		// 判断是否有信息更改
		if (mNikeNameEdit.getText().toString().equals(userInfo.getNickName())
				&& (mEmailEdit.getText().toString().equals(userInfo.getEmail()) || (TextUtils.isEmpty(mEmailEdit.getText()) && (TextUtils.isEmpty(userInfo.getEmail()) || "null".equals(userInfo.getEmail()))))
				&& (mDesEdit.getText().toString().equals(userInfo.getDescribe()) || (TextUtils.isEmpty(mDesEdit.getText()) && (TextUtils.isEmpty(userInfo.getDescribe()) || "null".equals(userInfo.getDescribe()))))
				&& sex == userInfo.getSex()) {
			// Reached only when nothing changed. Email and signature also count as unchanged when
			// the field is empty and the stored value is empty or the text "null". For example,
			// stored email "null" with an empty field passes, while sex must match exactly.
			finish();
		} else {
			// Discarding finishes at once. Saving finishes only in the server success callback, so
			// a failed save keeps the user on this screen.
			OptionDialog dialog = new OptionDialog.Builder(this).setMessage(R.string.cancel_modefy_confirm_msg).setTitleTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32)).setSecondButton(R.string.cancel_modefy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			}).setFristButton(R.string.save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveUserInfo();
				}
			}).create(R.style.Dialog);
			dialog.show();
		}
	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfo() {
		if (userInfo != null) {
			// Without a network the save stops before any validation, leaving the form untouched.
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
			if (!isCanNetWork) {
				ToastUtils.show(this, R.string.none_network_info);
				return;
			}
			// 输入信息格式检查
			final String nickName = mNikeNameEdit.getText().toString();
			if(StringUtils.isEmpty(nickName))
			{
				ToastUtils.show(getApplicationContext(), R.string.nickname_is_null);
				return;
			}
			// Any nickname holding a line break is rejected.
			if (nickName.contains("\r\n") || nickName.contains("\n")) {
				ToastUtils.show(getApplicationContext(), R.string.nickname_crlf_not_in);
				return;
			}
			int nickNameLen = 0;
			try {
				// Length is counted in GB2312 bytes, where a Chinese character takes two bytes and
				// an ASCII letter one. One Chinese character (2 bytes) passes the minimum of 2,
				// while a single letter (1 byte) fails. If the encoding is unsupported, the length
				// stays 0 and every nickname fails.
				nickNameLen = nickName.getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (nickNameLen < 2) {// 昵称小于2
				ToastUtils.show(getApplicationContext(), R.string.input_is_error_length);
				return;
			}
			final String emailStr = mEmailEdit.getText().toString();
			// Email is optional; only a non-empty value is checked for format.
			if (!StringUtils.isEmpty(emailStr) && !MethodUtils.isEmailValid(emailStr)) {
				ToastUtils.show(getApplicationContext(), R.string.email_format_error);
				return;
			}
			final String desStr = mDesEdit.getText().toString();
			// The result is set once the server accepts the save. The shared intent keeps both "nickname"
			// and "headIconUrl" when both a save and an upload happen.
			
			ProtocolService.saveUserInfo(userInfo.getUserCode(), sex, nickName, userInfo.getUserName(), emailStr, userInfo.getUnit(), userInfo.getPosition(), desStr,
			userInfo.getINumIcon(), new SimpleRequestCallBack<BaseEntity>(this) {
				@Override
				public void onSuccess(BaseEntity baseEntity) {
					ToastUtils.show(getApplicationContext(), R.string.edit_user_info_success);
					// The local copy is updated, saved, then re-read from UserConfig, so userInfo
					// matches what was persisted.
					userInfo.setSex(sex);
					userInfo.setEmail(emailStr);
					userInfo.setNickName(nickName);
					userInfo.setDescribe(desStr);
					UserConfig.getInstanse(getApplicationContext()).save(userInfo);
					userInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
					ModifyPersonDataActivity.this.intent.putExtra("nickname", nickName);
					ModifyPersonDataActivity.this.setResult(31, ModifyPersonDataActivity.this.intent);
					finish();
				}

				@Override
				public void onFailure(HttpException error) {
					// Exception code 2 shows the generic failure text; any other code shows the
					// exception message.
					if (error.getExceptionCode() == 2) {
						ToastUtils.show(getApplicationContext(), R.string.edit_user_info_fail);
					} else {
						ToastUtils.show(getApplicationContext(), error.getMessage());
					}
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same change check as the title bar's back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			compare();
		}
		return false;
	}

	
	@SuppressLint("ResourceAsColor")
	private void showMdfyHeadDialog() {

		PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(this);
		final Dialog dialog = builder.create();
		dialog.show();
		// texts[0] labels the camera option and texts[1] the gallery option, so the array needs at
		// least two entries. The fourth text is passed empty.
		String[] texts = getResources().getStringArray(R.array.menu_item_text);
		builder.setText(null, texts[0], texts[1], "");
		builder.setOneBackGround(R.drawable.dialog_button_confirm_selector);
		builder.setTwoBackGround(R.drawable.dialog_button_confirm_selector);
		builder.setOnOneClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The camera writes to mediaFile so that onActivityResult can fall back to that
				// file when the returned Intent carries no Uri.
				ActivityUtils.getImageCamera(ModifyPersonDataActivity.this, Uri.fromFile(new File(mediaFile)));
			}
		});
		builder.setOnTwoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				ActivityUtils.getImageGallery(ModifyPersonDataActivity.this);
			}
		});
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera path across recreation; onCreate reads it back under the same key.
		if ( mediaFile != null ) {
			outState.putString("mediaFile", mediaFile);
		}
		super.onSaveInstanceState(outState);
	}

	private void uploadHeadImg(File headFile) {
		boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
		if (!isCanNetWork) {
			ToastUtils.show(this, R.string.none_network_info);
			return;
		}

		// A missing or null file is only logged; the user sees no message.
		if (headFile != null && headFile.exists()) {
			// The user code is read fresh from UserConfig rather than from the userInfo field.
			String userID = UserConfig.getInstanse(getApplicationContext()).getUserInfo().getUserCode();
			ProtocolService.uploadHeadIcon(userID, headFile, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					MLog.d("上传头像返回值：" + arg0.result);
					Gson gson = new Gson();
					Type type = new TypeToken<UploadUserHeadEntity>() {
					}.getType();
					// The callback receives the raw response string, so it is parsed here with
					// Gson. A null result, or success without getData2, falls through to the
					// generic failure toast.
					UploadUserHeadEntity userHeadEntity = gson.fromJson(arg0.result, type);
					
					if (userHeadEntity != null) {// 解析请求成功
						if (userHeadEntity.isSuccess() && userHeadEntity.getData2() != null) {
							ToastUtils.show(ModifyPersonDataActivity.this, R.string.upload_user_head_success);
							String iconUrl = userHeadEntity.getData2().getIconUrl();
							String bigIconUrl = userHeadEntity.getData2().getBigIconUrl();
							// Only the small icon URL is returned to the caller; the big one goes
							// to storage in updateDBData.
							intent.putExtra("headIconUrl", iconUrl);
							setResult(31, intent);
							// The new icon is shown straight from the returned URL, without
							// waiting for the stored data to be re-read.
							asyncLoadHeadIcon(iconUrl);
							updateDBData(iconUrl, bigIconUrl);
						} else if (!StringUtils.isEmpty(userHeadEntity.getMessage())) {// 结果错误信息
							// Error code 2 with a message shows no toast at all.
							if (userHeadEntity.getError() != 2) {
								ToastUtils.show(ModifyPersonDataActivity.this, userHeadEntity.getMessage());
							}
						} else {
							ToastUtils.show(ModifyPersonDataActivity.this, R.string.upload_user_head_fail);
						}
					} else {
						ToastUtils.show(ModifyPersonDataActivity.this, R.string.upload_user_head_fail);
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					MLog.d("上传头像失败" + arg1);
					ToastUtils.show(ModifyPersonDataActivity.this, R.string.upload_user_head_fail);
				}
			});
		} else {
			MLog.d("文件不存在啊");
		}

	}

	private void asyncLoadHeadIcon(String picUrl) {
		if (userInfo.getV()) {
			peronIcon.setV(true);
		}
		DisplayImageOptions options = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 2, 1);
		ImageLoader.getInstance().displayImage(picUrl, peronIcon, options);
	}

	private void updateDBData(String iconUrl, String bigIconUrl) {
		
		// The new URLs are set on userInfo before the database and config writes, so both receive
		// them. If reading the password throws, null is written as the password.
		userInfo.setIconUrl(iconUrl);
		userInfo.setBigIconUrl(bigIconUrl);
		
		// 用户信息存在数据库
		String pwdEnc = null;
		try {
			// 配置中的密码已是登录时的密文 (AES_KEY_16_CHARS)，原样写入数据库
			pwdEnc = UserConfig.getInstanse(getApplicationContext()).getPassWord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBMgr.getInstance().updateUserRecord(userInfo.getUserCode(), pwdEnc, userInfo.getNickName(), userInfo.getUserName(), iconUrl);
		UserConfig.getInstanse(getApplicationContext()).save(userInfo);
		// Re-read so later saves in this screen start from the persisted record.
		userInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if ( resultCode == Activity.RESULT_OK ) {
			switch (requestCode) {
			// The camera result Uri is taken from the Intent if present, otherwise from mediaFile.
			// It is then cropped into a duplicate Uri from FileUtils, so the crop does not
			// overwrite the source.
			case 1:
				// 拍照后返回
				Uri uri = null;
				if ( data != null ) {
					uri = data.getData();
				}
				if ( uri == null ) {
					uri = Uri.fromFile(new File(mediaFile));
				}
				if ( uri != null ) {
					ActivityUtils.cropImageUri(this, uri, FileUtils.getDuplicateUri(this, uri), 0, 0);
				}
				break;
			case 2://裁剪后返回
				// The crop returns its output Uri under "crop_image_uri", and that file's path is
				// what gets uploaded.
				Uri imgUri = data.getParcelableExtra("crop_image_uri");
				File f = new File(imgUri.getPath());
				if ( f != null ) {
					uploadHeadImg(f);
				}
				break;
			default:
				break;
			}
		}
	};

}
