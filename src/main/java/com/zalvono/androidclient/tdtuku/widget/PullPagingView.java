/*
 * Wraps a PullToRefreshListView from its own layout and adds a spinner, anchored to the bottom,
 * for loading the next page. initTargetView must run once the children exist and before
 * setOnLoadListener or onLoadComplete, both of which use the list it finds. When the last item
 * becomes visible and neither a load is running nor setNoMore(true) was given, the spinner slides
 * in and LoadingListener.onLoadData is called; the caller ends the load with onLoadComplete.
 * setNoData hides every child, shows a centred tip text and blocks further loads until
 * setNoMore(false) is called.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

@SuppressWarnings("deprecation")
public class PullPagingView extends RelativeLayout implements
		PullToRefreshBase.OnLastItemVisibleListener {

	public PullPagingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullPagingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullPagingView(Context context) {
		this(context, null);
	}

	private PullToRefreshListView listView;
	private LinearLayout loadView;

	/**
	 * 初始化加载动画布局
	 */
	private View getLoadView() {
		// Replaces the loadView field each time it runs, so only the newest spinner is shown and
		// hidden by the loading logic.
		loadView = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ProgressBar mProgressBar = new ProgressBar(getContext());
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.myprogressdrawable));
		mProgressBar.setIndeterminate(true);
		loadView.setLayoutParams(params);
		loadView.setGravity(Gravity.CENTER);
		loadView.addView(mProgressBar);
		// Starts hidden; onLastItemVisible shows it and onLoadComplete hides it.
		loadView.setVisibility(View.INVISIBLE);
		return loadView;
	}

	/**
	 * 
	 * @param needBottomMargin
	 *            是否在加载布局底部留出边距
	 */
	public PullToRefreshListView initTargetView(boolean needBottomMargin) {
		// Expects a child with id pagingview_content; without it listView stays null and later
		// calls that use it fail.
		listView = (PullToRefreshListView) findViewById(R.id.pagingview_content);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (needBottomMargin) {
			// Lifts the spinner 65 dp, converted to pixels by DensityUtil, above the bottom edge.
			params.bottomMargin = DensityUtil.dip2px(getContext(), 65);
		}
		// Bottom alignment lays the spinner over the lower end of the list rather than below it.
		params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		addView(getLoadView(), params);
		return listView;
	}

	/**
	 * 设置没有数据返回时。单独显示控件和文字
	 * 
	 * @param resId
	 */
	public void setNoData(int resId) {
		// The loop hides every child, an existing tip included, and the branch below shows that
		// tip again; a fresh tip is added only when none tagged "tips" is present. Setting no-more
		// here stops paging while the empty state is shown.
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
			v.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Same steps as the resource-id overload, taking a literal string.
	 */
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
			v.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 重置
	 */
	public void reset() {
		// Removing the tip means the next setNoData adds a new one; the other children stay as
		// they are, and onLoadComplete is what makes the list visible again.
		View v = findViewWithTag("tips");
		if (v != null) {
			removeView(v);
		}
	}

	/**
	 * Builds a new view on every call; the "tips" tag is how setNoData and reset find it later.
	 */
	private TextView getTipsView() {
		TextView tipText = new TextView(getContext());
		tipText.setTag("tips");
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int offset = DensityUtil.dip2px(getContext(), 15);
		lp.setMargins(offset, offset, offset, offset);
		lp.addRule(CENTER_IN_PARENT);
		tipText.setLayoutParams(lp);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipText.setTextColor(getContext().getResources().getColor(
				R.color.jetblack));
		return tipText;
	}

	/**
	 * isLoading blocks repeated triggers while a page is loading; isNoMore blocks them all until
	 * reset through setNoMore.
	 */
	private boolean isNoMore = false;
	private boolean isLoading;

	public void onLoadComplete() {
		reset();
		// Undoes the hiding that setNoData applies to the list.
		listView.setVisibility(View.VISIBLE);
		// The exit animation plays only if a load was started, so a call without a pending load
		// does not animate the spinner.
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
		// Uses listView, so initTargetView must already have run.
		listView.setOnLastItemVisibleListener(this);
		listener = l;
	}

	/**
	 * Slides the spinner up from one own height below its place while it fades from 0 to 0.8
	 * alpha, both over 200 ms, with a shared interpolator.
	 */
	private Animation getInAnimations() {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(200);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 0.8f);
		aa.setDuration(200);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}

	/**
	 * The reverse of the entry animation: slides down by one own height and fades from 0.8 to 0
	 * over 400 ms, each part keeping its own interpolator.
	 */
	private Animation getOutAnimations() {
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		ta.setDuration(400);
		AlphaAnimation aa = new AlphaAnimation(0.8f, 0.0f);
		aa.setDuration(400);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}

	@Deprecated
	@Override
	public void onLastItemVisible() {
		// The flag is set before the listener runs, so visibility callbacks that arrive during the
		// load do not start a second one.
		if (!isLoading && !isNoMore) {
			isLoading = true;
			if (loadView != null) {
				loadView.setAnimation(getInAnimations());
				loadView.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onLoadData();
			}
		}
	}

	private LoadingListener listener;

	public interface LoadingListener {

		public void onLoadData();

	}
}
