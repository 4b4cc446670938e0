/*
 * Lets a signed-in user change the password: the old entry is checked against the stored encrypted
 * password, the new one for length and difference, and both are then sent through
 * ProtocolService.modifyPwd. On success the new password is AES-encrypted, saved in UserConfig and
 * written to the user's local database row before the screen closes. A toggle button beside the
 * new-password field switches it between plain and masked text, and both fields' text is kept
 * across instance state save and restore.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;
import com.zalvono.androidclient.tdtuku.utils.LoginAndRegisterUtil;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	EditLayout oldPwdEdt;
	EditLayout newPwdEdt;
	private View submitView;
	private ImageView showPwd;

	/**
	 * Supplies the toggle image view attached to the new-password field.
	 */
	private LoginAndRegisterUtil utils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdfy_pwd);
		utils = LoginAndRegisterUtil.getInstance(this);
		initView();
	}

	private void initView() {
		submitView = findViewById(R.id.mdfy_btn_submit);
		submitView.setOnClickListener(this);

		oldPwdEdt = (EditLayout) findViewById(R.id.auto_edtxt_old_pwd);
		// The old-password field shows plain text and gets no toggle button.
		oldPwdEdt.showTextPwd();

		
		newPwdEdt = (EditLayout) findViewById(R.id.auto_edtxt_new_pwd);
		showPwd = utils.getShowPwdView();
		showPwd.setOnClickListener(this);
		newPwdEdt.addLastButton(showPwd);
		newPwdEdt.showTextPwd();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match those read back in onRestoreInstanceState.
		outState.putString("oldPwd", oldPwdEdt.getText().toString());
		outState.putString("newPwd", newPwdEdt.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String oldPwd = savedInstanceState
					.getString("oldPwd");
			oldPwdEdt.setText(oldPwd);

			String newPwd = savedInstanceState
					.getString("newPwd");
			newPwdEdt.setText(newPwd);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (submitView == v) {
			// Network is checked first, so without a connection the network toast appears even for
			// empty or short input.
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
			if (isCanNetWork) {
				modifyPwd();
			} else {
				ToastUtils.show(this, R.string.none_network_info);
			}
		} else if (v == showPwd) {
			// Each click flips the masking and swaps the icon to match: hidepwd while masked,
			// showpwd while visible.
			if (newPwdEdt.isShowTextPwd()) {
				newPwdEdt.hideTextPwd();
				showPwd.setBackgroundResource(R.drawable.hidepwd);
			} else {
				newPwdEdt.showTextPwd();
				showPwd.setBackgroundResource(R.drawable.showpwd);
			}
		}
	}

	// 提交修改密码
	private void modifyPwd() {
		// Checks run in order and the first failure shows its toast and stops: old empty, old
		// under 6 chars, old not equal to the saved one, then new empty, new under 6, new same as
		// old. E.g. old "abc" gets the length toast without being compared to the saved password.
		String oldPwdStr = oldPwdEdt.getEditText().getText().toString();
		if (StringUtils.isEmpty(oldPwdStr)) {
			ToastUtils.show(getApplicationContext(),
					R.string.input_old_pwd_toast);
		} else if (oldPwdStr.length() < 6) {
			ToastUtils.show(getApplicationContext(), R.string.pwd_length_error);
		} else if (!oldPwdStr.equals(savedPwd())) {
			ToastUtils.show(getApplicationContext(), R.string.old_pwd_error);
		} else {
			String newPwdStr = newPwdEdt.getEditText().getText().toString();
			if (StringUtils.isEmpty(newPwdStr)) {
				ToastUtils.show(getApplicationContext(),
						R.string.input_new_pwd_toast);
			} else if (newPwdStr.length() < 6) {
				ToastUtils.show(getApplicationContext(),
						R.string.pwd_length_error);
			} else if (oldPwdStr.equals(newPwdStr)) {
				ToastUtils.show(getApplicationContext(),
						R.string.old_new_pwd_same_error);
			} else {
				requestModifyPwd(oldPwdStr, newPwdStr);
			}
		}
	
	}

	private void requestModifyPwd(final String oldPwd, final String newPwd) {
		String userCode = UserConfig.getInstanse(getApplicationContext())
				.getUserCode();
		ProtocolService.modifyPwd(userCode, oldPwd, newPwd,
				new SimpleRequestCallBack<BaseEntity>(this) {

					@Override
					public void onSuccess(BaseEntity entity) {
						ToastUtils.show(getApplicationContext(),
								R.string.modify_pwd_success);
						UserInfoEntity.UserInfo userInfo= UserConfig.getInstanse(getApplicationContext())
								.getUserInfo();
						// Stays null if encryption throws; the stack trace is printed and the
						// steps below still run with it.
						String pwdEnc=null;
						try {
							 // Must use the same key as savedPwd so the value saved here can be
							 // decrypted on the next change.
							 pwdEnc=AesEncrypt.encrypt("AES_KEY_16_CHARS", newPwd);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 与登录时一样保存密文
						UserConfig.getInstanse(getApplicationContext())
								.saveString("user_password", pwdEnc);
						// The local row is updated only when cached user info exists; the
						// UserConfig entry above is saved either way.
						if (userInfo!=null) {
							DBMgr.getInstance().updateUserRecord(userInfo.getUserCode(), pwdEnc, userInfo.getNickName(), userInfo.getUserName(), userInfo.getIconUrl());
						}
						
						// Hidden before finish while the field's window token is still valid.
						hidenSoftKeyboard();
						finish();
					}

					@Override
					public void onFailure(HttpException error) {
						// Code 2 shows the generic failure string; any other failure shows the
						// exception's own message.
						if (error.getExceptionCode() == 2) {
							ToastUtils.show(getApplicationContext(),
									R.string.modify_pwd_fail);
						} else {
							ToastUtils.show(getApplicationContext(),
									error.getMessage());
						}
					}

				});

	}

	// 保存的密码是登录时加密的密文，解密后再与输入的旧密码比较
	private String savedPwd() {
		try {
			// Any exception, including a missing or undecryptable stored value, makes this return
			// null.
			return AesEncrypt.decrypt("AES_KEY_16_CHARS", UserConfig.getInstanse(getApplicationContext()).getPassWord());
		} catch (Exception e) {
			return null;
		}
	}

	private void hidenSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whether it was opened explicitly or implicitly.
		imm.hideSoftInputFromWindow(newPwdEdt.getWindowToken(), 0);
	}
}
