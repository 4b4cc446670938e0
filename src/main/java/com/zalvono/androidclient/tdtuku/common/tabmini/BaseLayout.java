/*
 * A FrameLayout page. Its constructor inflates the subclass's annotated layout, can stack a
 * centered progress bar and a full-size retry text over it, and then calls initViews. The
 * ILoadingPage methods switch those overlays, and success also marks the page as initialized. The
 * requesting flag is separate state that callers set and read around a request.
 */
package com.zalvono.androidclient.tdtuku.common.tabmini;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;

/**
 * 旧版首页各标签页的基类。构造时按子类的 @InitView 加载布局（supportLoading 时在上面加上
 * 加载中和点击重试视图），然后调用 initViews()。子类字段在 super(...) 返回后才做初始化，
 * 所以 initViews() 里赋值的字段不能带初始值。
 * 首次成功（setRequestSuccess）后 isInit() 为 true，TabViewPager 切到该页时不再自动 initDatas()。
 */
public class BaseLayout extends FrameLayout implements ITabLoadingPage, ILoadingPage {

	/**
	 * Built from the runtime subclass's name, so each page logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	/**
	 * The constructing context. getActivity casts it, so that method needs a page built with an
	 * Activity context.
	 */
	protected Context mContext;

	private View mLoadingView;
	private View mRefreshView;
	private boolean mInit = false;
	private boolean mRequesting = false;

	public BaseLayout(Context context) {
		this(context, null);
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Looked up on the concrete subclass. A class without the annotation inflates nothing and
		// adds no overlays, but still gets initViews.
		InitView init = getClass().getAnnotation(InitView.class);
		if (init != null) {
			// attachToRoot true adds the inflated content as children of this layout before the
			// overlays.
			LayoutInflater.from(context).inflate(init.layoutId(), this, true);
			if (init.supportLoading()) {
				// Added after the content so the overlays draw on top of it; both start hidden.
				addLoadingViews();
			}
		}
		initViews();
	}

	private void addLoadingViews() {
		mLoadingView = new ProgressBar(mContext);
		mLoadingView.setVisibility(View.GONE);
		addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView refresh = new TextView(mContext);
		refresh.setText(R.string.request_refresh);
		refresh.setGravity(Gravity.CENTER);
		refresh.setVisibility(View.GONE);
		mRefreshView = refresh;
		// The retry text fills the page, so a tap anywhere on it triggers the retry.
		addView(mRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/** 查找控件，构造时调用 */
	protected void initViews() {
	}

	/** 加载数据 */
	public void initDatas() {
	}

	/** 该页被选中时调用（行为统计） */
	public void feedback() {
	}

	public Activity getActivity() {
		return (Activity) mContext;
	}

	private static void setVisible(View v, boolean visible) {
		// Pages without overlays have null views here, so for them the state methods only change
		// flags.
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setRequestInit() {
		setVisible(mLoadingView, true);
		setVisible(mRefreshView, false);
	}

	@Override
	public void setRequestSuccess() {
		setVisible(mLoadingView, false);
		setVisible(mRefreshView, false);
		// Only success sets mInit; a failure leaves it as it was.
		mInit = true;
	}

	@Override
	public void setRequestFailure(final RefreshListener l) {
		setVisible(mLoadingView, false);
		setVisible(mRefreshView, true);
		if (mRefreshView != null) {
			// A new listener on each failure, so a retry runs the most recent callback; a null
			// callback makes the click do nothing.
			mRefreshView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null) {
						l.onRefresh();
					}
				}
			});
		}
	}

	public boolean isInit() {
		return mInit;
	}

	public void setInit(boolean init) {
		mInit = init;
	}

	@Override
	public boolean isRequesting() {
		return mRequesting;
	}

	@Override
	public void setRequesting(boolean flag) {
		mRequesting = flag;
	}
}
