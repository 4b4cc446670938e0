/*
 * Lays out category tiles in a grid of mMax columns by mLines rows, 3 by 2, with each tile a
 * square. setImageUrls adds or removes inflated category_item children until their count equals
 * the shown item count. It then gives each child a click listener that opens CategoryListActivity,
 * and loads its image and title. onMeasure needs an exact width and derives the square tile size
 * from it. onLayout places the children left to right and starts a new row after every mMax
 * children.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.CategoryListActivity;
import com.zalvono.androidclient.tdtuku.R;

/**
 * 目录展示widget
 */
public class CategoryView extends ViewGroup {

    private String[][] mData;

    private int mMax = 3;

    private int mHorizontalSpacing = getResources().getDimensionPixelSize(
            R.dimen.find_category_horizontal_spacing);

    /**
     * Vertical spacing reads the same dimension resource as horizontal spacing.
     */
    private int mVerticalSpacing = getResources().getDimensionPixelSize(
            R.dimen.find_category_horizontal_spacing);

    private int mLines = 2;

    private LayoutInflater mInflater;

    public CategoryView(Context context) {
        super(context);
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        int paddingL = getResources().getDimensionPixelSize(
                R.dimen.find_rank_text_margin_left);
        setPadding(paddingL, 0, paddingL, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // Any width mode other than EXACTLY throws, so the parent must give a fixed or
            // match_parent width.
            throw new IllegalArgumentException(
                    "the width of SeveralImageView must be exactly:0x"
                            + Integer.toHexString(widthMode));
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 720, padding 20 on each side and spacing 10 give (720 - 40 - 20) / 3 =
        // 220 px tiles, and with no vertical padding a height of 2 * 220 + 10 = 450.
        int imageWidth = (width - getPaddingLeft() - getPaddingRight() -
                (mMax - 1) * mHorizontalSpacing) / mMax;
        int imageHeight = imageWidth;
        int height = getPaddingTop() + getPaddingBottom() + mLines * imageHeight + (mLines - 1)
                * mVerticalSpacing;
        if (heightMode == MeasureSpec.EXACTLY) {
            // An exact height can only enlarge the computed grid height, never shrink it.
            height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        // Reusing the width spec makes every child an exact square.
        int childHeightSpec = childWidthSpec;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            // Every mMax-th child starts a new row: left goes back to the padding and top moves
            // down by one tile plus the spacing.
            if (i > 0 && i % mMax == 0) {
                left = getPaddingLeft();
                top = getChildAt(i).getMeasuredHeight() + top + mVerticalSpacing;
            }
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top
                    + child.getMeasuredHeight());
            left = left + child.getMeasuredWidth() + mHorizontalSpacing;
        }
    }

    /**
     * 设置数据并展示
     * 
     * @param data 每项格式:[img-url, cat-id, cat-title]
     */
    public void setImageUrls(String[][] data) {
        mData = data;
        // At most mMax * mLines items are shown, so with 10 rows of data only the first 6 appear.
        int count = Math.min(mMax * mLines, data.length);
        // Adds views at the end or removes the last one until the child count equals count, so
        // existing tiles are reused.
        while (count - getChildCount() != 0) {
            if (count - getChildCount() > 0) {
                addView(getChildView(getChildCount()));
            } else {
                removeViewAt(getChildCount() - 1);
            }
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnClickListener(
                    new MyOnClickListener(data[i][1], data[i][2]));
            showChildView(getChildAt(i), i, data[i][0]);
        }
    }

    protected View getChildView(int position) {
        View v = mInflater.inflate(R.layout.category_item, this, false);
        return v;
    }

    protected void showChildView(View v, int position, String url) {
        UILImageView iv = (UILImageView) v.findViewById(R.id.category_icon);
        iv.displayImage(url);
        TextView tv = (TextView) v.findViewById(R.id.category_title);
        // Reads the title from mData, so mData must be set before this runs, as setImageUrls does.
        tv.setText(mData[position][2]);
    }

    public int getMax() {
        return mMax;
    }

    private class MyOnClickListener implements OnClickListener {
        private String categoryId;
        private String categoryTitle;

        public MyOnClickListener(String id, String title) {
            categoryId = id;
            categoryTitle = title;
        }

        @Override
        public void onClick(View v) {
            Intent in = new Intent(getContext(), CategoryListActivity.class);
            in.putExtra("categoryId", categoryId);
            in.putExtra("categoryTitle", categoryTitle);
            getContext().startActivity(in);
        }
    }

}
