/*
 * Shows 100x100 gallery thumbnails of local images, looking first in the loader's memory cache,
 * then running a task on the app's shared executor that asks MediaStore for a micro thumbnail, and
 * finally handing the path to Universal Image Loader with this view's options. Each new request
 * cancels the one before, and the task applies its result on the UI thread only if it is still the
 * view's current load, so a reused view never shows a stale picture. MediaStore thumbnails go into
 * the shared memory cache under the key used for lookups.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.entity.ImageEntity;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public class GalleryImageView extends ImageView {


	private DisplayImageOptions options;
	
	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public GalleryImageView(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Memory-only caching, RGB_565, power-of-two downsampling and a 100x100 pre-processor, with a
	 * transparent colour while loading.
	 */
	private void init(){
		this.options = new DisplayImageOptions.Builder()
	      .cacheOnDisc(false)
	      .cacheInMemory(true)
	      .showImageOnLoading(R.color.transparent)
	      .considerExifParams(true)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	      .preProcessor(DisplayImageOptionsUtils.thumb(100, 100))
	      .build();
	}
	
	/**
	 * 取消请求，取消异步线程任务
	 */
	private Future<?> mCurrentRunnable;
	private PhotoLoadRunnable mCurrentLoad;
	/**
	 * cancel(true) may interrupt the task, and clearing mCurrentLoad makes any result it has
	 * already posted be dropped.
	 */
	public void cancelRequest() {
		if (mCurrentRunnable != null) {
			mCurrentRunnable.cancel(true);
			mCurrentRunnable = null;
			mCurrentLoad = null;
		}
	}

	/**
	 * 获取当前图片
	 */
	public Bitmap getCurrentBitmap() {
		Drawable d = getDrawable();
		// Returns null when no drawable is set or it is not a BitmapDrawable.
		return (d instanceof BitmapDrawable) ? ((BitmapDrawable) d).getBitmap()
				: null;
	}

	public void requestThumbnail(ImageEntity imageEntity,
			boolean honourFilter) {
		// Cancels any pending load and blanks the view before the thumbnail request.
		resetForRequest(true);
		requestImage(imageEntity, false);
	}

	/**
	 * 请求图片
	 * 
	 * @param imageEntity
	 *            图片
	 * @param fullSize
	 *            请求大图或小图
	 */
	private void requestImage(ImageEntity imageEntity,
			boolean fullSize) {
		// Both branches build 100x100, so the key matches the one getThumbnail uses to store
		// results.
		ImageSize targetSize = fullSize == false ? new ImageSize(100, 100)
				: new ImageSize(100, 100);
		String memoryCacheKey = MemoryCacheUtils.generateKey(imageEntity.getFullPath(), targetSize);
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
		if (bitmap != null && !bitmap.isRecycled()) {
			setImageBitmap(bitmap);
		} else {
			// A recycled bitmap found in the cache is removed so it cannot be drawn, then loaded
			// again.
			if(bitmap != null){
				ImageLoader.getInstance().getMemoryCache().remove(memoryCacheKey);
			}
			MyApplication app = MyApplication.getApplication(getContext());
			// mCurrentLoad is set before submit, so the stale check works even if the task
			// finishes at once.
			mCurrentLoad = new PhotoLoadRunnable(this, imageEntity);
			mCurrentRunnable = app.getMultiThreadExecutorService().submit(mCurrentLoad);
		}
		
		
	}

	public void recycleBitmap() {
		Bitmap bm = getCurrentBitmap();
		if (bm != null) {
			// The drawable is detached before recycling so the view never draws a recycled bitmap.
			setImageDrawable(null);
			bm.recycle();
		}
	}

	private void resetForRequest(boolean clearImage) {
		cancelRequest();
		if (clearImage) {
			setImageDrawable(null);
		}
	}

	/**
	 * magId is passed to MediaStore as the image id; any exception is logged and treated as no
	 * thumbnail.
	 */
	private Bitmap getThumbnail(Context context, String filePath, long magId){
		Bitmap bitmap;
		ImageSize targetSize = new ImageSize(100, 100);
		String memoryCacheKey = MemoryCacheUtils.generateKey(filePath, targetSize);
		bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
		
		if (bitmap == null) {
			try {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), magId , MediaStore.Images.Thumbnails.MICRO_KIND, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(bitmap != null){
			// Stored under the same path-and-size key requestImage looks up, so the next request
			// for this path is served from memory.
			ImageLoader.getInstance().getMemoryCache().put(memoryCacheKey, bitmap);
		}
			
		return bitmap;
	}
	
	/**
	 * 异步加载图片，获取缩略图，用于在gallery显示
	 */
	final class PhotoLoadRunnable implements Runnable{

		/**
		 * Weak so a queued task does not keep a detached view alive.
		 */
		private final WeakReference<GalleryImageView> mImageView;
		private final ImageEntity mImageEntity;
		
		public PhotoLoadRunnable(GalleryImageView imageView , ImageEntity imageEntity){
			this.mImageView = new WeakReference<GalleryImageView>(
					imageView);
			this.mImageEntity = imageEntity;
		}
		@Override
		public void run() {
			final GalleryImageView imageView = this.mImageView.get();
			if(imageView != null){
				Context context = imageView.getContext();
				// Runs on the executor thread, so the MediaStore query stays off the UI thread.
				final Bitmap bitmap = getThumbnail(context, mImageEntity.getFullPath(), mImageEntity.getId()); 
				imageView.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view was cancelled or has since been given
						// another load.
						if(imageView.mCurrentLoad != PhotoLoadRunnable.this){
							return;
						}
						if(bitmap != null){
							imageView.setImageBitmap(bitmap);
						}else{
							Log.d("info", "get from imageload "+ mImageEntity.getFullPath());
							// Fallback for when MediaStore gives no thumbnail: the path goes to
							// the loader with this view's thumbnail options.
							ImageLoader.getInstance().displayImage(mImageEntity.getFullPath(), imageView, options);
						}
					}
				});
			}
		}
		
	}
}
