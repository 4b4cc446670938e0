/*
 * Runs a four-step account creation flow on one screen: a service-agreement page, a
 * personal-details form, a card-number form and a success page, with a step indicator above them.
 * The integer currentStepTag records which step is showing. next() advances it after checking the
 * current form, and back() moves it back; both toggle the same set of layouts, step badges and
 * connector images. Accepted input is copied into the realName, idcardNo, phoneNo and cardNo
 * fields, and the card form submits them through ProtocolService.setSellerInfo. Only a successful
 * server reply moves the flow to step 4, where the button opens TradeActivity with the real name.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.IdcardUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.text.ParseException;

/**
 * 创建账号 
 *
 */
public class AccountCreateActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Result code set when the server accepts the new account, so the launching screen can learn
     * of the creation from its activity result; it is set as soon as the success page appears,
     * before the user leaves it.
     */
    public static final int ACCOUNT_CREATE_SUCCESS = 98790;
    
    private View protocolLayout;
    private View userInfoLayout;
    private View cardInfoLayout;
    private View successLayout;
    /**
     * Overlay shown while the account request is in flight; it starts hidden and every reply path
     * of setSellerInfo hides it again.
     */
    private View mLoaddingLayout;
    
    private EditText realNameView;
    private EditText idcardNoView;
    private EditText phoneNoView;
    
    private TextView cardNameView;
    private EditText cardNoView;
    private TextView agreeView;
    private Button nextButton;

    private View stepLayout;
    private TextView step1, step2, step3;
    private TextView stepCurrent1, stepCurrent2, stepCurrent3;
    private ImageView line1, line2;
    private TextView stepName1, stepName2, stepName3;
    
    /**
     * Current step, 1 to 4: 1 agreement, 2 personal details, 3 card number, 4 success. next() and
     * back() switch on it, and only the success branch of setSellerInfo moves it from 3 to 4.
     */
    private int currentStepTag = 1;
    
    /**
     * Copies of the form input, set only once checkUserInfo or checkCardInfo accepts them and then
     * sent by setSellerInfo; realName is also passed on to TradeActivity.
     */
    private String realName;
    private String idcardNo;
    private String phoneNo;
    private String cardNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        initView();
    }
    
    /**
     * Looks up every view that the step methods toggle; it must run before any click, because
     * back(), next() and the request callbacks use these fields directly.
     */
    private void initView() {
        stepLayout = findViewById(R.id.layout_step);
        step1 = (TextView) findViewById(R.id.step_1_text);
        stepCurrent1 = (TextView) findViewById(R.id.step_cur_1_text);
        step2 = (TextView) findViewById(R.id.step_2_text);
        stepCurrent2 = (TextView) findViewById(R.id.step_cur_2_text);
        step3 = (TextView) findViewById(R.id.step_3_text);
        stepCurrent3 = (TextView) findViewById(R.id.step_cur_3_text);
        line1 = (ImageView) findViewById(R.id.step_line_1);
        line2 = (ImageView) findViewById(R.id.step_line_2);
        stepName1 = (TextView) findViewById(R.id.step_name_1);
        stepName2 = (TextView) findViewById(R.id.step_name_2);
        stepName3 = (TextView) findViewById(R.id.step_name_3);
        
        protocolLayout = findViewById(R.id.layout_service_protocol);
        userInfoLayout = findViewById(R.id.layout_user_info);
        cardInfoLayout = findViewById(R.id.layout_card_info);
        
        // 基本信息
        realNameView = (EditText) findViewById(R.id.real_name);
        idcardNoView = (EditText) findViewById(R.id.idcard_no);
        phoneNoView = (EditText) findViewById(R.id.phone_no);
        // 认证信息
        cardNameView = (TextView) findViewById(R.id.card_name);
        cardNoView = (EditText) findViewById(R.id.card_no);
        agreeView = (TextView) findViewById(R.id.agree_protocol);
        // Tapping the agreement text opens the protocol page, routed through onClick.
        agreeView.setOnClickListener(this);
        // 创建成功
        successLayout = findViewById(R.id.layout_create_success);
        
        // 底部按钮
        nextButton = (Button) findViewById(R.id.btn_create_account_next);
        nextButton.setOnClickListener(this);
        
        mLoaddingLayout = findViewById(R.id.progressing);
        // Hidden at start so the form stays usable until a request begins.
        mLoaddingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The left title-bar button behaves like the hardware back key, stepping back one page
        // instead of always closing.
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.agree_protocol:
                Intent intent = new Intent(this, RegisterProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_create_account_next:
                next();
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key is consumed so that back() can step back one page; only on step 1 or step 4
        // does it close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    /**
     * Reverses one step of next(): on step 2 it restores the agreement page and the agree button
     * label, and on step 3 the details form and the next label. Steps 1 and 4 close the screen
     * instead, so the success page cannot be stepped back into the forms.
     */
    private void back() {
        switch (currentStepTag) {
            case 1:
                finish();
                break;
            case 2:
                currentStepTag--;
                nextButton.setText(R.string.str_agree);
                // step
                line1.setImageResource(R.drawable.step_line_cur);
                line2.setImageResource(R.drawable.step_line);
                stepName1.setTextColor(getResources().getColor(R.color.text_929292));
                stepName2.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                stepName3.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                step2.setVisibility(View.VISIBLE);
                stepCurrent2.setVisibility(View.INVISIBLE);
                step1.setVisibility(View.INVISIBLE);
                stepCurrent1.setVisibility(View.VISIBLE);
                // body
                protocolLayout.setVisibility(View.VISIBLE);
                userInfoLayout.setVisibility(View.GONE);
                
                break;
            case 3:
                currentStepTag--;
                nextButton.setText(R.string.str_next);
                // step
                line1.setImageResource(R.drawable.step_line);
                line2.setImageResource(R.drawable.step_line_cur);
                stepName1.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                stepName2.setTextColor(getResources().getColor(R.color.text_929292));
                stepName3.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                step3.setVisibility(View.VISIBLE);
                stepCurrent3.setVisibility(View.INVISIBLE);
                step2.setVisibility(View.INVISIBLE);
                stepCurrent2.setVisibility(View.VISIBLE);
                // body
                userInfoLayout.setVisibility(View.VISIBLE);
                cardInfoLayout.setVisibility(View.GONE);
                break;
            case 4:
                finish();
                break;
        }
    }
    
    /**
     * Advances the flow. Step 1 needs no check, steps 2 and 3 act only when their check method
     * returns false, meaning the input passed, and step 4 opens TradeActivity and closes this
     * screen.
     */
    private void next() {
        switch (currentStepTag) {
            case 1:
                currentStepTag++;
                nextButton.setText(R.string.str_next);
                // step
                line1.setImageResource(R.drawable.step_line);
                line2.setImageResource(R.drawable.step_line_cur);
                stepName1.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                stepName2.setTextColor(getResources().getColor(R.color.text_929292));
                stepName3.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                step1.setVisibility(View.VISIBLE);
                stepCurrent1.setVisibility(View.INVISIBLE);
                step2.setVisibility(View.INVISIBLE);
                stepCurrent2.setVisibility(View.VISIBLE);
                // body
                protocolLayout.setVisibility(View.GONE);
                userInfoLayout.setVisibility(View.VISIBLE);
                
                break;
            case 2:
                // Example: with a valid name, ID number and mobile number, checkUserInfo stores
                // them and returns false, so the tag goes from 2 to 3 and the button reads finish;
                // any invalid field shows a toast, returns true and leaves the page unchanged.
                if (!checkUserInfo()) {
                    currentStepTag++;
                    nextButton.setText(R.string.finish);
                    // The card holder name is copied from the name just accepted, so the card form
                    // shows the same person.
                    cardNameView.setText(realNameView.getText().toString());
                    // step
                    line1.setImageResource(R.drawable.step_line);
                    line2.setImageResource(R.drawable.step_line);
                    stepName1.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                    stepName2.setTextColor(getResources().getColor(R.color.rgb_cccccc));
                    stepName3.setTextColor(getResources().getColor(R.color.text_929292));
                    step2.setVisibility(View.VISIBLE);
                    stepCurrent2.setVisibility(View.INVISIBLE);
                    step3.setVisibility(View.INVISIBLE);
                    stepCurrent3.setVisibility(View.VISIBLE);
                    // body
                    userInfoLayout.setVisibility(View.GONE);
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    
                }
                break;
            case 3:
                // The tag stays at 3 here; it becomes 4 only when the server reply reports
                // success.
                if (!checkCardInfo()) {
                    setSellerInfo(realName, idcardNo, phoneNo, cardNo);
                }
                break;
            case 4:
                // Step 4 is reached only after setSellerInfo succeeded, so realName was stored by
                // checkUserInfo before this point.
                Intent intent = new Intent(this, TradeActivity.class);
                intent.putExtra("realName", realName);
                startActivity(intent);
                finish();
                break;
        }
    }
    
    /**
     * Sends the collected details. The callback shows the overlay on start and hides it on every
     * outcome. On success it switches to the success page and sets ACCOUNT_CREATE_SUCCESS;
     * otherwise it shows a toast chosen by the error code and leaves the card form in place for
     * another try.
     */
    private void setSellerInfo(String realName, String idcardNo, String phoneNo, String cardNo) {
        ProtocolService.setSellerInfo(realName, idcardNo, phoneNo, cardNo, new RequestCallBack<String>() {
            
            @Override
            public void onStart() {
                mLoaddingLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d(responseInfo.result);
                // The reply is parsed only when Utils.invalidate returns true for it. The loading
                // overlay is hidden either way.
                if (Utils.invalidate(AccountCreateActivity.this, responseInfo.result)) {
                    mLoaddingLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseEntity>(){}.getType();
                    BaseEntity entity = gson.fromJson(responseInfo.result, type);
                    // The reply can arrive after the user has left, so isFinishing() stops UI
                    // changes and toasts on a closing screen.
                    if (!isFinishing()) {
                        if (entity != null) {
                            if (entity.isSuccess()) {
                                // Moves from 3 to 4 and hides the step bar and both forms, so the
                                // next tap of the button goes to TradeActivity.
                                currentStepTag++;
                                nextButton.setText(R.string.str_start_trade);
                                stepLayout.setVisibility(View.GONE);
                                userInfoLayout.setVisibility(View.GONE);
                                cardInfoLayout.setVisibility(View.GONE);
                                successLayout.setVisibility(View.VISIBLE);
                                hideInput();
                                setResult(ACCOUNT_CREATE_SUCCESS);
                            } else if (entity.getError() == 104) {
                                ToastUtils.show(AccountCreateActivity.this, R.string.idcard_exist);
                            } else if (entity.getError() == 116) {
                                ToastUtils.show(AccountCreateActivity.this, R.string.idcard_no_error);
                            } else if (entity.getError() == 117) {
                                ToastUtils.show(AccountCreateActivity.this, R.string.card_no_error);
                            } else if (entity.getError() == 191) {
                                ToastUtils.show(AccountCreateActivity.this, R.string.user_not_exist);
                            } else {
                                ToastUtils.show(AccountCreateActivity.this, R.string.create_account_fail);
                            }
                        } else {
                            // A null parse result is reported the same way as a network failure.
                            ToastUtils.show(AccountCreateActivity.this, R.string.none_network_info);
                        }
                    }
                } else {
                    mLoaddingLayout.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures hide the overlay and show a toast even if the screen is
                // closing, unlike the success path.
                mLoaddingLayout.setVisibility(View.GONE);
                ToastUtils.show(AccountCreateActivity.this, R.string.none_network_info);
            }
        });
    }
    
    /**
     * Checks the details form in order (name, then ID number, then mobile number) and stops at the
     * first failure with a toast. It returns true when input was rejected and false when all three
     * passed, and only in that case are the three values stored in the fields.
     */
    private boolean checkUserInfo() {
        boolean flag = true;
        String resultStr;
        if (!StringUtils.isEmpty(realNameView.getText().toString()) 
                && MethodUtils.checkChineseName(realNameView.getText().toString(), 5)) {
            try {
                // IDCardValidate reports a problem as a non-empty message, and the empty case is
                // what lets the phone check run; a parse failure becomes the generic ID error
                // text, so the same check below shows it.
                resultStr = IdcardUtil.IDCardValidate(idcardNoView.getText().toString());
            } catch (ParseException e) {
                resultStr = getString(R.string.error_idcard_no);
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(resultStr)) {
                ToastUtils.show(this, resultStr);
            } else {
                
                if (!MethodUtils.isMobile(phoneNoView.getText().toString())) {
                    ToastUtils.show(this, R.string.phone_num_format_error);
                } else {
                    flag = false;
                    realName = realNameView.getText().toString();
                    idcardNo = idcardNoView.getText().toString();
                    phoneNo = phoneNoView.getText().toString();
                }
                
            }
        } else {
            ToastUtils.show(this, R.string.input_real_name);
        }
        
        return flag;
    }
    
    /**
     * Same inverted result as checkUserInfo: true means the card number field was empty and a
     * toast was shown; otherwise cardNo is stored and false is returned. Only emptiness is checked
     * here.
     */
    private boolean checkCardInfo() {
        boolean flag = false;
        if (StringUtils.isEmpty(cardNoView.getText().toString())) {
            flag = true;
            ToastUtils.show(this, R.string.input_card_no);
        } else {
            cardNo = cardNoView.getText().toString();
        }
        return flag;
    }
    
    /**
     * Uses the card-number field's window token to close the keyboard once the forms are hidden
     * behind the success page.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 隐藏软键盘  
        imm.hideSoftInputFromWindow(cardNoView.getWindowToken(), 0);
    }
}
