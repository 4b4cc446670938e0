package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.PLA_AbsListView;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

/**
 * Hosts a MultiColumnPullToRefreshListView, built by initTargetView, with a progress strip along
 * the bottom. When scrolling stops with the last item on screen it asks the LoadingListener for
 * the next page; further requests wait for onLoadComplete, and stop for good after
 * setNoMore(true). The list's column count is this view's XML attribute {@code columns}
 * (no namespace, default 1).
 */
public class MultiPagingView extends FrameLayout implements PLA_AbsListView.OnScrollListener {

	public interface LoadingListener {
		void onLoadData();
	}

	private final int mColumns;
	private MultiColumnPullToRefreshListView mListView;
	private LinearLayout mLoadView;
	private TextView mTipsView;
	private LoadingListener mListener;
	private boolean isNoMore;
	private boolean isLoading;
	private boolean isAtEnd;

	public MultiPagingView(Context context) {
		this(context, null);
	}

	public MultiPagingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumns = MultiColumnListView.columnsAttr(attrs);
	}

	/**
	 * Builds the list and the loading strip; call once. With hasBottomBtn the strip sits 65dp
	 * above the bottom edge.
	 */
	public MultiColumnPullToRefreshListView initTargetView(boolean hasBottomBtn) {
		mListView = new MultiColumnPullToRefreshListView(getContext());
		mListView.setColumns(mColumns);
		mListView.setCacheColorHint(0);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLoadView = new LinearLayout(getContext());
		mLoadView.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprogressdrawable));
		progressBar.setIndeterminate(true);
		mLoadView.addView(progressBar);
		mLoadView.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		if (hasBottomBtn) {
			lp.bottomMargin = DensityUtil.dip2px(getContext(), 65);
		}
		addView(mLoadView, lp);
		return mListView;
	}

	public View getLoadView() {
		return mLoadView;
	}

	/** Hides the list and the strip, shows the text alone and stops further page requests. */
	public void setNoData(int resId) {
		setNoData(getResources().getString(resId));
	}

	public void setNoData(String text) {
		setNoMore(true);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.INVISIBLE);
		}
		if (mTipsView == null) {
			mTipsView = new TextView(getContext());
			mTipsView.setGravity(Gravity.CENTER);
			mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTipsView.setTextColor(getResources().getColor(R.color.jetblack));
			int margin = DensityUtil.dip2px(getContext(), 15);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			lp.setMargins(margin, margin, margin, margin);
			addView(mTipsView, lp);
		}
		mTipsView.setText(text);
		mTipsView.setVisibility(View.VISIBLE);
	}

	/** Removes the no-data text, shows the list again and ends a running page request. */
	public void onLoadComplete() {
		if (mTipsView != null) {
			removeView(mTipsView);
			mTipsView = null;
		}
		mListView.setVisibility(View.VISIBLE);
		if (isLoading) {
			mLoadView.setVisibility(View.INVISIBLE);
			isLoading = false;
		}
	}

	public void setNoMore(boolean noMore) {
		isNoMore = noMore;
	}

	public void setOnLoadListener(LoadingListener listener) {
		mListener = listener;
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		isAtEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && isAtEnd && !isLoading && !isNoMore && mListener != null) {
			isLoading = true;
			mLoadView.setVisibility(View.VISIBLE);
			mListener.onLoadData();
		}
	}
}
