/*
 * Builds a themed dialog from the widget_popupwindow layout, showing an optional title and up to
 * three tappable text entries. Builder.create inflates the layout, binds the four TextViews, and
 * sizes the dialog to the screen width minus the dialog_margin dimension. Entry text, click
 * listeners and backgrounds are applied through the builder after create, since the TextViews
 * exist only from then on.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

public class PopupMenuDialog extends Dialog{

	public PopupMenuDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public PopupMenuDialog(Context context) {
		super(context);
	}
	

/**
 * Helper class for creating a custom dialog
 */
   public static class Builder {
	    private Context context;
	    private String   message;
	    private TextView poptitle,popOne,poptwo,popThree;
	    private View     layout;
	    private String   titleText;
	    LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
	    private View                              content = null;
	    /**
	     * Passed to setCanceledOnTouchOutside in create; true unless setAutoCancle changes it.
	     */
	    private boolean autoCancle=true;
	    private DialogInterface.OnClickListener   fristTextListener;
	    private DialogInterface.OnClickListener   secondTextListener;
	    
	    
	    private Drawable res;
	    
	    private float titleTxtSize = -1;
	    
	    private float msgTxtSize = -1;
	    

	    private int secondBtnTxtColor = -1;
	    
	    
	    public Builder(Context context) {
		    this.context = context;
	    }
	    
	    /**
	     * Null until create has run.
	     */
	    public TextView getPopOne(){
	    	return popOne;
	    }
	    
	    /**
	     * Set the title (the title of dialog)
	     */
	    public Builder setTitle(int titleid) {
	    	titleText = (String) context.getText(titleid);
	    	return this;
	    }
	    
	    public Builder setTitleTxtSize(float txtSize){
	    	this.titleTxtSize = txtSize;
	    	return this;
	    }	    
	    public Builder setMsgTxtSize(float txtSize){
	    	this.msgTxtSize = txtSize;
	    	return this;
	    }
	   

	    /**
	     * Set the title (the title of dialog)
	     */
	    public Builder setTitle(String title) {
	    	titleText = title;
	    	return this;
	    }
	    
	    /**
	     * Set the Message
	     */
	    public Builder setMessage(int stringID) {
		    message = (String) context.getText(stringID);
		    return this;
	    }
	    
	    /**
	     * Set the Message
	     */
	    public Builder setMessage(String message) {
		    this.message = message;
		    return this;
	    }
	    
	    /**
	     * Whether auto cancle the dialog
	     */
	    public Builder setAutoCancle(boolean isAutoCancle) {
	    	this.autoCancle = isAutoCancle;
	    	return this;
	    }

	    /**
	     * Set the ContentView
	     */
	    public Builder setContentView(View v) {
		    this.content = v;
		    return this;
	    }
	    
	    /**
		 * 设置弹窗右边底部按钮文字的颜色
		 * @param secondBtnTxtColor
		 */
		public Builder setSecondBtnTxtColor(int secondBtnTxtColor) {
			this.secondBtnTxtColor = secondBtnTxtColor;
			return this;
		}
	    
    	/**
    	 * Loads the drawable by resource id and keeps it for secondBg to return.
    	 */
    	public void setDrawable(int id){
    		res = context.getResources().getDrawable(id);
    	}
    	public Drawable secondBg(){
    		return res;
    	}
    	/**
    	 * These listener setters dereference views bound in create, so they must be called after
    	 * it.
    	 */
    	public void setOnOneClickListener(android.view.View.OnClickListener l){
    		popOne.setOnClickListener(l);
    	}
    	public void setOnTwoClickListener(android.view.View.OnClickListener l){
    		poptwo.setOnClickListener(l);
    	}
    	
    	public void setOnThreeClickListener(android.view.View.OnClickListener l){
    		popThree.setOnClickListener(l);
    	}
	    

    	/**
    	 * Call after create. The title and each entry are hidden with GONE when
    	 * StringUtils.isEmpty reports their text empty, and otherwise shown with that text, so a
    	 * two-entry menu passes an empty third.
    	 */
    	public void setText(String title, String one,String two,String three){
    		if(StringUtils.isEmpty(title)){
    			poptitle.setVisibility(View.GONE);
    		}else{
    			poptitle.setVisibility(View.VISIBLE);
    			poptitle.setText(title);
    		}
    		
    		if(StringUtils.isEmpty(one)){
    			popOne.setVisibility(View.GONE);
    		}else{
    			popOne.setVisibility(View.VISIBLE);
    			popOne.setText(one);
    		}
    		
    		if(StringUtils.isEmpty(two)){
    			poptwo.setVisibility(View.GONE);
    		}else{
    			poptwo.setVisibility(View.VISIBLE);
    			poptwo.setText(two);
    		}
    		
    		if(StringUtils.isEmpty(three)){
    			popThree.setVisibility(View.GONE);
    		}else{
    			popThree.setVisibility(View.VISIBLE);
    			popThree.setText(three);
    		}
    	}
    	
    	/**
    	 * Like the listener setters, the background setters need create to have run first.
    	 */
    	public void setOneBackGround(int res_id){
    		popOne.setBackgroundResource(res_id);
    	}
    	
    	public void setTwoBackGround(int res_id){
    		poptwo.setBackgroundResource(res_id);
    	}
    	
    	public void setThreeBackGround(int res_id){
    		popThree.setBackgroundResource(res_id);
    	}
    	
	  /**
	   * Create the custom dialog
	   */
	    public PopupMenuDialog create() {
	    	// Inflated without a parent, so the size comes from the LayoutParams given to
	    	// setContentView below.
	    	layout = LayoutInflater.from(context).inflate(R.layout.widget_popupwindow,
				null);
	    	poptitle=(TextView) layout.findViewById(R.id.pop_title);
	    	popOne=(TextView) layout.findViewById(R.id.pop_one);
	    	poptwo=(TextView) layout.findViewById(R.id.pop_two);
	    	popThree=(TextView) layout.findViewById(R.id.pop_three);
		    final PopupMenuDialog dialog = new PopupMenuDialog(context, R.style.Dialog);
		    dialog.setCanceledOnTouchOutside(autoCancle);

		    // Screen info is parsed before getWidth is read. For example, a 1080px screen with a
		    // 60px margin gives a 1020px-wide dialog whose height wraps its content.
		    PhoneInfoUtils.parseScreenInfo(context);
		    int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
		    	int w = PhoneInfoUtils.getWidth() - margin;
		    int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		    dialog.setContentView(layout,new ViewGroup.LayoutParams(w,h));
		    dialog.closeOptionsMenu();
		    return dialog;
	    }


    }
}
