/*
 * ImageView that holds an image request until the view has a nonzero width and height, then hands
 * it to Universal Image Loader. displayImage stores the arguments and clears loaded. load sends
 * the request, called from displayImage or, with the force-layout attribute, only from onLayout,
 * and the loaded flag keeps it to one request per displayImage call. Setting an image directly
 * drops a request still waiting. onDraw can also paint a badge over the bottom-right of the image,
 * picked by size when isV is set.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

public class UILImageView extends ImageView {

    private String uri;
    private DisplayImageOptions options;
    private ImageLoadingListener listener;
    /**
     * Cleared by displayImage; set when load sends the request or when an image is set directly,
     * so later layouts do nothing.
     */
    private boolean loaded;
    private boolean isV = false;
    private ImageLoadingProgressListener progressListener;
    /**
     * From styleable index 0; when true, displayImage waits for onLayout instead of trying to load
     * itself.
     */
    private boolean mForceLayout;

    /**
     * From styleable index 2; selects the badge in onDraw, where any value other than 1 to 5 draws
     * none. The one-argument constructor leaves this and mForceLayout at their defaults.
     */
    private int size;

    public UILImageView(Context context) {
        super(context);
    }

    public UILImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UILImageView);
        this.mForceLayout = a.getBoolean(0, false);
        this.size = a.getInteger(2, 0);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass retries the load, which is a no-op once loaded is set or while the
        // view is still zero-sized.
        load();
    }

    public void displayImage(String uri) {
        displayImage(uri, (DisplayImageOptions) null, (ImageLoadingListener) null, (ImageLoadingProgressListener) null);
    }

    public void displayImage(String uri, DisplayImageOptions options) {
        displayImage(uri, options, (ImageLoadingListener) null, (ImageLoadingProgressListener) null);
    }

    public void displayImage(String uri, ImageLoadingListener listener) {
        displayImage(uri, (DisplayImageOptions) null, listener, (ImageLoadingProgressListener) null);
    }

    public void displayImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, options, listener, (ImageLoadingProgressListener) null);
    }

    public void displayImage(String uri, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        this.uri = uri;
        this.options = options;
        this.listener = listener;
        this.progressListener = progressListener;
        loaded = false;
        if (!mForceLayout) {
            load();
        }
    }

    private synchronized void load() {
        // With a zero width or height nothing is sent and loaded stays false, so the next onLayout
        // tries again.
        if (!loaded && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            ImageLoader.getInstance().displayImage(uri, new InnerImageViewAware(this), options, listener, progressListener);
        }
    }

    private class InnerImageViewAware extends ImageViewAware {

        public InnerImageViewAware(ImageView imageView) {
            super(imageView);
        }

        /**
         * Reports the view's current size, throwing IllegalArgumentException rather than returning
         * 0 when the view is gone or unsized.
         */
        @Override
        public int getWidth() {
            View v = viewRef.get();
            if (v != null && v.getWidth() > 0) {
                return v.getWidth();
            }
            throw new IllegalArgumentException("the width can't be less than 0");
        }

        @Override
        public int getHeight() {
            View v = viewRef.get();
            if (v != null && v.getHeight() > 0) {
                return v.getHeight();
            }
            throw new IllegalArgumentException("the height can't be less than 0");
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Case 3 sizes the badge from the view: a 90 x 90 view gets the rectangle from (60, 60) to
        // (90, 90), its bottom-right third. The other cases use fixed dp offsets through drawV.
        if (isV) {
            switch (size) {
                case 1:
                    drawV(canvas, 29, 29, R.drawable.home_z_icon_v);
                    break;
                case 2:
                    drawV(canvas, 60, 60, R.drawable.selfcenter_z_logo_renzheng);
                    break;
                case 3:
                    Drawable drawable3 = getResources().getDrawable(R.drawable.home_z_icon_love_v); //获取资源对象
                    Rect rect3 = new Rect();
                    rect3.top = (int) (getHeight() * 0.6666667f + 0.5); //获取距离左上方距离
                    rect3.left = (int) (getWidth() * 0.6666667f + 0.5);
                    rect3.bottom = getHeight();   //获取距离右下方距离
                    rect3.right = getWidth();
                    drawable3.setBounds(rect3);  // 绘制大小
                    drawable3.draw(canvas);
                    break;
                case 4:
                    drawV(canvas, 48, 48, R.drawable.home_z_loveliebiao_v);
                    break;
                case 5:
                    drawV(canvas, 14, 14, R.drawable.notice_z_icon_v);
                    break;
            }
        }
    }

    /**
     * The badge spans from a dp offset to the view's bottom-right corner, so its size is the view
     * size minus the offset. x becomes the top offset and y the left one; every call here passes
     * equal values.
     */
    private void drawV(Canvas canvas, int x, int y, int resources) {
        int x2 = DensityUtil.dip2px(getContext(), x);
        int y2 = DensityUtil.dip2px(getContext(), y);
        Resources rscs = getResources();
        Drawable drawable = rscs.getDrawable(resources); //获取资源对象
        Rect rect = new Rect();
        rect.top = x2; //获取距离左上方距离
        rect.left = y2;
        rect.bottom = getHeight();   //获取距离右下方距离
        rect.right = getWidth();
        drawable.setBounds(rect);  // 绘制大小
        drawable.draw(canvas);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isV() {
        return isV;
    }

    public void setV(boolean isV) {
        this.isV = isV;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // An image set directly drops the stored uri and any request still waiting for layout.
        uri = null;
        loaded = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        uri = null;
        loaded = true;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        uri = null;
        loaded = true;
    }

}
