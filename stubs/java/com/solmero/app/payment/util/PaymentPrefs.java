// Stand-in for the payment SDK's missing class PaymentPrefs: not the real SDK; the SDK's private SharedPreferences (the time of the last plugin folder).
package com.solmero.app.payment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地设置 (private SharedPreferences "payment_prefs").
 */
public class PaymentPrefs {

	private static final String PREFS_NAME = "payment_prefs";
	private final SharedPreferences prefs;

	public PaymentPrefs(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
