/*
 * Acts as an image button that, when clicked, shows a translucent full-screen dialog. The dialog
 * holds a dimmed backdrop with an ExpandableButtonMenu above this button's height, then plays the
 * menu's entrance. The dialog and menu are built on the first click and reused after that.
 * Choosing a menu button closes the dialog and passes the choice to this view's listener. Tapping
 * the backdrop only closes it.
 */
package com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * 底栏中间的“+”按钮：点击后弹出半透明遮罩和 ExpandableButtonMenu，
 * 点中某个按钮或点遮罩后收起。
 */
public class ExpandableMenuOverlay extends ImageButton implements View.OnClickListener,
		ExpandableButtonMenu.OnMenuButtonClick {

	private ExpandableButtonMenu.OnMenuButtonClick mListener;
	private Dialog mDialog;
	private ExpandableButtonMenu mMenu;

	public ExpandableMenuOverlay(Context context) {
		this(context, null);
	}

	public ExpandableMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps any drawable already set from XML attributes and uses the platform add icon only
		// when none was given.
		if (getDrawable() == null) {
			setImageResource(android.R.drawable.ic_input_add);
		}
		setOnClickListener(this);
	}

	public void setOnMenuButtonClickListener(ExpandableButtonMenu.OnMenuButtonClick listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Builds the dialog only once, so bottomMargin keeps the height this button had at its
		// first click.
		if (mDialog == null) {
			mDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
			FrameLayout root = new FrameLayout(getContext());
			// ARGB with alpha 0x99 gives black at about 60% opacity over the screen behind.
			root.setBackgroundColor(0x99000000);
			root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mMenu = new ExpandableButtonMenu(getContext());
			mMenu.setOnMenuButtonClickListener(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			// Raises the menu by this button's height so it sits above the button rather than
			// covering it.
			lp.bottomMargin = getHeight();
			root.addView(mMenu, lp);
			mDialog.setContentView(root);
		}
		mDialog.show();
		// Runs after show so the entrance animation plays each time the dialog reappears.
		mMenu.expand();
	}

	@Override
	public void onClick(ExpandableButtonMenu.MenuButton action) {
		// mDialog is already set here, because the menu only exists after the dialog is built.
		// Dismissing first means the listener runs with the overlay already gone.
		mDialog.dismiss();
		if (mListener != null) {
			mListener.onClick(action);
		}
	}
}
