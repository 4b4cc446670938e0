/*
 * Replaces emoticon codes in text with image spans. init builds the single instance from the
 * application context. The constructor pairs each code in CODES with the drawable at the same
 * index and joins all the quoted codes into one alternation pattern. addSpans copies the text, and
 * for each match it sizes that drawable and spans the matched characters, which stay in the text
 * under the image.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zalvono.androidclient.tdtuku.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码（如 "[微笑]"）换成 ImageSpan。结果是只含 ImageSpan 的 SpannableStringBuilder。
 * CODES 与 DRAWABLES 一一对应，表情面板（FaceConversionUtil）应使用同一张表。
 */
public class SmileyParser {
	/** 表情代码 */
	public static final String[] CODES = { "[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]",
			"[惊讶]", "[得意]", "[可爱]", "[再见]", "[赞]", "[爱心]", "[玫瑰]" };

	/** 与 CODES 同序的图片 */
	public static int[] getDrawableIds() {
		return new int[] { R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2,
				R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6,
				R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9, R.drawable.smiley_10,
				R.drawable.smiley_11 };
	}

	private static SmileyParser sInstance;

	private final Context mContext;
	private final Pattern mPattern;
	private final Map<String, Integer> mCodeToRes = new HashMap<String, Integer>();

	private SmileyParser(Context context) {
		mContext = context;
		int[] ids = getDrawableIds();
		StringBuilder regex = new StringBuilder();
		// ids is indexed by i, so getDrawableIds must return at least CODES.length entries.
		for (int i = 0; i < CODES.length; i++) {
			mCodeToRes.put(CODES[i], ids[i]);
			if (i > 0) {
				regex.append('|');
			}
			// '[' and ']' are regex metacharacters; left unquoted, "[微笑]" would match any single
			// one of its characters.
			regex.append(Pattern.quote(CODES[i]));
		}
		mPattern = Pattern.compile(regex.toString());
	}

	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new SmileyParser(context.getApplicationContext());
		}
	}

	/** init 之前调用为 null */
	public static SmileyParser getInstance() {
		return sInstance;
	}

	/** 表情按图片原始大小显示 */
	public CharSequence addSmileySpans(CharSequence text) {
		return addSpans(text, 0);
	}

	/** 表情缩放成 textSize 像素见方，与文字同高 */
	public CharSequence addSmileySpansSameSize(CharSequence text, int textSize) {
		return addSpans(text, textSize);
	}

	private CharSequence addSpans(CharSequence text, int size) {
		// null becomes empty text, and toString drops any spans the input already carried.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text
				.toString());
		Matcher matcher = mPattern.matcher(builder);
		while (matcher.find()) {
			Drawable drawable = mContext.getResources().getDrawable(
					mCodeToRes.get(matcher.group()));
			// A positive size gives a square of that many pixels; 0 keeps the drawable's own width
			// and height.
			if (size > 0) {
				drawable.setBounds(0, 0, size, size);
			} else {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
