/*
 * Shows and hides an optional progress bar and an optional overlay view around each Universal
 * Image Loader request, and fades in a picture only the first time its URI finishes loading. On
 * start and on failure the progress bar is shown and the overlay hidden; on a successful load the
 * bar is removed and the overlay shown. A static synchronized list, shared by every instance,
 * records which URIs have already been faded in.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadingListenerImpl extends SimpleImageLoadingListener {

	private ProgressBar layer;
	private View mask;
	public ImageLoadingListenerImpl(){
		super();
	}
	public ImageLoadingListenerImpl(View mask, ProgressBar layer) {
		super();
		this.mask = mask;
		this.layer = layer;
		// The bar is dereferenced here, so the two constructors taking a ProgressBar require it to
		// be non-null.
		this.layer.setProgress(0);
	}
	public ImageLoadingListenerImpl(View mask) {
		super();
		this.mask = mask;
	}
	public ImageLoadingListenerImpl(ProgressBar layer) {
		super();
		this.layer = layer;
		this.layer.setProgress(0);
	}
	/**
	 * Shared across all listeners and threads, with one entry per distinct URI; nothing in this
	 * class removes entries.
	 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if(layer != null)
			layer.setVisibility(View.VISIBLE);
		if(mask != null)
			mask.setVisibility(View.INVISIBLE);
		super.onLoadingStarted(imageUri, view);
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Requests the same URI again from the global loader with its default options and without
		// this listener; the view must be an ImageView or the cast throws.
		ImageLoader.getInstance().displayImage(imageUri, (ImageView)view);
		
		if(layer != null)
			layer.setVisibility(View.VISIBLE);
		if(mask != null)
			mask.setVisibility(View.INVISIBLE);
		super.onLoadingFailed(imageUri, view, failReason);
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap leaves the progress bar and overlay exactly as onLoadingStarted left them.
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// Checked before the URI is added, so only the first completion for a URI fades; later
			// loads of it appear at once.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if(layer != null)
				layer.setVisibility(View.GONE);
			if(mask != null)
				mask.setVisibility(View.VISIBLE);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 1000);
				displayedImages.add(imageUri);
			}
		}
	}

}
