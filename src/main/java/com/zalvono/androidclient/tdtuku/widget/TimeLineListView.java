package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a time shaft: a small panel beside the scroll bar that moves with it while the
 * list scrolls and shows the time (and online count) of the row next to it. Each time that row
 * changes, OnPositionChangedListener is asked to fill the panel through setTimerShaft and
 * setOnlineCount. The panel hides itself 1.5 s after scrolling stops.
 */
public class TimeLineListView extends FrameLayout {

	public interface OnPositionChangedListener {
		void onPositionChanged(TimeLineListView listView, int position, View scrollBarPanel);
	}

	private final TimeList mListView;
	private final LinearLayout mPanel;
	private final TextView mTimeText;
	private final TextView mOnlineText;
	private OnPositionChangedListener mListener;
	private int mLastPosition = ListView.INVALID_POSITION;
	private long mLastScroll = Long.MIN_VALUE;

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			updatePanel();
		}
	};

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			mPanel.setVisibility(View.GONE);
		}
	};

	public TimeLineListView(Context context) {
		this(context, null);
	}

	public TimeLineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new TimeList(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int pad = DensityUtil.dip2px(context, 6);
		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setPadding(pad, pad / 2, pad, pad / 2);
		mPanel.setBackgroundColor(0x99000000);
		mTimeText = newPanelText(context);
		mOnlineText = newPanelText(context);
		mPanel.addView(mTimeText);
		mPanel.addView(mOnlineText);
		mPanel.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		lp.rightMargin = pad;
		addView(mPanel, lp);
	}

	private static TextView newPanelText(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		return tv;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mListener = listener;
	}

	/** Shows "n人在线"; a negative count hides the line. */
	public void setOnlineCount(int count) {
		if (count < 0) {
			mOnlineText.setVisibility(View.GONE);
		} else {
			mOnlineText.setText(getResources().getString(R.string.timeline_online_count, count));
			mOnlineText.setVisibility(View.VISIBLE);
		}
	}

	/** Shows a time in ms as month-day hour:minute. */
	public void setTimerShaft(long time) {
		mTimeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
	}

	private void updatePanel() {
		int range = mListView.range();
		if (mListView.getChildCount() == 0 || range <= 0 || mListener == null) {
			mPanel.setVisibility(View.GONE);
			return;
		}
		// layouts that move nothing are not scrolls
		long scroll = ((long) mListView.getFirstVisiblePosition() << 32) + mListView.getChildAt(0).getTop();
		if (scroll == mLastScroll) {
			return;
		}
		mLastScroll = scroll;
		int height = mListView.getHeight();
		// the middle of the scroll bar's thumb, in list coordinates
		int center = (int) ((mListView.offset() + mListView.extent() / 2f) * height / range);
		int panelHeight = mPanel.getHeight();
		mPanel.setTranslationY(Math.max(0, Math.min(height - panelHeight, center - panelHeight / 2)));
		int position = mListView.pointToPosition(mListView.getWidth() / 2, center);
		if (position == ListView.INVALID_POSITION) {
			position = mListView.getFirstVisiblePosition();
		}
		if (position != mLastPosition) {
			mLastPosition = position;
			mListener.onPositionChanged(this, position, mPanel);
		}
		mPanel.setVisibility(View.VISIBLE);
		removeCallbacks(mHide);
		postDelayed(mHide, 1500);
	}

	/** The list; it reports each scroll and layout to the panel. */
	private class TimeList extends ListView {
		TimeList(Context context) {
			super(context);
		}

		int range() {
			return computeVerticalScrollRange();
		}

		int offset() {
			return computeVerticalScrollOffset();
		}

		int extent() {
			return computeVerticalScrollExtent();
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			TimeLineListView.this.removeCallbacks(mUpdate);
			TimeLineListView.this.post(mUpdate);
		}
	}
}
