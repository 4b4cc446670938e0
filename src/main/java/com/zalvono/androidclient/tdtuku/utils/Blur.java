/*
 * Blurs a copy of the bitmap through an int pixel array. Each pass blurs rows from pixels into
 * temp, then columns from temp back into pixels, so the result is in pixels when the loop ends.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 毛玻璃模糊：水平、垂直方向各做三遍盒式模糊（近似高斯模糊），返回新的位图，原图不变。
 */
public class Blur {

	private static final int PASSES = 3;

	/**
	 * @param radius 模糊半径（像素），小于 1 时返回原图的拷贝
	 * @return 模糊后的位图；source 为 null 时返回 null
	 */
	public static Bitmap apply(Context context, Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			// For rows, length is w, there are h lines, neighbours sit 1 apart and lines sit w
			// apart. The next call swaps these values to walk columns.
			boxBlur(pixels, temp, w, h, radius, 1, w);
			boxBlur(temp, pixels, h, w, radius, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向的盒式模糊：lines 条线，每条 length 个像素；step 为线内相邻像素的下标差，
	 * lineStep 为相邻线起点的下标差。边缘像素向外延伸。
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step,
			int lineStep) {
		int size = radius * 2 + 1;
		int half = size / 2;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// Seeds the running sums with the window centred on index 0, repeating the edge pixel
			// for indices below zero.
			for (int i = -radius; i <= radius; i++) {
				int p = in[base + clamp(i, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Adding half rounds the average: radius 2 gives size 5 and half 2, so a sum of 12
				// becomes 14 / 5 = 2.
				out[base + i * step] = (((a + half) / size) << 24) | (((r + half) / size) << 16)
						| (((g + half) / size) << 8) | ((b + half) / size);
				int add = in[base + clamp(i + radius + 1, length) * step];
				int remove = in[base + clamp(i - radius, length) * step];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
