/*
 * Builds the paged emoji grid once from SmileyParser's codes and drawable ids, and turns codes
 * into ImageSpans for display. getFileText fills the shared emojiLists. Each page holds PAGE_SIZE
 * emoji, blanks to fill out the last page, then the delete key.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ChatEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板数据: 每页 20 个表情加一个删除键(7 列 x 3 行)。
 * 表情代码和图片取自 SmileyParser.CODES / getDrawableIds(), 与显示时的解析一致。
 */
public class FaceConversionUtil {
	/** 每页表情数(不含删除键) */
	private static final int PAGE_SIZE = 20;

	private static FaceConversionUtil sInstance;

	/** 分页后的表情, 每页末尾是删除键(id 为 R.drawable.emotion_del_selector) */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (sInstance == null) {
			sInstance = new FaceConversionUtil();
		}
		return sInstance;
	}

	/** 生成表情分页数据, 已生成时不再重复 */
	public synchronized void getFileText(Context context) {
		if (!emojiLists.isEmpty()) {
			return;
		}
		int[] ids = SmileyParser.getDrawableIds();
		List<ChatEmoji> all = new ArrayList<ChatEmoji>();
		// ids must have at least as many entries as CODES, since both are read at the same index.
		for (int i = 0; i < SmileyParser.CODES.length; i++) {
			all.add(newEmoji(ids[i], SmileyParser.CODES[i]));
		}
		// Ceiling division: 45 codes give 3 pages of 20, 20 and 5 emoji. The last page is padded
		// with 15 blanks, and every page ends with the delete key, for 21 cells each.
		int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int p = 0; p < pages; p++) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(all.subList(p * PAGE_SIZE,
					Math.min((p + 1) * PAGE_SIZE, all.size())));
			// 空位补齐, 删除键固定在最后一格; 空表情 id 为 0, 代码为 ""
			while (page.size() < PAGE_SIZE) {
				page.add(newEmoji(0, ""));
			}
			page.add(newEmoji(R.drawable.emotion_del_selector, ""));
			emojiLists.add(page);
		}
	}

	/** 把文字中的表情代码换成图片 */
	public CharSequence getExpressionString(Context context, String str) {
		// SmileyParser is initialised on first use, so this works even before any other code has
		// set it up.
		if (SmileyParser.getInstance() == null) {
			SmileyParser.init(context);
		}
		return SmileyParser.getInstance().addSmileySpans(str);
	}

	/** 单个表情: 文字为表情代码, 显示为图片 */
	public SpannableString addFace(Context context, int drawableId, String code) {
		SpannableString spannable = new SpannableString(code);
		// Id 0 marks a blank cell, which returns the code as plain text with no image.
		if (drawableId != 0) {
			Drawable drawable = context.getResources().getDrawable(drawableId);
			int size = DensityUtil.dip2px(context, 20);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, code.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private static ChatEmoji newEmoji(int id, String code) {
		ChatEmoji emoji = new ChatEmoji();
		emoji.setId(id);
		emoji.setCharacter(code);
		return emoji;
	}
}
