/*
 * Password-reset screen: the user enters a phone number, requests an SMS verification code, and
 * submits a new password with that code. Past accounts are read from the "user_history" config
 * string into a drop-down of phone numbers, and the last logged-in cellphone is pre-filled. The
 * code button starts a TimerDown whose messages to timerHandler show the countdown and later
 * re-enable the button. Submitting validates each field in turn, then calls
 * ProtocolService.retrievePwd. On success it cancels the timer and goes back through the host
 * activity's UserViewHandleListener.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.LoginAdapter;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.listener.UserViewHandleListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.LoginAndRegisterUtil;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.TimerDown;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;
import com.zalvono.androidclient.tdtuku.widget.InstantAutoComplete;

public class RetrievePwdFragment extends BaseFragment implements View.OnClickListener{
	private View v;
	private Button mSubmitBtn;
	private InstantAutoComplete mPhoneNumEdit;
	private EditLayout mNewPassWordEdit,authenticoderEdit;
	private UserViewHandleListener mHanldeLinstener;
	private TimerDown timer;

	LoginAdapter adapter;
	private int size;
	String[] avaterUrl;
	private String longhistory;
	private ImageView showRecentList,showPwd;
	private LoginAndRegisterUtil utils;
	private Button authenticoderBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.fragment_retrieve_pwd, null);
		 UserFeedBackTool.feedBackDelay(951, null);
		 // Must be read before initView, because initAutoComplete and initdata both parse this
		 // string.
		 longhistory = UserConfig.getInstanse(
	                getActivity().getApplicationContext()).getString("user_history");
		 // Must be set before initView, which takes the show-password and verification-code views
		 // from it.
		 utils=LoginAndRegisterUtil.getInstance(getActivity());
		initView();
		initLinstener();
		initdata();
		return v;
	}
	private void initdata() {
		 String lastLoginUserAccount=UserConfig.getInstanse(
	                getActivity().getApplicationContext()).getCellphone();
	        // Only overwrites the field when a last account exists; otherwise the field keeps its
	        // layout default.
	        if(!StringUtils.isEmpty(lastLoginUserAccount)){
				mPhoneNumEdit.setText(lastLoginUserAccount);
	        }
	        //默认没有数据,不显示历史帐号的下拉按键
	        String[] histories = longhistory.split(",");
	        // "".split(",") yields one empty element, so the length test alone is always true; the
	        // equals check is what hides the arrow. Example: history "" gives [""], length 1, but
	        // equals("") is true, so the arrow is GONE.
	        if(histories.length>0&&!longhistory.equals("")){
	        	showRecentList.setVisibility(View.VISIBLE);
	   		    showRecentList.setOnClickListener(this);
	        }else{
	        	showRecentList.setVisibility(View.GONE);
	        }
	}
	private void initLinstener() {
		mSubmitBtn.setOnClickListener(this);
		mPhoneNumEdit.setOnClickListener(this);
		showPwd.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        // The title bar's left button has no field here; onClick recognises it by id
	        // R.id.title_btn_left.
	        mTitleBar.getLeftButton().setOnClickListener(this);
	}
	private void initView() {
		mSubmitBtn=(Button) v.findViewById(R.id.retrieve_btn_submit);
		
		mPhoneNumEdit=(InstantAutoComplete) v.findViewById(R.id.retrieve_pwd_nickname);
		mPhoneNumEdit.setDropDownBackgroundResource(R.color.transparent);
		initAutoComplete();
		
		mNewPassWordEdit=(EditLayout) v.findViewById(R.id.retrieve_pwd);
		// The eye view sits at the end of the password field; its clicks toggle visibility in
		// onClick.
		showPwd=utils.getShowPwdView();
		mNewPassWordEdit.addLastButton(showPwd);
		// The password starts in plain text, so the first eye click hides it.
		mNewPassWordEdit.showTextPwd();
		mNewPassWordEdit.setTextColor(getResources().getColor(R.color.loginregister_btn));
		mNewPassWordEdit.setHintcolor(getResources().getColor(R.color.loginregister_btn));
		mNewPassWordEdit.setEditColor(getResources().getColor(R.color.loginregister_btn));
		
		authenticoderEdit=(EditLayout) v.findViewById(R.id.register_retrieve_authenticoder);
		authenticoderBtn=utils.getAuthenticoderView();
		authenticoderBtn.setOnClickListener(this);
		// The code button wraps its text in width and fills the field's height, so its size
		// follows the countdown text.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		authenticoderEdit.addLastButton(authenticoderBtn, layoutParams);
		authenticoderEdit.setTextColor(getResources().getColor(R.color.loginregister_btn));
		authenticoderEdit.setHintcolor(getResources().getColor(R.color.loginregister_btn));
		authenticoderEdit.setEditColor(getResources().getColor(R.color.loginregister_btn));
		
		showRecentList=(ImageView) v.findViewById(R.id.retrieve_pwd_show_recent_list);
		
		// Only layouts that include a progress view have one; if present, it is hidden here.
		View view = v.findViewById(R.id.progressing);
        if (view!=null) {
        	view.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onResume() {
	    super.onResume();
	}

	 @Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the typed account and password so onViewStateRestored can write them back after
		// recreation.
		outState.putString("account",
				mPhoneNumEdit.getText().toString());
        outState.putString("pwd", mNewPassWordEdit.getText().toString());
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// The bundle is null on first creation, so the fields then keep the values set by
		// initdata.
		if (savedInstanceState!=null) {
			String sAccount=savedInstanceState.getString("account");
			mPhoneNumEdit.setText(sAccount);
			String sPwd=savedInstanceState.getString("pwd");
			mNewPassWordEdit.setText(sPwd);
		}
		super.onViewStateRestored(savedInstanceState);
	}
	@Override
	public void onPause() {
	     super.onPause();
	     // Hides the keyboard tied to the phone field so it does not stay open after the screen is
	     // left.
	     MethodUtils.hideInputKeyBorad(getActivity(), mPhoneNumEdit);
	}
	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement the listener, the field stays null and every doBack
		// call is skipped.
		if (activity instanceof UserViewHandleListener)
			mHanldeLinstener = (UserViewHandleListener) activity;
		super.onAttach(activity);
	}
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initView; only the title button
		// is matched by id.
		if (v==mSubmitBtn) {
			//提交再次设置密码
			retrieveLogic();
		}else if(v == authenticoderBtn) {
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(getActivity());
			if (!isCanNetWork) {
				ToastUtils.show(getActivity(),
						R.string.none_network_info);
			} else {
				// The countdown starts before the request, so the button is disabled at once and
				// repeated taps cannot send several requests; the same timer is handed to the
				// request.
				startTimerDown();
				utils.getVerifyPhoneCode(mPhoneNumEdit.getText().toString(), 2, timer);
			}
		}else if(v == showPwd) {
			// Toggles between plain and masked text and swaps the eye icon to match the new state.
			if(mNewPassWordEdit.isShowTextPwd()) {
				mNewPassWordEdit.hideTextPwd();
				showPwd.setBackgroundResource(R.drawable.hidepwd);
			}
			else {
				mNewPassWordEdit.showTextPwd();
				showPwd.setBackgroundResource(R.drawable.showpwd);
			}
		}else if(v == showRecentList){
			 	// Opens the history drop-down, even though the field holds text.
			 	mPhoneNumEdit.showDropDownM();	
		}else if(v.getId() == R.id.title_btn_left){
			MethodUtils.hideInputKeyBorad(getActivity(), mPhoneNumEdit);
			
			if(mHanldeLinstener != null){
				mHanldeLinstener.doBack();
			}
		}
	}
	/**
	 * Checks run in a fixed order and stop at the first failure, showing its toast: network, phone
	 * empty, phone format, code empty, password empty, password length. Example: phone valid, code
	 * given, password "12345" (length 5) shows pwd_length_error; "123456" goes on to the request.
	 */
	private void retrieveLogic() {
		boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(getActivity());
		if (!isCanNetWork) {
			ToastUtils.show(getActivity(), R.string.none_network_info);
		} else {
			String phoneNum=mPhoneNumEdit.getText().toString();
			if (StringUtils.isEmpty(phoneNum)) {
				ToastUtils.show(getActivity(),
						R.string.phone_num_null);
			}else if(!(MethodUtils.isMobile(phoneNum))){
				ToastUtils.show(getActivity(),
						R.string.phone_num_format_error);
			}else {
				String authenticoderStr=authenticoderEdit.getText().toString();
				if (StringUtils.isEmpty(authenticoderStr)) {
					ToastUtils.show(getActivity(),
							R.string.verify_code_null);
				}else{
					String pwdStr=mNewPassWordEdit.getText().toString();
					if (MethodUtils.isEmpty(pwdStr)) {
						ToastUtils.show(getActivity(), R.string.pwd_null);
					} else if (pwdStr.length()<6) {
						ToastUtils.show(getActivity(), R.string.pwd_length_error);
					}else {
						requestRetrievePwd(phoneNum,authenticoderStr,pwdStr);
					}
				}
			}
		}
    }
	private void startTimerDown() {
		// The button stays disabled until timerHandler gets message 2.
		authenticoderBtn.setEnabled(false);
		// Each request makes a new TimerDown and replaces the reference, so onDestroy and
		// onSuccess can only cancel the latest one.
		timer = new TimerDown(timerHandler);
		timer.start();
	}
	@Override
	public void onDestroy() {
		// Stops the countdown so it no longer posts to timerHandler once the fragment is
		// destroyed.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}
	private void requestRetrievePwd(String phoneNum, String authenticoderStr,
			String pwdStr) {
		ProtocolService.retrievePwd(phoneNum, authenticoderStr, pwdStr,
				new SimpleRequestCallBack<BaseEntity>(getActivity()) {
					@Override
					public void onSuccess(BaseEntity entity) {
						  ToastUtils.show(getActivity(), R.string.again_set_pwd_success);
						  // After a successful reset the countdown is no longer needed, so it is
						  // stopped before leaving the screen.
						  if(timer != null)
								timer.cancel();
						  if(mHanldeLinstener != null){
							  mHanldeLinstener.doBack();
						  }
					}
					@Override
		            public void onFailure(HttpException error) {
						// On failure the screen stays open and the countdown keeps running, so the
						// user can retry with the same code.
						ToastUtils.show(getActivity(), R.string.again_set_pwd_fail);
		            }
				});
	}
	// what 1: remaining seconds in arg1; what 2: countdown finished
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive after the fragment is detached; getResources would then
			// fail, so they are ignored.
			if (isAdded()) {
				switch (msg.what) {
				case 1:
					// Example: arg1 45 shows "45秒" on the button.
					authenticoderBtn.setText(msg.arg1 + "秒");
					break;

				case 2:
					authenticoderBtn.setText(getResources().getString(
							R.string.get_authenticode));
					authenticoderBtn.setEnabled(true);
					break;
				}
			}
		}

	};
	/**
	 * History entries are comma-separated, each "phone#avatar". Example:
	 * "13800000000#u1,13900000000" gives phoneNum ["13800000000","13900000000"] and avaterUrl
	 * ["u1","noavater"].
	 */
	private void initAutoComplete() {
		if (!longhistory.equals("")) {
			String[] histories = longhistory.split(",");
			int len = histories.length;
			String[] phoneNum = new String[len];
			avaterUrl = new String[len];
			for (int i = 0; i < len; i++) {
				String[] hiString = histories[i].split("#");
				if (hiString == null) {
					continue;
				}
				if (hiString.length > 0 && hiString[0] != null)
					phoneNum[i] = hiString[0];
				else {
					continue;
				}
				// Entries without a '#' part get the "noavater" marker, so avaterUrl has a value
				// for every parsed entry.
				if (hiString.length > 1) {
					avaterUrl[i] = hiString[1];
				} else {
					avaterUrl[i] = "noavater";
				}
			}
			adapter = new LoginAdapter(getActivity(), phoneNum, size);
			// Only the first three numbers are offered. Example: five history entries give an
			// adapter over phoneNum[0..2]; the adapter built just above is replaced.
			if (histories.length > 3) {
				String[] newHistories = new String[3];
				System.arraycopy(phoneNum, 0, newHistories, 0, 3);
				adapter = new LoginAdapter(getActivity(), newHistories, size);
			}
			mPhoneNumEdit.setAdapter(adapter);
			mPhoneNumEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The drop-down position indexes avaterUrl directly, which works because the
					// adapter lists phoneNum in the same order from index 0.
					String name = avaterUrl[position];
					if (!name.equals("noavater")) {

					}
				}
			});
		}
	}
}
