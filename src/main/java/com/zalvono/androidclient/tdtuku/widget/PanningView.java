/*
 * Shows an image fixed to MATRIX scaling and hands its movement to a PanningViewAttacher built
 * from the styled duration and start position. Every image setter stops the attacher, has it
 * update, and resumes panning if it was running. onMeasure derives a step length from the home_bg
 * bitmap's aspect ratio. scrollToLeft and scrollToRight move by that step and keep the running
 * offset in translationX.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

public class PanningView extends ImageView {
	/**
	 * The bounds of home_bg are shared by all instances and decoded once; -1 means they have not
	 * been read yet.
	 */
	private static int mOutWidth = -1;
	private static int mOutHeight = -1;

	private Context context;

	public PanningView(final Context context, final AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		// Image attributes
		readStyleParameters(context, attr);

		// Goes to the superclass directly because the overridden setScaleType always throws.
		super.setScaleType(ImageView.ScaleType.MATRIX);

		mAttacher = new PanningViewAttacher(this, mPanningDurationInMs,
				mInitialPosition);
	}

	public PanningView(Context context) {
		this(context, null);
		this.context = context;
	}

	public PanningView(Context context, AttributeSet attr) {
		this(context, attr, 0);
		this.context = context;
	}

	private void readStyleParameters(Context context, AttributeSet attributeSet) {
		TypedArray attributes = context.obtainStyledAttributes(attributeSet,
				R.styleable.PanningView);
		try {
			// Index 0 is the panning duration, defaulting to 5000ms; index 1 is the initial
			// position, defaulting to 0. Both are read before the attacher is built, so it
			// receives them.
			mPanningDurationInMs = attributes.getInt(0, 5000);
			mInitialPosition = attributes.getFloat(1, 0);
		} finally {
			attributes.recycle();
		}
	}

	private float mStepLength = 300.0f;

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		stopUpdateStartIfNecessary();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		stopUpdateStartIfNecessary();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		stopUpdateStartIfNecessary();
	}

	private void stopUpdateStartIfNecessary() {
		// mAttacher is still null for any image set while the ImageView constructor runs, because
		// it is assigned only after super returns.
		if (null != mAttacher) {
			boolean panning = mAttacher.isPanning();
			mAttacher.stopPanning();
			mAttacher.update();
			if (panning) {
				mAttacher.startPanning();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Inside an Activity the step uses the screen width and the screen height minus the status
		// bar; otherwise it uses this view's measured size.
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			int noticsHeight = PhoneInfoUtils.getStatusHeight(act);
			int screenWidth = ((MyApplication) context.getApplicationContext()).screenWidth;
			int screenHeigh = ((MyApplication) context.getApplicationContext()).screenHeight
					- noticsHeight;
			computeStepLength(screenWidth, screenHeigh);
		} else {
			computeStepLength(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	private final PanningViewAttacher mAttacher;

	private int mPanningDurationInMs;
	private float mInitialPosition;

	@Override
	public void setScaleType(ScaleType scaleType) {
		throw new UnsupportedOperationException(
				"only matrix scaleType is supported");
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttacher.cleanup();
		super.onDetachedFromWindow();
	}

	public void startPanning() {
		mAttacher.startPanning();
	}

	public void stopPanning() {
		mAttacher.stopPanning();
	}

	private int translationX = 0;

	public int getTranslationX_() {
		return translationX;
	}

	public void scrollTo(float x1, float x2, long duration) {
		mAttacher.scrollTo(x1, x2, duration);
	}

	public void scrollToRight(long duration) {
		// Starts from mInitialPosition when the offset is 0. With a step of 240 the offset goes 0,
		// -240, -480, truncated to int each time.
		mAttacher.scrollTo(translationX == 0 ? mInitialPosition : translationX,
				translationX - mStepLength, duration);
		translationX = (int) (translationX - mStepLength);
	}

	public void scrollToLeft(long duration) {
		// When the target offset would be 0, for example moving left from -240 with a step of 240,
		// it ends at mInitialPosition instead.
		mAttacher.scrollTo(translationX,
				translationX + mStepLength == 0 ? mInitialPosition
						: translationX + mStepLength, duration);
		translationX = (int) (translationX + mStepLength);
	}

	public float getInitialPosition() {
		return mInitialPosition;
	}

	private int computeStepLength(int width, int height) {
		if (mOutWidth <= 0 && mOutHeight <= 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.home_bg,
					opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				throw new IllegalArgumentException("解析图片失败");
			}
			mOutWidth = opts.outWidth;
			mOutHeight = opts.outHeight;
		}
		// Scales the bitmap width to the given height: 1600x800 at height 600 gives 1200, and with
		// a width of 720 the step is (1200-720)/2 = 240. When the image is no wider than the view,
		// 200 is used.
		int imageWidth = mOutWidth * height / mOutHeight;
		int step = (imageWidth - width) / 2;
		step = step > 0 ? step : 200;
		mStepLength = step;
		return step;
	}

}
