/*
 * Caps the length of edited text, measured by CompatibleUtils.getCharSequenceLength rather than by
 * char count, with emoji counted or not as chosen. filter works out how much room the edit leaves,
 * keeps the longest inserted prefix that fits and never ends it on a high surrogate.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import com.zalvono.androidclient.tdtuku.utils.CompatibleUtils;

public class GBKLengthFilter implements InputFilter
{
	private int mMax;
	private boolean mAllowEmoji;

	public GBKLengthFilter(int max, boolean allowEmoji)
	{
		mMax = max;
		mAllowEmoji = allowEmoji;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		float destLength = CompatibleUtils.getInstance().getCharSequenceLength(dest.toString(), mAllowEmoji);

		log("filter:" + source, start, end, dest, dstart, dend, destLength);

		// Room left is the maximum minus the current length without the range being replaced.
		float newInputLength = mMax - (destLength - CompatibleUtils.getInstance().getCharSequenceLength(dest.subSequence(dstart, dend).toString(), mAllowEmoji));
		CharSequence result = null;
		
		int i = 0;
		// Example: if the first two chars of source fit the room and three do not, i stops at 2
		// and those two chars are kept.
		while (i < end - start && CompatibleUtils.getInstance().getCharSequenceLength(source.subSequence(start, start + i + 1).toString(), mAllowEmoji) <= newInputLength) {
			i++;
		}

		// "" rejects the insert and null keeps it whole.
		if (newInputLength <= 0 || i == 0) {
			result = "";
		} else if (i >= (end - start)) {
			result = null;
		} else {
			i += start;
			
			// i is now the exclusive end, and a high surrogate just before it would split a pair,
			// so that char is dropped; if nothing remains, the insert is rejected.
			if (Character.isHighSurrogate(source.charAt(i - 1))) {
				--i;

				if (i == start) {
					result = "";
				}
			}
			
			if(result != null){
				return result;
			}
			result = source.subSequence(start, i);
		}

		return result;
	}
	
	
	static void log(Object ... s) {
		// A single "ste" argument dumps the current stack; otherwise the arguments are joined with
		// commas.
		if (s.length == 1 && "ste".equals(s[0])) {
			StackTraceElement[] stes = Thread.currentThread().getStackTrace();
			Log.e("gbklength", "************************************");
			
			for (StackTraceElement ste : stes) {
				Log.e("gbklength", ste.toString());
			}
			
			Log.e("gbklength", "------------------------------------");
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		
		for (Object ss : s) {
			sb.append(ss).append(",");
		}
		
		if ( sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		Log.i("gbklength", sb.toString());
	}
}
