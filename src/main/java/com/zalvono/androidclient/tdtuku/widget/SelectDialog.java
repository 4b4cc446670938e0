/*
 * Full-width AlertDialog whose height is the screen height less DensityUtil.dip2px(context, 120),
 * centred, with a custom window animation. onCreate inflates select_dialog and finds two image
 * views and a third view; setOnClick gives all three one shared listener, which tells them apart
 * by id. The views exist only after onCreate, so setOnClick needs the dialog to have been created
 * first.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

public class SelectDialog extends AlertDialog {


	public View.OnClickListener getOnClick() {
		return onClick;
	}

	/**
	 * Reads the views found in onCreate; called earlier, they are still null.
	 */
	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
		photo.setOnClickListener(onClick);
		picture.setOnClickListener(onClick);
		dialogId.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick;

	private ImageView photo, picture;

	private View dialogId;


	public SelectDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public SelectDialog(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs from both constructors before onCreate; window size and gravity are set through both
	 * setLayout and setAttributes.
	 */
	private void init() {
		WindowManager.LayoutParams params =
				getWindow().getAttributes();
		params.width = PhoneInfoUtils.getWidth();
		params.height = PhoneInfoUtils.getHeight() - DensityUtil.dip2px(getContext(), 120);
		params.gravity = Gravity.CENTER;
		getWindow().setLayout(PhoneInfoUtils.getWidth(), params.height);
		getWindow().setAttributes(params);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the fields setOnClick depends on.
		setContentView(R.layout.select_dialog);
		photo = (ImageView) findViewById(R.id.photo_dialog);
		picture = (ImageView) findViewById(R.id.picture_dialog);
		dialogId = findViewById(R.id.dilog_id);
	}
}
