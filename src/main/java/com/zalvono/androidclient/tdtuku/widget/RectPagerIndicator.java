/*
 * Draws a row of small squares, one per page of a ViewPager, with the current page's square in the
 * active paint. Attaching a pager registers this view as its page-change listener, and each page
 * event is forwarded to an optional outer listener. A page selection also moves the highlight and,
 * when a banner list was given, shows that banner's title in a TextView. realCount is shared by
 * measuring, drawing and position wrapping, so pager positions beyond the page count map back onto
 * the squares.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.common.PageIndicator;
import com.zalvono.androidclient.tdtuku.entity.BannerDatas;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.util.ArrayList;

public class RectPagerIndicator extends View implements PageIndicator
{

    /**
     * Half the side of a square: 3 dp converted to pixels. Field initializers run after the
     * superclass constructor, so getContext already returns the context here.
     */
    private float                       radius               = DensityUtil.dip2px(getContext(), 3);
    private final Paint                 mPaintInactive       = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                 mPaintActive         = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int            STYLE_STROKE         = 0;
    private static final int            STYLE_FILL           = 1;
    private TextView                    tv;
    private ArrayList<BannerDatas>      list;
    private ViewPager                   mViewPager;
    private int                         currentPosition      = 0;
    /**
     * Number of squares; it starts at 1 and must stay above 0, because setCurPosition and
     * onPageSelected take positions modulo it.
     */
    private int                         realCount            = 1;
    ViewPager.OnPageChangeListener      listener;

    public RectPagerIndicator(Context context)
    {
        super(context);
        // The current square is red and the others white, both filled.
        initColors(0xFFFF0000, 0xFFFFFFFF, STYLE_FILL, STYLE_FILL);
    }

    public RectPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initColors(0xFFFF0000, 0xFFFFFFFF, STYLE_FILL, STYLE_FILL);
    }

    /**
     * pageColor goes to the active paint and fillColor to the inactive one. An unknown type gives
     * stroke for the inactive paint but fill for the active one.
     */
    private void initColors(int pageColor, int fillColor, int activeType, int inactiveType)
    {

        switch (inactiveType)
        {
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            case STYLE_STROKE:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                break;
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                break;
        }

        mPaintInactive.setColor(fillColor);
        switch (activeType)
        {
            case STYLE_FILL:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
            case STYLE_STROKE:
                mPaintActive.setStyle(Paint.Style.STROKE);
                break;
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        mPaintActive.setColor(pageColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Each square is 2·radius wide, followed by a 2·radius gap. With radius 6 px, squares
        // start 0, 24 and 48 px after the left padding, and all sit at the top padding.
        final float space = 4 * radius;
        int paddingLeft = getPaddingLeft();

        for (int iLoop = 0; iLoop < realCount; iLoop++)
        {
            canvas.drawRect(paddingLeft + iLoop * space, getPaddingTop(), paddingLeft + iLoop * space
                + 2 * radius, getPaddingTop() + 2 * radius, (iLoop == currentPosition ? mPaintActive : mPaintInactive));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int measuredWidth = measureWidth(widthMeasureSpec);
        final int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec)
    {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        }
        else
        {
            int count = 3;
            if (mViewPager != null)
            {
                count = realCount;
            }
            // count squares plus count − 1 gaps: 3 squares at radius 6 need 72 − 12 = 60 px plus
            // padding. Before a pager is attached, 3 squares are assumed.
            result = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 4 - 2 * radius);

            if (specMode == MeasureSpec.AT_MOST)
            {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        }
        else
        {
            // One square high, plus padding and one extra pixel.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST)
            {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Despite its name, this changes the colour of the current page's square; invalidate redraws
     * with it.
     */
    public void setFillColor(int fillColor)
    {
        mPaintActive.setColor(fillColor);
        invalidate();
    }

    /**
     * Set the color of the inactive indicators.
     * 
     * @param strokeColor
     *            Color to use.
     */
    public void setStrokeColor(int strokeColor)
    {
        // The new colour keeps whichever style the inactive paint already has.
        mPaintInactive.setColor(strokeColor);
        invalidate();
    }

    public void setCurPosition(int witch)
    {

        // Positive positions wrap, so realCount 4 and position 9 give 1. Zero and negative values
        // are kept as given; a negative one matches no square, so nothing is highlighted.
        if (witch > 0)
            currentPosition = witch % realCount;
        else
            currentPosition = witch;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (listener != null)
        {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (listener != null)
        {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position)
    {
        if (tv != null && list != null)
        {
            // position % realCount picks the banner, so a pager reporting 9 with 4 banners shows
            // the second title. The list must hold at least realCount items.
            tv.setText(list.get(position % realCount).getTitle());
        }
        if (listener != null)
        {
            listener.onPageSelected(position);
        }

        // The highlight moves only after the outer listener has run.
        setCurPosition(position);
    }

    @Override
    public void setViewPager(ViewPager view, int realCount)
    {
        this.mViewPager = view;
        this.realCount = realCount;
        // ViewPager keeps one listener set this way, so this view replaces any earlier one. Other
        // code must register through setOnPageChangeListener here to keep receiving events.
        mViewPager.setOnPageChangeListener(this);
        invalidate();

    }

    public void setViewPager(ViewPager view, TextView view2, ArrayList<BannerDatas> list)
    {
        this.mViewPager = view;
        this.list = list;
        this.tv = view2;
        // The list must not be empty: its size becomes realCount and its first title is shown at
        // once.
        realCount = list.size();
        setCurPosition(0);
        view2.setText(list.get(0).getTitle());
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void notifyDataSetChanged()
    {
    }

    @Override
    public void setCurrentItem(int item)
    {

    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        // This listener receives every scroll, state and selection event that the pager sends to
        // this view.
        this.listener = listener;
    }

}
