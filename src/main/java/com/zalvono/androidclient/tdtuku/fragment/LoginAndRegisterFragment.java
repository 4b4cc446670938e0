/*
 * Shows the login/register entry screen and passes its buttons on to the host activity or to the
 * shared LoginContext. Register and other-account buttons ask a UserViewHandleListener activity to
 * switch views (2 and 1). The weixin button shows a progress dialog and starts a type-3 login.
 * This fragment is the LoginContext listener from initListener until onDestroyView, so the result
 * arrives in success or fail. On success the MessageService bound through conn is passed on to
 * start messaging, and MainActivity is reopened.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.listener.UserViewHandleListener;
import com.zalvono.androidclient.tdtuku.login.AbstractLoginManager;
import com.zalvono.androidclient.tdtuku.login.LoginContext;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

public class LoginAndRegisterFragment extends BaseFragment implements View.OnClickListener,
		AbstractLoginManager.LoginAndRegisterCallback {

	private Button mRegistbtn;
	private View mLoginWX;
	private UserViewHandleListener mHanldeLinstener;
	private boolean isLoginStatus = false;
	private LoginContext loginContext;
	private ImageView mBackbtn;
	private boolean loginFlag = false;
	private Boolean jump;
	private View otherAccountLogin;
	/**
	 * Static, so the service reference is shared by all instances and outlives a single view.
	 */
	private static MessageService mMessageService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ChatMessageUtils.bindMessageService(getActivity(), conn);
		View v = inflater.inflate(R.layout.fragment_loginandregister, null);
		// The launching intent's "jump" extra decides whether back opens MainActivity or performs
		// a normal back.
		jump = getActivity().getIntent().getBooleanExtra("jump", false);
		loginContext = LoginContext.getInstance();
		initView(v);
		initListener();
		return v;
	}

	private void initView(View v) {
		mRegistbtn = (Button) v.findViewById(R.id.register_btn);
		mLoginWX = v.findViewById(R.id.login_account_weixin);
		otherAccountLogin = v.findViewById(R.id.login_account_other);
		mBackbtn = (ImageView) v.findViewById(R.id.registerlogin_back);
	}

	private void initListener() {
		mRegistbtn.setOnClickListener(this);
		mLoginWX.setOnClickListener(this);
		otherAccountLogin.setOnClickListener(this);
		mBackbtn.setOnClickListener(this);
		// The shared LoginContext reports results to this fragment; onDestroyView removes it
		// again.
		loginContext.setListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement UserViewHandleListener, the register and
		// other-account buttons do nothing.
		if (activity instanceof UserViewHandleListener) {
			mHanldeLinstener = (UserViewHandleListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerlogin_back:
			if (jump) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
				// Finishing before the transition override gives the close a slide-out-to-right
				// animation.
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				getActivity().onBackPressed();
			}
			break;
		// 注册
		case R.id.register_btn:
			if (mHanldeLinstener != null) {
				mHanldeLinstener.swichView(2);
			}
			break;
		// 微信登录
		case R.id.login_account_weixin:
			ProgressDialogUtil.showDialog(getActivity());
			loginFlag = true;
			// The login instance is created before login() is called on the same singleton, so the
			// call uses login type 3.
			LoginContext.getInstance().createLoginInstance(getActivity(), 3);
			loginContext.login();
			break;
		case R.id.login_account_other:
			if (mHanldeLinstener != null) {
				mHanldeLinstener.swichView(1);
			}
			break;
		}
	}

	private void mainUIlogic() {
		PushMessageUtils.startMessageService(getActivity(), mMessageService);
		ProgressDialogUtil.closeDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLoginStatus) {
			ProgressDialogUtil.showDialog(getActivity());
		}
		// After the weixin login has been started, returning to the resumed state closes the
		// dialog shown on the click.
		if (loginFlag) {
			ProgressDialogUtil.closeDialog();
		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ChatMessageUtils.unbindMessageService(getActivity(), conn);
		// Without this, the singleton LoginContext would keep a reference to this fragment after
		// its view is gone.
		loginContext.setListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d(TAG + "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MLog.d(TAG + "onServiceConnected");
			mMessageService = ((MessageService.MessageBinder) service).getService();
		}

	};

	@Override
	public void success() {
		isLoginStatus = false;
		// A late result may come after the fragment has lost its activity; then nothing is shown.
		if (getActivity() == null) {
			return;
		}
		mainUIlogic();
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("from", TAG);
		intent.putExtra("action", "userchanged");
		// CLEAR_TOP reuses an existing MainActivity and removes activities above it; the
		// "userchanged" action and the "from" tag tell it who sent the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.null_anim, R.anim.slide_out_right);
		ToastUtils.show(getActivity().getApplicationContext(), R.string.login_success);
		getActivity().finish();
	}

	@Override
	public void fail(String msg) {
		isLoginStatus = false;
		ProgressDialogUtil.closeDialog();
		// The dialog is always closed, but the toast needs an attached activity for its context.
		if (getActivity() != null) {
			ToastUtils.show(getActivity().getApplicationContext(), msg);
		}
	}
}
