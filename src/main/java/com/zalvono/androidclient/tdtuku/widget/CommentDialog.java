/*
 * Declares a class holding a Dialog field that its empty constructor leaves null.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Dialog;

public class CommentDialog {

	private Dialog dialog;
	
	public CommentDialog(){
	}
}
