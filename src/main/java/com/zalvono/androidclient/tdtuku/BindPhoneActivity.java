/*
 * Binds a phone number to the current account. Requesting a code disables the code button, starts
 * a TimerDown countdown and asks LoginAndRegisterUtil to send the code. Submitting checks, in
 * order, network, phone present, phone format, code present, password present and length of at
 * least 6, then calls ProtocolService.bindPhoneAccount. A reply with error 0 returns the phone to
 * the caller under SettingActivity.RESULT_BIND_PHONE and finishes; other codes show a toast.
 * timerHandler turns countdown messages into button text, and onDestroy cancels the timer.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.LoginAndRegisterUtil;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.TimerDown;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends FragmentActivity implements
		OnClickListener {
	private Button mGetAuthenticode, mBindButton;
	private EditText mPhoneNum, mAuthenticode, mPassword;
	/**
	 * Recreated on each code request and also passed to getVerifyPhoneCode.
	 */
	private TimerDown timer;
	private ImageView mIsShowPw;
	private LoginAndRegisterUtil utils;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bind_phone);
		utils = LoginAndRegisterUtil.getInstance(this);
		initView();
		initListener();
	}

	private void initView() {
		mPhoneNum = (EditText) findViewById(R.id.bind_phone_number);
		mAuthenticode = (EditText) findViewById(R.id.bind_authenticode);
		mPassword = (EditText) findViewById(R.id.bind_pwd);
		mGetAuthenticode = (Button) findViewById(R.id.bind_get_authenticode);
		mIsShowPw = (ImageView) findViewById(R.id.bind_pwd_show);
		mBindButton = (Button) findViewById(R.id.register_btn_submit);
	}

	private void initListener() {
		mGetAuthenticode.setOnClickListener(this);
		mIsShowPw.setOnClickListener(this);
		mBindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bind_get_authenticode:
			getAuthenticode();
			break;

		case R.id.bind_pwd_show:
			// Flips the icon's selected state; selected masks the password and unselected shows it
			// plainly.
			v.setSelected(!v.isSelected());
			boolean isSelecte = v.isSelected();
			swichEditPassWordInputType(isSelecte);
			break;

		case R.id.register_btn_submit:
			bindPhone();
			break;

		default:
			break;
		}
	}

	private void getAuthenticode() {
		boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
		if (!isCanNetWork) {
			ToastUtils.show(this, R.string.none_network_info);
		} else {
			String phoneNum = mPhoneNum.getText().toString();
			if (StringUtils.isEmpty(phoneNum)) {
				ToastUtils.show(this, R.string.phone_num_null);
			} else {
				if (!MethodUtils.isMobile(phoneNum)) {
					ToastUtils.show(this, R.string.phone_num_format_error);
				} else {
					// The countdown and disabled button come before the request, so repeated taps
					// cannot send again until message 2 re-enables it.
					startTimerDown();
					utils.getVerifyPhoneCode(phoneNum, 1, timer);
				}
			}
		}
	}

	/**
	 * 开始验证码倒时
	 */
	private void startTimerDown() {
		mGetAuthenticode.setEnabled(false);
		timer = new TimerDown(timerHandler);
		timer.start();
	}

	/** 验证码倒时Handler */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Receives messages from the TimerDown built with this handler. what 1 shows the
			// remaining count from arg1 in the down_timer text, and what 2 restores the label and
			// re-enables the button.
			switch (msg.what) {
			case 1:
				mGetAuthenticode.setText(getString(R.string.down_timer,
						msg.arg1));
				break;
			case 2:
				mGetAuthenticode.setText(getString(R.string.get_authenticode));
				mGetAuthenticode.setEnabled(true);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 切换显示或者隐藏密码
	 */
	private void swichEditPassWordInputType(boolean set) {
		if (set) {
			mPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			mPassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
		// After the switch the view is redrawn and the cursor is moved to the end of the text.
		mPassword.postInvalidate();
		CharSequence charSequence = mPassword.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}

	}
	
	private void bindPhone(){
				boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
				if (!isCanNetWork) {
					ToastUtils.show(this, R.string.none_network_info);
				} else {
					String phoneNum = mPhoneNum.getText().toString();
					if (StringUtils.isEmpty(phoneNum)) {
						ToastUtils.show(this, R.string.phone_num_null);
					} else {
						if (!MethodUtils.isMobile(phoneNum)) {
							ToastUtils.show(this, R.string.phone_num_format_error);
						} else {
							String authenticoderStr = mAuthenticode.getText().toString();
							if (StringUtils.isEmpty(authenticoderStr)) {
								ToastUtils.show(this, R.string.verify_code_null);
							} else {
								String pwdStr = mPassword.getText().toString();
								// Passwords shorter than 6 characters are rejected; for example
								// "abc12" shows pwd_length_error.
								if (MethodUtils.isEmpty(pwdStr)) {
									ToastUtils.show(this, R.string.pwd_null);
								} else if(pwdStr.length() < 6){
									ToastUtils.show(this, R.string.pwd_length_error);
								} else {
									executeBindPhone(phoneNum, authenticoderStr, pwdStr);
								}
							}
						}
					}
				}
	}

	private void executeBindPhone(final String cellphone, String verfiyCode, String password) {
		// bindPhoneAccount takes the password before the verification code, the reverse of this
		// method's parameter order.
		ProtocolService.bindPhoneAccount(cellphone, password, verfiyCode,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject  json = new JSONObject(responseInfo.result);
							// optInt returns 0 when "error" is absent, so such a reply counts as
							// success.
							int error = json.optInt("error");
							if(error == 0){
								Intent i = new Intent();
								i.putExtra("phone", cellphone);
								setResult(SettingActivity.RESULT_BIND_PHONE, i);
								finish();
							} else {
								// Codes 202, 203 and 204 get specific messages; any other nonzero
								// code gets the generic bind failure.
								if (error == 202) {
									ToastUtils.show(getApplicationContext(), R.string.third_account_already_used);
								} else if (error == 203){
									ToastUtils.show(getApplicationContext(), "重复绑定");
								} else if (error == 204){
									ToastUtils.show(getApplicationContext(), "已经绑定其他账户");
								} else {
									ToastUtils.show(getApplicationContext(), R.string.contact_bind_fiiled);
								}
							}
							
						} catch (JSONException e) {
							// A body that is not JSON is reported as a bind failure.
							ToastUtils.show(getApplicationContext(), R.string.contact_bind_fiiled);
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(getApplicationContext(), R.string.contact_bind_fiiled);

					}

				});
	}

	
	@Override
	public void onDestroy() {
		// Cancels the countdown, if one was started.
		if (timer != null) 
			timer.cancel();
		super.onDestroy();

	}

}
