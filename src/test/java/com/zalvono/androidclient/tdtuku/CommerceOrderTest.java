/*
 * Exercises the buyer's order screens against a class-wide backend: the order list fragment hosted
 * in a bare FragmentActivity, the order detail screen and the coupon screen. Each test seeds its
 * own order with order(), whose array the assertions read as seller code, picture id and order
 * number (o[0], o[1], o[2]). Server state is read directly through CommerceSeed: status 0 while
 * unpaid, and -1 once the order is deleted.
 */
package com.zalvono.androidclient.tdtuku;

import static com.zalvono.androidclient.tdtuku.Commerce.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.fragment.PaidProductFragment;
import com.zalvono.androidclient.tdtuku.service.MessageService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.CommerceSeed;

/** My orders: the unpaid order is listed, opens, contacts support, stays unpaid on continue-pay, is deleted; re-buy; my coupons. */
@RunWith(RobolectricTestRunner.class)
public class CommerceOrderTest {

	@BeforeClass
	public static void up() {
		backend();
	}

	@Test
	public void unpaidOrderIsListedOpensStaysUnpaidAndIsDeleted() {
		String[] o = order();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = refreshable(page(host, new PaidProductFragment()).findViewById(R.id.listView));
		Backend.waitFor(() -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("待支付", ((TextView) row.findViewById(R.id.item_line2_right)).getText().toString());

		list.performItemClick(row, first(list), 0);
		// The click is only expected to start the detail screen with the order number as ORDER_NO.
		// The test then builds the detail itself through detail(o[2]) rather than launching that
		// intent.
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(o[2], open.getStringExtra(ProductOrderInfoActivity.ORDER_NO));
		ProductOrderInfoActivity detail = detail(o[2]);
		assertEquals(o[2], text(detail, R.id.product_order_number));
		assertEquals("待支付", text(detail, R.id.product_order_pay_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_order_continue_pay_layout).getVisibility());
		// contact support: a chat with the support account
		detail.findViewById(R.id.order_desc).performClick();
		// The support chat starts asynchronously, so the test waits for a started activity before
		// reading its nickname extra.
		Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("图酷客服", shadowOf(detail).getNextStartedActivity().getStringExtra(MessageService.EXTRA_FRIEND_NICKNAME));
		detail.findViewById(R.id.product_order_continue_buy).performClick();
		Backend.waitFor(() -> "支付服务不可用".equals(ShadowToast.getTextOfLatestToast()));
		// Continue-pay only shows the payment-unavailable toast, and the server still reports 0.
		assertEquals(0, CommerceSeed.orderStatus(server, o[2]));

		row.findViewById(R.id.button_delete_order).performClick();
		// Pressing txt_frist in the latest dialog confirms the delete. Only after that does the
		// list empty and the server report -1 for the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> rows(list) == 0);
		assertEquals(-1, CommerceSeed.orderStatus(server, o[2]));
	}

	@Test
	public void paidOrderOffersReBuyUntilThePictureIsOffSale() {
		String[] o = order();
		CommerceSeed.markPaid(server, o[2]);
		ProductOrderInfoActivity detail = detail(o[2]);
		assertEquals("支付成功", text(detail, R.id.product_order_pay_status));
		detail.findViewById(R.id.product_order_re_buy).performClick();
		Intent again = shadowOf(detail).getNextStartedActivity();
		assertEquals(o[1], again.getStringExtra("picId"));
		assertEquals(o[0], again.getStringExtra("saleUserCode"));

		// After offSale the detail keeps its old data until refresh reloads it. Waiting for
		// progressing to go GONE makes re-buy act on the reloaded order, which now gives the
		// closed toast instead of an intent.
		offSale(o);
		detail.findViewById(R.id.refresh).performClick();
		Backend.waitFor(() -> detail.findViewById(R.id.progressing).getVisibility() == View.GONE);
		detail.findViewById(R.id.product_order_re_buy).performClick();
		assertEquals(detail.getString(R.string.product_alredy_closed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponScreenListsTheUsersCoupons() {
		buyer();
		CouponActivity coupons = start(CouponActivity.class, null);
		ListView list = refreshable(coupons.findViewById(R.id.listview));
		// The three rows match the three coupons the payment screen lists for the same buyer.
		Backend.waitFor(() -> rows(list) == 3);
	}
}
