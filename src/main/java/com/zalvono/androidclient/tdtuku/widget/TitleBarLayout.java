/*
 * A title bar view with left, centre and right slots, inflated from a fixed layout and set up from
 * TitleBar XML attributes in the constructor. Each slot gets an image or text, or is swapped for
 * another layout, and gets a clickable flag. Clicks are wired in one of two ways: a back click
 * that finishes the hosting Activity, or registerOnClickListener(Object), which routes clicks on
 * visible, clickable slots to a method onClick(View) on the given object through reflection. The
 * public getters also force their slot visible, which changes what the later registration step
 * sees. A bottom divider of configurable pixel height is drawn over the children.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自定标题栏
 */
public class TitleBarLayout extends RelativeLayout {

    /**
     * Receives the reflected onClick(View) calls; it stays null until
     * registerOnClickListener(Object) sets it, so only back clicks can be wired from the
     * constructor.
     */
    private Object mTargetObject;
    /**
     * The clickable flags are read once from attributes; registerOnClickListener(Object) checks
     * these flags, not the views, so a slot later made clickable only through setClickable is
     * still skipped there.
     */
    private boolean mLeftClickable;
    /**
     * When true, a click on the left slot finishes the hosting Activity instead of calling onClick
     * on the target.
     */
    private boolean mBackEvent;
    private boolean mCenterClickable;
    private boolean mRightClickable;


    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating first is required, because every setter below looks up its views by id in this
        // hierarchy.
        View.inflate(getContext(), R.layout.layout_title_bar, this);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // 左边
        boolean defaultClickable = false;
        // A positive layout id at index 11 replaces the whole left slot, and the image and text
        // attributes are then ignored; -1 means no layout was given.
        int layoutLeftId = ta.getResourceId(11, -1);
        if (layoutLeftId > 0) {
            replaceContents(R.id.title_btn_left, layoutLeftId);
            // 不能clickable
        } else {
            // 图片
            Drawable drawable = ta.getDrawable(0);
            setDrawableLeft(drawable);
            // 文字
            String text = ta.getString(3);
            // The left image and text can both end up visible, since neither setter hides the
            // other, unlike on the right side.
            setTextLeft(text);
            // Clickable默认值
            if(drawable != null || text != null) {
                // For example, a left slot with only text defaults to clickable, but an explicit
                // value at index 8 still wins.
                defaultClickable = true;
            }
        }

        // clickable
        mLeftClickable = ta.getBoolean(8, defaultClickable);
        // getLeftButton also forces the left slot visible; together with getCenterView and
        // getRightButton below, all three slots are visible after construction.
        getLeftButton().setClickable(mLeftClickable);

        // back
        mBackEvent = ta.getBoolean(7, false);
        // Back wiring needs an Activity context because the listener casts it to call finish; it
        // passes the null-target check only because backEvent is true.
        if(mBackEvent && getContext() instanceof Activity && mLeftClickable) {
            registerOnClickListener(getLeftButton(), true);
        }

        // 中间
        int layoutCenterId = ta.getResourceId(12, -1);
        if (layoutCenterId > 0) {
            replaceContents(R.id.title_btn_center, layoutCenterId);
            // 不能clickable
        } else {
            // 图片
            Drawable drawable = ta.getDrawable(1);
            // The image takes precedence; the text at index 4 is read only when no image is given.
            if (drawable != null) {
                setDrawableCenter(drawable);
                // 文字
            } else {
                String text = ta.getString(4);
                setTitle(text);
            }
        }
        // clickable
        mCenterClickable = ta.getBoolean(9, false);
        // Unlike left and right, the centre defaults to not clickable even when it has content.
        getCenterView().setClickable(mCenterClickable);

        // 颜色
        int ceterColor = ta.getColor(6, 0xFFFFFFFF);
        // The colour is applied even when the centre was replaced, which is why setTitleTextColor
        // tolerates a missing title_text.
        setTitleTextColor(ceterColor);

        // 右边
        defaultClickable = false;
        int layoutRightId = ta.getResourceId(13, -1);
        if (layoutRightId > 0) {
            replaceContents(R.id.title_btn_right, layoutRightId);
            // 不能clickable
        } else {
            // 图片
            Drawable drawable = ta.getDrawable(2);
            if (drawable != null) {
                defaultClickable = true;
                setDrawableRight(drawable);
                // 文字
            } else {
                String text = ta.getString(5);
                // For example, a right slot with only text defaults to clickable; when both are
                // given, the image wins and the text is never read.
                defaultClickable = text != null ? true : false;
                setTextRight(text);
            }
        }

