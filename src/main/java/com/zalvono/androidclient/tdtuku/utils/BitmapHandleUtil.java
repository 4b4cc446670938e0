/*
 * Decodes, scales, crops and snapshots bitmaps, returning either a new bitmap or the input itself.
 * Only decodeFileAndScale recycles anything, and only its own intermediate decode; freeing inputs
 * is left to the caller.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

/**
 * 位图缩放、截取与 View 截图。
 */
public class BitmapHandleUtil {

	/**
	 * 解码并缩放到 width x height 以内；keepRatio 为 false 时拉伸到正好 width x height。失败为 null。
	 */
	public static Bitmap decodeFileAndScale(File file, int width, int height, boolean keepRatio) {
		int[] size = ImageUtils.getBitmapSize(file);
		if (size[0] <= 0 || size[1] <= 0) {
			return null;
		}
		int sample = 1;
		// Picks the largest power-of-two sample that keeps both decoded sides at least the target:
		// 4000x3000 to 1000x1000 stops at sample 2 and decodes 2000x1500.
		while (size[0] / (sample * 2) >= width && size[1] / (sample * 2) >= height) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		int w = width;
		int h = height;
		if (keepRatio) {
			float scale = Math.min((float) width / bitmap.getWidth(),
					(float) height / bitmap.getHeight());
			// Capping at 1 means keepRatio never enlarges. In the example, min(0.5, 0.667) gives
			// 1000x750.
			scale = Math.min(scale, 1f);
			w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can hand back the same object when the size already matches, so the
		// intermediate is recycled only when it is distinct.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** 按宽度等比缩小（宽度不大于目标时原样返回） */
	public static Bitmap compressImgWithWH(Bitmap bitmap, int width) {
		if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
			return bitmap;
		}
		// Example: 2000x1500 shrunk to width 500 gives height 375. The input bitmap is not
		// recycled.
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** View 当前画面的位图；没有尺寸时为 null */
	public static Bitmap getViewCache(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 截取一块，超出原图的部分被裁掉；无可截取时为 null */
	public static Bitmap getCutBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		x = Math.max(0, x);
		y = Math.max(0, y);
		// Trims the size to what lies right of x and below y: a 100-wide bitmap with x 80 and
		// width 50 yields width 20.
		width = Math.min(width, bitmap.getWidth() - x);
		height = Math.min(height, bitmap.getHeight() - y);
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}
}
