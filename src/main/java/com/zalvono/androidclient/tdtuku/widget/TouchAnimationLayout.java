/*
 * Wraps a ListView whose header holds an image, stretching the image when the user pulls down at
 * the top of the list and reporting header collapse as the list scrolls. With setFilter(true),
 * onInterceptTouchEvent claims a downward drag at list offset 0. onTouchEvent then grows the image
 * by half the finger travel, up to the maximum height, and on release fires the refresh callbacks
 * and animates back to the initial height. onScroll forwards to the outside scroll listener,
 * requests more items at the end and reports a collapse ratio. setListView and
 * setImageViewToParallax must precede any touch or scroll, since their views are used without null
 * checks.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.BackAnimimation;

/**
 * 一个结合listview 并且具有缩放功能的容器布局
 */
public class TouchAnimationLayout extends RelativeLayout implements AbsListView.OnScrollListener,
        Animation.AnimationListener {

    /**
     * 刷新的状态
     */
    private static final int REFRESH_IDLE = 0;
    /**
     * Entered on a release past the refresh threshold while idle; only onRefreshComplete returns
     * to REFRESH_IDLE.
     */
    private static final int REFRESHING = 1;


    /**
     * 内部的监听
     */
    private AbsListView.OnScrollListener mScrollListener;
    /**
     * Gets the image height on each accepted move, a notice on release after a drag, and the
     * header height and ratio computed in onScroll.
     */
    private OnTouchMovedListener mTouchEventListener;
    /**
     * Receives onRefresh for a pull from idle, onRefreshing for a pull while a refresh is still
     * open, and onLoadMore from onScroll.
     */
    private OnRefreshListener mOnRefreshListener;

    /**
     * A drag changes its layout height, and its current height is the base for each growth step
     * and for the release animation.
     */
    private ImageView mScaleImageView;

    /**
     * Scroll offsets and the header come from this list; it is null until setListView.
     */
    private ListView mListView;

    /**
     * Set only in onInterceptTouchEvent and cleared on up or cancel; while true, onTouchEvent may
     * grow the image and onScroll skips its ratio report.
     */
    private boolean mIsBeingDragged;

    /**
     * When false, onInterceptTouchEvent never intercepts, so no drag is ever marked and the
     * release branch of onTouchEvent cannot run.
     */
    private boolean isFilter;

    /**
     * Added to the list as its first row; its height enters the scroll offset once it has scrolled
     * off, and it is laid out again after each resize.
     */
    private View mParaListHearderView;

    /**
     * Read from a dimension resource and passed to each BackAnimimation.
     */
    private int mUserLayoutTopMarginTop;
    private RelativeLayout mHeadUserLayout;

    private TextView mHeadInfoDescraption;

    /**
     * Smallest vertical travel, from ViewConfiguration, before a move counts as a drag.
     */
    private int mTouchSlop;

    /**
     * 当前的刷新状态
     */
    private int REFRESH_STATE = REFRESH_IDLE;
    /**
     * Its layout height is compared with the initial and minimum heights so onScroll can skip
     * reports when nothing would change.
     */
    private FrameLayout mHeadScalelayout;

    /**
     * Baseline for dy. It moves only at a down at the top of the list or when a move is consumed,
     * so unconsumed moves add up into the next dy.
     */
    private float mLastMotionY;
    private float mLastMotionX;
    private float mInitialMotionY;
    private float mInitialMotionX;
    /**
     * 刷新view下拉距离
     */
    private int downOffset = 30;
    /**
     * Heights in pixels, -1 until init reads attributes or setInitialParameters runs.
     */
    private int mDrawableInitialHeight = -1;
    private int mDrawableMaxHeight = -1;
    private int mDrawableMinHeight = -1;
    private int mDividerViewHeight = -1;
    /**
     * Field initializers run in order, so this starts at -1 whatever the attributes say; it is set
     * from the view on each accepted move and reset to the initial height on release.
     */
    private int nowScaleImageHeight = mDrawableInitialHeight;
    /**
     * Edge flag that stays true while the last row is on screen, so onLoadMore fires once per
     * arrival at the end rather than on every onScroll call.
     */
    private boolean isLoading_;
    private View mDividerView;
    private boolean isNoticeRefresh;
    /**
     * True from an onLoadMore call until onRefreshComplete, blocking further load requests
     * meanwhile.
     */
    private boolean isLoading;
    private int SCROLLSTATE = 0;
    /**
     * Set through isLoadMoreItems; load requests are made only while true, and it starts false.
     */
    private boolean hasMoreItems;
    /**
     * True from starting a BackAnimimation until onAnimationEnd; onScroll skips its ratio report
     * meanwhile.
     */
    private boolean mIsAnimationStarting;

    public TouchAnimationLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TouchAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TouchAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setOnTouchMovedListener(OnTouchMovedListener listener) {
        mTouchEventListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mScrollListener = onScrollListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public void setFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        mUserLayoutTopMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.live_head_userlayout_margintop);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();


        // Styleable index 3 is the initial height, 1 the maximum, 2 the minimum and 0 the divider
        // height. An absent attribute gives 0, while a null AttributeSet leaves all four at -1.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TouchAnimationLayout);
            mDrawableInitialHeight = (int) typedArray.getDimension(3, 0);
            mDrawableMaxHeight = (int) typedArray.getDimension(1, 0);
            mDrawableMinHeight = (int) typedArray.getDimension(2, 0);
            mDividerViewHeight = (int) typedArray.getDimension(0, 0);
            typedArray.recycle();
        }
    }

    public void setListView(ListView listview, View listViewHearder) {
        mListView = listview;
        // This layout becomes the list's only scroll listener, replacing any set on the list
        // directly; other listeners must go through setOnScrollListener to keep getting callbacks.
        mListView.setOnScrollListener(this);
        mListView.addHeaderView(listViewHearder);
        mParaListHearderView = listViewHearder;
        mHeadInfoDescraption = (TextView) mParaListHearderView.findViewById(R.id.live_list_head_discraption);
        mDividerView = mParaListHearderView.findViewById(R.id.live_list_head_dividerView);
    }

    public void setImageViewToParallax(ImageView imageView, FrameLayout headScalelayout,
                                       RelativeLayout headUserLayout) {
        // CENTER_CROP keeps the aspect ratio while the height changes, cropping the overflow
        // instead of stretching the picture.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mScaleImageView = imageView;
        mHeadScalelayout = headScalelayout;
        this.mHeadUserLayout = headUserLayout;
    }

    public void setInitialParameters(int drawableInstailHeight, int drawableMaxHeight, int drawableMinHeight,
                                     int dividerViewHeight) {
        // Overrides any attribute values; nowScaleImageHeight is left as it was.
        mDrawableInitialHeight = drawableInstailHeight;
        mDrawableMaxHeight = drawableMaxHeight;
        mDrawableMinHeight = drawableMinHeight;
        mDividerViewHeight = dividerViewHeight;
    }

    public int getDrawableMinHeight() {
        return mDrawableMinHeight;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only once a move at list offset 0 goes down by more than mTouchSlop and more
        // vertically than horizontally; from then on onTouchEvent gets the gesture. Example: slop
        // 16, down at y 100, then a move to y 120 with x changing by 5 gives diff 20 and starts a
        // drag.
        if (isFilter) {
            final int action = ev.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // We've finished a touch event which means we can remove any
                // active pointers
                mIsBeingDragged = false;
                return false;
            }

            // A drag that has started stays intercepted for every later non-down event.
            if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
                return true;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 按下的动作我们要初始化值
                    if (isFirstItemVisible()) {
                        mLastMotionY = mInitialMotionY = ev.getY();
                        mLastMotionX = mInitialMotionX = ev.getX();
                        mIsBeingDragged = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isFirstItemVisible()) {
                        final float y = ev.getY();
                        final float x = ev.getX();

                        final float diff = y - mLastMotionY;
                        final float absDiff = Math.abs(diff);
                        final float oppositeDiff = x - mLastMotionX;
                        final float absOppositeDiff = Math.abs(oppositeDiff);

                        if (absDiff > mTouchSlop && absDiff > absOppositeDiff) {
                            // Only a downward move starts a drag; an upward one leaves the list to
                            // scroll.
                            if (diff >= 1f) {
                                if (isFirstItemVisible()) {
                                    mLastMotionY = y;
                                    mLastMotionX = x;
                                    mIsBeingDragged = true;
                                }
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
            return mIsBeingDragged;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            // Edge touches are not handled
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true at the top of the list keeps the rest of the gesture coming here;
                // elsewhere it falls through to false.
                if (isFirstItemVisible()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release does nothing unless a drag was marked. At the threshold, an idle layout
                // switches to REFRESHING and calls onRefresh, and one already refreshing calls
                // onRefreshing instead.
                if (mIsBeingDragged) {

                    // 下拉刷新完成回调刷新
                    if (checkIsDoRefreshing() && mOnRefreshListener != null && isRefreshIdle()) {
                        // REFRESH_STATE belongs to this instance, so this marks only this
                        // TouchAnimationLayout as refreshing.
                        REFRESH_STATE = REFRESHING;
                        mOnRefreshListener.onRefresh();
                    } else if (mOnRefreshListener != null && checkIsDoRefreshing() && isRefreshing()) {
                        mOnRefreshListener.onRefreshing();
                    }

                    mIsBeingDragged = false;

                    // 做相应的效果
                    if (mDrawableInitialHeight - 1 < mScaleImageView.getHeight()) {
                        // 反向运动
                        BackAnimimation backAnimimation = new BackAnimimation(mScaleImageView, mHeadScalelayout,
                                mHeadUserLayout, mDrawableInitialHeight, mUserLayoutTopMarginTop, false);
                        // Both branches start the same 300 ms BackAnimimation to
                        // mDrawableInitialHeight; only a height of exactly mDrawableInitialHeight
                        // - 1 starts none. Example with initial 400: 399 skips, while 400 or 398
                        // animates.
                        backAnimimation.setDuration(300);
                        mScaleImageView.startAnimation(backAnimimation);
                        mIsAnimationStarting = true;
                        backAnimimation.setAnimationListener(this);
                    } else if (mDrawableInitialHeight - 1 > mScaleImageView.getHeight()) {
                        // 反向运动
                        BackAnimimation backAnimimation = new BackAnimimation(mScaleImageView, mHeadScalelayout,
                                mHeadUserLayout, mDrawableInitialHeight, mUserLayoutTopMarginTop, false);
                        backAnimimation.setDuration(300);
                        mScaleImageView.startAnimation(backAnimimation);
                        mIsAnimationStarting = true;
                        backAnimimation.setAnimationListener(this);
                    }
                    // Reset at once, though the view reaches this height only when the animation
                    // ends; the next growth step reads the view's real height.
                    nowScaleImageHeight = mDrawableInitialHeight;

                    if (mTouchEventListener != null) {
                        mTouchEventListener.onTouchUped();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();

                // y is rounded to the nearest pixel but mLastMotionY is truncated: a last value of
                // 100.7 and a y of 120.4 give 120 - 100 = 20.
                int dy = (int) (y + 0.5f) - (int) mLastMotionY;
                // && binds tighter than ||, so growing needs a marked drag, but a shrinking move
                // passes whenever nowScaleImageHeight is at least the initial height.
                if (mIsBeingDragged && isCanDownScaled(dy) || isCanUpScaled(dy)) {

                    // The new height is the view height plus half of dy, by integer division,
                    // capped at mDrawableMaxHeight: height 400, dy 21 and max 600 give 410. There
                    // is no lower bound here beyond the isCanUpScaled check made before the step.
                    nowScaleImageHeight = mScaleImageView.getHeight() + dy / 2 > mDrawableMaxHeight ?
                            mDrawableMaxHeight :
                            mScaleImageView.getHeight() + dy / 2;
                    if (mTouchEventListener != null) {
                        mTouchEventListener.onTouchMovedScale(event, 0, dy, nowScaleImageHeight);
                    }

                    // 放大图片
                    mScaleImageView.getLayoutParams().height = nowScaleImageHeight;
                    // The height written into the layout params takes effect only after a layout
                    // pass, which this requests through the header.
                    mParaListHearderView.requestLayout();

                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 看是否执行下拉刷新
     *
     * @return true 为应该刷新 false 为不能下拉刷新
     */
    private boolean checkIsDoRefreshing() {
        // True within downOffset pixels of the maximum: with max 600, a height of 570 or more
        // refreshes and 569 does not.
        return nowScaleImageHeight >= mDrawableMaxHeight - downOffset ? true : false;
    }

    private boolean isCanDownScaled(int dy) {
        return nowScaleImageHeight <= mDrawableMaxHeight && dy > 0;
    }

    private boolean isCanUpScaled(int dy) {
        return nowScaleImageHeight >= mDrawableInitialHeight && dy < 0;
    }

    /**
     * 根据内部的ListView的视图。包括header头部的位置来判断是否滑到开始的位置
     */
    private boolean isFirstItemVisible() {
        // Offset 0 means the header row sits at the very top; an empty list also gives 0.
        return getListScrollY() == 0 ? true : false;
    }

    /**
     * 取得ListView 滚动的y
     */
    private int getListScrollY() {
        // Estimates the offset by treating every row as being as tall as the first visible child,
        // and adds the header height once the header is off screen. Example: first position 3,
        // child top -20, child height 100 and header 300 give 20 + 300 + 300 = 620. At position 0
        // the visible child is the header itself, so -top alone is the offset.
        int scrollY = 0;

        View childAt = mListView.getChildAt(0);
        if (childAt != null) {
            int first = mListView.getFirstVisiblePosition();
            int top = childAt.getTop();
            int hearderHei = 0;
            if (first >= 1) {
                if (mParaListHearderView != null) {
                    hearderHei = mParaListHearderView.getHeight();
                }
            }
            scrollY = -top + childAt.getHeight() * first + hearderHei;
        }
        return scrollY;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        SCROLLSTATE = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // lastVisibleItem equals totalItemCount when the last row is on screen, as with first 15,
        // visible 5 and total 20. isLoading_ is set even with no listener and cleared on any call
        // where the condition fails, which arms the next request.
        if (totalItemCount > 0) {

            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            if (!isLoading && hasMoreItems && lastVisibleItem == totalItemCount) {
                if (mOnRefreshListener != null && !isLoading_) {
                    isLoading = true;
                    mOnRefreshListener.onLoadMore();
                }
                isLoading_ = true;
            } else {
                isLoading_ = false;
            }
        }

        if (!mIsBeingDragged && !mIsAnimationStarting) {

            int scrollY = getListScrollY();
            // Ratio of offset to the collapse range initial - min + divider, limited to [0, 1].
            // Example: initial 400, min 100 and divider 20 give a range of 320; an offset of 160
            // gives 0.5 and a reported height of 400 - 300 * 0.5 = 250.
            float ratio = clamp(((float) scrollY) / (mDrawableInitialHeight - mDrawableMinHeight + mDividerViewHeight),
                    0f, 1f);

            int nowHeight = mHeadScalelayout.getLayoutParams().height;
            // Skips the report when the header already sits fully open or fully collapsed.
            if (ratio == 0.0f && nowHeight == mDrawableInitialHeight) {
                return;
            }
            if (ratio == 1.0f && nowHeight == mDrawableMinHeight) {
                return;
            }


            // 通知布局随滚动变化
            if (mScaleImageView.getHeight() > mDrawableMinHeight) {

                // Reached only while the image is taller than the minimum; sub is the height range
                // the header closes over.
                int sub = mDrawableInitialHeight - mDrawableMinHeight;

                if (mTouchEventListener != null) {
                    mTouchEventListener
                            .onTouchMovedChangeLayout(0, (int) (mDrawableInitialHeight - sub * ratio), ratio);
                }
            }

        }

    }

    public void isLoadMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * The second argument is the lower bound and the third the upper, whatever their names:
     * clamp(1.4f, 0f, 1f) gives 1f.
     */
    private float clamp(float value, float max, float min) {
        return Math.max(Math.min(value, min), max);
    }

    public boolean isRefreshing() {
        return REFRESH_STATE == REFRESHING ;
    }

    /**
     * 刷新完成回调
     */
    public void onRefreshComplete() {
        // Back to idle, so the next full pull calls onRefresh again; clearing isLoading also lets
        // onScroll request more items again.
        REFRESH_STATE = REFRESH_IDLE;
        isLoading = false;
    }

    public boolean isRefreshIdle() {
        return REFRESH_STATE == REFRESH_IDLE;
    }

    public interface OnRefreshListener {
        /**
         * 必须实现的下拉刷新
         */
        public void onRefresh();

        /**
         * Called from onScroll at most once per arrival at the last row, and not again until
         * onRefreshComplete.
         */
        public void onLoadMore();

        /**
         * 已下拉到刷新位置但正在刷新中时回调
         */
        public void onRefreshing();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Lets onScroll resume its ratio reports once the return animation is done.
        mIsAnimationStarting = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public interface OnTouchMovedListener {

        void onTouchUped();

        /**
         * In this class direction is always 0, dy is the raw finger delta in pixels and newHeight
         * is the capped image height.
         */
        void onTouchMovedScale(MotionEvent event, int direction, int dy, int newHeight);

        /**
         * Called from onScroll with direction 0, a height between the initial and minimum values,
         * and the ratio used to derive it.
         */
        void onTouchMovedChangeLayout(int direction, int viewHeight, float ratio);
    }

    public int getDrawableInitialHeight() {
        return mDrawableInitialHeight;
    }

    /**
     * These setters change only the bound used by later checks; nowScaleImageHeight and the views
     * are not updated.
     */
    public void setDrawableInitialHeight(int mDrawableInitialHeight) {
        this.mDrawableInitialHeight = mDrawableInitialHeight;
    }

    public int getmDrawableMaxHeight() {
        return mDrawableMaxHeight;
    }

    public void setmDrawableMaxHeight(int mDrawableMaxHeight) {
        this.mDrawableMaxHeight = mDrawableMaxHeight;
    }

    public int getmDrawableMinHeight() {
        return mDrawableMinHeight;
    }

    public void setmDrawableMinHeight(int mDrawableMinHeight) {
        this.mDrawableMinHeight = mDrawableMinHeight;
    }

    public int getmDividerViewHeight() {
        return mDividerViewHeight;
    }

    public void setmDividerViewHeight(int mDividerViewHeight) {
        this.mDividerViewHeight = mDividerViewHeight;
    }
}
