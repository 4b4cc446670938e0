/*
 * Draws a progress bar by stretching a source bitmap to a width proportional to progress and
 * drawing it at the top-left. setProgress jumps straight to a width, while setPercent waits for
 * the next global layout and then starts a background thread that widens the bar step by step. The
 * layout listener and run() coordinate through a lock on this view and the growThread field.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalvono.androidclient.tdtuku.R;

public class MyProgressBar extends View implements Runnable{
	   private int max=100;
	   private int progress = 1;
	   private  Bitmap bmp,sbmp;
	   /**
	    * Keeps run() looping; cleared when the target is reached and set again before each new
	    * thread.
	    */
	   private boolean flag =true ;
	   
	   
	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyProgressBar(Context context) {
		super(context);
		init();
	}
	/**
	 * The scaled slice is rebuilt only once the view has a height; before that the old slice keeps
	 * being drawn.
	 */
	public void setProgressStyle(int resid) {
	     bmp.recycle();
	     bmp= BitmapFactory.decodeResource(getResources(), resid);
		 
		 if(getHeight()>0)
		   {
			 if(sbmp!=null)
			sbmp.recycle();
			sbmp=Bitmap.createScaledBitmap(bmp, progress, getHeight(), true);
		   }
		 
	}
	private void init(){
		   bmp = BitmapFactory.decodeResource(getResources(), R.drawable.progress_drawable);
		   //初始宽度为 1 像素
		   sbmp = Bitmap.createScaledBitmap(bmp, progress, bmp.getHeight(), true);
	    }
   /**
    * 设置进度条的进度 范围是百分之 0-100
    * @param newpress
    */
	public void setProgress(int newpress) {
		  // Clamps to 1..100 and converts to pixels, e.g. width 300 at 50 gives 150; a pixel
		  // result of 0 becomes 1 because a bitmap cannot be scaled to zero width.
		  if(newpress>100)
			  newpress=100;
		  if(newpress<=0)
			  newpress = 1; 
		  progress = (getWidth()*newpress)/100<=0?1:(getWidth()*newpress)/100;
		  if(getHeight()>0)
		   {
			 if(sbmp!=null)
			sbmp.recycle();
			sbmp=Bitmap.createScaledBitmap(bmp, progress, getHeight(), true);
		   }	
		   invalidate();
	}
	
	private int percentProgress = 2;
	private Thread growThread;
	public void setPercent(float percent) {
		  if(percent>1){
			  percent = 1f;
		  }else if(percent<=0){
			  percent = 0f;
		  }
		  // Pixel target, at least 2; the listener recomputes it because getWidth() is 0 before
		  // layout.
		  percentProgress = (int) (getWidth()*percent)<=0?2:(int) (getWidth()*percent);
		  final float target = percent;
		  
		  // 布局完成后启动线程逐步增长到目标宽度
		  getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					synchronized (MyProgressBar.this) {
						percentProgress = (int) (getWidth()*target)<=0?2:(int) (getWidth()*target);
						flag=true;
						// Replacing growThread makes any older thread return at its next step, so
						// only the newest target is pursued.
						growThread = new Thread(MyProgressBar.this);
						growThread.start();
					}
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
	}
	public void setMax(int max){
		this.max=max;
	}
	public int getMax(){
		return this.max;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		 int measuredHeight = measureHeight(heightMeasureSpec);
		 setMeasuredDimension(measuredWidth, measuredHeight);
	}
	private int measureHeight(int measureSpec) { 
		 int specMode = MeasureSpec.getMode(measureSpec);
		 int specSize = MeasureSpec.getSize(measureSpec);
		 int result = bmp.getHeight(); 
		 if (specMode == MeasureSpec.AT_MOST) { 
			 //图片高度决定
			 result = bmp.getHeight(); 
		 } else if (specMode == MeasureSpec.EXACTLY) { 
			 //父容器决定
				 result = specSize; 
		 } 
		 return result; 
	 } 
	 private int measureWidth(int measureSpec) {
		 int result = 0; 
		 int specMode = MeasureSpec.getMode(measureSpec); 
		 int specSize = MeasureSpec.getSize(measureSpec); 
		 // Takes the spec size for both AT_MOST and EXACTLY, so the bar fills the offered width;
		 // the bitmap width is used only when unspecified.
		 result = bmp.getWidth(); 
		 if (specMode == MeasureSpec.AT_MOST) { 
			 result=specSize;
		 } else if (specMode == MeasureSpec.EXACTLY) {
			 //父容器决定
				 result = specSize;
		 }
		 return result;
	 }
	 
	public int getProgress() {
		return this.progress;
	}
	   
	@Override
	protected void onDraw(Canvas canvas) {
		  super.onDraw(canvas);
		  canvas.drawBitmap(sbmp, 0,0 , null);
	}
 
	@Override
	public void run() {
		while(flag){
			try {
				Thread.sleep(10);
			    synchronized (this) {
			    if(Thread.currentThread()!=growThread){
			    	return;
			    }
			    // Grows 5 px every 10 ms until another step would reach the target: width 400 at
			    // 0.5 gives 200, and from 1 the bar stops at 196 after 39 steps, about 390 ms.
			    if(progress+5<percentProgress){
			    	progress=progress+5;
			    	sbmp=Bitmap.createScaledBitmap(bmp, progress, getHeight(), true);
			    	 postInvalidate();
			    }else{
			    	flag=false;
			    }
			    }
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
}
