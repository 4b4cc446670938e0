/*
 * Login screen: it checks a phone number and password, or starts a login from one of two social
 * buttons, through the shared LoginContext, and learns the outcome from its success and fail
 * callbacks. onCreateView reads the launch extras and the saved account history, builds the views
 * and the history drop-down, registers the click handlers and this fragment as the LoginContext
 * listener, and binds the message service, whose instance is captured by conn. The isLoginStatus
 * flag marks a login in progress so onResume can show the progress dialog again. On success it
 * joins the message service, starts push messaging and hands over to MainActivity; on failure it
 * closes the dialog and shows the message.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.LoginAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.listener.UserViewHandleListener;
import com.zalvono.androidclient.tdtuku.login.AbstractLoginManager;
import com.zalvono.androidclient.tdtuku.login.LoginContext;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.LoginAndRegisterUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;
import com.zalvono.androidclient.tdtuku.widget.InstantAutoComplete;

/**
 * Handles every click itself in onClick and receives login results from LoginContext, which calls
 * success or fail on whichever listener was last set.
 */
@SuppressLint("NewApi") public class LoginFragment extends BaseFragment implements View.OnClickListener,
        AbstractLoginManager.LoginAndRegisterCallback {
    private InstantAutoComplete mEditUsername;
    private EditLayout mEditPassword;

    private Button mLoginBtn;
    private TextView mForgetPw;
    private ImageView mShowPassWord;

    private View mSinaBtn, mQQBtn;
    private Boolean jump;
    private String tag;
    private LoginAndRegisterUtil utils;
    private ImageView mShowUserList;
    private LoginContext loginContext;
    /**
     * Comma-separated account history in which each entry is a phone number, optionally followed
     * by "#" and an avatar value.
     */
    private String longhistory;
    private LoginAdapter adapter;
    private int size;
    /**
     * Parallel to the phone numbers shown in the drop-down: index i holds the avatar part of
     * history entry i, or "noavater" when that entry has no "#".
     */
    String[] avaterUrl;
    private UserViewHandleListener mHanldeLinstener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, null);
        jump = getActivity().getIntent().getBooleanExtra("jump", false);
        tag = getActivity().getIntent().getStringExtra("tag");
        longhistory = UserConfig.getInstanse(getActivity().getApplicationContext()).getString("user_history");
        // utils must be ready before initView, which takes the show-password toggle view from it.
        utils = LoginAndRegisterUtil.getInstance(getActivity());
        loginContext = LoginContext.getInstance();
        // initLinstener uses the views that initView finds, so these two calls must stay in this
        // order.
        initView(v);
        initLinstener();
        // The binding is asynchronous; mMessageService is set only once conn.onServiceConnected
        // runs, and it is undone in onDestroyView.
        ChatMessageUtils.bindMessageService(getActivity(), conn);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's left button is routed through onClick to the host's doBack.
        mTitleBar.getLeftButton().setOnClickListener(this);
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity is optional; without it the back and forgot-password clicks do
        // nothing.
        if(activity instanceof UserViewHandleListener) {
            mHanldeLinstener = (UserViewHandleListener)activity;
        }
        super.onAttach(activity);
    }
    
    private void initData(){
        // Prefills the account field with the phone number of the last stored login, if there is
        // one.
        if(DBMgr.getInstance().getLastLoginNum() != null){
            mEditUsername.setText(DBMgr.getInstance().getLastLoginNum().getPhoneNumber());
        }
    }

    private void initView(View v) {
        mForgetPw = (TextView) v.findViewById(R.id.login_forget_psw);
        mEditUsername = (InstantAutoComplete) v.findViewById(R.id.login_nickname);
        // 设置自动提示项的背景为透明
        mEditUsername.setDropDownBackgroundResource(R.color.transparent);
        // Relies on longhistory, which onCreateView sets before calling initView.
        initAutoComplete();

        mEditPassword = (EditLayout) v.findViewById(R.id.login_password);
        mShowPassWord = utils.getShowPwdView();
        mEditPassword.addLastButton(mShowPassWord);
        mEditPassword.getEditText().setSingleLine();
        mEditPassword.getEditText().setMaxLines(1);
        // The password field starts with its text visible; the toggle in onClick switches it
        // between shown and hidden.
        mEditPassword.showTextPwd();
        mEditPassword.setTextColor(getResources().getColor(R.color.loginregister_btn));
        mEditPassword.setHintcolor(getResources().getColor(R.color.loginregister_btn));
        mEditPassword.setEditColor(getResources().getColor(R.color.loginregister_btn));
        mEditPassword.getEditText().setCursorVisible(true);

        mLoginBtn = (Button) v.findViewById(R.id.login_login);
        mQQBtn = v.findViewById(R.id.tvQq);
        mSinaBtn = v.findViewById(R.id.tvWeibo);
        mShowUserList = (ImageView) v.findViewById(R.id.show_recent_list);

        // Split the string by commas
        String[] histories = longhistory.split(",");

        // The history is not empty and the mShowUserList button is displayed
        if (histories.length > 0 && !longhistory.equals("")) {
            // The recent-accounts button is shown only when the history string is not empty, for
            // example "a#b,c"; an empty string hides it.
            mShowUserList.setVisibility(View.VISIBLE);
            mShowUserList.setOnClickListener(this);
        } else {
            mShowUserList.setVisibility(View.GONE);
        }
        
        // The progress view is looked up defensively because the layout may not contain it.
        View view = v.findViewById(R.id.progressing);
        if(view != null){
            view.setVisibility(View.GONE);
        }

    }

    private void initLinstener() {
        mForgetPw.setOnClickListener(this);
        mEditUsername.setOnClickListener(this);
        mShowPassWord.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mQQBtn.setOnClickListener(this);
        mSinaBtn.setOnClickListener(this);
        // Registering here means LoginContext reports the result of the login started below back
        // to this fragment.
        loginContext.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login is still pending, for example after returning from another screen, so the
        // progress dialog is shown again until success or fail resets the flag.
        if (isLoginStatus) {
            ProgressDialogUtil.showDialog(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the typed account and password so onViewStateRestored can put them back after
        // recreation.
        outState.putString("account", mEditUsername.getText().toString());
        outState.putString("pwd", mEditPassword.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Texts are restored before the base call; a null bundle means a fresh start, so the
        // prefill from initData stays.
        if (savedInstanceState != null) {
            String sAccount = savedInstanceState.getString("account");
            mEditUsername.setText(sAccount);
            String sPwd = savedInstanceState.getString("pwd");
            mEditPassword.setText(sPwd);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    private void mainUIlogic() {
        // Starts messaging with the bound service instance, which is still null if the binding has
        // not connected yet.
        PushMessageUtils.startMessageService(getActivity(), mMessageService);
        ProgressDialogUtil.closeDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        MethodUtils.hideInputKeyBorad(getActivity(), mEditUsername);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 17:
                // Toggles whether the password is shown and swaps the toggle's icon to match.
                if (mEditPassword.isShowTextPwd()) {
                    mEditPassword.hideTextPwd();
                    mShowPassWord.setBackgroundResource(R.drawable.hidepwd);
                } else {
                    mEditPassword.showTextPwd();
                    mShowPassWord.setBackgroundResource(R.drawable.showpwd);
                }
                break;
            case R.id.title_btn_left:
                if(mHanldeLinstener != null) {
                    mHanldeLinstener.doBack();
                }
                break;
            case R.id.show_recent_list: 
                // Opens the history drop-down on demand, independent of what has been typed.
                mEditUsername.showDropDownM();
                break;
            case R.id.login_forget_psw: //忘记密码
                if(mHanldeLinstener != null) {
                    mHanldeLinstener.swichView(3);
                }
                break;

            case R.id.login_login:// 点击登录按钮执行的操作
                loginLogic();
                break;

            case R.id.tvQq:// qq登录

                // The progress dialog stays up until success or fail closes it; each social button
                // passes a different code to createLoginInstance.
                ProgressDialogUtil.showDialog(getActivity());
                loginContext.createLoginInstance(getActivity(), 0);
                loginContext.login();
                isLoginStatus = true;
                break;

            case R.id.tvWeibo:// 微博登录

                ProgressDialogUtil.showDialog(getActivity());
                loginContext.createLoginInstance(getActivity(), 1);
                loginContext.login();
                // The Weibo button stays disabled until success or fail enables it again, which
                // stops repeated taps.
                mSinaBtn.setEnabled(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        MLog.d(TAG + "onDestroyView");
        // Unbinds the service and clears the listener so a late login result does not reach a
        // fragment without views.
        ChatMessageUtils.unbindMessageService(getActivity(), conn);
        loginContext.setListener(null);
        super.onDestroyView();
    }

    private void loginLogic() { // 登录操作
        // Checks run in order: network, empty account, mobile number format, then empty password;
        // the first failure shows a toast and stops.
        boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(getActivity());
        if (!isCanNetWork) {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.none_network_info);
        } else {
            // 获取输入框中的手机号码
            String loginAccount = mEditUsername.getText().toString();
            if (StringUtils.isEmpty(loginAccount)) {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.login_account_null);
            } else if (!MethodUtils.isMobile(loginAccount)) {
                ToastUtils.show(getActivity().getApplicationContext(),
                        R.string.login_account_format_error);
            } else {
                // 获取输入的登录密码
                String loginPwd = mEditPassword.getText().toString();
                if (StringUtils.isEmpty(loginPwd)) {
                    ToastUtils.show(getActivity().getApplicationContext(), R.string.login_pwd_null);
                } else {
                    // Only input that passed every check gets here, and the account and password
                    // are handed to the login instance.
                    loginContext.createLoginInstance(getActivity(), 2,
                            loginAccount, loginPwd);
                    loginContext.login();
                    isLoginStatus = true;
                }
            }
        }
    }






    //如果输入方式显示则隐藏
    public void closeKeyBoard() {
        // Hides the keyboard for whichever field has focus, checking the account field first.
        if (mEditUsername != null && mEditUsername.hasFocus()) {
            MethodUtils.hideInputKeyBorad(getActivity(), mEditUsername);
        } else if (mEditPassword != null && mEditPassword.getEditText().hasFocus()) {
            MethodUtils.hideInputKeyBorad(getActivity(), mEditPassword.getEditText());
        }
    }

    // 为下拉列表设置adapter
    private void initAutoComplete() {
        // An empty history string builds no adapter, so the drop-down stays without suggestions.
        if (!longhistory.equals("")) {
            String[] histories = longhistory.split(",");
            int len = histories.length;
            String[] phoneNum = new String[len];

            avaterUrl = new String[len];

            for (int i = 0; i < len; i++) {
                // An entry such as "a#b" gives phone "a" and avatar "b", while "c" gives phone "c"
                // and avatar "noavater".
                String[] hiString = histories[i].split("#");
                if(hiString != null && hiString.length > 0 && hiString[0] != null) {
                    phoneNum[i] = hiString[0];
                    if(hiString.length > 1) {
                        avaterUrl[i] = hiString[1];
                    }else{
                        avaterUrl[i] = "noavater";
                    }
                }
            }

            adapter = new com.zalvono.androidclient.tdtuku.adapter.LoginAdapter(getActivity(), phoneNum, size);
            // With more than three entries only the first three numbers are shown; for five
            // entries newHistories holds indices 0 to 2.
            if (histories.length > 3) {
                String[] newHistories = new String[3];
                System.arraycopy(phoneNum, 0, newHistories, 0, 3);
                adapter = new com.zalvono.androidclient.tdtuku.adapter.LoginAdapter(getActivity(), newHistories, size);
            }
            mEditUsername.setAdapter(adapter);
            mEditUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    avaterUrl[position].equals("noavater");
                }
            });

        }
    }

    /**
     * Static, so the instance set on connect is shared by every LoginFragment and outlives a
     * single view.
     */
    private static MessageService mMessageService;
    private boolean isLoginStatus = false;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.d(TAG + "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MLog.d(TAG + "onServiceConnected");
            // The binder is cast to MessageService.MessageBinder to get the running service
            // instance.
            mMessageService = ((MessageService.MessageBinder) service).getService();
        }
    };

    @Override
    public void success() {
        // Resets the pending flag and enables the Weibo button again before anything that needs
        // the activity.
        isLoginStatus = false;
        mSinaBtn.setEnabled(true);
        // The callback can arrive after the fragment has been detached, and everything below needs
        // an activity.
        if (getActivity() != null) {
            MethodUtils.hideInputKeyBorad(getActivity(), mEditUsername);

            PushMessageUtils.registerMiPush(getActivity());// 登陆成功之后注册小米推送服务

            // Joining happens only when the service is already bound; otherwise this step is
            // skipped.
            if (mMessageService != null) {
                String usercode = UserConfig.getInstanse(getActivity()).getUserCode();
                mMessageService.join(usercode);
            }
            mainUIlogic();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("from", TAG);
            intent.putExtra("action", "userchanged");
            // CLEAR_TOP removes any screens above an existing MainActivity, and the "userchanged"
            // action tells it that the account has changed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing first and then setting the transition makes the login screen slide out to
            // the right.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            ToastUtils.show(getActivity(), R.string.login_success);
        }
    }

    @Override
    public void fail(String msg) {
        // Clears the pending state so onResume no longer shows the dialog, and lets the user try
        // again.
        isLoginStatus = false;
        mSinaBtn.setEnabled(true);
        ProgressDialogUtil.closeDialog();
        ToastUtils.show(getActivity(), msg);
    }
}
