/*
 * Shows up to mMax images from URLs in one row of equal square cells. The styled attributes supply
 * mMax (required, at least 1) and the gap mSpace. onMeasure splits the exact width into mMax cells
 * however many images are set, and onLayout places the children left to right. setImageUrls grows
 * or shrinks the child list to the URL count and loads each URL into a UILImageView. Subclasses
 * can override getChildView and showChildView, but showChildView casts to UILImageView, so a
 * different child type needs both overridden.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;

public class SeveralImageView extends ViewGroup {
    private int mMax;
    private int mSpace;
    private String[] mImageUrls;
    private DisplayImageOptions mOptions;

    public SeveralImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeveralImageView);
        // The default of -1 means a missing max attribute fails the check below.
        mMax = typedArray.getInt(0, -1);
        if (mMax < 1) {
            throw new IllegalArgumentException("max can't be less 1");
        }
        mSpace = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
        mOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.empty_photo, R.drawable.empty_photo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeightModle = MeasureSpec.getMode(heightMeasureSpec);
        int measureWidthModle = MeasureSpec.getMode(widthMeasureSpec);
        // Cell size comes from the width, so only an exact width is accepted; the exception
        // message shows the mode in hex.
        if (measureWidthModle != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("the width of SeveralImageView must be exactly:0x"
                    + Integer.toHexString(measureWidthModle));
        }
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With width 330, no padding, mMax 3 and mSpace 15, this gives (330-30)/3 = 100 px cells.
        int childAreaWidth = totalWidth - getPaddingLeft() - getPaddingRight() - (mMax - 1) * mSpace;
        int width = childAreaWidth / mMax;
        int height = width;
        int totalHeigth = height + getPaddingTop() + getPaddingBottom();
        // An exact height can only make the measured height larger; children stay square at the
        // computed width.
        if (measureHeightModle == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            totalHeigth = Math.max(totalHeigth, height);
        }

        // Used for both dimensions, so each child is measured exactly width by width.
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childHeightMeasureSpec, childHeightMeasureSpec);
        }

        setMeasuredDimension(totalWidth, totalHeigth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int checkedLeft = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(checkedLeft, top, checkedLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Cells sit at a fixed pitch of child width plus mSpace, so with fewer URLs than mMax
            // the right side stays empty.
            checkedLeft += child.getMeasuredWidth() + mSpace;
        }
    }

    public void setImageUrls(String[] urlArys) {
        mImageUrls = urlArys;
        // At most mMax URLs are shown and the rest are ignored, although getUrlCount still reports
        // the full array length.
        int urlLen = Math.min(mMax, urlArys.length);
        // Each pass adds or removes one child at the end until the count equals urlLen, so
        // existing children are reused.
        while (true) {
            if (urlLen - getChildCount() == 0) {
                break;
            } else if (urlLen - getChildCount() > 0) {
                addView(getChildView(getChildCount()));
            } else {
                removeViewAt(getChildCount() - 1);
            }
        }

        for (int i = 0; i < urlLen; i++) {
            View child = getChildAt(i);
            showChildView(child, i, urlArys[i]);
        }
    }

    /**
     * position is the index the new child will take; this default ignores it.
     */
    protected View getChildView(int position) {
        return new UILImageView(getContext());
    }

    protected void showChildView(View v, int position, String url) {
        UILImageView view = (UILImageView) v;
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.displayImage(url, mOptions);
    }

    private class RecycleBin {
    }

    private class MyOnHierarchyChangeListener implements OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * 最多显示的图片数
     */
    public int getMax() {
        return mMax;
    }

    /**
     * 返回实际url的个数
     */
    public int getUrlCount() {
        // Counts every URL passed in, which can be more than getMax.
        return mImageUrls == null ? 0 : mImageUrls.length;
    }
}
