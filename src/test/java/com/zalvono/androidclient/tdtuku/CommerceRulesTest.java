/*
 * Checks pricing and sale rules at two levels: raw ProtocolService calls answered by the shared
 * backend, and the buy, payment, trade and sell screens. serverDown points the tdtuku.base_url
 * system property at port 9 on the loopback address, which the tests expect to fail. The @After
 * hook restores the real URL so one test's unreachable address does not carry into the next. price
 * fills an OrderEntity and returns the server's JSON reply as text, and the assertions search that
 * text as plain substrings.
 */
package com.zalvono.androidclient.tdtuku;

import static com.zalvono.androidclient.tdtuku.Commerce.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.entity.OrderEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.CommerceSeed;

/** The rules that buying and selling rest on: server prices and coupons, off sale, failures, seller gates, default sizes. */
@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {

	@BeforeClass
	public static void up() {
		backend();
	}

	@After
	public void serverBack() {
		// Also called inside networkFailureShowsRetry… to bring the server back before pressing
		// retry.
		System.setProperty("tdtuku.base_url", server.baseUrl());
	}

	static void serverDown() {
		System.setProperty("tdtuku.base_url", "http://127.0.0.1:9/");
	}

	/** The price of items of a spec, charged and shipped counts (after coupons) and money off. */
	static String price(String spec, String items, String charged, String shipped, String off) {
		OrderEntity o = new OrderEntity();
		o.setSpecificationId(spec);
		o.set_num(items);
		o.setNum(charged);
		o.setExpressNum(shipped);
		o.setSubPrice(off);
		return call(cb -> ProtocolService.requestPrice(o, cb));
	}

	@Test
	public void serverDecidesWhichCouponsFitAndPricesTheOrder() {
		buyer();
		// one 6寸 print (2.00): neither the 5.00 cash coupon nor a free print fit, free shipping does
		String one = call(cb -> ProtocolService.getOrderCoupons("1_11_101", "1", cb));
		assertFalse(one.contains("\"couponType\":1") || one.contains("\"couponType\":2"));
		assertTrue(one.contains("\"couponType\":3"));
		// One item with none charged means a free print on a 2.00 order, which the server refuses
		// with error 5.
		assertTrue(price("1_11_101", "1", "0", "1", "0").contains("\"error\":5"));
		// three 10寸 prints (8.00): free print with free shipping; cash alone; cash never with another coupon
		assertTrue(price("1_12_101", "3", "2", "2", "0").contains("{\"productPrice\":\"16.00\",\"expressFee\":\"16.00\",\"total\":\"32.00\"}"));
		// Cash coupon alone: 3 × 8.00 + 3 × 8.00 − 5.00 = 43.00.
		assertTrue(price("1_12_101", "3", "3", "3", "5.0").contains("\"total\":\"43.00\""));
		// Cash plus a shipping cut (shipped 2 of 3) is error 5, and a spec id the server does not
		// know is error 1.
		assertTrue(price("1_12_101", "3", "3", "2", "5.0").contains("\"error\":5"));
		assertTrue(price("9_9_9", "1", "1", "1", "0").contains("\"error\":1"));
	}

	@Test
	public void offSalePictureCannotBeBoughtAndTheOrderGetsTheServerMessage() {
		String seller = CommerceSeed.user(server, "卖家", true);
		buyer();
		// This picture was never put on sale, so the buy screen only shows the purchase-failed
		// toast.
		start(BuyPhotoActivity.class, intent(BuyPhotoActivity.class).putExtra("picId", CommerceSeed.pic(server, seller, "4000*3000")));
		Backend.waitFor(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));

		String[] sale = pictureOnSale();
		buyer();
		BuyPhotoActivity buy = buyScreen(sale);
		openFirstType(buy);
		PaymentActivity pay = submit(buy);
		offSale(sale);
		pay.findViewById(R.id.paymentBtn).performClick();
		// Pay is disabled while the request is out. It is enabled again once the off-sale message
		// arrives, and the payment screen stays open.
		assertFalse(pay.findViewById(R.id.paymentBtn).isEnabled());
		Backend.waitFor(() -> "该作品已下架".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.findViewById(R.id.paymentBtn).isEnabled());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void networkFailureShowsRetryAndAFailedPriceKeepsPayDisabled() {
		String[] sale = pictureOnSale();
		buyer();
		serverDown();
		BuyPhotoActivity buy = start(BuyPhotoActivity.class,
				intent(BuyPhotoActivity.class).putExtra("picId", sale[1]).putExtra("saleUserCode", sale[0]));
		Backend.waitFor(() -> buy.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		serverBack();
		buy.findViewById(R.id.refresh).performClick();
		Backend.waitFor(() -> buy.findViewById(R.id.product_specification) != null);
		openFirstType(buy);
		PaymentActivity pay = submit(buy);
		serverDown();
		click(pay.findViewById(R.id.couponList), 0);
		// With the server down, picking coupon 0 makes the re-price fail. The total falls back to
		// ￥0.0, written with the full-width yen sign and one decimal unlike real prices, and pay
		// stays disabled.
		Backend.waitFor(() -> text(pay, R.id.orderTotalPrice).equals("￥0.0"));
		assertFalse(pay.findViewById(R.id.paymentBtn).isEnabled());
	}

	@Test
	public void aSizeThePictureIsTooSmallForIsNeverTheDefault() {
		String seller = signIn(CommerceSeed.user(server, "卖家", true));
		String pic = CommerceSeed.pic(server, seller, "2000*1500"); // 10寸 needs 2400 px
		call(cb -> ProtocolService.salePic(pic, "1", cb));
		buyer();
		BuyPhotoActivity buy = buyScreen(new String[] { seller, pic });
		AdapterView<?> sizes = openFirstType(buy).findViewById(R.id.specifications);
		// Only one size row is left, so the default falls to 6寸 at 2.00 instead of the first 10寸
		// at 8.00.
		assertEquals(1, rows(sizes));
		assertEquals("¥2.00", text(buy, R.id.productAllPrice)); // 6寸, not the hidden 10寸
	}

	@Test
	public void sellerGatesComeFromTheServer() {
		buyer();
		TradeActivity trade = start(TradeActivity.class, null);
		// the retry view replaces the trade info (the tab pages hold views with the same ids)
		Backend.waitFor(() -> trade.findViewById(R.id.layout_trade_info).getVisibility() == View.INVISIBLE);
		// The buyer's trade overview fails to load, shown by the get_info_fail toast, so the
		// server reply decides whether the overview opens.
		assertEquals(trade.getString(R.string.get_info_fail), ShadowToast.getTextOfLatestToast());

		String seller = signIn(CommerceSeed.user(server, "卖家", true));
		String small = CommerceSeed.pic(server, seller, "800*600");
		SellProductActivity sell = loaded(start(SellProductActivity.class,
				intent(SellProductActivity.class).putExtra(SellProductActivity.PIC_ID, small)));
		row((ListView) sell.findViewById(R.id.listview), 0).findViewById(R.id.item_product_type_check).performClick();
		sell.findViewById(R.id.product_cell_confirm).performClick();
		// An 800*600 picture does not fit the first product type. Confirm stays clickable after
		// the size-mismatch toast so another type can be chosen.
		Backend.waitFor(() -> sell.getString(R.string.pic_no_match_size).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sell.findViewById(R.id.product_cell_confirm).isClickable());
	}
}
