/*
 * A FrameLayout progress bar made of two ImageViews. One is a background chosen by the view's tag
 * ("1", "2" or "3", each with its own margins); the other is a foreground strip whose width
 * follows a progress value from 1 to 100. setProgress applies the width at once if the bar already
 * has a width, and otherwise leaves it for onLayout. A visible strip keeps at least MIN_PROGRESS
 * pixels, and it is hidden for progress 0 or below.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvono.androidclient.tdtuku.R;

/**
 * 自定义进度条
 */
public class SelfProgressBar extends FrameLayout {
    private int mProgress;
    private ImageView secondProgressView;
    private final int MIN_PROGRESS = 15;
    private boolean isSetProgressOnLayout = false;
    /**
     * Layout params shared by the foreground strip: the tag sets its margins and every
     * forceSetProgress rewrites its width.
     */
    private FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

    public SelfProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The tag must already be set from XML. A missing tag makes getTag() null and throws here,
        // and any unmatched value throws IllegalArgumentException.
        String str = getTag().toString();
        int res_first = -1;
        if (str.equals("1")) {
            mLayoutParams.setMargins(5, 4, 4, 4);
            res_first = R.drawable.jindubg_13;
        } else if (str.equals("2")) {
            mLayoutParams.setMargins(5, 4, 4, 4);
            res_first = R.drawable.jindubg_13_short;
        } else if (str.equals("3")) {
            mLayoutParams.setMargins(1, 3, 4, 4);
            res_first = R.drawable.jindubg_13_long;
        } else {
            throw new IllegalArgumentException("no match tag value:tag=" + str);
        }
        mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Width -1 is MATCH_PARENT, so the background fills the bar; the strip starts at width 0
        // until forceSetProgress sizes it.
        addView(makeChildView(res_first, -1), 0);
        // second progress
        secondProgressView = makeChildView(R.drawable.progress_small, 0);
        addView(secondProgressView, 1);
    }

    public void setSecondBg(int resid) {
        secondProgressView.setBackgroundResource(resid);
    }

    @Deprecated
    public void setMargins(int left, int top, int right, int bottom) {
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (getWidth() > 0) {
            isSetProgressOnLayout = false;
            forceSetProgress(mProgress, getWidth());
        } else {
            // Stays set until a later setProgress call finds a width, so every layout pass until
            // then reapplies the stored progress.
            isSetProgressOnLayout = true;
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (isSetProgressOnLayout && getMeasuredWidth() > 0) {
            forceSetProgress(mProgress, getWidth());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private ImageView makeChildView(int resId, int width) {
        ImageView child = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        child.setLayoutParams(lp);
        child.setBackgroundResource(resId);
        return child;
    }

    private void forceSetProgress(int progress, int width) {
        View progressView = getChildAt(1);
        if (progressView != null) {
            if (progress > 0) {
                if (progressView.getVisibility() == View.INVISIBLE) {
                }
                progressView.setVisibility(View.VISIBLE);
                // Shifting progress to 0–99 makes 1 give MIN_PROGRESS and 100 give the full inner
                // width. For width 200 with tag "1" margins 5+4, progress 100 gives
                // (200-9-15)*(99/99)+15 = 191, and progress 1 gives 15. Values above 100 are not
                // clamped.
                progress--;
                int realValue = (int) (((width - mLayoutParams.leftMargin - mLayoutParams.rightMargin - MIN_PROGRESS)
                        * (progress / 99f)) + MIN_PROGRESS);// 最小保留15像素
                mLayoutParams.width = realValue;
                progressView.setLayoutParams(mLayoutParams);
            } else {
                progressView.setVisibility(View.INVISIBLE);
            }
            // requestLayout lets the new width take effect, and the resulting onLayout reapplies
            // progress while the deferred flag is still set.
            this.requestLayout();
            this.invalidate();
        }
    }
}
