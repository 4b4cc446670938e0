/*
 * dispatchTouchEvent records the ACTION_DOWN point of every gesture, because startDrag runs later,
 * from the long-press listener, and needs that point. While mDragPosition is valid, every event is
 * handled here and none goes on to the grid. dispatchDraw paints the captured bitmap over the
 * children, at the finger position minus the touch offset.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalvono.androidclient.tdtuku.adapter.DragGridBaseAdapter;

/**
 * A GridView whose items can be reordered: a long press picks an item up, a copy of it follows
 * the finger, and each time it passes over another item the adapter (a DragGridBaseAdapter) moves
 * it there with reorderItems. The picked-up slot stays hidden through setHideItem until release.
 */
public class DragGridView extends GridView {
	private final Paint mDragPaint = new Paint();
	private Bitmap mDragBitmap;
	private int mDragPosition = INVALID_POSITION;
	private int mDownX, mDownY, mDragX, mDragY, mOffsetX, mOffsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	private boolean startDrag(View view, int position) {
		// If the adapter cannot reorder, or the view has no laid-out size (createBitmap needs
		// width and height above zero), it returns false and the long press stays unhandled.
		if (!(getAdapter() instanceof DragGridBaseAdapter) || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// The offset is where the touch falls inside the item, so the copy keeps that point under
		// the finger. Touching at (30, 20) on an item whose left and top are (10, 0) gives an
		// offset of (20, 20).
		mOffsetX = mDownX - view.getLeft();
		mOffsetY = mDownY - view.getTop();
		mDragX = mDownX;
		mDragY = mDownY;
		mDragPosition = position;
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		if (mDragPosition == INVALID_POSITION) {
			return super.dispatchTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		mDragX = (int) ev.getX();
		mDragY = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition(mDragX, mDragY);
			// It moves only over a real cell that differs from the current one, and the hidden
			// slot follows the item to its new position.
			if (to != INVALID_POSITION && to != mDragPosition) {
				adapter.reorderItems(mDragPosition, to);
				adapter.setHideItem(to);
				mDragPosition = to;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			mDragBitmap = null;
			adapter.setHideItem(-1);
			// A copy of the release, turned into ACTION_CANCEL, is passed to the grid so it clears
			// its pressed state and does not take the release as a click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragX - mOffsetX, mDragY - mOffsetY, mDragPaint);
		}
	}
}
