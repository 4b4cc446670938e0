/*
 * Stand-in for the it.sephiroth HListView library's AbsHListView (not the real library): a
 * plain horizontal list. It makes a view for every adapter item (no recycling, for the short
 * strips the app shows), keeps only the visible ones as children (so getChildAt(0) is the first
 * visible item, with getLeft() relative to the list), scrolls by drag, fling and smoothScrollBy,
 * and reports item clicks, scroll state and the finger leaving the list.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Lays items out end to end and scrolls them by moving one offset. Unlike the library's list, it
 * asks the adapter for every item's view on each data change, never scrolls past either end, draws
 * nothing of its own and has no long click or pressed state.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private ListAdapter mAdapter;
	private final ArrayList<View> mItems = new ArrayList<View>();
	private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
	private int[] mLefts = new int[0];
	private int mContentWidth;
	private int mOffset;
	private int mFirst;
	private int mPendingPosition = -1;
	private int mPendingLeft;

	private OnScrollListener mScrollListener;
	private OnTouchUpedListener mTouchUpedListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFling;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollContentTo(mScroller.getCurrX());
				postOnAnimation(this);
			} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		// The library's list draws dividers, a selector and edge glows, which this stub never
		// draws.
		setWillNotDraw(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		removeAllViewsInLayout();
		mItems.clear();
		mItemTypes.clear();
		rebuildItems();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public void setOnTouchUpedListener(OnTouchUpedListener listener) {
		mTouchUpedListener = listener;
	}

	public int getFirstVisiblePosition() {
		return mFirst;
	}

	public void smoothScrollBy(int distance, int duration) {
		mScroller.forceFinished(true);
		mScroller.startScroll(mOffset, 0, distance, 0, duration);
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	/** Puts item {@code position} {@code left} px from the list's left edge at the next layout. */
	protected void setSelectionFromLeftInternal(int position, int left) {
		mPendingPosition = position;
		mPendingLeft = left;
		requestLayout();
	}

	private void rebuildItems() {
		removeAllViewsInLayout();
		ArrayList<View> old = new ArrayList<View>(mItems);
		ArrayList<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
		mItems.clear();
		mItemTypes.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convert = null;
			// A view is reused only for the same position with the same type, while the library
			// passes any scrapped view of that type as convertView.
			if (i < old.size() && type != Adapter.IGNORE_ITEM_VIEW_TYPE && oldTypes.get(i) == type) {
				convert = old.get(i);
			}
			View v = mAdapter.getView(i, convert, this);
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			mItems.add(v);
			mItemTypes.add(type);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxHeight = 0;
		int width = getPaddingLeft() + getPaddingRight();
		for (View v : mItems) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
				v.setLayoutParams(lp);
			}
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hs;
			if (lp.height >= 0) {
				hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				hs = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), lp.height == LayoutParams.MATCH_PARENT
						&& heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
			v.measure(ws, hs);
			maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
			width += v.getMeasuredWidth();
		}
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mLefts = new int[mItems.size()];
		int x = getPaddingLeft();
		for (int i = 0; i < mItems.size(); i++) {
			mLefts[i] = x;
			x += mItems.get(i).getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		if (mPendingPosition >= 0 && mPendingPosition < mItems.size()) {
			mOffset = mLefts[mPendingPosition] - mPendingLeft;
		}
		mPendingPosition = -1;
		layoutItems();
	}

	private int maxOffset() {
		return Math.max(0, mContentWidth - getWidth());
	}

	private void scrollContentTo(int offset) {
		// Drags and flings stop dead at 0 and maxOffset(), where the library's list overscrolls
		// and shows an edge glow.
		offset = Math.max(0, Math.min(maxOffset(), offset));
		if (offset != mOffset) {
			mOffset = offset;
			layoutItems();
		}
	}

	/** Attaches the visible items as children and places them. */
	private void layoutItems() {
		mOffset = Math.max(0, Math.min(maxOffset(), mOffset));
		int width = getWidth();
		int first = -1, last = -2;
		for (int i = 0; i < mLefts.length && i < mItems.size(); i++) {
			int left = mLefts[i] - mOffset;
			if (left + mItems.get(i).getMeasuredWidth() >= 0 && left < width) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		if (first < 0) {
			first = 0;
		}
		boolean same = getChildCount() == last - first + 1;
		for (int i = first; same && i <= last; i++) {
			same = getChildAt(i - first) == mItems.get(i);
		}
		if (!same) {
			removeAllViewsInLayout();
			for (int i = first; i <= last; i++) {
				View v = mItems.get(i);
				addViewInLayout(v, -1, v.getLayoutParams(), true);
			}
		}
		mFirst = first;
		for (int i = first; i <= last; i++) {
			View v = mItems.get(i);
			int left = mLefts[i] - mOffset;
			v.layout(left, getPaddingTop(), left + v.getMeasuredWidth(), getPaddingTop() + v.getMeasuredHeight());
		}
		invalidate();
		if (mScrollListener != null) {
			mScrollListener.onScroll(this, mFirst, getChildCount(), mItems.size());
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchUped();
			break;
		}
		return mDragging;
	}

	private void startDragIfMoved(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes every touch even while the list is disabled, whereas the library's list does not
		// scroll or click then.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			if (mDragging) {
				scrollContentTo(mOffset + (int) (mLastX - ev.getX()));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFling) {
					mScroller.fling(mOffset, 0, -velocity, 0, 0, maxOffset(), 0, 0);
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mScrollRunnable);
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				clickAt(ev.getX(), ev.getY());
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		touchUped();
	}

	private void touchUped() {
		if (mTouchUpedListener != null) {
			mTouchUpedListener.onTouchUped();
		}
	}

	private void clickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirst + i;
				if (mAdapter != null && mAdapter.isEnabled(position)) {
					performItemClick(child, position, mAdapter.getItemId(position));
				}
				return;
			}
		}
	}
}
