/*
 * Combines lifecycle and fragment visibility notifications into one visible state and calls the
 * listener only when that state flips. Showing takes effect at once, while a hide from
 * notifyVisibilityChange waits 200 ms on the handler and is dropped if a visible notification
 * arrives first.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 管理View的隐藏与显示，FragmentVisibility 简写
 * 变为不可见的处理会延迟200ms执行
 */
public class ViewMonitorFV implements Handler.Callback {
    private static final int CHECK_INVISIBLE_DELAY = 200;
    private static final int CHECK_INVISIBLE_WHAT = 0x500;

    /**
     * Handler(this) binds to the constructing thread's looper, so the monitor must be created on a
     * thread that has one.
     */
    private Handler mHandler = new Handler(this);

    //窗口本身的可见状态，true--可见，false--不可见
    private boolean mVisibleInWindow = false;
    //是否在Fragment中可见
    private boolean mVisibleInFragment = false;
    //是否在Lifecycle中可见
    private boolean mVisibleInLifecycle = false;

    private boolean mIsFirstOnResume = true;

    private OnVisibilityChangedListener mChangedListener;

    public void notifyOnPause() {
        mVisibleInLifecycle = false;
        toggleVisibility(false);
    }

    public void notifyOnResume() {
        mVisibleInLifecycle = true;
        // Until the first notifyVisibilityChange, every resume shows the view on lifecycle alone.
        if (mVisibleInFragment || mIsFirstOnResume) {
            toggleVisibility(true);
        }
    }

    /**
     * 可见立即生效，不可见延迟处理，期间再次变为可见则取消，起到滤波作用。
     *
     * @param visible 在Fragment需要显示的状态
     */
    public void notifyVisibilityChange(boolean visible) {
        // Example: a hide at 0 ms followed by a show at 100 ms removes the pending hide, so the
        // listener sees no change.
        mHandler.removeMessages(CHECK_INVISIBLE_WHAT);
        if (visible) {
            mVisibleInFragment = true;
            toggleVisibility(true);
        } else {
            mHandler.sendEmptyMessageDelayed(CHECK_INVISIBLE_WHAT, CHECK_INVISIBLE_DELAY);
        }
        if (mIsFirstOnResume) {
            mIsFirstOnResume = false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CHECK_INVISIBLE_WHAT:
                mVisibleInFragment = false;
                toggleVisibility(false);
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mChangedListener = listener;
    }

    private synchronized void toggleVisibility(boolean visibility) {
        // Repeated calls with the same value are ignored, so the listener only receives real
        // changes.
        if (mVisibleInWindow != visibility) {
            mVisibleInWindow = visibility;
            if (mChangedListener != null) {
                mChangedListener.onVisibilityChanged(mVisibleInWindow);
            }
        }
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(final boolean visible);
    }
}
