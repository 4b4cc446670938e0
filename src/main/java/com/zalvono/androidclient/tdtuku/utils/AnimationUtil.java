/*
 * Builds a fade. setFillAfter(true) keeps the view at toAlpha after the animation ends instead of
 * snapping back.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.view.animation.AlphaAnimation;

/**
 * 动画工具。
 */
public class AnimationUtil {

	/** 透明度动画，结束后保持终值 */
	public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		return animation;
	}
}
