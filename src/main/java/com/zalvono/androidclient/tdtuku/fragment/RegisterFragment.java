/*
 * Runs phone-number registration: the user enters a phone number, asks for a verification code,
 * types the code and a password, then submits. onCreateView makes this fragment the LoginContext
 * listener and binds the message service, and initView builds the three input rows. A code request
 * starts a TimerDown whose messages drive the button label through timerHandler. A valid submit
 * calls ProtocolService.register. After a successful registration the fragment logs in through
 * LoginContext with the same phone and password. That result comes back through success, which
 * moves on to RecommendUserActivity, or fail, which shows the message.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.RecommendUserActivity;
import com.zalvono.androidclient.tdtuku.RegisterProtocolActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.RegisterEntity;
import com.zalvono.androidclient.tdtuku.listener.UserViewHandleListener;
import com.zalvono.androidclient.tdtuku.login.AbstractLoginManager;
import com.zalvono.androidclient.tdtuku.login.LoginContext;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.LoginAndRegisterUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.TimerDown;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

/**
 * Description:注册页面
 * @ClassName: RegisterFragment
 * @Package: com.zalvono.androidclient.tdtuku.fragment
 */
@SuppressLint("NewApi")
public class RegisterFragment extends BaseFragment implements View.OnClickListener, AbstractLoginManager.LoginAndRegisterCallback {

