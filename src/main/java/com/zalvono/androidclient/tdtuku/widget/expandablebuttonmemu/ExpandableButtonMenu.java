/*
 * Builds a horizontal row of three equal-width buttons, each showing an icon above its label and
 * tagged with its MenuButton value. A click on any button is passed to the registered listener as
 * that value. expand() plays a staggered grow-and-fade entrance on every child. The constructor
 * creates all three buttons, so they exist before a listener is set or expand is called.
 */
package com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一排三个展开按钮：左（拍照）、中（相册）、右（直播）
 */
public class ExpandableButtonMenu extends LinearLayout implements View.OnClickListener {

	public enum MenuButton {
		LEFT, MID, RIGHT
	}

	public interface OnMenuButtonClick {
		void onClick(MenuButton action);
	}

	private OnMenuButtonClick mListener;

	public ExpandableButtonMenu(Context context) {
		this(context, null);
	}

	public ExpandableButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		addButton(MenuButton.LEFT, "拍照", android.R.drawable.ic_menu_camera);
		addButton(MenuButton.MID, "相册", android.R.drawable.ic_menu_gallery);
		addButton(MenuButton.RIGHT, "直播", android.R.drawable.ic_media_play);
	}

	private void addButton(MenuButton action, String text, int icon) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		// Converts 12dp to pixels; on a display of density 2.0 this is 24 px of padding on each
		// side.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		// The tag carries the action, so the one shared onClick can tell the buttons apart without
		// a field for each button.
		button.setTag(action);
		button.setOnClickListener(this);
		// A width of 0 with weight 1 gives each of the three buttons a third of the row, whatever
		// the length of its label.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnMenuButtonClickListener(OnMenuButtonClick listener) {
		mListener = listener;
	}

	/**
	 * 按钮依次从底部中心弹出
	 */
	public void expand() {
		for (int i = 0; i < getChildCount(); i++) {
			AnimationSet set = new AnimationSet(true);
			// Grows each button from nothing to full size around its horizontal centre and bottom
			// edge, so it rises from its base.
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 1f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(200);
			// Staggers the buttons by 60 ms: three children start at 0, 60 and 120 ms, and the
			// last one finishes at 320 ms.
			set.setStartOffset(i * 60);
			getChildAt(i).startAnimation(set);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// The cast holds because every child is added through addButton with a MenuButton tag;
			// clicks made before a listener is set are dropped.
			mListener.onClick((MenuButton) v.getTag());
		}
	}
}
