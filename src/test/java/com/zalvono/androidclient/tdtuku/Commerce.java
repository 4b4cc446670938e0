package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.OrderEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.widget.ProductBuyTypeLayout;
import com.zalvono.androidclient.tdtuku.widget.ProductSpecificationLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.CommerceSeed;

import java.util.function.Consumer;

/** Test helper for buying and selling: sign-in, the app's requests, and the screens as the app starts them. */
final class Commerce {
	static BackendServer server;

	static void backend() {
		server = Backend.start();
		// the payment SDK's update check goes to the backend stand-in, which has no such path: no code is loaded
		System.setProperty("tdtuku.payment_update_url", server.baseUrl() + "OrderCenter/api/sdk/update");
	}

	static String signIn(String userCode) {
		UserInfoEntity.UserInfo user = new UserInfoEntity.UserInfo();
		user.setUserCode(userCode);
		UserConfig config = UserConfig.getInstanse(RuntimeEnvironment.getApplication());
		config.save(user);
		config.setIsLogin(true);
		return userCode;
	}

	static String buyer() {
		return signIn(CommerceSeed.user(server, "买家", false));
	}

	/** Runs one of the app's requests and returns the reply text. */
	static String call(Consumer<RequestCallBack<String>> request) {
		final String[] reply = new String[1];
		request.accept(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				reply[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				reply[0] = "failed";
			}
		});
		Backend.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** A seller's 4000*3000 picture put on sale as prints (type 1) and framed canvas (type 6): {seller, picId}. */
	static String[] pictureOnSale() {
		String seller = CommerceSeed.user(server, "卖家", true);
		String pic = CommerceSeed.pic(server, seller, "4000*3000");
		signIn(seller);
		assertTrue(call(cb -> ProtocolService.salePic(pic, "1,6", cb)).contains("\"error\":0"));
		return new String[] { seller, pic };
	}

	static void offSale(String[] sale) {
		String user = UserConfig.getInstanse().getUserCode();
		signIn(sale[0]);
		String id = call(cb -> ProtocolService.getSaledPicInfo(sale[1], cb)).replaceAll(".*\"productId\":\"(\\w+)\".*", "$1");
		assertTrue(call(cb -> ProtocolService.closeSale(sale[1], id, cb)).contains("\"error\":0"));
		signIn(user);
	}

	/** As a new signed-in buyer, an order of one 6寸 光面 print (2.00 + 8.00 shipping): {seller, picId, orderNo}. */
	static String[] order() {
		String[] sale = pictureOnSale();
		buyer();
		OrderEntity o = new OrderEntity();
		o.setSpecificationId("1_11_101");
		o.setProductId(sale[1]);
		o.set_num("1");
		o.setName("张三");
		o.setPhone("13800001111");
		o.setAddress("北京市海淀区1号");
		assertTrue(call(cb -> ProtocolService.submitOrder(o, cb)).contains("\"totalMoney\":\"10.00\""));
		return new String[] { sale[0], sale[1], CommerceSeed.lastOrder(server) };
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The buy screen, opened with the intent of the large picture's buy button. */
	static BuyPhotoActivity buyScreen(String[] sale) {
		BuyPhotoActivity buy = start(BuyPhotoActivity.class,
				intent(BuyPhotoActivity.class).putExtra("picId", sale[1]).putExtra("saleUserCode", sale[0]));
		Backend.waitFor(() -> buy.findViewById(R.id.product_specification) != null);
		return buy;
	}

	/** The first purchase type's row, opened. */
	static ProductBuyTypeLayout openFirstType(BuyPhotoActivity buy) {
		ProductBuyTypeLayout row = (ProductBuyTypeLayout) ((ProductSpecificationLayout) buy.findViewById(R.id.product_specification)).getChildAt(0);
		row.getHeaderRelativeLayout().performClick();
		return row;
	}

	/** Fills in the receiver, taps buy and opens the payment screen it asks for. */
	static PaymentActivity submit(BuyPhotoActivity buy) {
		((EditText) buy.findViewById(R.id.receiver_name)).setText("张三");
		((EditText) buy.findViewById(R.id.receiver_phone)).setText("13800001111");
		((EditText) buy.findViewById(R.id.receiver_address)).setText("北京市海淀区1号");
		buy.findViewById(R.id.submitBuy).performClick();
		Backend.waitFor(() -> shadowOf(buy).peekNextStartedActivityForResult() != null);
		PaymentActivity pay = next(buy, PaymentActivity.class);
		Backend.waitFor(() -> text(pay, R.id.orderTotalPrice).length() > 0);
		return pay;
	}

	/** Starts the activity the screen asked for (for a result), as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Hands the finished screen's result back to the one that started it. */
	static void result(Activity from, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), null);
	}

	/** A page fragment in a plain host (its real hosts, MainActivity and PersonalActivity, belong to other areas). */
	static View page(FragmentActivity host, Fragment page) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return page.getView();
	}

	static <T extends View> T refreshable(View ptr) {
		return (T) ((PullToRefreshBase<?>) ptr).getRefreshableView();
	}

	static int rows(AdapterView<?> list) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) == null ? 0 : 1;
		}
		return n;
	}

	/** The position of the first item (lists and sticky grids also hold headers, blanks, footers). */
	static int first(AdapterView<?> list) {
		int i = 0;
		while (list.getAdapter().getItem(i) == null) {
			i++;
		}
		return i;
	}

	/** The view of a list's row, laid out. */
	static View row(ListView list, int index) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}

	static ProductOrderInfoActivity detail(String orderNo) {
		ProductOrderInfoActivity detail = start(ProductOrderInfoActivity.class,
				intent(ProductOrderInfoActivity.class).putExtra(ProductOrderInfoActivity.ORDER_NO, orderNo));
		Backend.waitFor(() -> detail.findViewById(R.id.progressing).getVisibility() == View.GONE);
		return detail;
	}

	static TradeActivity trade() {
		TradeActivity trade = start(TradeActivity.class, null);
		Backend.waitFor(() -> trade.findViewById(R.id.layout_trade_info).getVisibility() == View.VISIBLE);
		return trade;
	}

	/** The list of a tab of the trade overview (0 on sale, 1 gains). */
	static ListView tab(TradeActivity trade, int index) {
		return refreshable(((android.view.ViewGroup) trade.findViewById(R.id.pager)).getChildAt(index).findViewById(R.id.listView));
	}

	static SellProductActivity loaded(SellProductActivity sell) {
		Backend.waitFor(() -> ((ListView) sell.findViewById(R.id.listview)).getAdapter() != null);
		return sell;
	}
}
