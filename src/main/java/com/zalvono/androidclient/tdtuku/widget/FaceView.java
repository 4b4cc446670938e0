/*
 * Emoji picker panel that writes into an attached EditText. init loads emoji pages from the
 * FaceConversionUtil singleton, builds one seven-column GridView per page between two blank pages,
 * and binds them to a ViewPager and a CirclePageIndicator. A grid click either deletes text before
 * the cursor or inserts the emoji's code as an image span, then re-renders the field through
 * SmileyParser. setEt_sendmessage must be called before any click, and the page listener keeps
 * current in step with the shown page so clicks read the right adapter.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.FaceAdapter;
import com.zalvono.androidclient.tdtuku.adapter.ViewPagerAdapter;
import com.zalvono.androidclient.tdtuku.entity.ChatEmoji;
import com.zalvono.androidclient.tdtuku.utils.FaceConversionUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	private int current = 0;
	/**
	 * 最多文本输入字数
	 */
	private int length = 300;
	/**
	 * When true, an insert rejected by the length cap shows a toast; isShowCue sets it.
	 */
	private boolean mCue = false;
	/**
	 * One list of emojis per page, taken from FaceConversionUtil.
	 */
	private List<List<ChatEmoji>> emojis;

	private CirclePageIndicator layout_point;
    private View ll_choose;
    private ViewPager mFaceViewPager;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;

	/**
	 * Indexed by emoji page, so pager position p maps to faceAdapters.get(p - 1) because of the
	 * blank first page.
	 */
	private ArrayList<FaceAdapter> faceAdapters;
	private EditText et_sendmessage;

	private OnCorpusSelectedListener mListener;

	public FaceView(Context context) {
		super(context);
		init();
	}

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public FaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener mListener) {
		this.mListener = mListener;
	}

	public EditText getEt_sendmessage() {
		return et_sendmessage;
	}

	public void setEt_sendmessage(EditText et_sendmessage) {

		this.et_sendmessage = et_sendmessage;
		InputFilter[] temp = et_sendmessage.getFilters();
		int filterCount = temp.length;
	}
	
	public void init() {
		// getFileText runs first so that emojiLists is loaded before it is read, and the pages
		// must exist before Init_Data hands them to the pager.
		FaceConversionUtil.getInstace().getFileText(getContext());
		emojis = FaceConversionUtil.getInstace().emojiLists;
		inflate(getContext(), R.layout.layout_face, this);
		ll_choose = findViewById(R.id.ll_facechoose);
		mFaceViewPager = (ViewPager)findViewById(R.id.vp_contains);
        layout_point = (CirclePageIndicator)findViewById(R.id.face_indicator);
		Init_viewPager();
		Init_Data();
	}

	public void setVisiable(boolean isVisiable) {
		if (isVisiable) {
			ll_choose.setVisibility(View.VISIBLE);
		} else {
			ll_choose.setVisibility(View.GONE);
		}
	}

	public void isShowCue(boolean isCue) {
		mCue = isCue;
	}

	/**
	 * pageViews ends up as a blank page, one grid per emoji list, then another blank page, so its
	 * size is emojis.size() + 2.
	 */
	private void Init_viewPager() {
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(getContext());
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		faceAdapters = new ArrayList<FaceAdapter>();
		// 中间添加表情页

		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(getContext());
			FaceAdapter adapter = new FaceAdapter(getContext(), emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(23);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);

			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(getContext());
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * 表情选择监听器
	 */
	public interface OnCorpusSelectedListener {

		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	// 表情界面

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// current is the emoji page index kept by onPageSelected, not the pager position.
		ChatEmoji emoji = faceAdapters.get(current).getItem(position);

		// the delete key removes a whole expression or a single character
		if (emoji.getId() == R.drawable.emotion_del_selector) {
			int selection = et_sendmessage.getSelectionStart();
			String text = et_sendmessage.getText().toString();
			if (selection > 1) {
				//delete expression string
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					String delStr = text.substring(start, end);
					FaceConversionUtil.getInstace()
							.getExpressionString(getContext(), delStr).toString();
					et_sendmessage.getText().delete(start, end);
				} else {
					et_sendmessage.getText().delete(selection - 1, selection);
				}
			} else if (selection > 0) {
				et_sendmessage.getText().delete(selection - 1, selection);
			}

		}
		// The delete item also reaches this point; text is inserted only when the emoji has a
		// non-empty character code.
		int mpos = et_sendmessage.getSelectionStart();
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (null != mListener)

				mListener.onCorpusSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addFace(getContext(), emoji.getId(), emoji.getCharacter());
			// The cap counts the code's characters: with length 300, 297 chars present and a
			// 7-char code, the total is 304, so the insert is skipped.
			if (et_sendmessage.getText().toString().length() + emoji.getCharacter().length() > length) {
				if (mCue) {
					ToastUtils.show(getContext(), R.string.input_str);
				}
			} else {
				et_sendmessage.getEditableText().insert(mpos, spannableString);
				mpos += spannableString.toString().length();
				String raw = et_sendmessage.getText().toString();
				String text = raw.trim();
				// Leading spaces dropped by trim sit before the cursor, so the cursor moves back by that many.
				mpos -= raw.indexOf(text);
				text.substring(text.length() - 1, text.length());
				// The whole trimmed text is re-spanned at the field's text size and replaces the
				// editor content, so the cursor is set again afterwards.
				et_sendmessage.setText(SmileyParser.getInstance().addSmileySpansSameSize(text,
						(int) et_sendmessage.getTextSize()));
				// Moves the cursor to the end when it ran past the new text or the text reached
				// the cap.
				if (mpos >= et_sendmessage.getText().length()
						|| et_sendmessage.getText().length() >= length) {
					mpos = et_sendmessage.getText().length();
				}
				Log.e("hh", "lengh=" + et_sendmessage.getText().length());
				Log.w("hh", "mpos=" + mpos);
				et_sendmessage.setSelection(mpos);
			}
		}
	}

	private void Init_Data() {
		mFaceViewPager.setAdapter(new ViewPagerAdapter(pageViews));
		layout_point.setViewPager(mFaceViewPager);
		current = 0;
		layout_point.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions 0 and last are blank, so selecting either jumps one page inward. With
				// 3 emoji pages, positions 1 to 3 give current 0 to 2, and position 4 jumps back
				// to 3.
				current = position - 1;
				if (position == pageViews.size() - 1 || position == 0) {
					if (position == 0) {
						mFaceViewPager.setCurrentItem(position + 1);
					} else {
						mFaceViewPager.setCurrentItem(position - 1);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Starts on the first emoji page rather than the blank one.
		mFaceViewPager.setCurrentItem(1);
	}
}
