/*
 * Image view that, once its image loads, builds a blurred copy in the background and shows it in
 * another ImageView found by id in the same view tree. The id comes from attribute 1 or
 * setGlassId, and -1 turns the blur off. displayImage routes loading through this view's own
 * listener, onLoadingComplete starts GlassImageTask, and the task's onPostExecute sets the blurred
 * bitmap or a fallback drawable and then notifies the completion listener.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.Blur;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;

/**
 * <b>类名称：</b> GlassUILImageView<br>
 * <b>类描述：</b><br>
 * 自带毛玻璃效果的UILView
 */
public class GlassUILImageView extends UILImageView implements ImageLoadingListener {
	
	//记录毛玻璃layout的id
	private int mGlassId;
	
	public interface OnGlassLoadingCompleted{
		public void onLoadingCompleted(Bitmap bitmap);
	}
	
	private OnGlassLoadingCompleted mLoadingCompletedListener;
	
	public GlassUILImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UILImageView);
		mGlassId = typedArray.getResourceId(1, -1);
		typedArray.recycle();
	}
		
	@Override
	public void displayImage(String uri, DisplayImageOptions options){
		// Passing this as the listener is what makes onLoadingComplete and onLoadingFailed run.
		displayImage(uri, options, this, null);
	}
		
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
		
	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// The completion listener is called only from the task, so with no glass id it never
		// fires.
		if(mGlassId != -1){
			new GlassImageTask().execute(loadedImage);
		}
	}
		
	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		// On failure the glass view, if found, shows the fallback background.
		ImageView v = getGlassView();
		if(v != null){
			v.setImageResource(R.drawable.personal_layout_bg);
		}
	}
		
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	
	/**
	 * 毛玻璃工具类，异步生成毛玻璃之后并将它设置到glassId对应的ImageView中，原始位图通过参数传进来。
	 */
	private class GlassImageTask extends AsyncTask<Bitmap, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap blurred = null;
			Bitmap bitmap = null;
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bitmap is re-encoded by ImageUtils and decoded with inSampleSize 3, about a
				// third of each side, so Blur.apply works on a much smaller bitmap.
				options.inSampleSize = 3;
				
				byte[] data = ImageUtils.toByteArray(params[0], 30);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				blurred = Blur.apply(getContext(), bitmap, 5);
			}catch(Exception e){
				// Any error yields null, which onPostExecute turns into the fallback drawable.
				e.printStackTrace();
				blurred = null;
			}
			
			return blurred;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			ImageView v = getGlassView();
			if(result != null && v != null){
				v.setImageBitmap(result);
			}else if(v != null){
				v.setImageResource(R.drawable.personal_layout_bg);
			}
			
			if(mLoadingCompletedListener != null){
				// Called with the blurred bitmap, or with null if blurring failed, whether or not
				// a glass view was found.
				mLoadingCompletedListener.onLoadingCompleted(result);
			}
		}	
	}
	
	public void setGlassId(int glassId) {
		mGlassId = glassId;
	}
	
	
	public void setOnLoadingCompletedListener(OnGlassLoadingCompleted listener){
		mLoadingCompletedListener = listener;
	}
	
	private ImageView getGlassView(){
		// The search starts at the root so the glass view can sit outside this view's own subtree;
		// null comes back if the id is not found or the view is not an ImageView.
		View v = getRootView().findViewById(mGlassId);
		if(v instanceof ImageView){
			v = (ImageView) v;
		}else{
			v = null;
		}
		
		return (ImageView) v;
	}
}
