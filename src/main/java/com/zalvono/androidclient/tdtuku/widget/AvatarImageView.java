/*
 * An avatar image that opens the personal page of the user code set through setUserCode. Each view
 * registers itself as its own click listener, and a click starts two 150 ms alpha animations
 * together in one AnimationSet. Navigation happens only when that set ends. With a logged-in user,
 * any PersonalActivity already open for the same code is finished through AppManager before a new
 * one starts with the "userCode" extra. Otherwise the login screen opens for a result with request
 * code 0.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.zalvono.androidclient.tdtuku.LoginAndRegisterActivity;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.utils.AppManager;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

/**
 * 头像类
 * 点击头像跳转到个人主页
 * 调用此类前需要先调用setUserCode()方法
 * @see #setUserCode(String)
 *
 */
public class AvatarImageView extends UILImageView implements View.OnClickListener {

    /**
     * Stays null until setUserCode receives a non-empty value; onAnimationEnd requires it.
     */
    private String mUserCode;

    public AvatarImageView(Context context) {
        super(context);
        // Clicks reach onClick through this registration; calling setOnClickListener later
        // replaces it and disables the navigation.
        setOnClickListener(this);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * 设置头像的用户码，空值会被忽略
     * @param userCode
     */
    public void setUserCode(String userCode) {
        // Empty input is ignored, so the previous code stays in place.
        if (!StringUtils.isEmpty(userCode)) {
            mUserCode = userCode;
        }
    }

    @Override
    public void onClick(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        // Neither animation has a start offset, so inside the set they run over the same 150 ms.
        AlphaAnimation am0 = new AlphaAnimation(1f, 0.5f);
        am0.setDuration(150);
        AlphaAnimation am1 = new AlphaAnimation(0.5f, 1f);
        am1.setDuration(150);
        animationSet.addAnimation(am0);
        animationSet.addAnimation(am1);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The check runs when the animation ends, so a missing user code fails inside the
                // animation callback, not at the moment of the click.
                if (StringUtils.isEmpty(mUserCode)) {
                    throw new IllegalArgumentException("you have to invoke setUserCode() first");
                }
                if (isLogin()) {
                    // 关闭之前跳转到的个人主页
                    PersonalActivity activity = AppManager.getAppManager().queryUsercode(mUserCode);
                    if(activity != null){
                        AppManager.getAppManager().finishActivity(activity);
                        activity.finish();
                    }
                    
                    Intent in = new Intent(getContext(), PersonalActivity.class);
                    in.putExtra("userCode", mUserCode);
                    getContext().startActivity(in);
                } else {
                    startLonginActivity();
                }
            }
        });
        startAnimation(animationSet);

    }

    private boolean isLogin() {
        // A user counts as logged in when UserConfig holds non-null user info.
        return UserConfig.getInstanse().getUserInfo() != null;
    }

    private void startLonginActivity() {
        // The casts require the view to have been inflated with an Activity context; any other
        // context throws ClassCastException here.
        Intent in = new Intent(getContext(), LoginAndRegisterActivity.class);
        ((Activity) getContext()).startActivityForResult(in, 0);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
    }
}
