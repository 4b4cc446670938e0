/*
 * Shows a full-screen popup over a blurred snapshot of the activity, in one of three layouts: an
 * image preview with author line, the image alone, or a text notice. Each show method records the
 * layout mode and starts a GlassImageTask. The task captures the window on the UI thread, then
 * shrinks and blurs it in the background. When it finishes, it installs the result as the popup
 * background and calls the overridden showAtLocation, which loads the image and sets up the views.
 * Lifting a finger anywhere on the content dismisses the popup.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.Blur;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;

public class PreviewPopupWindow extends PopupWindow implements OnTouchListener {

	private LayoutInflater mInflater;
	private View mLayout;
	private String mImageUrl;
	private Activity mContext;
	private ImageView mPreviewView;
	private TextView mTitleView;
	private TextView mAuthorView;
	private View mDescView;
	private String mImageAuthor;
	/**
	 * Built once in the constructor and reused each time the image is loaded in showAtLocation.
	 */
	private DisplayImageOptions mOptions ;
	/**
	 * Layout mode read by showAtLocation: 0 is preview plus author, 1 is image only, 2 is text
	 * notice. It stays 0 until a show method sets it, so calling showAtLocation directly uses the
	 * last mode chosen.
	 */
	private int mStyle ;
	private String mNotice ;
	
	public PreviewPopupWindow(Activity context, String imageUrl, String author) {
		super(context);
		mContext = context;
		mImageUrl = imageUrl;
		mImageAuthor = author;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLayout = mInflater.inflate(R.layout.popupwindow_image_preview, null);
		setContentView(mLayout);
		mPreviewView = (ImageView) mLayout.findViewById(R.id.image_preview);
		mTitleView = (TextView) mLayout.findViewById(R.id.preview_title);
		mAuthorView = (TextView) mLayout.findViewById(R.id.author);
		mDescView = mLayout.findViewById(R.id.layout_preview_desc);
		// Covers the whole screen, so the blurred background fills the display and every touch
		// reaches the content view.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		mOptions = DisplayImageOptionsUtils.getDisplayImageOptions(
				0, 0);
		// The root view handles its own touches; see onTouch.
		mLayout.setOnTouchListener(this);
		update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		MLog.d("preview image url : " + mImageUrl);
		// Starts loading the image on every show, including mode 2, where the image view is then
		// hidden.
		ImageLoader.getInstance().displayImage(mImageUrl, mPreviewView, mOptions);
		switch (mStyle) {
		case 0:
			mTitleView.setVisibility(View.VISIBLE);
			mPreviewView.setVisibility(View.VISIBLE);
			mAuthorView.setVisibility(View.VISIBLE);
			mDescView.setVisibility(View.VISIBLE);
			// The author is inserted into the localized format string, so R.string.str_author must
			// contain one placeholder.
			mAuthorView.setText(String.format(mContext.getString(R.string.str_author), mImageAuthor));
			break;
		case 1:
			mPreviewView.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.GONE);
			mAuthorView.setVisibility(View.GONE);
			mDescView.setVisibility(View.GONE);
			int padding = DensityUtil.dip2px(mContext, 5);
			// Top padding adds the status bar height to the base padding, so in this full-screen
			// image-only mode the image starts below the status bar.
			int paddingTop = DensityUtil.getStatusHeight(mContext) + padding;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mPreviewView.setLayoutParams(params);
			mPreviewView.setPadding(padding, paddingTop, padding, padding);
			break;
		case 2:
			mTitleView.setVisibility(View.VISIBLE);
			mPreviewView.setVisibility(View.GONE);
			mAuthorView.setVisibility(View.GONE);
			mDescView.setVisibility(View.GONE);
			mTitleView.setText(mNotice);
			break;
		default:
			break;
		}
		// Runs only after the views are configured, so the popup never appears in a previous
		// mode's layout.
		super.showAtLocation(parent, gravity, x, y);
	}
	
	public void showPreview(View parent) {
		mStyle = 0;
		// The popup is shown only after the blur task completes, not immediately.
		new GlassImageTask(parent).execute();
	}
	
	public void showPicture(View parent) {
		mStyle = 1;
		new GlassImageTask(parent).execute();
	}
	
	public void showNotice(View parent, String notice) {
		mStyle = 2;
		// Stored before the task starts because showAtLocation reads it later, on the task's
		// completion.
		mNotice = notice;
		new GlassImageTask(parent).execute();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any finger lift on the content closes the popup; returning true consumes every event so
		// nothing passes through.
		if (event.getAction() == MotionEvent.ACTION_UP && isShowing()) {
			dismiss();
		}
		return true;
	}

	/**
	 * Produces the blurred background, then shows the popup from onPostExecute on the UI thread.
	 */
	private class GlassImageTask extends AsyncTask<Bitmap, Void, Bitmap>{
		private View parent;
		private byte[] bg;
		
		public GlassImageTask(View parent){
			this.parent=parent;
		}
		@Override
		protected void onPreExecute() {
			// The window snapshot is drawn on the UI thread; only decoding and blurring run in
			// the background.
			try {
				bg = ImageUtils.drawViewOntoBitmap(mContext.getWindow().getDecorView(),
						true);
			} catch (Exception e) {
				// On failure bg stays null; doInBackground then fails too and the popup is shown
				// without a blurred background.
				e.printStackTrace();
			}
		}
		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap bitmap = null ;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, one sixteenth of the pixels, which
				// cuts the cost of blurring.
				options.inSampleSize = 4;
				Bitmap image = BitmapFactory.decodeByteArray(bg, 0, bg.length, options);
				// If bg is null, bg.length throws before this line; the catch leaves bitmap null.
				bitmap = Blur.apply(MyApplication.getInstance(), image, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		
		protected void onPostExecute(Bitmap result){
			if (result != null) {
				setBackgroundDrawable(new BitmapDrawable(
						mContext.getResources(), result));
			}
			// Showing a popup for a finishing activity or a detached parent (no window token)
			// would throw, so the show is skipped; the background set above is kept.
			if (mContext.isFinishing() || parent.getWindowToken() == null) {
				return;
			}
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}
}