        // clickable
        mRightClickable = ta.getBoolean(10, defaultClickable);
        getRightButton().setClickable(mRightClickable);

        // Must come after all reads, because the TypedArray can't be used once recycled.
        ta.recycle();
        // This overwrites any id given in XML, so every instance ends up with this id.
        setId(R.id.titlebar);
    }

    /**
     * 颜色
     */
    private void setTitleTextColor(int color) {
        TextView tv = (TextView) findViewById(R.id.title_text);
        // The null check matters when the centre layout was replaced and no longer contains
        // title_text.
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    /**
     * 设置标题
     * @param titleId
     */
    public void setTitle(int titleId) {
        // Resources throws NotFoundException for an unknown id.
        String text = getResources().getString(titleId);
        setTitle(text);
    }


/**
     * 替换指定的view的内容
     *
     * @param id
     * @param view
     */
    public void replace(int id, View view) {
        View src = findViewById(id);
        if (src != null) {
            // Reusing the old view's params keeps its RelativeLayout rules for the new view, with
            // width forced to MATCH_PARENT and left margin set to 0.
            RelativeLayout.LayoutParams lp = (LayoutParams) src.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.leftMargin = 0;
            // The index is taken before removal so the new view goes into the same place in child
            // order.
            int index = getChildIndex(src);
            removeViewAt(index);
            view.setLayoutParams(lp);
            addView(view, index);
        }
    }

    /**
     * 替换指定的view的内容
     *
     * @param targetId
     * @param layoutId
     */
    public void replaceContents(int targetId, int layoutId) {
        View targetView = findViewById(targetId);
        // Only ViewGroup targets are accepted; the new layout is appended as the last child, not
        // at the old position, and keeps only the ids its own layout defines.
        if (targetView instanceof ViewGroup) {
            // 替换内容
            removeView(targetView);
            View.inflate(getContext(), layoutId, TitleBarLayout.this);
        } else {
            throw new IllegalArgumentException("要替换的不是一个viewgroup:targetId=" + Integer.toHexString(targetId));
        }
    }

    /**
     * 得到直接子view的index
     *
     * @param v
     * @return
     */
    private int getChildIndex(View v) {
        // Compares by identity over direct children only, and returns -1 when v is not a direct
        // child.
        int i = 0;
        int len = getChildCount();
        for (; i < len; i++) {
            if (getChildAt(i) == v) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获得返回button不带监听事件<br/>
     * 带返回箭头的
     *
     * @param activity
     * @return
     */
    public View getBackButtonNoListener(final Activity activity) {
        // Null text takes the image branch, so the left slot shows only the back arrow.
        View leftBtn = getLeftButton((CharSequence) null, R.drawable.left_back);
        return leftBtn;
    }

    /**
     * 获得右边的button
     *
     * @param text
     * @param resId
     * @return
     */
    public View getRightButton(CharSequence text, int resId) {
        View right = findViewById(R.id.title_btn_right);
        right.setVisibility(View.VISIBLE);
        TextView rightText = (TextView) right.findViewById(R.id.title_btn_right_one);
        ImageView rightImg = (ImageView) right.findViewById(R.id.title_btn_right_two);
        // Text wins here. The image goes INVISIBLE rather than GONE, so it still takes space. For
        // example, text "Save" with resId 0 shows the text on a transparent background with 5dp
        // right padding.
        if (!TextUtils.isEmpty(text)) {
            rightText.setVisibility(View.VISIBLE);
            rightImg.setVisibility(View.INVISIBLE);
            rightText.setText(text);
            // 修正padding
            right.setPadding(0, 0, DensityUtil.dip2px(getContext(), 5.0F), 0);
            if (resId <= 0) {
                rightText.setBackgroundColor(0);
            } else {
                rightText.setBackgroundResource(resId);
            }
        } else {
            // 是否有图片
            if (resId > 0) {
                rightImg.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.INVISIBLE);
                rightImg.setImageResource(resId);
            } else {
                // With neither text nor a positive resId, the whole right slot is hidden; the left
                // version leaves its slot visible and unchanged instead.
                right.setVisibility(View.INVISIBLE);
            }
        }
        return right;
    }

    /**
     * 获得整个左边的Button
     *
     * @return
     */
    public View getLeftButton() {
        View left = findViewById(R.id.title_btn_left);
        left.setVisibility(View.VISIBLE);
        return left;
    }

    /**
     * 获得整个右边的Button
     *
     * @return
     */
    public View getRightButton() {
        View right = findViewById(R.id.title_btn_right);
        right.setVisibility(View.VISIBLE);
        return right;
    }

    /**
     * 获取右边TextView
     * @return
     */
    public TextView getRightTextView() {
        TextView right = (TextView) findViewById(R.id.title_btn_right_one);
        return right;
    }

    /**
     * 获得左边的button
     *
     * @param text
     * @param resId
     * @return
     */
    public View getLeftButton(CharSequence text, int resId) {
        View left = findViewById(R.id.title_btn_left);
        left.setVisibility(View.VISIBLE);
        TextView leftText = (TextView) left.findViewById(R.id.title_btn_left_one);
        ImageView leftImg = (ImageView) left.findViewById(R.id.title_btn_left_two);
        if (!TextUtils.isEmpty(text)) {
            leftText.setVisibility(View.VISIBLE);
            leftImg.setVisibility(View.INVISIBLE);
            leftText.setText(text);
            // 修正padding
            left.setPadding(0, 0, DensityUtil.dip2px(getContext(), 5.0F), 0);
            if (resId <= 0) {
                // The left container's background is cleared in both branches; resId here becomes
                // the text's background, not an image.
                left.setBackgroundColor(0);
                leftText.setBackgroundColor(0);
            } else {
                left.setBackgroundColor(0);
                leftText.setBackgroundResource(resId);
            }
        } else {
            // 是否有图片
            if (resId > 0) {
                leftImg.setVisibility(View.VISIBLE);
                leftText.setVisibility(View.INVISIBLE);
                leftImg.setImageResource(resId);
            }
        }
        return left;
    }

    /**
     * 设置左边图标
     *
     * @param drawableLeft
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        // A null drawable is ignored and the slot is left as it was.
        if (drawableLeft != null) {
            ImageView imageView = (ImageView) findViewById(R.id.title_btn_left_two);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawableLeft);
            View view = findViewById(R.id.title_btn_left);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左边文字
     *
     * @param text
     */
    public void setTextLeft(String text) {
        if (text != null) {
            TextView textView = (TextView) findViewById(R.id.title_btn_left_one);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            View view = findViewById(R.id.title_btn_left);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置中间图标
     *
     * @param drawableCenter
     */
    public void setDrawableCenter(Drawable drawableCenter) {
        // There is no null check, so a null drawable clears the image yet still hides the title
        // text.
        ImageView imageView = (ImageView) findViewById(R.id.title_btn_center_one);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(drawableCenter);
        findViewById(R.id.title_text).setVisibility(View.INVISIBLE);
        View view = findViewById(R.id.title_btn_center);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 设置中间文字
     *
     * @param text
     */
    public void setTitle(CharSequence text) {
        // The title text and the centre image are exclusive: showing the text hides the image.
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        findViewById(R.id.title_btn_center_one).setVisibility(View.INVISIBLE);
        View view = findViewById(R.id.title_btn_center);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边图标
     *
     * @param drawable
     */
    public void setDrawableRight(Drawable drawable) {
        if (drawable != null) {
            ImageView imageView = (ImageView) findViewById(R.id.title_btn_right_two);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
            // The right image and text are exclusive; showing one sets the other INVISIBLE.
            findViewById(R.id.title_btn_right_one).setVisibility(View.INVISIBLE);
            View view = findViewById(R.id.title_btn_right);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右边文字
     *
     * @param text
     */
    public void setTextRight(String text) {
        if (text != null) {
            TextView textView = (TextView) findViewById(R.id.title_btn_right_one);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            findViewById(R.id.title_btn_right_two).setVisibility(View.INVISIBLE);
            View view = findViewById(R.id.title_btn_right);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注册click监听
     *
     */
    public void registerOnClickListener(Object fragment) {
        // The views are looked up directly so their current visibility is kept and checked.
        mTargetObject = fragment;
        // With the back event set, the left slot is wired to finish the Activity; otherwise it
        // calls the target's onClick. Either way it replaces any listener set earlier.
        View left = findViewById(R.id.title_btn_left);
        if (left.getVisibility() == VISIBLE && mLeftClickable
                && (!mBackEvent || getContext() instanceof Activity)) {
            registerOnClickListener(left, mBackEvent);
        }

        View center = findViewById(R.id.title_btn_center);
        if (center.getVisibility() == VISIBLE && mCenterClickable) {
            registerOnClickListener(center, false);
        }

        View right = findViewById(R.id.title_btn_right);
        if (right.getVisibility() == VISIBLE && mRightClickable) {
            registerOnClickListener(right, false);
        }
    }

    /**
     * 注册监听事件
     *
     */
    private void registerOnClickListener(final View listenerView, final boolean backEvent) {
        // Throws before wiring anything when the context is restricted.
        if (getContext().isRestricted()) {
            throw new IllegalStateException("The android:onClick attribute cannot "
                    + "be used within a restricted context");
        }

        // A non-back listener needs the target set first, which the public registerOnClickListener
        // does before calling here.
        if (mTargetObject == null && !backEvent) {
            throw new IllegalArgumentException("mTargetFragment can't be null");
        }

        // Non-clickable views are left without a listener.
        if (!listenerView.isClickable()) {
            return;
        }

        final String handlerName = "onClick";
        if (handlerName != null) {
            listenerView.setOnClickListener(new OnClickListener() {

                // Cached per listener, so after a successful lookup the reflection search is not
                // repeated for this view.
                private Method mHandler;

                @Override
                public void onClick(View v) {
                    // Back clicks finish the Activity; callers only pass true when the context is
                    // an Activity.
                    if (backEvent) {
                        ((Activity)getContext()).finish();
                        return;
                    }
                    if (mHandler == null) {
                        try {
                            // getDeclaredMethod searches only the target's own class, so an
                            // onClick(View) inherited from a superclass is not found.
                            mHandler = mTargetObject.getClass().getDeclaredMethod(handlerName,
                                    View.class);
                        } catch (NoSuchMethodException e) {
                            int id = getId();
                            String idText = id == NO_ID ? "" : " with id '"
                                    + getContext().getResources().getResourceEntryName(id) + "'";
                            throw new IllegalStateException("Could not find a method " + handlerName
                                    + "(View) in the activity "
                                    + getContext().getClass() + " for onClick handler"
                                    + " on view " + mTargetObject.getClass() + idText, e);
                        }
                    }

                    try {
                        // The slot container is passed as the argument, not its inner text or
                        // image. A non-public handler fails with IllegalAccessException because
                        // accessibility is never changed. Exceptions thrown by the handler arrive
                        // wrapped in InvocationTargetException.
                        mHandler.invoke(mTargetObject, listenerView);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(
                                "Could not execute non "
                                        + "public method of the activity", e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(
                                "Could not execute "
                                        + "method of the activity", e);
                    }
                }
            });
        }
    }


    /**
     * 获得中间的view
     *
     * @return
     */
    public View getCenterView() {
        View center = findViewById(R.id.title_btn_center);
        // Forcing the slot visible affects the visibility check in
        // registerOnClickListener(Object).
        center.setVisibility(View.VISIBLE);
        return center;
    }

    /**
     * 获取标题栏高度
     * @return
     */
    public int getTitleBarHeight() {
        // Works only when the parent's params are LinearLayout.LayoutParams. It returns the
        // declared height, which may be the MATCH_PARENT or WRAP_CONTENT constant rather than
        // pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        return params.height;
    }

    /**
     * 底部分隔线高度（像素），0 为不显示
     */
    private int mBottomLine = 1;
    /**
     * Created lazily on the first draw that needs it, then reused.
     */
    private android.graphics.Paint mBottomLinePaint;

    /**
     * 设置底部分隔线的高度（像素），0 为去掉分隔线
     * @param height
     */
    public void setBottomLine(int height) {
        // Values of 0 or below hide the line; invalidate triggers a redraw with the new height.
        mBottomLine = height;
        invalidate();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // Drawing after super puts the line over the children. For example, with a height of 96
        // and a line of 1, the rect spans y 95 to 96 across the full width.
        super.dispatchDraw(canvas);
        if (mBottomLine > 0) {
            if (mBottomLinePaint == null) {
                mBottomLinePaint = new android.graphics.Paint();
                mBottomLinePaint.setColor(0x1A000000);
            }
            canvas.drawRect(0, getHeight() - mBottomLine, getWidth(), getHeight(), mBottomLinePaint);
        }
    }

    /**
     * 获得返回button（带返回箭头），点击关闭activity
     *
     * @param activity
     * @return
     */
    public View getBackButton(final Activity activity) {
        // Replaces any listener on the left slot, including one set by registerOnClickListener.
        View back = getBackButtonNoListener(activity);
        back.setClickable(true);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return back;
    }

}
