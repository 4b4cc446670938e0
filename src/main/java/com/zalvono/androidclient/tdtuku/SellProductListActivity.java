/*
 * Hosts SellProductListFragment and acts as its Callbacks. A clicked item opens
 * SellProductActivity in sell mode with that picture's id. A RESULT_OK from that screen is passed
 * on to this activity's caller before this activity closes.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;

import com.zalvono.androidclient.tdtuku.entity.SellProductInfo;
import com.zalvono.androidclient.tdtuku.fragment.SellProductListFragment;

/**
 * 选择要出售的图片（TradeActivity 的"出售"进入）：点击一张图打开 SellProductActivity（出售模式），
 * 出售成功后本页以 RESULT_OK 关闭，TradeActivity 随之刷新。
 */
public class SellProductListActivity extends BaseActivity implements SellProductListFragment.Callbacks {

	/**
	 * Request code checked in onActivityResult to tell the sell screen's result from any other.
	 */
	private static final int REQUEST_SELL_PRODUCT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_product_list);
		setTitle(R.string.sell_product_list_title);
		if (mTitleBar != null) {
			setBackButton();
		}
		// Added only on first creation. After a recreation the fragment manager restores the
		// fragment, and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.sell_product_list_container, new SellProductListFragment()).commit();
		}
	}

	@Override
	public void onItemClicked(SellProductInfo.SellProduct sellProduct, int position) {
		Intent intent = new Intent(this, SellProductActivity.class);
		intent.putExtra(SellProductActivity.REQUEST_FLAG, SellProductActivity.SELL_PRODUCT);
		intent.putExtra(SellProductActivity.PIC_ID, sellProduct.getPicId());
		startActivityForResult(intent, REQUEST_SELL_PRODUCT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled sale, keeps this list open.
		if (requestCode == REQUEST_SELL_PRODUCT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
