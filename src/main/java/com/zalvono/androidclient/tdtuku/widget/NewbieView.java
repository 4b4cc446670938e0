/*
 * A one-time guide overlay image keyed by a tag in the "newbie_guide" preferences. It hides itself
 * and detaches from its parent when created. showGuide shows an image only if that tag's key was
 * never stored. Releasing a touch stores the key and removes the view again.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.utils.SharedPreferenceHelper;

/**
 * 新手引导使用，需要在自己的控制范围做好隐藏操作
 */
public class NewbieView extends ImageView {

    private static final String NAME = "newbie_guide";

    private static final String SUFFIX = "condition";

    /**
     * Preference key to mark on release; starts as the layout tag and is replaced by each
     * showGuide call that shows an image.
     */
    private String mTag = null;

    public NewbieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getTag() == null) {
            throw new IllegalArgumentException("必须配置tag属性");
        }
        mTag = getTag().toString();
        goneView();
    }

    private boolean isNewbie(String flag) {
        int value = SharedPreferenceHelper.getSharedPreferencesHelper(getContext(),
                NewbieView.NAME).getInt(flag, -1);

        // The -1 default means the key was never written; oldBie stores 10, so a stored key reads
        // as seen.
        return value < 0;
    }

    private void oldBie(String flag) {
        SharedPreferenceHelper.getSharedPreferencesHelper(getContext(),
                NewbieView.NAME).putInt(flag, 10);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the release marks the guide as seen, while returning true consumes every touch
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            oldBie(mTag);
            goneView();
        }
        return true;
    }

    /**
     * 显示新手引导
     *
     * @param tag
     *            需要新手引导的view 的标示
     * @param resId
     *            引导图片的资源id
     */
    public void showGuide(String tag, int resId) {
        if (isNewbie(tag)) {
            mTag = tag;
            setImageResource(resId);
            setVisibility(View.VISIBLE);
        } else {
            goneView();
        }
    }

    private void goneView() {
        setVisibility(View.GONE);
        setImageDrawable(null);
        ViewParent vp = getParent();
        // removeViewInLayout detaches without requesting a new layout pass.
        if (vp != null && vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeViewInLayout(this);
        }
    }
}
