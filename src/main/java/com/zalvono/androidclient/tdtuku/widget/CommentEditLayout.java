/*
 * Horizontal LinearLayout that inflates a layout holding an EditText, applies the editlayer
 * attributes to it (size, color, text, hint, min lines, enabled, single line, max length), and
 * forwards text, hint, selection, input type, enabled state and text watchers to it. init reads
 * the attributes and initData applies them. The layout registers itself as the EditText's focus
 * listener, and setFocus toggles that registration. addLastButton appends extra views after the
 * field.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvono.androidclient.tdtuku.R;

public class CommentEditLayout extends LinearLayout implements
		View.OnFocusChangeListener {

	private boolean focusable = true;

	private static final int DEFAULT_HIT_COLOR = R.color.gray;
	private static final int DEFAULT_COLOR = R.color.dark_gray;
	/**
	 * Default in pixels, not sp: initData applies textSize with COMPLEX_UNIT_PX, so an absent size
	 * attribute gives 18 px.
	 */
	private static final int DEFAULT_SIZE = 18;
	private static final int DEFAULT_MINLINE = 1;

	// the textcolor input in the editText
	private int textColor;
	// the textSize in editText
	private int textSize;
	// the min line contains in editText
	private int minLine;
	// the hint in the editText
	private String hint;
	// whether the editText is enabled
	private boolean isEdtxtEnable;
	private boolean singleLine;
	// the max length of the string
	private int maxlength;

	private EditText mEditText;

	private int textHitColor;
	private int textHitSize;
	private String text;
	private String textHit;

	public CommentEditLayout(Context context) {
		this(context, null);
	}

	public CommentEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Order matters: the layout must be inflated and mEditText found before initData pushes the
	 * attribute values into it.
	 */
	private void init(AttributeSet attrs) {

		this.setOrientation(HORIZONTAL);
		inflate(getContext(), R.layout.layout_edit_comment, this);
		mEditText = (EditText) findViewById(R.id.edit_content_comment);

		// Values are read by index into the editlayer styleable, and each call supplies the
		// fallback used when the attribute is absent from XML.
		TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.editlayer);

		// TypedArray.getDimensionPixelSize- Retrieve a dimension associated
		// with a style attribute.
		textHitSize = a.getDimensionPixelSize(3, DEFAULT_SIZE);

		textSize = a.getDimensionPixelSize(6, DEFAULT_SIZE);

		minLine = a.getInteger(8, DEFAULT_MINLINE);

		textColor = a.getColor(5, getResources().getColor(DEFAULT_COLOR));

		textHitColor = a.getColor(2, getResources().getColor(DEFAULT_HIT_COLOR));

		text = a.getString(4);

		textHit = a.getString(1);

		hint = a.getString(10);

		isEdtxtEnable = a.getBoolean(0, true);

		singleLine = a.getBoolean(7, false);

		// -1 marks no length limit; initData branches on it.
		maxlength = a.getInt(9, -1);

		// Nothing reads the TypedArray after this point, so it is recycled before initData runs.
		a.recycle();
		initData();
	}

	private void initData() {

		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mEditText.setTextColor(textColor);
		mEditText.setText(text);
		mEditText.setHint(hint);
		mEditText.setMinLines(minLine);
		mEditText.setHint(hint);
		mEditText.setEnabled(isEdtxtEnable);
		mEditText.setSingleLine(singleLine);
		// A non-negative maxlength installs a LengthFilter; for example, 140 caps input at 140
		// chars. Otherwise the filter list is replaced with an empty one, which also drops any
		// filters the inflated layout set.
		if (maxlength >= 0)
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxlength) });
		else
			mEditText.setFilters(new InputFilter[] {});

		mEditText.setOnFocusChangeListener(this);
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setSelection(int index) {
		mEditText.setSelection(index);
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setEditable(boolean editable) {
		mEditText.setEnabled(editable);
	}

	/**
	 * true makes the field focusable and re-registers this layout as its focus listener. false
	 * only detaches the listener and leaves the field's focusable state unchanged.
	 */
	public void setFocus(boolean focus) {
		focusable = focus;

		if (focus) {
			mEditText.setFocusable(true);
			mEditText.setOnFocusChangeListener(this);
		} else {
			mEditText.setOnFocusChangeListener(null);
		}
	}

	/**
	 * The view is appended after the inflated content with wrap_content size and weight 0, so it
	 * keeps its natural size and takes no share of leftover width.
	 */
	public void addLastButton(View lastButton) {

		LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutPrams.weight = 0;

		lastButton.setLayoutParams(layoutPrams);
		this.addView(lastButton);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (focusable) {

		}
	}

	/**
	 * Disabling the container alone would leave the child EditText editable, so the state is
	 * passed down.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mEditText.setEnabled(enabled);
	}

	/**
	 * This no-argument method is separate from ViewGroup.requestChildFocus(View, View); it returns
	 * whether the inner EditText accepted focus.
	 */
	public boolean requestChildFocus() {
		boolean focused = mEditText.requestFocus();
		return focused;
	}

	public void setHint(String src) {
		mEditText.setHint(src);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}
}
