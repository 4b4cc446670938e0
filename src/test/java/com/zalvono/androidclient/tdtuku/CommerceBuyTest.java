/*
 * Drives one purchase through the buy screen and then the payment screen, against a backend
 * started once for the class. The buy screen works out the price locally from each size, material
 * and quantity choice. The payment screen shows the server's total and re-prices it when a coupon
 * is picked. After paying, the order is still at status 0 on the server, and the payment screen's
 * RESULT_OK result is handed back to the buy screen, which then finishes.
 */
package com.zalvono.androidclient.tdtuku;

import static com.zalvono.androidclient.tdtuku.Commerce.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zalvono.androidclient.tdtuku.widget.ProductBuyTypeLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.CommerceSeed;

/** A buyer chooses a print, sees the price, applies a coupon, orders and reaches the billing stand-in: unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CommerceBuyTest {

	@BeforeClass
	public static void up() {
		backend();
	}

	@Test
	public void printIsPricedCouponAppliedAndOrderStaysUnpaid() {
		String[] sale = pictureOnSale();
		buyer();
		BuyPhotoActivity buy = buyScreen(sale);
		// Submit stays disabled until a print type is opened, so the check after openFirstType
		// shows that choosing a type is what unlocks ordering.
		assertFalse(buy.findViewById(R.id.submitBuy).isEnabled());
		ProductBuyTypeLayout print = openFirstType(buy);
		assertTrue(buy.findViewById(R.id.submitBuy).isEnabled());
		assertEquals("¥8.00", text(buy, R.id.productAllPrice)); // the first size and material: 10寸 光面相纸
		click(print.findViewById(R.id.specifications), 1);
		assertEquals("¥2.00", text(buy, R.id.productAllPrice)); // 6寸
		click(print.findViewById(R.id.specifications), 0);
		click(print.findViewById(R.id.material), 1);
		assertEquals("¥9.00", text(buy, R.id.productAllPrice)); // 10寸 绒面相纸
		buy.findViewById(R.id.buy_num_plus).performClick();
		// Plus raises the quantity to 2, so the local total is 2 × 9.00 = 18.00.
		assertEquals("¥18.00", text(buy, R.id.productAllPrice));

		PaymentActivity pay = submit(buy);
		assertEquals("¥34.00", text(pay, R.id.orderTotalPrice)); // the server's price: 2 × 9.00 + 2 × 8.00 shipping
		View coupons = pay.findViewById(R.id.couponList);
		assertEquals(3, rows((android.widget.AdapterView<?>) coupons));
		click(coupons, 2); // 免运费券: one item ships free
		// Removing one item's 8.00 shipping gives 34.00 − 8.00 = 26.00. The test waits because the
		// new total comes back from the server.
		Backend.waitFor(() -> text(pay, R.id.orderTotalPrice).equals("¥26.00"));

		pay.findViewById(R.id.paymentBtn).performClick();
		Backend.waitFor(pay::isFinishing);
		assertEquals("支付服务不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, CommerceSeed.orderStatus(server, CommerceSeed.lastOrder(server)));
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		result(pay, buy);
		assertTrue(buy.isFinishing());
	}
}
