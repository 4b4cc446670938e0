// Stand-in for the payment SDK's missing class MessageHandler: not the real SDK; a main-thread handler that only logs that a plugin update is being fetched.
package com.solmero.app.payment.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmero.app.payment.util.PaymentUtilsEx;

/**
 * 主线程消息: what 1 = an update of the payment plugin was found and is being fetched.
 */
class MessageHandler extends Handler {

	MessageHandler(PaymentDexUpdata updata) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			PaymentUtilsEx.log("updating payment plugin");
		}
	}
}
