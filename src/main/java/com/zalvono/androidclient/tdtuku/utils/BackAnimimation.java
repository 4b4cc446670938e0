/*
 * Animates a pulled-down header back to its resting size. Each frame blends from the heights and
 * top margin read when the animation is built toward the targets given, and writes the result into
 * the views' layout params. The image view and the optional scale container always get the same
 * height. The user bar's top margin moves only when asked for and only when its params carry
 * margins.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 下拉放大的头部松手后回弹：图片和它的容器的高度从当前值回到 targetHeight；
 * moveUserLayout 为 true 时用户信息栏的上边距也回到 targetTopMargin。
 */
public class BackAnimimation extends Animation {

	private final View mImageView;
	private final View mScaleLayout;
	private final View mUserLayout;
	private final int mFromHeight;
	private final int mTargetHeight;
	private final int mFromTopMargin;
	private final int mTargetTopMargin;
	private final boolean mMoveUserLayout;

	public BackAnimimation(View imageView, View scaleLayout, View userLayout, int targetHeight,
			int targetTopMargin, boolean moveUserLayout) {
		mImageView = imageView;
		mScaleLayout = scaleLayout;
		mUserLayout = userLayout;
		mFromHeight = imageView.getHeight();
		mTargetHeight = targetHeight;
		mTargetTopMargin = targetTopMargin;
		mMoveUserLayout = moveUserLayout && userLayout != null
				&& userLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
		mFromTopMargin = mMoveUserLayout
				? ((ViewGroup.MarginLayoutParams) userLayout.getLayoutParams()).topMargin : 0;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The blend is linear per frame: going from 600 to 400, an interpolatedTime of 0.5 gives
		// 500. The cast truncates toward zero.
		int height = (int) (mFromHeight + (mTargetHeight - mFromHeight) * interpolatedTime);
		setHeight(mImageView, height);
		if (mScaleLayout != null) {
			setHeight(mScaleLayout, height);
		}
		if (mMoveUserLayout) {
			((ViewGroup.MarginLayoutParams) mUserLayout.getLayoutParams()).topMargin =
					(int) (mFromTopMargin + (mTargetTopMargin - mFromTopMargin) * interpolatedTime);
			mUserLayout.requestLayout();
		}
	}

	private static void setHeight(View view, int height) {
		view.getLayoutParams().height = height;
		view.requestLayout();
	}
}
