/*
 * Wraps a pull-to-refresh grid in a RelativeLayout and adds paged loading. One of the three setup
 * methods installs the grid, registers this view as its scroll listener and adds a bottom-aligned
 * spinner footer. When a scroll comes to rest with the last item visible, onScrollStateChanged
 * sets isLoading, shows the footer and calls the LoadingListener. The caller must then call
 * onLoadComplete, which hides the footer and clears the flag so the next page can be requested.
 * setNoData hides every child, shows a centred tip and blocks further loads; reset removes the tip
 * again.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

public class MultiPagingGridView extends RelativeLayout implements OnScrollListener {
	private PullToRefreshGridView listView;
	private LinearLayout loadView;
	/**
	 * Once true, reaching the end of the grid no longer starts a load; only setNoMore changes it,
	 * and neither reset nor onLoadComplete clears it.
	 */
	private boolean isNoMore = false;
	/**
	 * Set when a load starts and cleared only by onLoadComplete, so repeated end-of-list scrolls
	 * fire at most one onLoadData per page.
	 */
	private boolean isLoading;
	private LoadingListener listener;
	private int firstVisibleItem;
	private int visibleItemCount;
	private boolean isok;

	public MultiPagingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(getResources().getColor(R.color.activity_bg));
	}

	public MultiPagingGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setBackgroundColor(getResources().getColor(R.color.activity_bg));
	}

	public MultiPagingGridView(Context context) {
		this(context, null);
		setBackgroundColor(getResources().getColor(R.color.activity_bg));
	}

	/**
	 * Builds a new footer on every call and stores it in loadView, so later show and hide calls
	 * act on the footer added most recently; it starts invisible.
	 */
	public View getLoadView(){
		loadView = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ProgressBar mProgressBar = new ProgressBar(getContext());
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprogressdrawable));
		mProgressBar.setIndeterminate(true);
		loadView.setLayoutParams(params);
		loadView.setGravity(Gravity.CENTER);
		loadView.addView(mProgressBar);
		loadView.setVisibility(View.INVISIBLE);
		return loadView;
	}
	
	@Deprecated
	public void setTargetView(PullToRefreshGridView listView) {
		this.listView = listView;
		this.listView.getRefreshableView().setCacheColorHint(0);
		listView.getRefreshableView().setOnScrollListener(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the grid goes in at index 0 so the footer
		// added after it draws on top.
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(-1, -1);
		listView.setLayoutParams(listParams);
		addView(listView, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		addView(getLoadView(), params);
	}
	
	/**
	 * Uses the grid already inflated as the child with id pagingview_content instead of adding
	 * one; when flag is true the footer sits 65 dp above the bottom edge.
	 */
	public PullToRefreshGridView initTargetView(boolean flag){
		listView = (PullToRefreshGridView) findViewById(R.id.pagingview_content);
		listView.getRefreshableView().setOnScrollListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		if (flag) {
			params.bottomMargin = DensityUtil.dip2px(getContext(), 65);
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		addView(getLoadView(), params);
		return listView;
	}
	
	/**
	 * Needs listView already assigned by one of the other setup methods; here the scroll listener
	 * goes on the wrapper rather than the inner grid.
	 */
	public PullToRefreshGridView initListView(boolean isNew) {
		listView.setSaveEnabled(false);
		listView.setOnScrollListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
	    if(isNew){
	    	params.bottomMargin = DensityUtil.dip2px(getContext(), 65);
	    }
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		addView(getLoadView(), params);
		return listView;
	}

	/**
	 * Hides all children, including the grid and footer; a new tip is only added when no child
	 * tagged tips exists, otherwise the existing one is retitled and shown again after the loop
	 * hid it.
	 */
	public void setNoData(int resId) {
		TextView tipText = getTipsView();
		tipText.setText(resId);
		setNoMore(true);
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			getChildAt(i).setVisibility(View.INVISIBLE);
		}
		View v = findViewWithTag("tips");
		if (v == null) {
			addView(tipText);
		} else {
			((TextView) v).setText(resId);
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setNoData(String text) {
		TextView tipText = getTipsView();
		tipText.setText(text);
		setNoMore(true);
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			getChildAt(i).setVisibility(View.INVISIBLE);
		}
		View v = findViewWithTag("tips");
		if (v == null) {
			addView(tipText);
		} else {
			((TextView) v).setText(text);
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 移除无数据提示
	 */
	public void reset() {
		// Only the tip is removed; isNoMore stays set and the grid stays hidden until
		// onLoadComplete shows it.
		View v = findViewWithTag("tips");
		if (v != null) {
			removeView(v);
		}
	}

	private TextView getTipsView() {
		TextView tipText = new TextView(getContext());
		tipText.setTag("tips");
		LayoutParams lp = new LayoutParams(-2, -2);
		int offset = DensityUtil.dip2px(getContext(), 15);
		lp.setMargins(offset, offset, offset, offset);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tipText.setLayoutParams(lp);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipText.setTextColor(getContext().getResources().getColor(R.color.jetblack));
		return tipText;
	}

	/**
	 * Must follow a setup method, since it uses listView; when no load is running it only removes
	 * the tip and shows the grid.
	 */
	public void onLoadComplete() {
		reset();
		listView.setVisibility(View.VISIBLE);
		if (isLoading) {
			loadView.setAnimation(getOutAnimations());
			loadView.setVisibility(View.INVISIBLE);
			isLoading = false;
		}
	}

	public void setNoMore(boolean flag) {
		isNoMore = flag;
	}

	public void setOnLoadListener(LoadingListener l) {
		listener = l;
	}
	public interface LoadingListener {
		void onLoadData();
	}

	/**
	 * Slides the footer up from one own-height below while fading to 0.8 alpha over 200 ms; the
	 * out animation reverses this over 400 ms.
	 */
	private Animation getInAnimations() {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,0
				, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(200);

		AlphaAnimation aa = new AlphaAnimation(0f, 0.8f);
		aa.setDuration(200);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}

	private Animation getOutAnimations() {
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,0
				, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
		ta.setDuration(400);
		AlphaAnimation aa = new AlphaAnimation(0.8f, 0f);
		aa.setDuration(400);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}
	
	public void  hideTop(){
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// The end counts as reached when the visible window covers the last item, e.g. first 10
		// plus 6 visible equals a total of 16; an empty grid, 0 plus 0 equals 0, also counts.
		if((firstVisibleItem+visibleItemCount)==totalItemCount){
			isok=true;
		}else{
			isok=false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads start only when scrolling stops, not on every onScroll, so one fling gives one
		// request.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isok) {
			if (!isLoading && !isNoMore) {
				isLoading = true;
				// loadView is null before any setup method has run; the listener is still called
				// then.
				if (loadView != null) {
					loadView.setAnimation(getInAnimations());
					loadView.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onLoadData();
				}
			}
		}
	}
}