    private View rootView;
    private EditLayout phoneEdit;
    private EditLayout pwdEdit;
    private EditLayout authenticoderEdit;
    private Button btnSubmit;
    private TextView txtViewProtocol;
    private UserViewHandleListener mHanldeLinstener;
    private ImageView showPwd;
    private Boolean jump;
    private Button authenticoderBtn;
    private TimerDown timer;
    /**
     * Receives TimerDown's messages: what 1 shows the remaining seconds from arg1, and what 2 ends
     * the countdown and re-enables the code button. isAdded guards getString, which needs the
     * fragment attached, since a tick can arrive after it has left.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {
                    case 1:
                        authenticoderBtn.setText(getString(R.string.down_timer, Integer.valueOf(msg.arg1)));
                        break;
                    case 2:
                        authenticoderBtn.setText(getString(R.string.get_authenticode));
                        authenticoderBtn.setEnabled(true);
                        break;

                    default:
                        break;
                }
            }
        }
    };
    private LoginAndRegisterUtil utils;
    private LoginContext loginContext;
    /**
     * Static, so it is shared by every instance of this fragment. It is set when the bound service
     * connects and cleared on disconnect or in onDestroyView, so it can be null when registration
     * finishes.
     */
    private static MessageService mMessageService;
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.d(TAG + "onServiceDisconnected");
            mMessageService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MLog.d(TAG + "onServiceConnected");
            // 也可以直接调用MessageService接口
            mMessageService = ((MessageService.MessageBinder) service).getService();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register, null);
        // 是否跳转
        jump = getActivity().getIntent().getBooleanExtra("jump", false);
        utils = LoginAndRegisterUtil.getInstance(getActivity());
        loginContext = LoginContext.getInstance();
        // Making this fragment the LoginContext listener is how success and fail get called after
        // the post-registration login.
        loginContext.setListener(this);
        initView();
        // Binding starts here and is undone in onDestroyView; conn fills mMessageService only once
        // the connection arrives.
        ChatMessageUtils.bindMessageService(this.getActivity(), conn);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar comes from BaseFragment; its left button is matched by id in onClick
        // rather than by reference like the other views.
        mTitleBar.getLeftButton().setOnClickListener(this);
    }

    private void initView() {
        phoneEdit = (EditLayout) rootView.findViewById(R.id.register_phonenumber);
        phoneEdit.showAccount();
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setTextColor(this.getResources().getColor(R.color.loginregister_btn));
        phoneEdit.setEditColor(this.getResources().getColor(R.color.loginregister_btn));

        authenticoderEdit = (EditLayout) rootView.findViewById(R.id.register_authenticoder);
        // The code button and the password eye icon both come from LoginAndRegisterUtil, so utils
        // must be set before initView runs.
        authenticoderBtn = utils.getAuthenticoderView();
        authenticoderBtn.setOnClickListener(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        authenticoderEdit.addLastButton(authenticoderBtn, lParams);
        authenticoderEdit.setTextColor(this.getResources().getColor(R.color.loginregister_btn));
        authenticoderEdit.setEditColor(this.getResources().getColor(R.color.loginregister_btn));

        pwdEdit = (EditLayout) rootView.findViewById(R.id.register_pwd);
        showPwd = utils.getShowPwdView();
        showPwd.setOnClickListener(this);
        pwdEdit.addLastButton(showPwd);
        pwdEdit.getEditText().setSingleLine();
        pwdEdit.getEditText().setMaxLines(1);
        // The password starts in visible-text mode; clicking showPwd toggles it and swaps the icon
        // to match.
        pwdEdit.showTextPwd();
        pwdEdit.setTextColor(this.getResources().getColor(R.color.loginregister_btn));
        pwdEdit.setHintcolor(this.getResources().getColor(R.color.loginregister_btn));
        pwdEdit.setEditColor(this.getResources().getColor(R.color.loginregister_btn));
        btnSubmit = (Button) rootView.findViewById(R.id.register_btn_submit);
        btnSubmit.setOnClickListener(this);

        txtViewProtocol = (TextView) rootView.findViewById(R.id.tv_register_protocol);
        //下划线
        txtViewProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtViewProtocol.setOnClickListener(this);
    }


    @Override
    public void onAttach(Activity activity) {
        // The back callback is optional: if the host activity does not implement
        // UserViewHandleListener, the back button only calls closeInputMother.
        if (activity instanceof UserViewHandleListener) {
            mHanldeLinstener = (UserViewHandleListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MethodUtils.closeInputMother(getActivity(), phoneEdit);
    }


    @Override
    public void onClick(View v) {
        if (v == txtViewProtocol) {
            Intent intent = new Intent(getActivity(), RegisterProtocolActivity.class);
            startActivity(intent);
        } else if (v == btnSubmit) {
            //开始注册
            registerLogic();
        } else if (v == authenticoderBtn) {
            // Same network and phone checks as registerLogic, done before the countdown starts so
            // an invalid number never disables the button.
            boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(getActivity());        
            if (!isCanNetWork) {
                ToastUtils.show(getActivity(), R.string.none_network_info);
            } else {
	            String phoneNum = phoneEdit.getText().toString();
	            if (StringUtils.isEmpty(phoneNum)) {
	                ToastUtils.show(getActivity(), R.string.phone_num_null);
	            } else if (!MethodUtils.isMobile(phoneNum)) {
	                ToastUtils.show(getActivity(), R.string.phone_num_format_error);
	            } else {
	                // The button is disabled and the countdown started before the code request,
	                // and the timer is passed along with it.
	                startTimerDown();
	                utils.getVerifyPhoneCode(phoneNum, 1, timer);
	            }
            }
        } else if (v == showPwd) {
            if (pwdEdit.isShowTextPwd()) {
                pwdEdit.hideTextPwd();
                showPwd.setBackgroundResource(R.drawable.hidepwd);
            } else {
                pwdEdit.showTextPwd();
                showPwd.setBackgroundResource(R.drawable.showpwd);
            }
        } else if (v.getId() == R.id.title_btn_left) {
            MethodUtils.closeInputMother(getActivity(), phoneEdit);
            if (mHanldeLinstener != null) {
                mHanldeLinstener.doBack();
            }
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: network,
     * empty phone, phone format, empty code, empty password, then length. E.g. a five-character
     * password is rejected, while six characters pass through to register.
     */
    private void registerLogic() {
        boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(getActivity());
        if (!isCanNetWork) {
            ToastUtils.show(getActivity(), R.string.none_network_info);
        } else {
            String phoneNum = phoneEdit.getText().toString();
            if (StringUtils.isEmpty(phoneNum)) {
                ToastUtils.show(getActivity(), R.string.phone_num_null);
            } else if (!MethodUtils.isMobile(phoneNum)) {
                ToastUtils.show(getActivity(), R.string.phone_num_format_error);
            } else {

                String authenticoderStr = authenticoderEdit.getText().toString();
                if (StringUtils.isEmpty(authenticoderStr)) {
                    ToastUtils.show(getActivity(), R.string.verify_code_null);
                } else {
                    String pwdStr = pwdEdit.getText().toString();
                    if (MethodUtils.isEmpty(pwdStr)) {
                        ToastUtils.show(getActivity(), R.string.pwd_null);
                    } else if (pwdStr.length() < 6) {
                        ToastUtils.show(getActivity(), R.string.pwd_length_error);
                    } else {
                        register(phoneNum, authenticoderStr, pwdStr);
                    }

                }
            }

        }
    }

    private void startTimerDown() {
        authenticoderBtn.setEnabled(false);

        // A new TimerDown is made on each code request; the field keeps the latest one for
        // onDestroy and success to cancel.
        timer = new TimerDown(timerHandler);
        timer.start();
    }

    private void register(final String cellphone, String verfiycode, final String password) {
        ProtocolService.register(cellphone, verfiycode, password, new SimpleRequestCallBack<RegisterEntity>(this.getActivity()) {
            @Override
            public void onSuccess(RegisterEntity entity) {
                // Registration does not log in by itself: a login of type 2 with the same phone
                // and password follows, and its result arrives in success or fail.
                loginContext.createLoginInstance(getActivity(), 2, cellphone, password);
                loginContext.login();
            }

            @Override
            public void onFailure(HttpException error) {
                // Exception codes 6, 12 and 13 each get their own message (phone already
                // registered, code expired, code wrong); any other code, e.g. 500, gets the
                // generic registration failure toast.
                switch (error.getExceptionCode()) {
                    case 6:
                        ToastUtils.show(getActivity(), R.string.register_phone_already_exist);
                        break;
                    case 12:
                        ToastUtils.show(getActivity(), R.string.register_verify_due);
                        break;
                    case 13:
                        ToastUtils.show(getActivity(), R.string.register_verify_error);
                        break;
                    default:
                        ToastUtils.show(getActivity(), R.string.register_fail);
                        break;
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds what onCreateView bound and nulls the shared static field, since
        // onServiceDisconnected is not called on a normal unbind.
        ChatMessageUtils.unbindMessageService(this.getActivity(), conn);
        mMessageService = null;
    }


    @Override
    public void onDestroy() {
        // Cancelling stops the countdown so TimerDown no longer posts to timerHandler once the
        // fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void success() {
        // The login result can arrive after the activity is gone; then nothing is done.
        if (this.getActivity() != null) {
            PushMessageUtils.registerMiPush(getActivity());
            // Joins the message service with the stored user code only if the binding has already
            // connected; otherwise the join is skipped.
            if (mMessageService != null) {
                String usercode = UserConfig.getInstanse(getActivity()).getUserCode();
                mMessageService.join(usercode);
            }
            ToastUtils.show(getActivity(), R.string.register_success);
            if (timer != null) {
                timer.cancel();
            }
            // Result code 20 goes back to the caller of this activity, which is finished and
            // replaced by RecommendUserActivity.
            getActivity().setResult(20);
            Intent intent = new Intent(getActivity(), RecommendUserActivity.class);
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }

    }

    @Override
    public void fail(String msg) {
        // The progress dialog is closed even when the fragment is detached; the toast needs the
        // activity and is skipped otherwise.
        ProgressDialogUtil.closeDialog();
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), msg);
        }

    }
}
