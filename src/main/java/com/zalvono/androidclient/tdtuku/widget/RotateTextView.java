/*
 * A TextView that draws its content rotated by a set number of degrees, 45 by default, turning the
 * canvas about a point near its centre before normal drawing.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {
	private int rotate = 45;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division sets the pivot: for a 100x40 view it is (100/20*9, 40/20*11) = (45,
		// 22).
		canvas.rotate(rotate, this.getMeasuredWidth() / 20 * 9,
				this.getMeasuredHeight() / 20 * 11);
		super.onDraw(canvas);
	}
}
