/*
 * Covers the seller side of the "me" tab and the supporters grid reached from a home feed row,
 * driving real screens against the backend. A seller account is created through the multi-step
 * AccountCreateActivity form, or seeded with AccountSeed.seller. After that the same title button
 * leads to the trade and account screens. Results of screens started for a result are handed back
 * by hand with receiveResult, since each screen is built separately from the intent its caller
 * started.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import backend.AccountSeed;

/** The seller account (from the "me" tab) and the supporters grid (from a home feed row). */
public class AccountSellerTest extends AccountUi {

	@Test
	public void createSellerAccountFromMeTab() {
		loginAs("13933330001", "secret1", "卖家");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.me);
		click(main, R.id.title_btn_seller);
		// The seller button starts its screen only after a backend answer. peek waits without
		// consuming, so getNextStartedActivity still returns the intent afterwards.
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AccountCreateActivity c = build(AccountCreateActivity.class, shadowOf(main).getNextStartedActivity());
		click(c, R.id.btn_create_account_next);
		type(c, R.id.real_name, "张三");
		// The first ID number fails the check-digit test locally; the one ending in X passes it
		// and moves on to the card step.
		type(c, R.id.idcard_no, "110105194912310021");
		type(c, R.id.phone_no, "13933330001");
		click(c, R.id.btn_create_account_next);
		assertEquals("身份证号码校验位错误", toast());
		type(c, R.id.idcard_no, "11010519491231002X");
		click(c, R.id.btn_create_account_next);
		// The card step is prefilled with the real name entered on the previous step.
		assertEquals("张三", shown(c, R.id.card_name));
		type(c, R.id.card_no, "6222020200112233");
		click(c, R.id.btn_create_account_next);
		// The bad card number's refusal arrives after the click returns, so it is awaited.
		waitToast(R.string.card_no_error);
		type(c, R.id.card_no, "6222020200112230");
		click(c, R.id.btn_create_account_next);
		Backend.waitFor(() -> c.findViewById(R.id.layout_create_success).isShown());
		// A completed account sets ACCOUNT_CREATE_SUCCESS as the screen's result code.
		assertEquals(AccountCreateActivity.ACCOUNT_CREATE_SUCCESS, shadowOf(c).getResultCode());
		// a seller now: the same button opens the trade screen, under the account's real name
		click(main, R.id.title_btn_seller);
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		TradeActivity trade = build(TradeActivity.class, shadowOf(main).getNextStartedActivity());
		Backend.waitFor(() -> trade.findViewById(R.id.layout_trade_info).isShown());
		assertEquals("张三", shown(trade, R.id.trade_real_name));
	}

	@Test
	public void sellerAccountShowsAndChangesPhoneAndCardOnce() {
		String userCode = loginAs("13933330002", "secret1", "老卖家");
		AccountSeed.seller(server, userCode, "李四", "440304199001011233", "13933330002", "6222020200112230");
		AccountActivity a = open(start(TradeActivity.class), R.id.layout_trade_person, AccountActivity.class);
		Backend.waitFor(() -> a.findViewById(R.id.layout_account_info).isShown());
		assertEquals("李四", shown(a, R.id.account_real_name));
		// Only the last four digits stay visible; a 16-digit card shows 12 asterisks and then
		// "2230".
		assertEquals("************2230", shown(a, R.id.account_card_no));
		assertEquals("中国工商银行", shown(a, R.id.bank_name));
		// phone: the same number is refused, a new one saved
		click(a, R.id.layout_phone_no);
		Intent phone = shadowOf(a).getNextStartedActivity();
		AccountModifyActivity m = build(AccountModifyActivity.class, phone);
		// Saving with the field unchanged is refused, because the number matches the current one.
		click(m, R.id.title_btn_right);
		assertEquals(text(R.string.same_phone_no), toast());
		type(m, R.id.new_phone_no, "13933339999");
		click(m, R.id.title_btn_right);
		waitToast(R.string.modify_phone_success);
		// The modify screen's result intent is passed back to AccountActivity, which then shows
		// the new number.
		shadowOf(a).receiveResult(phone, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		assertEquals("13933339999", shown(a, R.id.account_phone_no));
		// card: changed once, then refused
		click(a, R.id.card_no_modify);
		Intent card = shadowOf(a).getNextStartedActivity();
		AccountModifyActivity c = build(AccountModifyActivity.class, card);
		type(c, R.id.new_card_no, "6222020200112230");
		click(c, R.id.btn_save_modify);
		assertEquals(text(R.string.same_card_no), toast());
		type(c, R.id.new_card_no, "6217001234567893");
		click(c, R.id.btn_save_modify);
		waitToast(R.string.modify_card_success);
		// No data comes back for a card change, so AccountActivity reloads; the new bank name is
		// awaited.
		shadowOf(a).receiveResult(card, Activity.RESULT_OK, null);
		Backend.waitFor(() -> "中国建设银行".equals(shown(a, R.id.bank_name)));
		click(a, R.id.card_no_modify);
		// A second card change is refused with the modify-limit notice.
		assertEquals(text(R.string.modify_limit), toast());
	}

	/** The count at the end of the first feed row's supporters strip, if the strip is full. */
	private static TextView count(MainActivity main) {
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.item_dynamic_fansvview);
		// Null when the strip is missing or hidden. Otherwise its last child, which is a TextView
		// only when the strip holds more praisers than faces.
		View last = strip == null || !strip.isShown() ? null : strip.getChildAt(strip.getChildCount() - 1);
		return last instanceof TextView ? (TextView) last : null;
	}

	@Test
	public void supportersGridFromAFeedRow() {
		// eight praisers: the row's strip shows seven faces and, in its last slot, the count
		String[] fans = new String[8];
		for (int i = 0; i < fans.length; i++) {
			// Praisers need no phone or password, only a nickname.
			fans[i] = AccountSeed.user(server, null, null, "粉丝" + i);
		}
		AccountSeed.praisedReport(server, AccountSeed.user(server, "13933330003", "secret1", "作者"), fans);
		MainActivity main = start(MainActivity.class);
		// the newest row, once the feed came in (a cached one may show first)
		Backend.waitFor(() -> count(main) != null && count(main).getText().toString().equals("8"));
		TextView count = count(main);
		count.performClick();
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AvatarActivity grid = build(AvatarActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(text(R.string.zan_users_str), shown(grid, R.id.avatar_title));
		GridView g = (GridView) grid.findViewById(R.id.fans_gridview);
		// The grid holds all eight praisers, though the strip only showed seven faces.
		assertEquals(8, g.getAdapter().getCount());
		View first = g.getAdapter().getView(0, null, g);
		// The first cell is the first seeded praiser, so the grid keeps the order in which users
		// praised.
		assertEquals("粉丝0", ((TextView) first.findViewById(R.id.nick_name)).getText().toString());
	}
}
