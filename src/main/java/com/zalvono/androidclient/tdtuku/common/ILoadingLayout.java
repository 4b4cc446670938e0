/*
 * Declares setters for a pull-to-refresh header: the text for the pull, release and refreshing
 * states, the last-updated label, the text typeface and the loading drawable.
 */
package com.zalvono.androidclient.tdtuku.common;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 下拉加载的view
 */
public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    public void setLoadingDrawable(Drawable imageDrawable);

    public void setLastUpdatedLabel(CharSequence label);

}
