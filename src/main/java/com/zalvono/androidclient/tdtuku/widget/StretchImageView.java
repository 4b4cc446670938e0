/*
 * Shows an image whose lower half is stretched downward into a trapezoid. Measuring adds `stretch`
 * pixels to the view's height. Drawing paints the top half of the drawable directly, then paints a
 * cached bitmap of the bottom half through a polygon matrix. Setting a new image or changing the
 * content size only flags the cache; onDraw rebuilds it on the next draw, after the drawable's
 * bounds are set.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StretchImageView extends ImageView {
	/**
	 * The top half of the content is drawn as is, and the bottom half is the part that gets
	 * warped.
	 */
	private final float mStretchZone = 0.5f;// 拉伸区域大小
	private int stretch;// 拉伸大小

	private Bitmap mLowerBodyBitmap;
	private volatile boolean mNeedUpdateBitmap;
	private Matrix mPloyMatrix = new Matrix();
	private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public StretchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStretch(int s) {
		// Negative values are clamped to 0. A relayout is requested because the measured height
		// depends on this value.
		s = Math.max(0, s);

		if (this.stretch != s) {
			this.stretch = s;
			requestLayout();
			invalidate();
		}

	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		needUpdateBitmap();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		needUpdateBitmap();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		needUpdateBitmap();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();

		int vwidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int vheight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();

		// The bounds are the content area without padding. They are recreated only when its size
		// changes, and the cached bitmap is then marked stale.
		if (drawable != null
				&& (mBounds == null || mBounds.width() != vwidth || mBounds
						.height() != vheight)) {
			mBounds = new Rect(0, 0, vwidth, vheight);
			needUpdateBitmap();
		}

		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + stretch);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {

			if (mBounds != null && !drawable.getBounds().equals(mBounds)) {
				drawable.setBounds(mBounds);
			}

			if (mNeedUpdateBitmap) {
				updateBitmap();
			}

			canvas.save();
			Rect bounds = drawable.copyBounds();
			// Clips drawing to the top half of the bounds. For example, a height of 300 gives a
			// clip bottom 150 rows below the top.
			bounds.bottom = bounds.top
					+ Math.round(mBounds.height() * mStretchZone);
			canvas.clipRect(bounds);
			drawable.draw(canvas);
			canvas.restore();

			if (mLowerBodyBitmap != null) {
				canvas.save();
				applyMatrix(stretch, bounds.width(), drawable.getBounds().bottom
						- bounds.bottom);
				canvas.translate(0, bounds.bottom);
				canvas.setDrawFilter(mDrawFilter);
				canvas.drawBitmap(mLowerBodyBitmap, mPloyMatrix, null);
				canvas.restore();
			}

		}

	}

	private void applyMatrix(int stretch, int width, int height) {
		mPloyMatrix.reset();
		// For example, stretch 50, width 200 and height 150: ploy=5, so the bottom corners move 5
		// px inward and 50 px down. Integer width/2 caps the inset at half the width.
		float ploy = stretch * 0.1F;
		ploy = Math.min(width / 2, ploy);
		float[] srcPoly = { 0, 0, width, 0, width, height, 0, height };
		float[] dstPoly = { 0, 0, width, 0, width - ploy, height + stretch,
				ploy, height + stretch };
		mPloyMatrix.setPolyToPoly(srcPoly, 0, dstPoly, 0, srcPoly.length >> 1);
	}

	private Rect mBounds;

	/**
	 * Renders the whole drawable at its current bounds, then crops its bottom expectHeight rows.
	 * For example, height 300 and expectHeight 150 keeps rows 150–299. Returns null when
	 * expectHeight is not positive.
	 */
	private Bitmap convertToBitmap(Drawable drawable, int expectHeight) {

		if (expectHeight <= 0) {
			return null;
		}
		int width = drawable.getBounds().width();
		int dHeight = drawable.getBounds().height();
		Bitmap temp = Bitmap.createBitmap(width, dHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		drawable.draw(canvas);
		return Bitmap.createBitmap(temp, 0, dHeight - expectHeight, width,
				expectHeight);

	}

	private synchronized void updateBitmap() {
		// The flag is cleared first, so a call that sets it during the rebuild forces another
		// rebuild on the next draw.
		mNeedUpdateBitmap = false;
		mLowerBodyBitmap = convertToBitmap(getDrawable(),
				Math.round(mBounds.height() * mStretchZone));

	}

	private void needUpdateBitmap() {
		mNeedUpdateBitmap = true;

	}
}
