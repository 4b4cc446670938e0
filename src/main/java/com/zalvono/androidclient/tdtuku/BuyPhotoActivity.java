/*
 * Shows the purchase screen for one picture. It reads picId and saleUserCode from the launching
 * intent, resets the shared spec selection and fetches the picture's specifications. When the
 * parsed response has purchase types, it installs a BuyPhotoFragment with the entity and ids and
 * makes that fragment the payment listener, so a tap on the buy button hands payment to it.
 * Through the price-change and receiver-switch callbacks, priceChange shows the total for the
 * current spec and quantity, and switchLayoutByStatus enables or disables buying. Three overlay
 * methods switch between the loading view, the retry view and the content.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.ProductEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductSpecRemember;
import com.zalvono.androidclient.tdtuku.fragment.BuyPhotoFragment;
import com.zalvono.androidclient.tdtuku.listener.PaymentListener;
import com.zalvono.androidclient.tdtuku.listener.ProductPriceChangeListener;
import com.zalvono.androidclient.tdtuku.listener.ReceiverInfoSwitch;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

/**
 * 
 * @说明 购买图片
 */
public class BuyPhotoActivity extends BaseActivity implements View.OnClickListener, ProductPriceChangeListener,
        ReceiverInfoSwitch {
    private Button submitBuy;
    private ProductEntity productEntity;
    private PaymentListener payListener;
    private View mLoaddingLayout;
    private View mRefreshLayout;
    private TextView productAllPrice;
    private String picId;
    private String saleUserCode;
    /**
     * Formats totals with exactly two decimals, so 12.5 becomes "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_photo);
        picId = getIntent().getStringExtra("picId");
        saleUserCode = getIntent().getStringExtra("saleUserCode");
        initView();
        // Runs before requestPicInfo, so the shared selection is reset before any fragment built
        // from the response can read it.
        ProductSpecRemember.getInstance().initValue();
        requestPicInfo();
    }

    private void initView() {
        getTitleBar().setTextLeft(getString(R.string.str_buy));
        submitBuy = (Button)findViewById(R.id.submitBuy);
        productAllPrice = (TextView)findViewById(R.id.productAllPrice);
        // Buy stays disabled until a purchase type is chosen (switchLayoutByStatus(true)).
        submitBuy.setEnabled(false);
        productAllPrice.setTextColor(getResources().getColor(R.color.text_4f4f4f));
        productAllPrice.setText("￥0.0");
        submitBuy.setBackgroundResource(R.drawable.buy_btn_press);
        submitBuy.setOnClickListener(this);
        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);
        mRefreshLayout.setOnClickListener(this);
    }

    /**
     * Each successful response, including one after a retry tap, replaces the container's fragment
     * and the payment listener. commitAllowingStateLoss is used because this runs from a network
     * callback that may arrive after the activity state was saved.
     */
    private void showContent() {
        BuyPhotoFragment buyFragment = new BuyPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("productEntity", productEntity);
        bundle.putString("saleUserCode", saleUserCode);
        bundle.putString("picId", picId);
        buyFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.buyPhotoContainer, buyFragment)
                .commitAllowingStateLoss();
        // Until this runs, payListener is null and a tap on the buy button does nothing.
        setPayListener(buyFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submitBuy:
            if (payListener != null) {
                payListener.payment();
            }
            break;
        case R.id.refresh:
            // A retry tap brings back the loading overlay before the request is repeated.
            loadding();
            requestPicInfo();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled again on resume only while a purchase type is chosen.
        submitBuy.setEnabled(!ProductSpecRemember.getInstance().getShoppingType().isEmpty());
    }

    /**
     * refresh, loadding and success are the three overlay states: only the retry view shows, only
     * the loading view shows, or neither shows.
     */
    public void refresh() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    public void loadding() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.VISIBLE);
    }

    public void success() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    public void requestPicInfo() {
        ProtocolService.getPicSpecifications(picId, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.i(TAG, responseInfo.result);
                Gson gson = new Gson();
                Type t = new TypeToken<ProductEntity>() {}.getType();
                productEntity = gson.fromJson(responseInfo.result, t);
                // Content is shown only when the entity, its data and its purchase type are all
                // present. Otherwise the overlays are hidden, a toast reports the failure and the
                // container stays empty.
                if (productEntity != null && productEntity.getData() != null
                        && productEntity.getData().getPurchaseType() != null) {
                    showContent();
                    success();
                } else {
                    success();
                    ToastUtils.show(BuyPhotoActivity.this, R.string.product_buy_faild);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the retry view, whose click handler calls this method
                // again.
                refresh();
            }

        });
    }

    public PaymentListener getPayListener() {
        return payListener;
    }

    public void setPayListener(PaymentListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void priceChange() {
        // Cleared first, so the price stays blank when no spec matches the current key.
        productAllPrice.setText(String.valueOf(""));
        String key = ProductSpecRemember.getInstance().buildSearchKey();
        ProductEntity.Other other = null;
        if (productEntity.getData().getOther() != null) {
            other = productEntity.getData().getOther().get(key);
        }
        String num = ProductSpecRemember.getInstance().getShoppingNum();
        if (other != null) {
            try {
                String singlePrice = other.getPrice();
                // Records the spec id of the matched entry in the shared selection before the
                // total is computed.
                ProductSpecRemember.getInstance().changeProductSpecId(other.getSpecificationId());
                // For example, a price of "2.5" and a quantity of "3" give 7.5, which is shown as
                // "7.50" through the pic_price string.
                double totalPrice = Double.parseDouble(singlePrice) * Double.parseDouble(num);
                productAllPrice.setText(getApplication().getResources()
                        .getString(R.string.pic_price, String.valueOf(df.format(totalPrice))));
            } catch (NumberFormatException e) {
                // A price or quantity that is not numeric shows "-1" instead of a total.
                productAllPrice.setText("-1");
            }
        }
    }

    @Override
    public void switchLayoutByStatus(boolean status) {
        // true enables buying and highlights the price. false restores the exact state set in
        // initView: disabled, grey and "￥0.0".
        if (status) {
            submitBuy.setEnabled(true);
            productAllPrice.setTextColor(getResources().getColor(R.color.pic_buy_btn_color));
            submitBuy.setBackgroundResource(R.drawable.buy_button_selector);
        } else {
            submitBuy.setEnabled(false);
            productAllPrice.setTextColor(getResources().getColor(R.color.text_4f4f4f));
            productAllPrice.setText("￥0.0");
            submitBuy.setBackgroundResource(R.drawable.buy_btn_press);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this screen, whatever the request code.
        if (Activity.RESULT_OK == resultCode) {
            finish();
        }
    }
}
