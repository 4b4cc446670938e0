/*
 * Wraps an AbsListView child with id pagingview_content and adds load-more-at-the-bottom paging.
 * initTargetView attaches the list and a hidden progress footer. onScroll records whether the last
 * item is on screen, and onScrollStateChanged, once scrolling settles there, shows the footer and
 * asks the LoadingListener for more data. Each round ends with onLoadComplete. The flags isLoading
 * and isNoMore gate every request, and setNoData swaps the content for a centred tip that also
 * stops further loads.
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

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

public class PagingView extends RelativeLayout implements OnScrollListener {
	/**
	 * Set by setNoMore or setNoData. While true, no load is triggered, and reset leaves it
	 * unchanged, so only setNoMore(false) allows loading again.
	 */
	private boolean isNoMore = false;

	public interface LoadingListener {
		public void onLoadData();
	}

	private LoadingListener listener;
	/**
	 * True from the moment a load is requested until onLoadComplete, so repeated idle events at
	 * the bottom cannot fire onLoadData twice.
	 */
	private boolean isLoading;
	private LinearLayout loadView;
	private AbsListView listView;
	private boolean isok;

	public PagingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PagingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagingView(Context context) {
		this(context, null);
	}

	/**
	 * The footer is a full-width row centring an indeterminate ProgressBar, and it starts
	 * INVISIBLE so nothing shows until a load begins.
	 */
	private View getLoadView() {

		loadView = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ProgressBar mProgressBar = new ProgressBar(getContext());
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.myprogressdrawable));
		mProgressBar.setIndeterminate(true);
		loadView.setLayoutParams(layoutParams);
		loadView.setGravity(Gravity.CENTER);
		loadView.addView(mProgressBar);
		loadView.setVisibility(View.INVISIBLE);
		return loadView;
	}


	/**
	 * Must run after the layout's children exist, since it looks up pagingview_content by id. It
	 * adds the footer pinned to the bottom, raised by 65dp when hasBottomBtn is true.
	 */
	public AbsListView initTargetView(boolean hasBottomBtn) {
		listView = (AbsListView) findViewById(R.id.pagingview_content);
		listView.setOnScrollListener(this);
		LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (hasBottomBtn) {
			lp.bottomMargin = DensityUtil.dip2px(getContext(), 65);
		}
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		addView(getLoadView(),lp);
		return listView;
	}
	
	public AbsListView getTargetView(){
		return listView;
	}
	
	/**
	 * Marks the list as exhausted and hides every child, the list and footer included. It then
	 * adds the new tip, or, when a view tagged tips already exists, makes that existing view
	 * visible instead.
	 */
	public void setNoData(int resId) {
			TextView tipText = getTipsView();
			tipText.setText(resId);
			setNoMore(true);
			int len = getChildCount();
			for (int i = 0; i < len; i++) {
				getChildAt(i).setVisibility(INVISIBLE);
			}
			View v = findViewWithTag("tips");
			if (null == v) {// 未出现提示
				addView(tipText);
			} else {// 已经出现
				v.setVisibility(VISIBLE);
			}
	}
	public void setNoData(String text) {
		TextView tipText = getTipsView();
		tipText.setText(text);
		setNoMore(true);
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			getChildAt(i).setVisibility(INVISIBLE);
		}
		View v = findViewWithTag("tips");
		if (null == v) {// 未出现提示
			addView(tipText);
		} else {// 已经出现
			v.setVisibility(VISIBLE);
		}
}
	/**
	 * Removes only the tip view; the children hidden by setNoData stay hidden and isNoMore stays
	 * set.
	 */
	public void reset() {
		View v = findViewWithTag("tips");
		if (null != v) {
			removeView(v);
		}
	}
	
	/**
	 * Builds a new centred tip TextView with 14sp text and 15dp margins; the tips tag is how
	 * setNoData and reset find it again.
	 */
	private TextView getTipsView() {
			TextView tipText = new TextView(getContext());
			tipText.setTag("tips");

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int tipSize = DensityUtil.dip2px(getContext(), 15);
			lp.setMargins(tipSize, tipSize, tipSize, tipSize);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			tipText.setLayoutParams(lp);
			tipText.setGravity(Gravity.CENTER);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tipText.setTextColor(getContext().getResources()
					.getColor(R.color.jetblack));
			return tipText;
	}

	private View.OnClickListener clicklistener;

	public void setOnTopClickListener(View.OnClickListener l) {
		clicklistener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers only when scrolling has come to rest with the last item visible, no load
		// running and more data expected. isLoading is set before the callback so a second trigger
		// is blocked until onLoadComplete.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isok
				&& !isLoading && !isNoMore) {
			isLoading = true;
			if (loadView != null) {
				loadView.setAnimation(getInAnimations());
				loadView.setVisibility(View.VISIBLE);

			}
			if (null != listener) {
				listener.onLoadData();
			}
		}
	}

	public void hideTop() {
	}

	private int firstVisibleItem;

	private int visibleItemCount;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// For example, first 10 plus visible 5 equals total 15, so the end is reached; an empty
		// list (0 + 0 == 0) also counts as at the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isok = true;
		} else {
			isok = false;
		}

	}
	
	/**
	 * Needs initTargetView to have run, since it touches listView and loadView. It shows the list
	 * again after setNoData hid it, and animates the footer out only if a load was in progress.
	 */
	public void onLoadComplete(){
		reset();
		listView.setVisibility(VISIBLE);
		if(isLoading){
			loadView.setAnimation(getOutAnimations());
			loadView.setVisibility(View.INVISIBLE);
			isLoading=false;
		}
	}

	public void setNoMore(boolean flag) {
		isNoMore = flag;
	}
	
	public void setOnLoadListener(LoadingListener l) {
		listener = l;
	}
	/**
	 * Slides the footer up from one own height below while fading it to 0.8 alpha over 200ms, with
	 * both parts sharing one interpolator.
	 */
	private Animation getInAnimations() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new AlphaAnimation(0, 0.8f);
		animation.setDuration(200);
		set.addAnimation(animation);
		return set;
	}

	/**
	 * The reverse over 400ms: the footer slides down one own height and fades from 0.8 to 0, each
	 * part keeping its own interpolator.
	 */
	private Animation getOutAnimations() {

		AnimationSet set = new AnimationSet(false);
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		animation = new AlphaAnimation(0.8f, 0);
		animation.setDuration(400);
		set.addAnimation(animation);
		return set;
	}
}
