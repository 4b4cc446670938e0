/*
 * Draws text mixed with ImageSpan images as one line, ending with "..." when the next piece does
 * not fit. obtainSpanList turns the text into an ordered list of single code-point strings and
 * span objects. onMeasure runs measureContent, which lays that list into mLine and records the
 * widest run and the line height, and onDraw paints only what mLine holds. setText does not
 * rebuild the list, so obtainSpanList must be called with the text to show, or nothing is drawn.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CommentTextView extends TextView {
	/**
	 * These are cached by setMaxWidth and setMinHeight because onMeasure computes its own size and
	 * applies them itself.
	 */
	private int mMaxWidth;
	private int mMinHeight;
	/**
	 * Pixel width of "...", refreshed on each measure from the current text size.
	 */
	private float mDotWidth;
	/**
	 * Gap above the line, 5 dp run through DensityUtil.dip2px in every constructor; it is counted
	 * in both the measured height and the draw position.
	 */
	private int mLineSpacing;

	/*
	 * temp variables for draw
	 */
	private Paint mTextPaint = new Paint();
	/**
	 * Widest width reached while filling mLine, ellipsis included; onMeasure shrinks the view to
	 * it.
	 */
	private float mLineWidthMax;
	private float mTextShowWidth;
	private float mPaddingLeft;
	private float mTextSize;

	/**
	 * Output of obtainSpanList: String elements are single code points, and SpanObject elements
	 * stand for a whole span range.
	 */
	private ArrayList<Object> mObjectList = new ArrayList<Object>();
	private ArrayList<SpanObject> mSpanList;
	private String mText;
	private LINE mLine = new LINE();

	public CommentTextView(Context context) {
		super(context);
		mTextPaint.setAntiAlias(true); // 抗锯齿
		mLineSpacing = DensityUtil.dip2px(context, 5);
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setAntiAlias(true); // 抗锯齿
		mLineSpacing = DensityUtil.dip2px(context, 5);
	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint.setAntiAlias(true); // 抗锯齿
		mLineSpacing = DensityUtil.dip2px(context, 5);
	}

	@Override
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
		mMaxWidth = maxpixels;
	}

	@Override
	public void setMinHeight(int minHeight) {
		super.setMinHeight(minHeight);
		mMinHeight = minHeight;
	}

	/**
	 * Parses a string like "8dp" by cutting at the first 'd' and passing 8 to DensityUtil.dip2px.
	 * null gives 0, and text with no number before the 'd' makes Float.valueOf throw
	 * NumberFormatException.
	 */
	public float GetPaddindAndMargin(String stringpx) {
		if (stringpx == null) {
			return 0;
		} else {
			float temppx = Float.valueOf((stringpx.split("d"))[0]);
			return DensityUtil.dip2px(getContext(), temppx);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	/**
	 * Holds the one visible line; objectList and widthList are parallel, so the item at index i is
	 * drawn with width widthList.get(i).
	 */
	class LINE {
		public int lineHeight;
		public ArrayList<Object> objectList = new ArrayList<Object>();
		public ArrayList<Integer> widthList = new ArrayList<Integer>();

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("height:" + lineHeight + "   ");
			for (int i = 0; i < objectList.size(); i++) {
				sb.append(objectList.get(i) + ":" + widthList.get(i));
			}
			return sb.toString();
		}

		private void clear() {
			objectList.clear();
			widthList.clear();
			lineHeight = 0;
		}
	}

	class SpanObject {
		public int start;
		public int end;
		public Object span;
		public CharSequence source;
	}

	/**
	 * Orders spans by ascending start offset.
	 */
	class SpanObjectComparator implements Comparator<SpanObject> {

		@Override
		public int compare(SpanObject lhs, SpanObject rhs) {
			return lhs.start - rhs.start;
		}
	}

	/**
	 * Only a SpannableStringBuilder contributes spans; any other CharSequence becomes plain code
	 * points. Precondition: every CharacterStyle span found must be an ImageSpan, because
	 * measureContent and onDraw cast to it.
	 */
	public void obtainSpanList(CharSequence text) {

		mObjectList.clear();

		mSpanList = new ArrayList<SpanObject>();
		int i = 0;
		if (text instanceof SpannableStringBuilder) {
			SpannableStringBuilder stringBuilder = (SpannableStringBuilder) text;
			CharacterStyle[] spans = stringBuilder.getSpans(0,
					stringBuilder.length(), CharacterStyle.class);
			for (i = 0; i < spans.length; i++) {
				int start = stringBuilder.getSpanStart(spans[i]);
				int end = stringBuilder.getSpanEnd(spans[i]);

				SpanObject mspamObject = new SpanObject();
				mspamObject.span = spans[i];
				mspamObject.start = start;
				mspamObject.end = end;
				mspamObject.source = stringBuilder.subSequence(start, end);
				mSpanList.add(mspamObject);
			}
		}

		// The walk below visits spans left to right, so they are sorted by start first.
		SpanObject spanList[] = new SpanObject[mSpanList.size()];
		mSpanList.toArray(spanList);
		Arrays.sort(spanList, 0, spanList.length, new SpanObjectComparator());

		mSpanList.clear();
		for (i = 0; i < spanList.length; i++)
			mSpanList.add(spanList[i]);

		String str = text.toString();
		i = 0;
		// Walks the text once. Before the next span's start it emits one code point, taking two
		// chars for a supplementary one; at the start it emits the span and jumps to its end. For
		// example, "ab" plus an image over 2..5 plus "c" gives ["a","b",span,"c"].
		for (int j = 0; i < text.length();) {
			if (j < mSpanList.size()) {
				SpanObject spanObject = mSpanList.get(j);

				if (i < spanObject.start) {
					Integer cp = str.codePointAt(i);
					if (Character.isSupplementaryCodePoint(cp)) {
						i += 2;
					} else {
						i++;
					}
					mObjectList.add(new String(Character.toChars(cp)));
				} else if (i >= spanObject.start) {
					mObjectList.add(spanObject);
					j++;
					i = spanObject.end;
				}

			} else {
				Integer cp = str.codePointAt(i);
				if (Character.isSupplementaryCodePoint(cp)) {
					i += 2;
				} else {
					i++;
				}
				mObjectList.add(new String(Character.toChars(cp)));
			}
		}
		// A new list changes the measured width, so a layout pass is requested.
		requestLayout();
		mText = text.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int measureheight = MeasureSpec.getSize(heightMeasureSpec);
		int height = 0;

		// A positive mMaxWidth caps the available width; 0 means none was set.
		if (mMaxWidth > 0)
			width = Math.min(width, mMaxWidth);

		mTextSize = getTextSize();
		mTextPaint.setTextSize(mTextSize);
		// The paint and the ellipsis width must match the current text size before measuring.
		mDotWidth = mTextPaint.measureText("...");

		int realHeight = measureContent(width - getCompoundPaddingLeft() - getCompoundPaddingRight());
		// Shrinks to the content: with 400 px offered, 10 px padding on each side and 150 px of
		// content, the view measures 170 px wide.
		width = Math
				.min(width, (int) mLineWidthMax + getCompoundPaddingLeft() + getCompoundPaddingRight());

		switch (heightMode) {
		// AT_MOST takes the content height as is, without clamping it to the offered size.
		case MeasureSpec.AT_MOST:
			height = realHeight;
			break;
		case MeasureSpec.UNSPECIFIED:
			height = realHeight;
			break;
		case MeasureSpec.EXACTLY:
			height = measureheight - getCompoundPaddingTop() - getCompoundPaddingBottom();
			break;
		}

		// Padding is added after the mode is chosen, so an EXACTLY height comes back to the
		// parent's size. mMinHeight is applied last.
		height += getCompoundPaddingTop() + getCompoundPaddingBottom();
		height = Math.max(height, mMinHeight);
		setMeasuredDimension(width, height);
	}

	/**
	 * Fills mLine left to right from mObjectList within the width inside padding. Before adding an
	 * item it checks that the item plus room for "..." still fits; if not, it adds "..." and
	 * stops. For example, width 100, dots 12, 80 used and a next item of 10 give 100-12-80=8 <=
	 * 10, so the line ends with dots at 92. If everything fits, no dots are added.
	 */
	private int measureContent(int width) {
		mLine.clear();
		mLineWidthMax = 0;
		float obWidth = 0;
		float drawedWidth = 0;
		// Starts at the text size and grows to the tallest image bounds seen; the returned height
		// adds mLineSpacing.
		float height = mTextSize;
		for (int i = 0; i < mObjectList.size();) {
			Object item = mObjectList.get(i);
			if (item instanceof String) {
				obWidth = mTextPaint.measureText((String) item);
			}
			if (item instanceof SpanObject) {
				// Width and height come from the drawable's current bounds, and onDraw resets
				// those bounds to the line height, so later measures see that height.
				ImageSpan span = (ImageSpan) ((SpanObject) item).span;
				Drawable drawable = span.getDrawable();
				Rect bounds = drawable.getBounds();
				obWidth = bounds.right - bounds.left;
				float obHeight = bounds.bottom - bounds.top;
				if (height < obHeight)
					height = obHeight;
			}
			if (width - mDotWidth - drawedWidth <= obWidth) {
				System.out.println("mdotWith:" + mDotWidth);
				String dot = "...";
				drawedWidth += mDotWidth;
				if (drawedWidth > mLineWidthMax)
					mLineWidthMax = drawedWidth;
				mLine.objectList.add(dot);
				mLine.widthList.add((int) mDotWidth);
				break;
			}
			drawedWidth += obWidth;
			mLine.objectList.add(item);
			mLine.widthList.add((int) obWidth);
			mLine.lineHeight = (int) height;
			if (drawedWidth > mLineWidthMax)
				mLineWidthMax = drawedWidth;
			i++;
		}
		return (int) (mLineSpacing + height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// There is nothing to draw until a measure pass has filled mLine.
		if (mLine.objectList.size() == 0) {
			return;
		}

		mTextPaint.setColor(getCurrentTextColor());

		int mLeftPaddingLeft = getCompoundPaddingLeft();
		int mLeftPaddingTop = getCompoundPaddingTop();
		int mLeftPaddingBottom = getCompoundPaddingBottom();

		// The line top is the top padding plus mLineSpacing, matching the height measureContent
		// reserved.
		float height = mLeftPaddingTop // +paddingTop
		+ 0;
		 height  += mLineSpacing;

		float lineDrawedWidth = mLeftPaddingLeft;

		for (int i = 0; i < mLine.objectList.size(); i++) {
			Object object = mLine.objectList.get(i);
			int obwidth = mLine.widthList.get(i);

			if (object instanceof String) {
				// The baseline sits textSize minus the font descent below the line top.
				canvas.drawText((String) object, lineDrawedWidth,
						height + mTextSize - mTextPaint.getFontMetrics().descent,
						mTextPaint);
				lineDrawedWidth += (float) obwidth;
			} else if (object instanceof SpanObject) {
				SpanObject mspamObject = (SpanObject) object;
				Object span = mspamObject.span;
				ImageSpan is = (ImageSpan) span;
				Drawable d = is.getDrawable();
				int left = (int) (lineDrawedWidth);
				int right = (int) (obwidth + lineDrawedWidth);
				// Each image is drawn at its measured width and stretched to the full line height,
				// with its bottom placed lineHeight minus the descent below the line top.
				int bottom = (int) (mLine.lineHeight + height - mTextPaint.getFontMetrics().descent);
				int top = bottom - mLine.lineHeight;
				d.setBounds(left, top, right, bottom);
				d.draw(canvas);
				lineDrawedWidth += (float) obwidth;
			}

		}
	}
}
