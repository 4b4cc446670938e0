/*
 * A FrameLayout overlay that shows one of four inflated state views (loading, no data, refresh,
 * initial page) or hides itself entirely. changeStatus is the single entry point: it skips
 * repeated codes, sets this view's visibility and calls hideAll to show the matching child. Custom
 * no-data text can come from the first styled attribute. In every state except refresh, touch
 * events are consumed here and never reach the children, so only the refresh view can be
 * interacted with.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;

public class RequestStatusView extends FrameLayout {
    /**
     * Five distinct codes. changeStatus ignores any other value except that it stores it as the
     * current status.
     */
    public static final int STATUS_CODE_LOADING = 0x0AF01;
    public static final int STATUS_CODE_NO_DATA = 0x0AF02;
    public static final int STATUS_CODE_REFRESH = 0x0AF03;
    public static final int STATUS_CODE_GONE = 0x0AF04;
    public static final int STATUS_CODE_INIT = 0x0AF05;

    private View mLoadingView;
    private View mReloadView;
    private TextView mLoadNoDataView;
    private View mInitView;
    /**
     * -1 matches no code, so the first changeStatus call in the constructor is never skipped.
     */
    private int mCurrentStatus = -1;
    private SparseArray<View> mCache;

    public RequestStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.merge_request_status_view, this);
        mLoadingView = findViewById(R.id.progressing);
        mReloadView = findViewById(R.id.refresh);
        mLoadNoDataView = (TextView) findViewById(R.id.request_no_data);
        mInitView = findViewById(R.id.request_init_page);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RequestStatusView);
        // Index 0 is the first attribute of the RequestStatusView styleable; when it is absent,
        // the layout's own text stays.
        String noDataText = array.getString(0);
        if (noDataText != null) {
            mLoadNoDataView.setText(noDataText);
        }
        array.recycle();

        // Backs getViewByCode. STATUS_CODE_GONE has no entry, so asking for it returns null.
        mCache = new SparseArray<View>(3);
        mCache.put(STATUS_CODE_LOADING, mLoadingView);
        mCache.put(STATUS_CODE_NO_DATA, mLoadNoDataView);
        mCache.put(STATUS_CODE_REFRESH, mReloadView);
        mCache.put(STATUS_CODE_INIT, mInitView);

        changeStatus(STATUS_CODE_INIT);
    }

    public void changeStatus(int status) {
        // Repeated codes return early, so the visibility changes below run only when the status
        // actually changes.
        if (status == mCurrentStatus) {
            return;
        }
        switch (status) {
            case STATUS_CODE_LOADING:
                setVisibility(View.VISIBLE);
                hideAll(STATUS_CODE_LOADING);
                break;
            case STATUS_CODE_NO_DATA:
                setVisibility(View.VISIBLE);
                hideAll(STATUS_CODE_NO_DATA);
                break;
            case STATUS_CODE_REFRESH:
                setVisibility(View.VISIBLE);
                hideAll(STATUS_CODE_REFRESH);
                break;
            case STATUS_CODE_GONE:
                // GONE matches no child, so all four become INVISIBLE before the container does.
                // INVISIBLE rather than GONE keeps the view's space in the layout.
                hideAll(STATUS_CODE_GONE);
                setVisibility(View.INVISIBLE);
                break;
            case STATUS_CODE_INIT:
                setVisibility(View.VISIBLE);
                hideAll(STATUS_CODE_INIT);
                break;
        }
        mCurrentStatus = status;
    }

    public View getViewByCode(int code) {
        return mCache.get(code);
    }

    /**
     * Shows the one child whose code matches progressCode and sets the other three INVISIBLE; a
     * code that matches none hides all four.
     */
    private void hideAll(int progressCode) {
        mLoadingView.setVisibility(progressCode == STATUS_CODE_LOADING ? View.VISIBLE : View.INVISIBLE);
        mReloadView.setVisibility(progressCode == STATUS_CODE_REFRESH ? View.VISIBLE : View.INVISIBLE);
        mLoadNoDataView.setVisibility(progressCode == STATUS_CODE_NO_DATA ? View.VISIBLE : View.INVISIBLE);
        mInitView.setVisibility(progressCode == STATUS_CODE_INIT ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCurrentStatus == STATUS_CODE_REFRESH) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }
}
