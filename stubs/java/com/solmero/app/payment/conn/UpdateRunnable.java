// Stand-in for the payment SDK's missing class UpdateRunnable: not the real SDK; ends an update check on the main thread; without a plugin the caller gets the billing stand-in's unpaid answer.
package com.solmero.app.payment.conn;

import com.solmero.app.payment.maker.PaymentActivity;

/**
 * 检测结束后在主线程执行. resultCode 1/2: maker.PaymentActivity was started and answers the handler itself.
 * Otherwise no payment plugin could be had: the dialog is closed and the payment service's answer
 * (PaymentActivity.answer) still reaches the handler, so the caller is never left without a result.
 */
class UpdateRunnable implements Runnable {

	private final PaymentDexUpdata updata;

	UpdateRunnable(PaymentDexUpdata updata) {
		this.updata = updata;
	}

	@Override
	public void run() {
		if (updata.resultCode == 1 || updata.resultCode == 2) {
			return;
		}
		PaymentDexUpdata.hideProgress();
		PaymentDexUpdata.dismissDialog();
		PaymentActivity.answer();
	}
}
