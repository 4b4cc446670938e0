/*
 * Edits either the phone number or the bank card number of an account, chosen by the integer
 * "type" extra: 1 shows the phone form with a save button in the title bar, and 2 shows the card
 * form with a bottom submit button. initIntent must run before initView, because initView fills
 * and shows views from the extras it reads. Each submit checks the input locally, calls
 * ProtocolService, and on a successful reply sets RESULT_OK and closes; a phone change also
 * returns the new number in the "phoneNo" extra.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

/**
 * 修改手机号或银行账号  
 *
 */
public class AccountModifyActivity extends BaseActivity implements View.OnClickListener {

    private View mPhoneInfoLayout;
    private EditText mPhoneNoView;
    private View mPhoneDelete;
    private TextView mOldCardNoView;
    private TextView mOldBankNameView;
    private View mCardInfoLayout;
    private TextView mCardNameView;
    private EditText mCardNoView;
    private Button mSubmitButton;
    private View mLoaddingLayout;
    private View mRightTitleBar;
    
    /**
     * 0 until initIntent reads the extra; values other than 1 and 2 read no further extras and
     * leave both forms' visibility as the layout defines it.
     */
    private int mType = 0;
    private String mRealName;
    private String mBankName;
    private String mCardNo;
    /**
     * Display form of the old card number; mCardNo is the value that new input is compared
     * against.
     */
    private String mCardNoShow;
    private String mPhoneNo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_account);
        initIntent();
        initView();
        initListener();
    }
    
    /**
     * Reads only the extras that match the type, so for type 1 the card fields stay null, and for
     * type 2 mPhoneNo stays null.
     */
    private void initIntent() {
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 1) {
            mPhoneNo = getIntent().getStringExtra("phoneNo");
        } else if (mType == 2) {
            mRealName = getIntent().getStringExtra("accountName");
            mCardNo = getIntent().getStringExtra("cardNo");
            mCardNoShow = getIntent().getStringExtra("cardNoShow");
            mBankName = getIntent().getStringExtra("bankName");
        }
    }

    private void initView() {
        // 修改手机号
        mPhoneInfoLayout = findViewById(R.id.layout_phone_info);
        mPhoneNoView = (EditText) findViewById(R.id.new_phone_no);
        mPhoneDelete = findViewById(R.id.phone_delete);
        // 修改银行卡
        mCardInfoLayout = findViewById(R.id.layout_card_info);
        mOldCardNoView = (TextView) findViewById(R.id.old_card_no);
        // The card views are filled for every type, but the card layout is only shown for type 2.
        mOldCardNoView.setText(mCardNoShow);
        mOldBankNameView = (TextView) findViewById(R.id.old_card_type);
        mOldBankNameView.setText(mBankName + " " + getString(R.string.str_bank_normal));
        mCardNameView = (TextView) findViewById(R.id.new_card_name);
        mCardNameView.setText(mRealName);
        mCardNoView = (EditText) findViewById(R.id.new_card_no);
        // 底部按钮
        mSubmitButton = (Button) findViewById(R.id.btn_save_modify);
        // loading
        mLoaddingLayout = findViewById(R.id.progressing);
        mLoaddingLayout.setVisibility(View.GONE);
        // init show
        if (mType == 1) {
            // titlebar
            getTitleBar().setTextLeft(getString(R.string.str_phone_modify));
            // The save button sits in the title bar instead of at the bottom; its text size and
            // side padding are set here, and its clicks reach onClick.
            mRightTitleBar = getTitleBar().getRightButton(getString(R.string.save), -1);
            TextView tv = (TextView)mRightTitleBar.findViewById(R.id.title_btn_right_one);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_34));
            int paddingRight = (int)getResources().getDimension(R.dimen.title_right_padding);
            mRightTitleBar.setPadding(paddingRight, 0, paddingRight, 0);
            mRightTitleBar.setOnClickListener(this);
            // body
            mPhoneInfoLayout.setVisibility(View.VISIBLE);
            mCardInfoLayout.setVisibility(View.GONE);
            // button
            mSubmitButton.setVisibility(View.GONE);
            mPhoneNoView.setText(mPhoneNo);
            // move cursor to the last
            mPhoneNoView.setSelection(mPhoneNoView.getText().length());
        } else if (mType == 2) {
            // titlebar
            getTitleBar().setTextLeft(getString(R.string.str_bank_modify));
            // body
            mPhoneInfoLayout.setVisibility(View.GONE);
            mCardInfoLayout.setVisibility(View.VISIBLE);
            // button
            mSubmitButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void initListener() {
        mPhoneDelete.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Phone submit rejects a malformed number, then one equal to the current number, and only
        // then calls updatePhone. Example: submitting the unchanged current number shows the
        // same_phone_no toast and sends nothing.
        switch (v.getId()) {
            case R.id.title_btn_right:
                // 修改手机号
                if (!MethodUtils.isMobile(mPhoneNoView.getText().toString())) {
                    ToastUtils.show(this, R.string.phone_num_format_error);
                } else if (mPhoneNoView.getText().toString().equals(mPhoneNo)) {
                    ToastUtils.show(this, R.string.same_phone_no); 
                } else {
                    updatePhone(mPhoneNoView.getText().toString());
                }
                break;
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.phone_delete:
                // Clears the phone field so a new number can be typed.
                mPhoneNoView.setText("");
                break;
            case R.id.btn_save_modify:
                // Card submit rejects an empty field or the unchanged current card number before
                // any request; the comparison uses mCardNo, not the display form.
                if (StringUtils.isEmpty(mCardNoView.getText().toString())) {
                    ToastUtils.show(this, R.string.input_card_no);
                } else if (mCardNoView.getText().toString().equals(mCardNo)) {
                    ToastUtils.show(this, R.string.same_card_no);
                } else {
                    updateCard(mCardNoView.getText().toString());
                }
                break;
            
        }
    }
    
    /**
     * mobile is final so the callback can hand it back to the caller in the result Intent.
     */
    private void updatePhone(final String mobile) {
        ProtocolService.updatePhone(mobile, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                mLoaddingLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d(responseInfo.result);
                // The reply is parsed only when Utils.invalidate accepts it, and the overlay is
                // hidden on both branches.
                if (Utils.invalidate(AccountModifyActivity.this, responseInfo.result)) {
                    mLoaddingLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseEntity>(){}.getType();
                    BaseEntity entity = gson.fromJson(responseInfo.result, type);
                    if (entity != null) {
                        // On success the new number goes back under "phoneNo" with RESULT_OK, so
                        // the caller gets it without another request; every failure code shows one
                        // message and keeps the screen open.
                        if (entity.isSuccess()) {
                            Intent intent = new Intent();
                            intent.putExtra("phoneNo", mobile);
                            setResult(Activity.RESULT_OK, intent);
                            ToastUtils.show(AccountModifyActivity.this, R.string.modify_phone_success);
                            finish();
                        } else {
                            ToastUtils.show(AccountModifyActivity.this, R.string.modify_phone_fail);
                        }
                    } else {
                        ToastUtils.show(AccountModifyActivity.this, R.string.none_network_info);
                    }
                } else {
                    mLoaddingLayout.setVisibility(View.GONE);
                }
            }
        
            @Override
            public void onFailure(HttpException error, String msg) {
                mLoaddingLayout.setVisibility(View.GONE);
                ToastUtils.show(AccountModifyActivity.this, R.string.none_network_info);
            }
        });
    }
    
    /**
     * Submits the new card number; success sets RESULT_OK with no extras, so the new number is not
     * handed back to the caller.
     */
    private void updateCard(final String cardNo) {
        ProtocolService.updateCard(cardNo, new RequestCallBack<String>() {
            
            @Override
            public void onStart() {
                mLoaddingLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d(responseInfo.result);
                if (Utils.invalidate(AccountModifyActivity.this, responseInfo.result)) {
                    mLoaddingLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseEntity>(){}.getType();
                    BaseEntity entity = gson.fromJson(responseInfo.result, type);
                    if (entity != null) {
                        if (entity.isSuccess()) {
                            setResult(Activity.RESULT_OK);
                            ToastUtils.show(AccountModifyActivity.this, R.string.modify_card_success);
                            finish();
                        } else if (entity.getError() == 117) {
                            ToastUtils.show(AccountModifyActivity.this, R.string.card_no_error);
                        } else if (entity.getError() == 191) {
                            ToastUtils.show(AccountModifyActivity.this, R.string.user_not_exist);
                        } else if (entity.getError() == 194) {
                            ToastUtils.show(AccountModifyActivity.this, R.string.modify_limit);
                        } else {
                            ToastUtils.show(AccountModifyActivity.this, R.string.create_account_fail);
                        }
                    } else {
                        ToastUtils.show(AccountModifyActivity.this, R.string.none_network_info);
                    }
                } else {
                    mLoaddingLayout.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures hide the overlay and leave the entered card number in place for
                // another attempt.
                mLoaddingLayout.setVisibility(View.GONE);
                ToastUtils.show(AccountModifyActivity.this, R.string.none_network_info);
            }
        });
    }
}
