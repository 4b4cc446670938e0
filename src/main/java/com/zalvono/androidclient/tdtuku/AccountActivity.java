/*
 * Shows the user's bank account details fetched from the server, switching one screen between
 * three panels: loading, account info and a retry view. onCreate finds the views, wires the clicks
 * and starts the first fetch; the retry view and a returned card change fetch again. Tapping the
 * phone row or the card link opens a modify screen for a result. The loaded entity in
 * mAccountEntity both gates card changes and supplies their extras. Server responses pass a
 * validity check, are parsed with Gson, and are applied only while the activity is not finishing.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.AccountEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

public class AccountActivity extends BaseActivity implements OnClickListener {
    
    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell which modify
     * screen returned. They differ from the type extras 1 and 2 sent to that screen.
     */
    public static final int MODIFY_PHONE_NO = 0;
    public static final int MODIFY_CARD_NO = 1;
    
    private View mAccountInfoView;
    private TextView mRealNameView;
    private TextView mIdcardNoView;
    private TextView mPhoneNoView;
    private TextView mCardNoView;
    private View mPhoneNoModify;
    private ImageView mBankIcon;
    private TextView mBankName;
    private TextView mCardNoModify;
    private View mLoaddingLayout;
    private View mRefreshLayout;

    /**
     * Last successfully loaded account. It is null while a fetch runs or after a failed one, and
     * card changes are ignored while it is null.
     */
    private AccountEntity mAccountEntity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_account);
        
        // Views must be found before initListener uses them and before the fetch callbacks switch
        // panels.
        initView();
        initListener();
        
        getTradeDetail();
        
        
    }

    private void initView() {
        mAccountInfoView = findViewById(R.id.layout_account_info);
        mRealNameView = (TextView) findViewById(R.id.account_real_name);
        mIdcardNoView = (TextView) findViewById(R.id.account_idcard_no);
        mPhoneNoView = (TextView) findViewById(R.id.account_phone_no);
        mCardNoView = (TextView) findViewById(R.id.account_card_no);
        mPhoneNoModify = findViewById(R.id.layout_phone_no);
        mBankIcon = (ImageView) findViewById(R.id.bank_icon);
        mBankName = (TextView) findViewById(R.id.bank_name);
        mCardNoModify = (TextView) findViewById(R.id.card_no_modify);
        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);
        
    }
    
    private void initListener() {
        mPhoneNoModify.setOnClickListener(this);
        mCardNoModify.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
    }
    
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn_left:
            finish();
            break;
        case R.id.layout_phone_no:
            Intent in = new Intent(this, AccountModifyActivity.class);
            // Type 1 asks the modify screen for a phone change, with the currently shown number as
            // its starting value.
            in.putExtra("type", 1);
            in.putExtra("phoneNo", mPhoneNoView.getText().toString());
            startActivityForResult(in, MODIFY_PHONE_NO);
            break;
        case R.id.card_no_modify:
            if(mAccountEntity != null) {
                // isCardUpdated must be true for the card to be editable; otherwise only a limit
                // message appears.
                if(mAccountEntity.isCardUpdated()) {
                    Intent in2 = new Intent(this, AccountModifyActivity.class);
                    in2.putExtra("type", 2);
                    in2.putExtra("accountName", mAccountEntity.getAccountName());
                    // Sends the raw account number as cardNo and the masked text shown on screen
                    // as cardNoShow.
                    in2.putExtra("cardNo", mAccountEntity.getAccount());
                    in2.putExtra("cardNoShow", mCardNoView.getText().toString());
                    in2.putExtra("bankName", mAccountEntity.getBankName());
                    startActivityForResult(in2, MODIFY_CARD_NO);
                } else {
                    ToastUtils.show(this, R.string.modify_limit);
                }
            }
            break;
        case R.id.refresh:
            getTradeDetail();
            break;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. A phone result is shown straight from the
        // returned extra. A card change triggers a full reload, because the masked number and the
        // bank icon come from the server data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case MODIFY_PHONE_NO:
                if(data != null) {
                    mPhoneNoView.setText(data.getStringExtra("phoneNo"));
                }
                break;
            case MODIFY_CARD_NO:
                getTradeDetail();
                break;
            }
            
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    

    /**
     * refresh, loadding and success each make exactly one of the three panels visible and hide the
     * other two.
     */
    public void refresh() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mAccountInfoView.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.GONE);
    }
    
    public void loadding() {
        mLoaddingLayout.setVisibility(View.VISIBLE);
        mAccountInfoView.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
    }
    
    public void success() {
        mAccountInfoView.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    /**
     * Each call clears mAccountEntity in onStart, so a failed reload leaves card changes blocked
     * until a later fetch succeeds.
     */
    private void getTradeDetail() {
        ProtocolService.getAccountInfo(new RequestCallBack<String>() {
            
            @Override
            public void onStart() {
                // Dropping the old entity at the start keeps card edits from using stale data
                // while the reload runs.
                mAccountEntity = null;
                loadding();
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d(responseInfo.result);
                // When Utils.invalidate returns false, the response is dropped and the layout is
                // switched to the retry view.
                if(!Utils.invalidate(AccountActivity.this, responseInfo.result)) {
                    // The activity may have closed while the request ran, so the panels are
                    // switched only if it is still active.
                    if (!isFinishing()) {
                        refresh();
                    }
                    return;
                }
                // 处理数据
                Gson gson = new Gson();
                Type type = new TypeToken<AccountEntity>(){}.getType();
                // Gson maps the response JSON onto AccountEntity. A null result is handled below
                // like a network failure.
                AccountEntity entity = gson.fromJson(responseInfo.result, type);
                
                if (isFinishing()) {
                    return;
                }
                
                if (entity != null) {
                    if (entity.isSuccess()) {
                        success();
                        // Stored only when the server reports success, so mAccountEntity never
                        // holds a failed response.
                        mAccountEntity = entity;
                        
                        mRealNameView.setText(entity.getAccountName());
                        mIdcardNoView.setText(entity.getIdentityNum());
                        mPhoneNoView.setText(entity.getIdentityMobile());
                        mBankName.setText(entity.getBankName());
                        // The number is shown masked, while the raw value stays in mAccountEntity
                        // for the modify screen.
                        mCardNoView.setText(processCardNo(entity.getAccount()));
                        initBankIconByName(entity.getBankName());
                    } else {
                        refresh();
                        ToastUtils.show(AccountActivity.this, R.string.get_info_fail);
                    }
                } else {
                    refresh();
                    ToastUtils.show(AccountActivity.this, R.string.none_network_info);
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                if (isFinishing()) {
                    return;
                }
                
                refresh();
                ToastUtils.show(AccountActivity.this, R.string.none_network_info);
            }
        });
    }

    // Masks every digit except the last four
    private String processCardNo(String cardNo) {
        // Null input, or a number of four characters or fewer, gives null. E.g. 6222021234567890
        // becomes ************7890; non-digit characters in the prefix, such as spaces, are kept.
        if (cardNo == null || cardNo.length() <= 4) {
            return null;
        }
        String starStr = cardNo.substring(0, cardNo.length() - 4).replaceAll("\\d", "*");
        String lastStr = cardNo.substring(cardNo.length() - 4, cardNo.length());
        return starStr + lastStr;
    }
    
    /**
     * Picks the bank logo by exact match on the bank name from the server. Any other name,
     * including null, falls back to the generic icon.
     */
    private void initBankIconByName(String name) {
        if ("北京银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_beihang);
        } else if ("中国工商银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_gongshang);
        } else if ("中国光大银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_guangda);
        } else if ("中国建设银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_jianshe);
        } else if ("交通银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_jiaotong);
        } else if ("中国农业银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_nonghang);
        } else if ("中国邮政储蓄银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_youzheng);
        } else if ("招商银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_zhaoshang);
        } else if ("中国银行".equals(name)) {
            mBankIcon.setImageResource(R.drawable.icon_bank_zhonghang);
        } else {
            mBankIcon.setImageResource(R.drawable.icon_bank_qita);
        }

    }
    
    

    
}
