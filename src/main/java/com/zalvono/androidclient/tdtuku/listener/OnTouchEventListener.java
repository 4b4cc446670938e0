/*
 * Callback that hands a raw MotionEvent to an implementer for its own handling.
 */
package com.zalvono.androidclient.tdtuku.listener;

import android.view.MotionEvent;

public interface OnTouchEventListener {

    public void handleTouchEvent(MotionEvent ev);

}
