/*
 * Draws a bar two density pixels high, with a percentage label at its right. setMax and
 * setProgress store their values and redraw. onDraw splits the bar's width in the ratio of
 * mProgress to mMax. Once setReachedBarColor runs, the label takes the reached colour too.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 细长的横向进度条，已完成部分用 reachedBarColor 画，后面跟百分比文字
 */
public class DownloadProgressBar extends View {

	private int mMax = 100;
	private int mProgress;
	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarHeight;

	public DownloadProgressBar(Context context) {
		this(context, null);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mBarHeight = 2 * density;
		mReachedPaint.setColor(0xFFFF5A5F);
		mUnreachedPaint.setColor(0xFFCCCCCC);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		// A max of zero or less falls back to 100, so the divisions in onDraw never divide by
		// zero.
		mMax = max > 0 ? max : 100;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public void setReachedBarColor(int color) {
		mReachedPaint.setColor(color);
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits the taller of the bar and one line of text, plus the vertical padding.
		int height = (int) (Math.max(mBarHeight, mTextPaint.descent() - mTextPaint.ascent())
				+ getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division truncates, so progress 2 of max 3 shows "66%".
		String text = mProgress * 100 / mMax + "%";
		float textWidth = mTextPaint.measureText(text);
		float gap = mBarHeight * 2;
		float left = getPaddingLeft();
		// The bar stops before the label and a gap of twice the bar height, so the label ends at
		// the right padding.
		float right = getWidth() - getPaddingRight() - textWidth - gap;
		float centerY = getHeight() / 2f;
		float top = centerY - mBarHeight / 2;
		// Example: left 0, right 200, progress 30 of 100 puts the end of the reached part at 60.
		float reached = left + (right - left) * mProgress / mMax;
		canvas.drawRect(left, top, right, top + mBarHeight, mUnreachedPaint);
		canvas.drawRect(left, top, reached, top + mBarHeight, mReachedPaint);
		// Subtracting half of descent plus ascent (ascent is negative) centres the text line on
		// centerY.
		canvas.drawText(text, right + gap, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2,
				mTextPaint);
	}
}
