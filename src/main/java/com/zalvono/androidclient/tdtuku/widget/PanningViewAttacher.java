package com.zalvono.androidclient.tdtuku.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Moves the image of a MATRIX-scaled ImageView sideways. The image is scaled to the view's height
 * and shifted by an x offset in pixels: 0 shows its left edge, negative values show more of its
 * right part. startPanning sweeps slowly from edge to edge and back until stopPanning.
 */
public class PanningViewAttacher implements ViewTreeObserver.OnGlobalLayoutListener {

	private final ImageView mImageView;
	private final int mDurationMs;
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private float mTranslateX;
	private ValueAnimator mAnimator;
	private boolean mPanning;

	public PanningViewAttacher(ImageView imageView, int durationMs, float initialPosition) {
		mImageView = imageView;
		mDurationMs = durationMs;
		mTranslateX = initialPosition;
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		update();
	}

	public boolean isPanning() {
		return mPanning;
	}

	/** Rescales the image to the view's height, keeping the current x offset. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		if (d == null || d.getIntrinsicHeight() <= 0 || mImageView.getHeight() <= 0) {
			return;
		}
		mScale = (float) mImageView.getHeight() / d.getIntrinsicHeight();
		apply(mTranslateX);
	}

	public void startPanning() {
		if (mPanning) {
			return;
		}
		mPanning = true;
		panToFartherEdge();
	}

	public void stopPanning() {
		mPanning = false;
		cancelAnimator();
	}

	/** Moves the image from offset x1 to offset x2 in duration ms; this ends any panning. */
	public void scrollTo(float x1, float x2, long duration) {
		stopPanning();
		animate(x1, x2, duration);
	}

	public void cleanup() {
		stopPanning();
		mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/** The offset that puts the image's right edge on the view's right edge. */
	private float rightEdgeOffset() {
		Drawable d = mImageView.getDrawable();
		return d == null ? 0 : Math.min(0, mImageView.getWidth() - d.getIntrinsicWidth() * mScale);
	}

	private void panToFartherEdge() {
		float end = rightEdgeOffset();
		float target = mTranslateX > end / 2 ? end : 0;
		animate(mTranslateX, target, mDurationMs).addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mPanning && !mCanceled && rightEdgeOffset() < 0) {
					panToFartherEdge();
				}
			}
		});
	}

	private ValueAnimator animate(float from, float to, long duration) {
		cancelAnimator();
		mAnimator = ValueAnimator.ofFloat(from, to);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				apply((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
		return mAnimator;
	}

	private void cancelAnimator() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void apply(float x) {
		mTranslateX = x;
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(x, 0);
		mImageView.setImageMatrix(mMatrix);
	}
}
