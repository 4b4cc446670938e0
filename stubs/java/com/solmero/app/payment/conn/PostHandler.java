// Stand-in for the payment SDK's missing class PostHandler: not the real SDK; a main-thread handler on which PaymentDexUpdata posts UpdateRunnable.
package com.solmero.app.payment.conn;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the end of a check (UpdateRunnable) on the main thread.
 */
class PostHandler extends Handler {

	PostHandler(PaymentDexUpdata updata) {
		super(Looper.getMainLooper());
	}
}
