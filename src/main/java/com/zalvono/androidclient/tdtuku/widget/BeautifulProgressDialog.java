/*
 * A dialog that shows the custom_progressdialog layout centered on screen. Use createDialog to get
 * one: it builds the dialog with theme dialog1, inflates the layout with the inflater taken from
 * the context, and sets it as the content.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvono.androidclient.tdtuku.R;

public class BeautifulProgressDialog extends Dialog {
	/**
	 * Taken from the context this dialog was created with.
	 */
	private LayoutInflater mInflater;

	public BeautifulProgressDialog(Context context, int theme) {
		super(context, theme);
		if (mInflater == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	public static BeautifulProgressDialog createDialog(Context context) {
		BeautifulProgressDialog customProgressDialog = new BeautifulProgressDialog(context,
				R.style.dialog1);
		// Inflated with no parent, so the dialog's content view gets the root's layout parameters
		// from setContentView.
		View root = customProgressDialog.mInflater.inflate(R.layout.custom_progressdialog, null);
		customProgressDialog.setContentView(root);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

}
