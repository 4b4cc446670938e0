/*
 * Base activity for the app's screens. After each setContentView it looks up the title bar, routes
 * the bar's clicks to the activity and copies setTitle onto it. It also offers helpers that create
 * the bar's buttons. For the loading contract, a subclass calls setRequestInit before a request
 * and then either setRequestSuccess or setRequestFailure with a retry callback; these toggle the
 * progress view and the retry view found in the content.
 */
package com.zalvono.androidclient.tdtuku;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.ILoadingPage;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

/**
 * 所有界面的基类：标题栏（R.id.titlebar）与加载/重试视图（R.id.progressing、R.id.refresh）
 */
public class BaseActivity extends FragmentActivity implements ILoadingPage {

	/**
	 * Built from the runtime subclass's simple name, so each screen logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	protected TitleBarLayout mTitleBar;

	@Override
	public void onContentChanged() {
		// Runs on every setContentView, so mTitleBar is looked up again for each layout and stays
		// null before the first one. The button helpers below use it unchecked, so they need a
		// layout with R.id.titlebar already set.
		super.onContentChanged();
		// 标题栏按钮的点击交给本界面的 onClick(View)
		mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
		if (mTitleBar != null) {
			mTitleBar.registerOnClickListener(this);
		}
	}

	/** 界面标题显示在标题栏上 */
	@Override
	public void setTitle(CharSequence title) {
		// Activity.setTitle(int) also ends up here, so resource titles reach the bar too. The bar
		// only gets the text once a layout has filled mTitleBar.
		super.setTitle(title);
		if (mTitleBar != null) {
			mTitleBar.setTitle(title);
		}
	}

	public TitleBarLayout getTitleBar() {
		return mTitleBar;
	}

	/** 标题栏左边显示返回按钮，点击关闭界面 */
	public View setBackButton() {
		return mTitleBar.getBackButton(this);
	}

	public View getBackButton() {
		return mTitleBar.getBackButton(this);
	}

	public View getRightButton(CharSequence text, int resId) {
		return mTitleBar.getRightButton(text, resId);
	}

	public View getRightButton(int textId, int resId) {
		// Resolves the string resource, then makes the same title bar call as the CharSequence
		// overload.
		return mTitleBar.getRightButton(getString(textId), resId);
	}

	public View getLeftButton(CharSequence text, int resId) {
		return mTitleBar.getLeftButton(text, resId);
	}

	/** 标题栏中间显示图标，返回中间的按钮 */
	public View getCenterButton(int resId) {
		mTitleBar.setDrawableCenter(getResources().getDrawable(resId));
		return mTitleBar.getCenterView();
	}

	public void setTitleBackground(int resId) {
		mTitleBar.setBackgroundResource(resId);
	}

	/** 首页数据是否已加载（基类不用这个状态） */
	public void setInit(boolean init) {
	}

	protected void initViews() {
	}

	protected void initDatas() {
	}

	private void setVisibility(int id, int flag) {
		// Looks the id up in the current content each time. A layout without the view is skipped,
		// so screens lacking a progress or retry view can still call the state methods.
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(flag);
		}
	}

	@Override
	public void setRequestInit() {
		setVisibility(R.id.progressing, View.VISIBLE);
		setVisibility(R.id.refresh, View.GONE);
	}

	@Override
	public void setRequestSuccess() {
		setVisibility(R.id.progressing, View.GONE);
		setVisibility(R.id.refresh, View.GONE);
	}

	@Override
	public void setRequestFailure(final RefreshListener l) {
		setVisibility(R.id.progressing, View.GONE);
		setVisibility(R.id.refresh, View.VISIBLE);
		// The click listener is replaced on every failure, so a retry click runs only the callback
		// from the most recent failure. A null callback leaves a click that does nothing.
		View view = findViewById(R.id.refresh);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null)
						l.onRefresh();
				}
			});
		}
	}
}
