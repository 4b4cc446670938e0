/*
 * Walks the seller's side: the trade overview's tab lists, the picture picker, the sell screen in
 * create and edit modes, the income screen and another user's sale page. openSaleItem waits for
 * the single item on the first tab and opens it, and check ticks a product type row by its list
 * index. Each child screen's result is handed back to its opener with result() before the next
 * step reads the trade lists again.
 */
package com.zalvono.androidclient.tdtuku;

import static com.zalvono.androidclient.tdtuku.Commerce.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.fragment.PersonalSellListFragment;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.CommerceSeed;

/** The seller: put a photo up for sale from the trade overview, edit it, take it off sale; gains, income, sale page. */
@RunWith(RobolectricTestRunner.class)
public class CommerceSellTest {

	@BeforeClass
	public static void up() {
		backend();
	}

	static SellProductActivity openSaleItem(TradeActivity trade) {
		// Called after a sale is created or edited, when exactly one item is expected on tab 0.
		Backend.waitFor(() -> rows(tab(trade, 0)) == 1);
		tab(trade, 0).performItemClick(null, first(tab(trade, 0)), 0);
		return loaded(next(trade, SellProductActivity.class));
	}

	static void check(SellProductActivity sell, int type) {
		row((ListView) sell.findViewById(R.id.listview), type).findViewById(R.id.item_product_type_check).performClick();
	}

	@Test
	public void sellerPutsPhotoOnSaleEditsItAndTakesItOff() {
		String seller = signIn(CommerceSeed.user(server, "卖家", true));
		String older = CommerceSeed.pic(server, seller, "4000*3000");
		String newest = CommerceSeed.pic(server, seller, "4000*3000");
		TradeActivity trade = trade();
		assertEquals(0, rows(tab(trade, 0)));

		trade.getTitleBar().getRightButton().performClick();
		SellProductListActivity pick = next(trade, SellProductListActivity.class);
		GridView grid = refreshable(pick.findViewById(R.id.product_gridview));
		Backend.waitFor(() -> rows(grid) == 2);
		// The picker's first position holds the newest picture, as the PIC_ID assertion confirms.
		grid.performItemClick(null, first(grid), 0);
		SellProductActivity sell = loaded(next(pick, SellProductActivity.class));
		assertEquals(newest, sell.getIntent().getStringExtra(SellProductActivity.PIC_ID));
		sell.findViewById(R.id.product_cell_confirm).performClick();
		// Confirming with no type ticked only shows please_choose_product_type and does not
		// finish.
		assertEquals(sell.getString(R.string.please_choose_product_type), ShadowToast.getTextOfLatestToast());
		check(sell, 0);
		sell.findViewById(R.id.product_cell_confirm).performClick();
		Backend.waitFor(sell::isFinishing);
		result(sell, pick);
		assertTrue(pick.isFinishing());
		result(pick, trade);

		SellProductActivity edit = openSaleItem(trade);
		assertEquals(SellProductActivity.EDIT_PRODUCT, edit.getIntent().getIntExtra(SellProductActivity.REQUEST_FLAG, 0));
		edit.findViewById(R.id.product_cell_confirm).performClick();
		// In edit mode, confirming without a change only shows product_no_changed. Ticking row 1
		// afterwards is what lets confirm save and finish.
		assertEquals(edit.getString(R.string.product_no_changed), ShadowToast.getTextOfLatestToast());
		check(edit, 1);
		edit.findViewById(R.id.product_cell_confirm).performClick();
		Backend.waitFor(edit::isFinishing);
		// The server now lists product type 6 for the picture, read back through
		// getPicSpecifications.
		assertTrue(call(cb -> ProtocolService.getPicSpecifications(newest, cb)).contains("\"proTypeId\":\"6\""));
		result(edit, trade);

		SellProductActivity off = openSaleItem(trade);
		off.findViewById(R.id.product_off_sell).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(off::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());
		// off sale, the picture is one to sell again; the list pages after a picture id
		assertTrue(call(cb -> ProtocolService.getPicList("", 10, cb)).contains("\"picId\":\"" + newest + "\""));
		// [^\\]]*\\] makes the match need older's id inside the bracketed list that closes first
		// after it. A page requested after newest must therefore still contain older.
		assertTrue(call(cb -> ProtocolService.getPicList(newest, 10, cb)).matches(".*\"picId\":\"" + older + "\"[^\\]]*\\].*"));
	}

	@Test
	public void paidSalesShowAsGainsAndIncome() {
		String[] o = order();
		signIn(o[0]);
		// Before markPaid the gains tab is empty. A fresh trade screen afterwards lists one row
		// and formats a gain of 2.0 with str_gain.
		assertEquals(0, rows(tab(trade(), 1)));
		CommerceSeed.markPaid(server, o[2]);
		TradeActivity trade = trade();
		assertEquals(1, rows(tab(trade, 1)));
		assertEquals(trade.getString(R.string.str_gain, 2.0), text(trade, R.id.trade_gain));

		MyIncomeActivity income = start(MyIncomeActivity.class, intent(MyIncomeActivity.class).putExtra("userCode", o[0]));
		ListView list = (ListView) income.findViewById(R.id.income_listView);
		Backend.waitFor(() -> rows(list) == 1);
		list.performItemClick(null, first(list), 0);
		// Clicking the row selects its income_name view. The check rebuilds that row through the
		// adapter's getView to read its selected state.
		assertTrue(list.getAdapter().getView(first(list), null, list).findViewById(R.id.income_name).isSelected());
	}

	@Test
	public void anotherUsersSalePageListsPicturesOnSale() {
		String[] sale = pictureOnSale();
		// A second picture by the same seller that is not on sale must not appear, so the page
		// shows one row.
		CommerceSeed.pic(server, sale[0], "4000*3000"); // not on sale
		buyer();
		UserInfoEntity.UserInfo owner = new UserInfoEntity.UserInfo();
		owner.setUserCode(sale[0]);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GridView grid = refreshable(page(host, PersonalSellListFragment.newInstance(1, owner)).findViewById(R.id.collect_gridview));
		Backend.waitFor(() -> rows(grid) == 1);
		grid.performItemClick(null, first(grid), 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(SingleLargeImageActivity.class.getName(), open.getComponent().getClassName());
		// The large-image screen gets the picture ids as a CharSequence list, and the first is the
		// sale picture.
		assertEquals(sale[1], open.getCharSequenceArrayListExtra("picIds").get(0).toString());
	}
}
