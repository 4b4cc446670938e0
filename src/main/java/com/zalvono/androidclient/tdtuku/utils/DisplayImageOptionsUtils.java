/*
 * Builds preset display options for Universal Image Loader. Every preset starts from
 * getBaseBuilder, which turns on disk and memory caching, RGB_565 decoding, EXIF handling and
 * IN_SAMPLE_INT scaling, and sets transparent placeholders. Each public method then overrides some
 * of those placeholders or sets a fade-in or rounded displayer before calling build. Because each
 * showImageOn… call replaces the earlier value, the order is fixed: base defaults first, then the
 * specific placeholders. thumb is separate and returns a BitmapProcessor for cropping decoded
 * bitmaps.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.zalvono.androidclient.tdtuku.R;

public class DisplayImageOptionsUtils {
	
	public static DisplayImageOptions getFadeInOptions(int faildResId, int type){
		DisplayImageOptions.Builder builder = getBaseBuilder();
		// A zero or negative id keeps the transparent failure placeholder from the base builder,
		// so passing 0 means "show nothing on failure".
		if (faildResId > 0){
			builder.showImageOnFail(faildResId);
		}
		int durationMillis;
		// Type 0 gives a 3000 ms fade and type 1 a 1000 ms fade. Any other value throws before
		// anything is built.
		switch(type){
		case 0:
			durationMillis = 3000;
			break;
		case 1:
			durationMillis = 1000;
			break;
		default: 
			throw new IllegalArgumentException("not found type:" + type);
		}
		builder.displayer(new FadeInBitmapDisplayer(durationMillis));
		return builder.build();
	}
	
	public static DisplayImageOptions getDisplayImageOptions(int defaultResId, int faildResId){
		DisplayImageOptions.Builder builder = getBaseBuilder();
		// The empty-URI case reuses the failure drawable, and only loading gets defaultResId. This
		// replaces all three transparent defaults.
		builder.showImageForEmptyUri(faildResId).showImageOnFail(faildResId).showImageOnLoading(defaultResId);
		return builder.build();
	}
	
	public static DisplayImageOptions getNiceOptions(){
		DisplayImageOptions.Builder builder = getBaseBuilder();
		builder.showImageForEmptyUri(R.drawable.image_load_failed)
				.showImageOnFail(R.drawable.image_load_failed)
				.showImageOnLoading(R.drawable.empty_photo);
		return builder.build();
	}
	
	public static DisplayImageOptions getDisplayImageOptions(){
		return getBaseBuilder().build();
	}
	
	public static DisplayImageOptions getRoundedOptions(Resources res, int type, int sex){
		int dimenId;
		// The type only picks a padding dimension: 0 is small, 1 is none and 2 is the regular
		// padding. An unknown type throws before the resources are read.
		switch(type){
		case 0:
			dimenId = R.dimen.avater_padding_small;
			break;
		case 1:
			dimenId = R.dimen.avater_padding_none;
			break;
		case 2: 
			dimenId = R.dimen.avater_padding;
			break;
		default: 
			throw new IllegalArgumentException("not found type:" + type);
		}
		int marginPixels = res.getDimensionPixelSize(dimenId);
		DisplayImageOptions.Builder builder = getBaseBuilder();
		// Integer.MAX_VALUE is passed as the corner radius, and the pixel size of the chosen
		// dimension is passed as the margin.
		builder.displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE, marginPixels));
		// Only sex == 1 picks the male default avatar. Any other value, including 0 or unknown,
		// falls through to the female one.
		if(sex == 1){
			setDefaultAvatar(R.drawable.favicon_default, R.drawable.celfcenter_z_moren_toux_male, builder);
		}else{
			setDefaultAvatar(R.drawable.favicon_default, R.drawable.celfcenter_z_moren_toux_female, builder);
		}
		return builder.build();
	}
	
	private static DisplayImageOptions.Builder getBaseBuilder(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		
		// Transparent placeholders mean loading, failure and empty URIs show nothing unless a
		// caller overrides them afterwards.
		applyDefaultDrawable(R.color.transparent, builder);
		return builder;
	}
	
	private static void applyDefaultDrawable(int resid, DisplayImageOptions.Builder builder){
		builder.showImageForEmptyUri(resid)
		.showImageOnFail(resid)
		.showImageOnLoading(resid);
	}
	
	/**
	 * The failure drawable is used for both empty URIs and failed loads, and the loading drawable
	 * only while the request is in flight.
	 */
	private static void setDefaultAvatar(int loadingResid, int FailResid, DisplayImageOptions.Builder builder){
		builder.showImageForEmptyUri(FailResid)
		.showImageOnFail(FailResid)
		.showImageOnLoading(loadingResid);
	}
	

	/** 缩略图：解码后裁剪缩放到 width x height（用于 Builder.preProcessor） */
	public static BitmapProcessor thumb(final int width, final int height) {
		return new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				// width and height are captured when thumb is called, so each returned processor
				// keeps its own target size.
				return ThumbnailUtils.extractThumbnail(bitmap, width, height);
			}
		};
	}
}
