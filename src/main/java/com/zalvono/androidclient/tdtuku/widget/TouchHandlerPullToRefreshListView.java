/*
 * Extends the library's pull-to-refresh list so that its inner ListView hands every touch event to
 * an OnTouchEventListener before normal dispatch. createListView picks the list class by platform
 * level, and the listener is read at dispatch time, so it may be set after construction.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.listener.OnTouchEventListener;

public class TouchHandlerPullToRefreshListView extends PullToRefreshListView {
    private OnTouchEventListener touchListener;

    public TouchHandlerPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchListener(OnTouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        final ListView lv;
        // Below Gingerbread the plain InternalListView is used, so the listener is never called
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new TouchHandlerListView(context, attrs);
        } else {
            lv = new InternalListView(context, attrs);
        }
        return lv;
    }

    final class TouchHandlerListView extends InternalListView {
        public TouchHandlerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The listener sees the event first but cannot consume it; dispatch always continues
            // to the list.
            if (touchListener != null)
                touchListener.handleTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }
    }

}
