/*
 * Builds a dialog from one shared layout. The Builder collects a title, a message, an optional
 * custom view and up to two buttons with their styling, and create(style) inflates the layout,
 * sizes it and makes each part visible only when it was set. Each button dismisses the dialog
 * before calling its listener, passing BUTTON_POSITIVE for the first button and BUTTON_NEGATIVE
 * for the second. Most setters return the builder so calls can be chained.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

public class OptionDialog extends Dialog {

	public OptionDialog(Context context, int theme) {
		super(context, theme);
	}
	public OptionDialog(Context context) {
		super(context);
	}
	public static class Builder {
		private Context context;
		private String titleText;
		private String message;
		private String fristText;
		private String secondText;
		/**
		 * A null listener is allowed; the button then only dismisses.
		 */
		DialogInterface.OnClickListener fristTextListener,secondTextListener;
		private View layout;
		private Drawable res;
		LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		private View content = null;
		/**
		 * Only controls cancelling by a touch outside the dialog.
		 */
		private boolean autoCancle = true;
		/**
		 * Sizes are applied only when positive, and resource or colour ids only when not -1, so
		 * these defaults keep the layout's own styling.
		 */
		private float titleTxtSize = -1;
		private float msgTxtSize = -1;
		private int bgId = -1;
		private int secondBtnBg = -1;
		private  int firstBtnTxtColor=-1;
		 private int secondBtnVisible=0;
		 private int secondBtnTxtColor = -1;

		
		public Builder(Context context) {
			this.context = context;
		}
		/**
		 * Resource overloads read the string through the builder's context when called, not in
		 * create.
		 */
		public Builder setTitle(int resid) {
			this.titleText = (String) context.getText(resid); 
			return this;
		}
		/**
		 * Applied in pixels, not sp.
		 */
		public Builder setTitleTxtSize(float size) {
			this.titleTxtSize = size;
			return this;
		}
		
		public Builder setMsgTxtSize(float size) {
			this.msgTxtSize = size;
			return this;
		}
		
		public Builder setTitle(String title) {
			this.titleText = title; 
			return this;
		}

		public Builder setMessage(int resid) {
			this.message = (String) context.getText(resid);
			return this;
		}

		public Builder setMessage(String msg) {
			this.message = msg;
			return this;
		}
		public Builder setAutoCancle(boolean flag) {
			this.autoCancle=flag;
			return this;
		}
		public Builder setFristButton(int resid, DialogInterface.OnClickListener listener){
			this.fristText = (String) context.getText(resid);
			fristTextListener = listener;
			return this;
		}
		
		public Builder setFristButton(String text,DialogInterface.OnClickListener listener) {
			this.fristText=text;
			this.fristTextListener=listener;
			return this;
		}
		
		public Builder setSecondButton(int resid,DialogInterface.OnClickListener listener) {
			this.secondText = (String) context.getText(resid);
			this.secondTextListener = listener;
			return this;
		}
		public Builder setSecondButton(String text,DialogInterface.OnClickListener listener) {
			this.secondText=text;
			this.secondTextListener=listener;
			return this;
		}
		
		public Builder setContentView(View content) {
			this.content = content;
			return this;
		}
		
		public Builder setFirstButtonBG(int resId){
			bgId = resId;
			return this;
		}
		public Builder setSecondBtnBG(int resId){
			secondBtnBg = resId;
			return this;
		}
		
		/**
		 * The drawable becomes the background of second_bg, but only when a message is set too.
		 */
		public void setDrawable(int resId){
			this.res = context.getResources().getDrawable(resId);
		}
		public Drawable secondBg(){
			return res;
		}
		
		/**
		 * Takes a colour resource id, resolved in create, not a colour value.
		 */
		public Builder setFisrtBtnTxtColor(int color){
			this.firstBtnTxtColor=color;
			return this;
		}
		
		public void setSecondBtnVisible(int visible){
			this.secondBtnVisible = visible;
			
		}
		public Builder setSecondBtnTxtColor(int color){
			this.secondBtnTxtColor = color;
			return this;
		}
		
		/**
		 * style is the theme the dialog is built with.
		 */
		public OptionDialog create(int style) {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = inflater.inflate(R.layout.widget_dialog_defalut_model, null);
			
			final OptionDialog dialog = new OptionDialog(context, style);
			dialog.setCanceledOnTouchOutside(autoCancle);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
			int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
			
			// Content width is PhoneInfoUtils.getWidth() less the dialog_margin dimension; the
			// height wraps the content.
			int width = PhoneInfoUtils.getWidth()-margin;
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width, -2));

			// titletxt
			TextView title = (TextView) layout.findViewById(R.id.dialog_title);
			
			View second_bg = layout.findViewById(R.id.second_bg);
			View content_view = layout.findViewById(R.id.content);
			// Without a title the title view is hidden.
			if (titleText!=null) {
				if (title != null) {
					title.setVisibility(View.VISIBLE);
					title.setText(titleText);
				}
				if(titleTxtSize>0){
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				}
				
			} else {
				title.setVisibility(View.GONE);
			}
			// message
			if (message != null) {
				TextView msg = (TextView) layout.findViewById(R.id.dialog_message);
				if (msg != null) {
					msg.setVisibility(View.VISIBLE);
					// A newline is appended after the message text.
					msg.setText(message + "\n");
					if(secondBg()!=null){		
						(second_bg).setBackgroundDrawable(res);
					}
				}
				if(msgTxtSize>0){
					msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTxtSize);
				}
			}
			// content
			if (content != null) {
				// Custom content goes into the dialog_content container, which is made visible
				// first.
				LinearLayout parent = (LinearLayout) layout.findViewById(R.id.dialog_content);
				parent.setVisibility(View.VISIBLE);
				parent.addView(content);
			}

			// first
			if (fristText != null) {
				TextView tv = (TextView) layout.findViewById(R.id.txt_frist);
				if (tv != null) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(fristText);
					if(bgId != -1)
						tv.setBackgroundResource(bgId);
					
					if(firstBtnTxtColor != -1)
						tv.setTextColor(context.getResources().getColor(firstBtnTxtColor));

					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses before notifying, and passes BUTTON_POSITIVE as the which
							// argument.
							dialog.dismiss();
							if(fristTextListener!=null)
							fristTextListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			}
			// second
			if (secondText!=null) {
				TextView tv = (TextView) layout.findViewById(R.id.txt_second);
				if (tv != null) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(secondText);
					if(secondBtnBg!=-1){
						tv.setBackgroundResource(secondBtnBg);
					}
					if(secondBtnTxtColor != -1){
						tv.setTextColor(context.getResources().getColor(secondBtnTxtColor));
					}
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same order as the first button, but passes BUTTON_NEGATIVE.
							dialog.dismiss();
							if(secondTextListener!=null)
							secondTextListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}
			
			return dialog;
		}
	}
	
}
