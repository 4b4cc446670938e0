package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

/**
 * MultiColumnListView with pull-to-refresh. addFirstHeaderView adds a blank spacer (it sits under
 * the title bar), addSecondHeaderView adds the refresh header, which is collapsed until the list
 * is pulled down at its top. Releasing after a long enough pull shows "refreshing" and calls
 * OnRefreshListener.onRefresh(); onRefreshComplete() collapses it again. The pull needed is twice
 * the header's height, or heightRelyFactor times the list height when that is larger.
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mRefreshListener;
	private RefreshHeader mRefreshHeader;
	private TextView mRefreshText;
	private ProgressBar mRefreshProgress;
	private int mState = STATE_IDLE;
	private int mHeaderHeight;
	private float mHeightRelyFactor;
	private float mStartY = -1;

	public MultiColumnPullToRefreshListView(Context context) {
		this(context, null);
	}

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = DensityUtil.dip2px(context, 50);
	}

	/**
	 * Adds a blank header. height: up to 1000 it is dp, above that a dimen resource id. color: -1
	 * for none, a color resource id, or a color value.
	 */
	public void addFirstHeaderView(int height, int color) {
		Resources res = getResources();
		int h = height <= 1000 ? DensityUtil.dip2px(getContext(), height) : res.getDimensionPixelSize(height);
		View spacer = new View(getContext());
		spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		if (color != -1) {
			if ((color >>> 24) == 0x7f) {
				try {
					color = res.getColor(color);
				} catch (Resources.NotFoundException e) {
					// a color value after all
				}
			}
			spacer.setBackgroundColor(color);
		}
		addHeaderView(spacer, null, false);
	}

	/** Adds the refresh header; without it the list does not refresh on a pull. */
	public void addSecondHeaderView() {
		mRefreshHeader = new RefreshHeader(getContext());
		mRefreshHeader.setOrientation(LinearLayout.HORIZONTAL);
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mRefreshProgress = new ProgressBar(getContext());
		int size = DensityUtil.dip2px(getContext(), 24);
		mRefreshHeader.addView(mRefreshProgress, new LinearLayout.LayoutParams(size, size));
		mRefreshText = new TextView(getContext());
		mRefreshText.setPadding(DensityUtil.dip2px(getContext(), 8), 0, 0, 0);
		mRefreshHeader.addView(mRefreshText);
		addHeaderView(mRefreshHeader, null, false);
		setState(STATE_IDLE);
	}

	/** Footers here are never clickable items. */
	@Override
	public void addFooterView(View v) {
		addFooterView(v, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setHeightRelyFacotr(float heightRelyFactor) {
		mHeightRelyFactor = heightRelyFactor;
	}

	/** Shows the refreshing header, without calling the listener. */
	public void onRefreshing() {
		setState(STATE_REFRESHING);
	}

	public void onRefreshComplete() {
		setState(STATE_IDLE);
	}

	private void setState(int state) {
		mState = state;
		if (mRefreshHeader == null) {
			return;
		}
		mRefreshProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_RELEASE) {
			mRefreshText.setText(R.string.pull_release_to_refresh);
		} else if (state == STATE_REFRESHING) {
			mRefreshText.setText(R.string.pull_refreshing);
			mRefreshHeader.setVisibleHeight(mHeaderHeight);
		} else {
			mRefreshText.setText(R.string.pull_to_refresh);
		}
		if (state == STATE_IDLE) {
			mRefreshHeader.setVisibleHeight(0);
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private int pullToRelease() {
		return Math.max(mHeaderHeight * 2, (int) (getHeight() * mHeightRelyFactor));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshHeader == null || mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0) {
				mStartY = isAtTop() ? ev.getY() : -1;
				break;
			}
			float dy = ev.getY() - mStartY;
			if (dy > 0 && isAtTop()) {
				mRefreshHeader.setVisibleHeight((int) (dy / 2));
				setState(dy >= pullToRelease() ? STATE_RELEASE : STATE_PULL);
				return true;
			}
			if (mState != STATE_IDLE) {
				setState(STATE_IDLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == STATE_PULL || mState == STATE_RELEASE) {
				boolean refresh = mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP;
				setState(refresh ? STATE_REFRESHING : STATE_IDLE);
				// ends the list's own touch handling without a click
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (refresh && mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Header whose height is set from outside; its content keeps its own size. */
	private static class RefreshHeader extends LinearLayout {
		private int mVisibleHeight;

		RefreshHeader(Context context) {
			super(context);
		}

		void setVisibleHeight(int height) {
			if (height != mVisibleHeight) {
				mVisibleHeight = height;
				requestLayout();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mVisibleHeight, MeasureSpec.EXACTLY));
		}
	}
}
