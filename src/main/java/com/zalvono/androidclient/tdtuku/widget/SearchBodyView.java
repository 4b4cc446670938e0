/*
 * Shows search keywords as a vertical stack of horizontal rows of tappable text views and passes a
 * tapped keyword's text to a listener. setDatas moves the current rows and text views onto two
 * reuse stacks, groups the new list into rows by measured text width and item count, then builds
 * the rows from pooled or new views. onLayout stacks the rows from the top and drops rows that
 * reach the height recorded by onSizeChanged. Clicks go through onClick to the SearchListener
 * given to setOnSearchListener.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.SearchKeyEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Stack;

public class SearchBodyView extends LinearLayout implements android.view.View.OnClickListener {
	/**
	 * Used as the margin on all four sides of each button and, doubled, as that button's share of
	 * the row width estimate.
	 */
	private int margin = DensityUtil.dip2px(getContext(),5);
	/**
	 * A row holds at most this many keywords; the next one starts a new row.
	 */
	private int maxColumn = 4;
	/**
	 * Width budget that the estimated widths in one row may not exceed.
	 */
	private int maxTextWidth = DensityUtil.dip2px(getContext(),160);
	private ArrayList<SearchKeyEntity.SearchKeyDatas> originalList;
	/**
	 * Rows built by getIndexList, each a list of the keywords shown side by side.
	 */
	private ArrayList<ArrayList<SearchKeyEntity.SearchKeyDatas>> indexList;
	/**
	 * Text size in sp, used both to render the buttons and to measure keyword widths.
	 */
	private int fontSize = 14;
	/**
	 * Last height from onSizeChanged; onLayout removes rows at or below it.
	 */
	private int height;
	/**
	 * Pools of detached text views and rows that getRow reuses before creating new ones.
	 */
	private Stack<TextView> buttonStack = new Stack<TextView>();
	private Stack<LinearLayout> linearLayouStack = new Stack<LinearLayout>();
	
	public SearchBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchBodyView(Context context) {
		super(context);
	}
	
	/**
	 * Places each child at the left edge below the previous one. Once the running bottom reaches
	 * height, the row is removed; i-- and count-- keep the loop on the child that shifts into that
	 * slot, and because top keeps growing, every later row is removed too. Example: height 100 and
	 * rows 40 tall give bottoms 40, 80 and 120, so only the third row goes.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childWidth = 0;
		int childHeight = 0;
		int count = this.getChildCount();
		int top = 0;
		for(int i = 0;i < count;i ++){
			View view = this.getChildAt(i);
			if(view != null){
				childWidth = view.getMeasuredWidth();
				childHeight = view.getMeasuredHeight();
				view.layout(0, top, childWidth, top+childHeight);
				top += childHeight;
				if(top >= height){
					this.removeView(view);
					i --;
					count --;
				}
			}
		}
	}
	
	/**
	 * Casts children to LinearLayout and their children to TextView, so only rows built by getRow
	 * may be children. Each text view is detached from its row before both are pooled, so getRow
	 * can add it to any row.
	 */
	public void setDatas(ArrayList<SearchKeyEntity.SearchKeyDatas> originalList){
		int count = this.getChildCount();
		for(int i = 0;i < count;i ++){
			LinearLayout subLinear =  (LinearLayout)getChildAt(i);
			int subChildCouint = subLinear.getChildCount();
			for(int j = 0;j < subChildCouint;j ++){
				((TextView)subLinear.getChildAt(j)).clearAnimation();
				((TextView)subLinear.getChildAt(j)).clearComposingText();
				buttonStack.push((TextView)subLinear.getChildAt(j));
			}
			subLinear.removeAllViews();
			subLinear.requestLayout();
			linearLayouStack.push(subLinear);
		}
		this.removeAllViews();
		this.originalList = originalList;
		// Must run before addView, which reads the indexList field this fills.
		getIndexList();
		addView(indexList);
		this.requestLayout();
		this.requestFocus();
	}
	
	/**
	 * Greedy grouping: when adding an item would exceed maxTextWidth or make five items, the
	 * current row is closed and the item starts the next one. Example with margin 10px and budget
	 * 320px: texts of 100px count 120 each, so rows are [a, b] (240) and then c, since 360 > 320.
	 * An empty list gives no rows.
	 */
	private ArrayList<ArrayList<SearchKeyEntity.SearchKeyDatas>> getIndexList(){
		if(indexList == null){
			indexList = new ArrayList<ArrayList<SearchKeyEntity.SearchKeyDatas>>();
		}
		indexList.clear();
		int length = originalList.size();
		int textWidth = 0;
		int columnSum = 0;
		ArrayList<SearchKeyEntity.SearchKeyDatas> rowIndexList = new ArrayList<SearchKeyEntity.SearchKeyDatas>();
		for(int i = 0;i < length;i ++){
			textWidth += getTextWidth(originalList.get(i).getHwName(), fontSize) + margin *2;
			columnSum ++;
			if(textWidth > maxTextWidth || columnSum > maxColumn){
				indexList.add(rowIndexList);
				columnSum = 0;
				textWidth = 0;
				rowIndexList = new ArrayList<SearchKeyEntity.SearchKeyDatas>();
				rowIndexList.add(originalList.get(i));
				columnSum ++;
				textWidth += getTextWidth(originalList.get(i).getHwName(), fontSize) + margin *2;
			}else{
				rowIndexList.add(originalList.get(i));
			}
			// Closes the last row, which the overflow check never adds.
			if(i == length -1){
				indexList.add(rowIndexList);
			}
		}
		return indexList;
	}
	
	/**
	 * Scales sp by scaledDensity to match what setTextSize(fontSize) renders; a size of zero or
	 * less keeps Paint's default size.
	 */
	private float getTextWidth(String str,float textSize){
		Paint paint = new Paint();
		if(textSize > 0){
			paint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);	
		}
		float textWidth = paint.measureText(str, 0, str.length());
		return textWidth;
	}
	
	/**
	 * Each row spans the full width and takes its content height.
	 */
	private void addView(ArrayList<ArrayList<SearchKeyEntity.SearchKeyDatas>> list){
		this.setOrientation(LinearLayout.VERTICAL);
		if(list == null){
			return;
		}
		for(int i = 0;i < list.size();i ++){
			LinearLayout linear = getRow(list.get(i));
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(linear,params);
		}
	}
	
	private LinearLayout getRow(ArrayList<SearchKeyEntity.SearchKeyDatas> list){
		LinearLayout linear;
		if(linearLayouStack.isEmpty()){
			linear = new LinearLayout(getContext());
		}else{
			linear = linearLayouStack.pop();
		}
		// A newly created row is already empty; the clear matters for pooled ones.
		linear.removeAllViews();
		linear.requestLayout();
		linear.setOrientation(LinearLayout.HORIZONTAL);
		for(int i = 0;i < list.size();i ++){
			TextView button;
			if(buttonStack.isEmpty()){
				button = new TextView(getContext());
			}else{
				button = buttonStack.pop();
			}			button.setTextSize(fontSize);
			button.setText(list.get(i).getHwName());
			button.setBackgroundResource(R.drawable.hotkey_bg);
			// The tag holds the keyword entity, while onClick reports only the shown text.
			button.setTag(list.get(i));
			button.setFocusable(true);
			button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			button.setFocusableInTouchMode(true);
			// A limit of -1 repeats the marquee indefinitely; it scrolls only on a focused or
			// selected single-line view, hence the focus settings.
			button.setMarqueeRepeatLimit(-1);
			button.setSingleLine(true);
			button.setOnClickListener(this);
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			// Weight 1 with wrap_content width shares the row's spare width equally among its
			// buttons.
			layoutParams.weight = 1;
			linear.addView(button,layoutParams);
		}
		return linear;
	}
	
	public interface SearchListener{
		public void onSearch(String keyword);
	}
	
	private SearchListener mSearchCallback;
	public void setOnSearchListener(SearchListener listener){
		this.mSearchCallback = listener;
	}
	
	/**
	 * The cast holds because only buttons built by getRow register this listener.
	 */
	@Override
	public void onClick(View v) {
		if(mSearchCallback != null){
			mSearchCallback.onSearch(((TextView)v).getText().toString());
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private int width;
}
