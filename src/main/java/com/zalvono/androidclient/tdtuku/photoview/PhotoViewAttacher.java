/*
 * Keeps three matrices. The base matrix fits the drawable into the padded view, the supplementary
 * matrix collects user zoom and pan, and their product is pushed to the ImageView by apply after
 * every change. Before pushing, apply shifts the supplementary matrix to keep the image centred or
 * edge-bound. Each touch event feeds manual drag handling, then the scale detector, then the
 * gesture detector. Layout size changes and image changes both call update, which resets the zoom.
 * getScale reads only the supplementary matrix, so 1 means the fitted size.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 让 ImageView 支持双指缩放、拖动、双击放大/还原和单击回调。
 * 图片先按 fitCenter 放进 view（基础矩阵），用户的缩放和位移叠加在其上；
 * 图片比 view 小的方向居中，比 view 大的方向不会拖出空白。
 * 放大后拖到图片边缘时把手势交还给父 view（如 ViewPager 翻页）。
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnPhotoTapListener {
		/**
		 * x、y 为点击位置在图片显示区域中的比例（0~1，点在图片外时超出此范围）
		 */
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Scales are relative to the fitted size: double tap toggles between MIN and MID, and pinch is
	 * clamped to the range MIN to MAX.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2.5f;
	private static final float MAX_SCALE = 4f;
	private static final long ZOOM_DURATION = 200;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mTapListener;
	/**
	 * Last pointer position, used to turn each move into a pan delta.
	 */
	private float mLastX, mLastY;
	/**
	 * Last measured view size; starting at 0, so the first real layout triggers update.
	 */
	private int mViewWidth, mViewHeight;
	private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			ViewTreeObserver observer = v.getViewTreeObserver();
			// Removing first stops a re-attach from registering the listener twice.
			observer.removeGlobalOnLayoutListener(PhotoViewAttacher.this);
			observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
		}
	};

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		imageView.addOnAttachStateChangeListener(mAttachListener);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Clamped target scale; e.g. at scale 3.5 a factor of 1.5 would give 5.25
						// but is held at 4, so the applied ratio is 4/3.5.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(),
								detector.getFocusY());
						apply();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mTapListener != null) {
							RectF rect = getDisplayRect();
							if (rect != null && rect.width() > 0 && rect.height() > 0) {
								// Tap position as a fraction of the shown image, e.g. a tap at x
								// 150 on an image drawn from 100 to 300 gives 0.25.
								mTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
										(e.getY() - rect.top) / rect.height());
							} else {
								mTapListener.onPhotoTap(mImageView, 0f, 0f);
							}
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below the midpoint 1.75 it zooms to 2.5, otherwise back to 1.
						zoomTo(getScale() < (MIN_SCALE + MID_SCALE) / 2 ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
						return true;
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mTapListener = listener;
	}

	/**
	 * 图片变了：重算基础矩阵并还原缩放
	 */
	public void update() {
		updateBaseMatrix();
		mSuppMatrix.reset();
		apply();
	}

	public void cleanup() {
		mImageView.setOnTouchListener(null);
		mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		mImageView.removeOnAttachStateChangeListener(mAttachListener);
		mTapListener = null;
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Only the x scale is read; pinch and zoomTo always scale x and y equally, so it stands
		// for both.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void onGlobalLayout() {
		if (mImageView.getWidth() != mViewWidth || mImageView.getHeight() != mViewHeight) {
			mViewWidth = mImageView.getWidth();
			mViewHeight = mImageView.getHeight();
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// With no drawable the event is not consumed, so the view behaves like a plain ImageView.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = mImageView.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			if (parent != null) {
				// Parent interception is blocked at the start of each gesture and released only
				// when a horizontal drag cannot move the image.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger outside a pinch; the last position is still updated, so
			// the next move does not jump.
			if (!mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
				float dx = ev.getX() - mLastX;
				float dy = ev.getY() - mLastY;
				RectF before = getDisplayRect();
				mSuppMatrix.postTranslate(dx, dy);
				apply();
				RectF after = getDisplayRect();
				// 横向拖不动了（边缘或未放大），交给父 view
				if (parent != null && Math.abs(dx) > Math.abs(dy) && before != null
						&& Math.abs(after.left - before.left) < 0.5f) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		default:
			break;
		}
		mScaleDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// When a finger lifts, tracking continues from the other of the first two pointers so
			// the pan does not jump.
			int index = ev.getActionIndex() == 0 ? 1 : 0;
			mLastX = ev.getX(index);
			mLastY = ev.getY(index);
		}
		mGestureDetector.onTouchEvent(ev);
		// Every event is consumed so the detectors see the whole gesture.
		return true;
	}

	private void zoomTo(final float target, final float focusX, final float focusY) {
		final float start = getScale();
		final long startTime = System.currentTimeMillis();
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				// t runs from 0 to 1 over ZOOM_DURATION ms, and each frame scales by wanted over
				// current, so the last frame lands exactly on target; e.g. from 1 to 2.5 the scale
				// passes 1.75 at 100 ms.
				float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
				float wanted = start + (target - start) * t;
				float factor = wanted / getScale();
				mSuppMatrix.postScale(factor, factor, focusX, focusY);
				apply();
				if (t < 1f) {
					// SDK16.postOnAnimation is used from API 16; older devices repost after about
					// 16 ms instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						SDK16.postOnAnimation(mImageView, this);
					} else {
						mImageView.postDelayed(this, 16);
					}
				}
			}
		});
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// With no drawable, no drawable size or no room yet, the base stays identity until the
		// next layout.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewW <= 0 || viewH <= 0) {
			return;
		}
		// CENTER scales uniformly to fit and centres, e.g. 2000x1000 into 1000x1000 scales by 0.5
		// and shifts y by 250.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		// A copy is returned because mRect is reused on every call.
		return new RectF(mRect);
	}

	/**
	 * 修正越界后把矩阵设给 ImageView
	 */
	private void apply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			int viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			// The correction goes into the supplementary matrix, so it carries into later
			// gestures.
			mSuppMatrix.postTranslate(correction(rect.left, rect.right, viewW),
					correction(rect.top, rect.bottom, viewH));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float correction(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			// Smaller than the view, so centre it, e.g. length 600 in 1000 starting at 0 shifts by
			// 200.
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			// Larger than the view with a gap on the leading side, e.g. start 50 shifts by -50.
			return -start;
		}
		if (end < size) {
			// Or a gap on the trailing side, e.g. end 950 in 1000 shifts by 50.
			return size - end;
		}
		return 0;
	}
}
