/*
 * Runs the order confirmation and payment screen: it reads an order and a product from the
 * launching intent, asks the server for coupons that fit the order, then fills in the views.
 * initView must run before requestProductCoupon, whose callbacks call initData, so the views exist
 * before any data is bound. Picking a coupon rewrites the order's count, express count and
 * discount fields in orderEntity, then asks the server to reprice. The buy button submits the
 * order, starts payment with the server's sign and amount, and the payment result comes back
 * through the handler, which ends the screen.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.adapter.ProductCouponAdapter;
import com.zalvono.androidclient.tdtuku.entity.OrderEntity;
import com.zalvono.androidclient.tdtuku.entity.PaymentEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductCouponEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductCouponEntity.ProductCoupon;
import com.zalvono.androidclient.tdtuku.entity.ProductEntity;
import com.zalvono.androidclient.tdtuku.listener.PayCompleteListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.photoview.PreviewPopupWindow;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PaymentUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.LoadingDialog;
import com.zalvono.androidclient.tdtuku.widget.MListView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order, the product and mSelected are shared state: the coupon code edits orderEntity in
 * place, and the same object is sent for repricing and for submission.
 */
public class PaymentActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView product_type, product_model_type, product_order_paid_size,
            product_order_paid_frame_size, product_receiver_buyNum, product_total_price,
            product_receiver_price, address, product_order_consignee, product_order_consignee_phone;
	
	private Button submitBuy;
	private OrderEntity orderEntity;
	private ProductEntity productEntity;
	
	private String picId;
	private TextView orderTotalPrice;
	
	private View rootLayout;
	private ImageView mProductIcon;
	private TextView mSellerName;
	private TextView mProductQuality;
	private TextView mProductResolution;
	/**
	 * Formats sizes and prices to two decimals, so 2.5 becomes "2.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private LoadingDialog mLoadingDialog;
	private MListView couponListView;
	private ProductCouponAdapter couponAdapter;
	/**
	 * Backs the coupon adapter; list positions from click events index into it directly.
	 */
	private List<ProductCouponEntity.ProductCoupon> couponArrays;
	private Dialog dialog = null;
	/**
	 * The coupons chosen so far, in the order chosen. At most one type 1 coupon is kept, and never
	 * beside another coupon.
	 */
	private List<ProductCoupon> mSelected = new ArrayList<ProductCoupon>();
	
	/**
	 * Receives the payment outcome from PaymentUtils.payment and expects msg.obj to be a
	 * PaymentBuilderRequest.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PaymentBuilderRequest builderRequest = (PaymentBuilderRequest)msg.obj;
			boolean isSuccess = builderRequest.getPaymentResult();
			if (isSuccess) {
				ToastUtils.show(PaymentActivity.this, R.string.payment_result_msg_success);
			} else if (!StringUtils.isEmpty(builderRequest.getPaymentError())) {
				ToastUtils.show(PaymentActivity.this, builderRequest.getPaymentError());
			} else {
				ToastUtils.show(PaymentActivity.this, R.string.payment_result_msg_faild);
			}
			// On every outcome, including failure, the handler posts the completion event, sets
			// RESULT_OK and closes the screen.
			EventBus.getDefault().post(new PayCompleteListener(null));
			setResult(RESULT_OK);
            finish();
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a "shoppingInfo" bundle, or getSerializable is called on
		// null.
		Bundle bundle = getIntent().getBundleExtra("shoppingInfo");
		orderEntity = (OrderEntity)bundle.getSerializable("orderEntity");
		productEntity = (ProductEntity)bundle.getSerializable("productEntity");
		picId = bundle.getString("picId");
		
		setContentView(R.layout.activity_order_info);
		initView();
		// Data is bound only after the coupon request answers, in either callback, so the price
		// views stay empty until then.
		requestProductCoupon();
	}
	
	public void initView() {
		getTitleBar().setTextLeft(getString(R.string.payment_title));
		
		product_type = (TextView) findViewById(R.id.product_type);
		product_model_type = (TextView) findViewById(R.id.product_model_type);
		product_order_paid_size = (TextView) findViewById(R.id.product_order_paid_size);
		product_order_paid_frame_size = (TextView) findViewById(R.id.product_order_paid_frame_size);
		product_receiver_buyNum = (TextView) findViewById(R.id.product_receiver_buyNum);
		product_total_price = (TextView) findViewById(R.id.product_total_price);
		product_receiver_price = (TextView) findViewById(R.id.product_receiver_price);
		product_order_consignee = (TextView) findViewById(R.id.product_order_consignee);
		product_order_consignee_phone = (TextView) findViewById(R.id.product_order_consignee_phone);
		address = (TextView) findViewById(R.id.product_order_address);
		
		submitBuy = (Button) findViewById(R.id.paymentBtn);
		orderTotalPrice = (TextView) findViewById(R.id.orderTotalPrice);
		submitBuy.setOnClickListener(this);
		
		rootLayout = findViewById(R.id.paymentLayoutRoot);
		mProductIcon = (ImageView) findViewById(R.id.production_common_header_icon);
		mSellerName = (TextView) findViewById(R.id.production_common_header_name);
		mProductQuality = (TextView) findViewById(R.id.production_common_header_quality);
		mProductResolution = (TextView) findViewById(R.id.production_common_header_resolution);
		
		mProductIcon.setOnClickListener(this);
		
		couponListView = (MListView) findViewById(R.id.couponList);
	}
	
	public void initData() {
		if (null != orderEntity) {
			product_type.setText(orderEntity.getPruductName());
			product_model_type.setText(orderEntity.getProductModel());
			product_order_paid_size.setText(orderEntity.getPicSize());
			product_order_paid_frame_size.setText(orderEntity.getFrameSize());
			
			product_receiver_buyNum.setText(orderEntity.getNum());
			// pic_price is a format string that takes the price text as its one argument.
			product_total_price.setText(getString(R.string.pic_price, orderEntity.getProductTotalPrice()));
			product_receiver_price.setText(getString(R.string.pic_price, orderEntity.getReceiverPrice()));
			
			product_order_consignee.setText(orderEntity.getName());
			product_order_consignee_phone.setText(orderEntity.getPhone());
			address.setText(new StringBuilder(String.valueOf(orderEntity.getProvince())).append(" ").append(orderEntity.getAddress()).toString());
			
			orderTotalPrice.setText(getResources().getString(R.string.pic_price, orderEntity.getOrderPrice()));
			
			ImageLoader.getInstance().displayImage(productEntity.getData().getPicUrl(),
					mProductIcon, DisplayImageOptionsUtils.getDisplayImageOptions());
			
			mSellerName.setText(productEntity.getData().getSellerName());
			double picSize = productEntity.getData().getPicWeigth();
			// Below one binary megabyte the size is shown in KB, otherwise in MB with two
			// decimals: 2621440 becomes 2621440/1024/1024 = 2.5, shown as "2.50M".
			if(picSize < 1024*1024) {
				mProductQuality.setText(new StringBuilder(productEntity.getData().getPicWeigth()/1024+"").append("KB"));
			} else {
				mProductQuality.setText(new StringBuilder((df.format(picSize/1024.0/1024.0))+"").append("M"));
			}
			mProductResolution.setText(productEntity.getData().getPicResolution());
			
			// Created here for repricing; requestPrice also creates one if this point was never
			// reached.
			mLoadingDialog = new LoadingDialog(this);
		} else {
			// A null order disables buying and shows an error instead of filling the views.
			requestFaild(R.string.payment_result_msg_faild_error);
		}
	}
	/**
	 * Installed only when coupons were returned, because the click handler needs couponArrays and
	 * couponAdapter.
	 */
	public void initListener() {
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ProductCoupon coupon = (ProductCoupon) ((Adapter) parent.getAdapter()).getItem(position);
				// Membership decides the action: a tap on a chosen coupon drops it, and a tap on
				// any other coupon adds it.
				boolean isSelected = mSelected.contains(coupon);
				choiceProductCoupon(isSelected, position);
			}
		});
	}
	
	/**
	 * Puts the screen into a non-payable state: a greyed, disabled buy button and a zero total.
	 */
	public void requestFaild(int resId) {
		submitBuy.setEnabled(false);
		submitBuy.setTextColor(getResources().getColor(R.color.text_4f4f4f));
		submitBuy.setBackgroundResource(R.drawable.buy_btn_press);
		orderTotalPrice.setText("￥0.0");
		
		ToastUtils.show(this, resId);
	}
	/**
	 * Toggles the coupon at position, keeps the combination rule, then reprices through
	 * setCouponStatus. For example, with a type 2 coupon chosen, picking a type 1 drops the type
	 * 2. With a type 2 chosen, picking a type 3 keeps both.
	 */
	private void choiceProductCoupon(boolean alertyExist, int position) {
		ProductCoupon coupons = couponArrays.get(position);
		coupons.setChecked(!alertyExist);
		if(!alertyExist) {
			// A type 1 coupon cannot be combined with any other coupon
			int count = mSelected.size();
			// Each removal shrinks the list, so i and count step back to recheck the element that
			// slid into slot i.
			for(int i = 0; i<count; i++) {
				if(mSelected.get(i).getCouponType() == 1 || coupons.getCouponType() == 1){
					ProductCoupon coupons2 = mSelected.remove(i);
					coupons2.setChecked(false);
					setCouponStatus(coupons2, false);
					count--;
					i--;
				}
			}
			mSelected.add(coupons);
			setCouponStatus(coupons, true);
		} else {
			mSelected.remove(coupons);
			setCouponStatus(coupons, false);
		}
		couponAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Applies one coupon's effect to orderEntity, starting from the base count get_num. Type 1
	 * sets the discount amount, type 2 takes one off the item count and type 3 takes one off the
	 * express count; removing a coupon restores the base values. get_num must be a decimal integer
	 * string, or parseInt throws.
	 */
	private void setCouponStatus(ProductCoupon coup, boolean addOrRemove) {
		if(coup != null) {
			String num = orderEntity.get_num();
			switch(coup.getCouponType()) {
			case 1:
				float s = coup.getTotalMoney();
				if(addOrRemove) {
					orderEntity.setSubPrice(String.valueOf(s));
					orderEntity.setNum(num);
					orderEntity.setExpressNum(num);
				}else {
					orderEntity.setSubPrice("0");
					orderEntity.setNum(num);
					orderEntity.setExpressNum(num);
				}
				
				break;
			case 2:
				if(addOrRemove) {
					int _num = Integer.parseInt(num);
					orderEntity.setNum(String.valueOf(_num-1));
					orderEntity.setExpressNum(num);
					orderEntity.setSubPrice("0");
				}else {
					orderEntity.setNum(num);
					orderEntity.setExpressNum(num);
					orderEntity.setSubPrice("0");
				}
				break;
			case 3:
				if(addOrRemove) {
					int _num = Integer.parseInt(num);
					orderEntity.setExpressNum(String.valueOf(_num-1));
					orderEntity.setSubPrice("0");
					orderEntity.setNum(num);
				}else {
					orderEntity.setExpressNum(num);
					orderEntity.setSubPrice("0");
					orderEntity.setNum(num);
				}
				break;
			}
		}
		// Runs even when coup is null, so the whole selection is replayed and repriced.
		sumCouponStatus();
	}

	/**
	 * Replays every chosen coupon over the fields set just before. With a base count of "3" and
	 * coupons of types 2 and 3 chosen, num becomes "2" and expressNum "2". It does not reset the
	 * fields first, so it depends on setCouponStatus having just put them back to base values.
	 */
	private void sumCouponStatus() {
		String num = orderEntity.get_num();
		for (ProductCoupon coup : mSelected) {
			switch(coup.getCouponType()) {
			case 1:
				float s = coup.getTotalMoney();
				orderEntity.setSubPrice(String.valueOf(s));
				orderEntity.setNum(num);
				orderEntity.setExpressNum(num);
				break;
			case 2:
				int _num = Integer.parseInt(num);
				orderEntity.setNum(String.valueOf(_num-1));
				break;
			case 3:
				int __num = Integer.parseInt(num);
				orderEntity.setExpressNum(String.valueOf(__num-1));
				break;
			}
		}
		// The server computes the real totals from the edited order; nothing here does the
		// arithmetic.
		requestPrice();
	}

	private void requestPrice() {
		// Buying stays blocked while a reprice is running, so an order is never submitted at a
		// stale price.
		submitBuy.setEnabled(false);
		if(mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.show();
 		ProtocolService.requestPrice(orderEntity, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.i(TAG, responseInfo.result);
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					int error = jsonObj.getInt("error");
					// The reply is expected as {error, data:{productPrice, expressFee, total}}; a
					// nonzero error leaves every price unchanged.
					if(error == 0) {
						JSONObject data = jsonObj.getJSONObject("data");
						String productPrice = data.getString("productPrice");
						String expressFee = data.getString("expressFee");
						String total = data.getString("total");
						try {
							double p = Double.parseDouble(productPrice);
							// A negative product price or fee is not stored, but the total is
							// stored and shown whatever its sign.
							if(p>=0) {
								orderEntity.setProductTotalPrice(productPrice);
							}
							// If a field is not numeric, the parse throws and the fields after it
							// are left as they were.
							double e = Double.parseDouble(expressFee);
							if(e >= 0) {
								orderEntity.setReceiverPrice(expressFee);
								orderEntity.set_receiverPrice(expressFee);
							}
							orderEntity.setOrderPrice(total);
							orderTotalPrice.setText(getResources().getString(R.string.pic_price, total));
						} catch (NumberFormatException exp) {
							//Ignore
						}
						
					}
				} catch (JSONException e) {
				}
				// Reached on success, on a nonzero error and on bad JSON, so the dialog always
				// closes after a reply.
				submitBuy.setEnabled(true);
				mLoadingDialog.dismiss();
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error,
					String msg) {
				submitBuy.setEnabled(true);
				// requestFaild disables the button again and zeroes the total, so a failed reprice
				// leaves the order unpayable.
				requestFaild(R.string.payment_result_msg_faild_error);
				mLoadingDialog.dismiss();
			}
 		
 	});
	}

	public void requestProductCoupon() {
		// With no order there is nothing to ask about, so initData goes straight to its error
		// branch.
		if (null == orderEntity) {
			initData();
			return;
		}
		ProtocolService.getOrderCoupons(orderEntity.getSpecificationId(), orderEntity.getNum(), 
				new SimpleRequestCallBack<ProductCouponEntity>() {

					@Override
					public void onSuccess(ProductCouponEntity entity) {
						if(null != entity && null != entity.getData() 
								&& entity.getData().size() > 0) {
							couponArrays = entity.getData();
							couponAdapter = new ProductCouponAdapter(PaymentActivity.this,
									couponArrays, true);
							couponListView.setAdapter(couponAdapter);
							
							initListener();
						}else {
							// An empty or missing coupon list hides the section, and no click
							// listener is set.
							couponListView.setVisibility(View.GONE);
						}
						initData();
					}

					@Override
					public void onFailure(HttpException error) {
						initData();
					}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.paymentBtn:
			// The current selection travels with the order, and the button is disabled until the
			// submit request answers, which blocks double submission.
			orderEntity.setCoupons(mSelected);
			submitBuy.setEnabled(false);
			submitOrder(orderEntity);
			break;
		case R.id.production_common_header_icon:
			if(null != productEntity) {
				PreviewPopupWindow preview = new PreviewPopupWindow(this,
						productEntity.getData().getPicUrl(), null);
				preview.showPicture(rootLayout);
			}
			break;
		}
	}
	
	private void submitOrder(OrderEntity orderEntity) {

		// The order is submitted first; only a reply with error 0 and an orderNo starts payment.
		ProtocolService.submitOrder(orderEntity, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				submitBuy.setEnabled(true);
				try {
					JSONObject orderCallbackObj = new JSONObject(responseInfo.result);
					int error = orderCallbackObj.getInt("error");
					// sign and totalMoney may be missing from an error reply, which then still shows the
					// server message.
					String sign = orderCallbackObj.optString("sign");
					String totalMoney = orderCallbackObj.optString("totalMoney");
					if (error == 0) {
						// An error 0 reply without an orderNo shows nothing to the user.
						if (!orderCallbackObj.isNull("orderNo")) {
							//订单提交成功，开始支付
							String orderNo = orderCallbackObj.getString("orderNo");
							MLog.e(TAG, "生成订单成功,订单号为: " + orderNo);
							orderEntity.setOrderId(orderNo);
							// The payment amount and sign come from the server reply, not from
							// local prices.
							PaymentEntity paymentEntity = new PaymentEntity(orderEntity.getPruductName(), 
									orderEntity.getNum(), orderEntity.getSinglePrice(), totalMoney, 
									orderNo, orderEntity.getProductId(), getString(R.string.app_name), sign);
							PaymentUtils.payment(PaymentActivity.this, paymentEntity, handler);
						}
					} else {
						MLog.e(TAG, "订单提交失败");
						// A failure reply with no "message" throws, and the JSONException branch
						// shows the generic submit failure.
						String errorMsg = orderCallbackObj.getString("message");
						ToastUtils.show(PaymentActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					ToastUtils.show(PaymentActivity.this, R.string.payment_submit_order_faild);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				submitBuy.setEnabled(true);
				ToastUtils.show(PaymentActivity.this, R.string.payment_submit_order_faild);
			}
		});
	}
	
	/**
	 * Success shows a dialog whose first button closes with RESULT_OK and whose second closes
	 * without setting a result; failure shows a toast instead.
	 */
	public void showPaymentResult(boolean paymentResult, String error) {
		if (paymentResult) {
			OptionDialog.Builder builder = new OptionDialog.Builder(this);
	        builder.setTitle(R.string.payment_result_title);
	        builder.setTitleTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32));
	        builder.setMessage(R.string.payment_result_msg_success);
	        builder.setDrawable(R.drawable.alert_bottom);
	        builder.setMsgTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32));
	        
	        builder.setFristButton(R.string.payment_result_success_exit, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	setResult(RESULT_OK);
	                finish();
	            }
	        });
	        builder.setSecondButton(R.string.payment_result_continue, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	finish();
	            }
	        });
	        // Kept in a field so onDestroy can dismiss it.
	        dialog = builder.create(R.style.Dialog);
	        dialog.show();
		} else {
			if (!StringUtils.isEmpty(error)) {
				ToastUtils.show(this, error);
			} else {
				ToastUtils.show(this, R.string.payment_result_msg_faild);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
