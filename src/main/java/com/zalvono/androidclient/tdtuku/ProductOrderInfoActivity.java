/*
 * Shows one product purchase order, looked up by the order number passed in the launching intent.
 * ProductOrderService reports back through mHandler. A success stores the OrderInfoEntity and
 * setData fills the views, choosing the continue-pay bar or the re-buy bar from the order status.
 * A failure on the first load shows a tap-to-retry view. Continue-pay runs PaymentUtils and, on
 * success, posts a PayCompleteListener event on EventBus. Re-buy opens BuyPhotoActivity, and
 * tapping the order notice fetches user info through UserInfoService and opens a chat room.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.adapter.ProductCouponAdapter;
import com.zalvono.androidclient.tdtuku.entity.OrderInfoEntity;
import com.zalvono.androidclient.tdtuku.entity.PaymentEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductCouponEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductInfo;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.listener.PayCompleteListener;
import com.zalvono.androidclient.tdtuku.network.ProductOrderService;
import com.zalvono.androidclient.tdtuku.network.UserInfoService;
import com.zalvono.androidclient.tdtuku.photoview.PreviewPopupWindow;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.PaymentUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 作品购买订单详情,可以看到订单的详细信息
 */
public class ProductOrderInfoActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Intent extra key for the order number, read in onCreate.
	 */
	public static final String ORDER_NO = "order_no";
	/**
	 * Message codes that mHandler treats as the order query's success and failure; they sit beside
	 * the codes 0 and 1 used for user-info results.
	 */
	public static final int GET_ORDER_NO_SUCCESS = 6787;
	public static final int GET_ORDER_NO_FAIL    = 6788;
	/** 作品购买订单ID */
	private String mProductOrderNo = "";

	/** 作品图片 */
	private ImageView mProductIcon;

	/** 卖出者名称 */
	private TextView mSellerName;

	/** 作品质量 */
	private TextView mProductQuality;

	/** 作品分辨率 */
	private TextView mProductResolution;

	/** 作品订单编号 */
	private TextView mOrderNumber;

	/** 消费金额 */
	private TextView mOrderPrice;

	/** 创建订单时间 */
	private TextView mOrderCreateDate;

	/** 订单状态 */
	private TextView mOrderPayStatus;

	/** 购买规格 */
	private TextView mOrderPaidType;

	/** 购买数量 */
	private TextView mOrderPaidNum;

	/** 作品纹理 */
	private TextView mOrderPaidTexture;

	/** 作品尺寸 */
	private TextView mOrderPaidSize;

	/** 外框尺寸 */
	private TextView mOrderPaidFrameSize;

	/** 订单描述 */
	private TextView mOrderDesc;

	/**
	 * 收货人
	 */
	private TextView mOrderConsignee;

	/**
	 * 收货人电话
	 */
	private TextView mOrderConsigneePhone;

	/**
	 * 收货地址
	 */
	private TextView mAddress;

	/**
	 * 重新购买
	 */
	private TextView mReBuy;

	/**
	 * 作品纹理布局隐藏显示
	 */
	private View mProductTextureLayout;

	/**
	 * 外形尺寸布局隐藏显示
	 */
	private View mProductFrameSizeLayout;

	/**
	 * 作品纹理分隔线
	 */
	private View mProductTextureDiver;

	/**
	 * 外形尺寸分隔线
	 */
	private View mProductFrameSizeDiver;

	/** 作品购买信息 */
	private List<ProductInfo> mProductInfos;

	/** 运费 */
	private TextView receiverPrice;
	/** 作品金额 */
	private TextView productTotalMoney;

	/** 卖出状态,0 表示已下架 */
	private int mSellStatus = 0;

	/** 作品订单Service */
	private ProductOrderService mProductOrderService;

	/** 用户信息Service */
	private UserInfoService mUserInfoService;

	/** 保留2位小数格式 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	/** 订单信息布局 */
	private View mOrderInfoView;
	
	/**
	 * Null until the first successful order load; continueToPay, reToPay and the image preview do
	 * nothing while it is null.
	 */
	private OrderInfoEntity mOrderInfoEntity;

	/** 底部重新购买布局 */
	private View mBottomReBuyLayout;

	/** 底部继续支付布局 */
	private View mBottomContinuePayLayout;

	/** 继续购买 */
	private TextView mContinueBuy;

	/** 继续支付价格 */
	private TextView mContinuePrice;

	/** 卖出者优惠券 */
	private ListView mListView;

	/** 优惠券适配器 */
	private ProductCouponAdapter mAdapter;

	/** 优惠券数据 */
	private List<ProductCouponEntity.ProductCoupon> coupons;

	/** 是否第一次请求数据 */
	private boolean isFirst;

	/** loadding */
	private View mLoaddingLayout;

	/** refresh */
	private View mRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_order_info);

		mProductOrderNo = getIntent().getStringExtra(ORDER_NO);

		// Both services are built before initData, which immediately calls mProductOrderService.
		// The mHandler field is created with the instance, so it already exists here.
		mProductOrderService = new ProductOrderService(this, mHandler);

		mUserInfoService = new UserInfoService(this, mHandler);

		initView();

		initData();

		initListener();
	}

	private void initView() {
		mOrderInfoView = findViewById(R.id.layout_order_info);
		
		mProductIcon = (ImageView) findViewById(R.id.production_common_header_icon);

		mSellerName = (TextView) findViewById(R.id.production_common_header_name);

		mProductQuality = (TextView) findViewById(R.id.production_common_header_quality);

		mProductResolution = (TextView) findViewById(R.id.production_common_header_resolution);

		mOrderNumber = (TextView) findViewById(R.id.product_order_number);

		mOrderPrice = (TextView) findViewById(R.id.product_order_price);

		mOrderCreateDate = (TextView) findViewById(R.id.product_order_create_date);

		mOrderPayStatus = (TextView) findViewById(R.id.product_order_pay_status);

		mOrderPaidType = (TextView) findViewById(R.id.product_order_paid_type);

		mOrderPaidNum = (TextView) findViewById(R.id.product_order_paid_num);

		mOrderPaidTexture = (TextView) findViewById(R.id.product_order_paid_texture);

		mOrderPaidSize = (TextView) findViewById(R.id.product_order_paid_size);

		mOrderPaidFrameSize = (TextView) findViewById(R.id.product_order_paid_frame_size);

		mOrderConsignee = (TextView) findViewById(R.id.product_order_consignee);
		mOrderConsigneePhone = (TextView) findViewById(R.id.product_order_consignee_phone);
		mAddress = (TextView) findViewById(R.id.product_order_address);

		mOrderDesc = (TextView) findViewById(R.id.order_desc);
		// The order notice string is rendered as HTML; tapping this view starts the user-info
		// request in onClick.
		mOrderDesc.setText(Html.fromHtml(getString(R.string.product_order_notice)));

		mReBuy = (TextView) findViewById(R.id.product_order_re_buy);

		mProductTextureLayout = findViewById(R.id.product_order_paid_texture_layout);

		mProductFrameSizeLayout = findViewById(R.id.product_order_paid_frame_size_layout);

		mProductTextureDiver = findViewById(R.id.product_order_paid_texture_diver);

		mProductFrameSizeDiver = findViewById(R.id.product_order_paid_frame_size_diver);

		// These two views are declared below mHandler but are assigned here with the others.
		mProductOrderPriceLayout = findViewById(R.id.product_order_price_layout);

		mProductOrderPriceDiver = findViewById(R.id.product_order_price_diver);

		mContinueBuy = (TextView) findViewById(R.id.product_order_continue_buy);

		mContinuePrice = (TextView) findViewById(R.id.product_order_continue_price);

		receiverPrice = (TextView) findViewById(R.id.product_receiver_price);

		productTotalMoney = (TextView) findViewById(R.id.product_total_price);

		mBottomReBuyLayout = findViewById(R.id.product_order_re_buy_layout);

		mBottomContinuePayLayout = findViewById(R.id.product_order_continue_pay_layout);

		mListView = (ListView) findViewById(R.id.listview);

		mLoaddingLayout = findViewById(R.id.progressing);

		mRefreshLayout = findViewById(R.id.refresh);
	}

	private void initData() {
		loadding();
		// isFirst stays true until a success arrives, so every failure before that swaps the
		// spinner for the retry view.
		isFirst = true;
		mProductOrderService.getPaidProductRecord(mProductOrderNo);
	}

	private void initListener() {
		mRefreshLayout.setOnClickListener(this);
		mReBuy.setOnClickListener(this);
		mContinueBuy.setOnClickListener(this);
		mProductIcon.setOnClickListener(this);
		mOrderDesc.setOnClickListener(this);
	}

	private void setData(OrderInfoEntity orderInfoEntity) {

		// 作品图片
		ImageLoader.getInstance().displayImage(orderInfoEntity.getPicUrl(),
				mProductIcon, DisplayImageOptionsUtils.getDisplayImageOptions());

		// 卖出者
		mSellerName.setText(orderInfoEntity.getSellerName());

		// The picture weight is treated as bytes. Below 1048576 (1 MB) it is divided by 1024 and
		// shown as KB, so 512000 shows 500 KB. Larger values are shown as MB with two decimals, so
		// 2621440 becomes 2.50M.
		double picSize = orderInfoEntity.getPicWeight();
		if (picSize < 1048576) {
			mProductQuality.setText(orderInfoEntity.getPicWeight() / 1024 + "KB");
		} else {
			mProductQuality.setText(df.format(picSize / 1024 / 1024) + "M");
		}

		// 作品分辨率
		mProductResolution.setText(orderInfoEntity.getPicResolution());

		// 作品订单编号
		mOrderNumber.setText(orderInfoEntity.getOrderNo());

		// 消费金额
		mOrderPrice.setText(String.format(getString(R.string.str_gain_num),
				orderInfoEntity.getTotalMoney()));

		// 创建订单时间
		mOrderCreateDate.setText(StringUtils
				.getDateTimeByMilliseconds(orderInfoEntity.getTime()));

		// The express fee and product money are formatted to two decimals before being inserted
		// into the price template.
		receiverPrice.setText(getString(R.string.pic_price,
				df.format(orderInfoEntity.getExpressFee())));

		productTotalMoney.setText(getString(R.string.pic_price,
				df.format(orderInfoEntity.getProductMoney())));

		// 订单状态
		switch (orderInfoEntity.getOrderStatus()) {
		case 0:
			mOrderPayStatus.setEnabled(false);
			mOrderPayStatus.setText(getString(R.string.pay_waitting));
			mReBuy.setText(getString(R.string.product_order_continue_pay));
			mProductOrderPriceLayout.setVisibility(View.GONE);
			mProductOrderPriceDiver.setVisibility(View.GONE);
			mBottomContinuePayLayout.setVisibility(View.VISIBLE);
			mBottomReBuyLayout.setVisibility(View.GONE);
			break;

		case 1:
			mOrderPayStatus.setEnabled(false);
			mOrderPayStatus.setText(getString(R.string.pay_fail));
			mReBuy.setText(getString(R.string.product_order_continue_pay));
			mProductOrderPriceLayout.setVisibility(View.GONE);
			mProductOrderPriceDiver.setVisibility(View.GONE);
			mBottomContinuePayLayout.setVisibility(View.VISIBLE);
			mBottomReBuyLayout.setVisibility(View.GONE);
			break;

		case 2:
			mOrderPayStatus.setEnabled(true);
			mOrderPayStatus.setText(getString(R.string.pay_success));
			mReBuy.setText(getString(R.string.product_order_re_buy));
			mProductOrderPriceLayout.setVisibility(View.VISIBLE);
			mProductOrderPriceDiver.setVisibility(View.VISIBLE);
			mBottomContinuePayLayout.setVisibility(View.GONE);
			mBottomReBuyLayout.setVisibility(View.VISIBLE);
			break;

		case 3:
			mOrderPayStatus.setEnabled(false);
			mOrderPayStatus.setText(getString(R.string.pay_exception));
			mReBuy.setText(getString(R.string.product_order_continue_pay));
			mProductOrderPriceLayout.setVisibility(View.GONE);
			mProductOrderPriceDiver.setVisibility(View.GONE);
			mBottomContinuePayLayout.setVisibility(View.VISIBLE);
			mBottomReBuyLayout.setVisibility(View.GONE);
			break;

		default:
			mBottomContinuePayLayout.setVisibility(View.GONE);
			mBottomReBuyLayout.setVisibility(View.GONE);
			break;
		}

		// 总价格
		mContinuePrice.setText(getString(R.string.pic_price,
				orderInfoEntity.getTotalMoney()));

		// 作品购买信息
		mProductInfos = orderInfoEntity.getProductInfo();
		// Only the first ProductInfo is shown, and it is the same one continueToPay later charges.
		if (mProductInfos != null && !mProductInfos.isEmpty()) {
			ProductInfo productInfo = mProductInfos.get(0);

			// 购买规格
			mOrderPaidType.setText(productInfo.getProType());

			// 购买数量
			mOrderPaidNum.setText(productInfo.getNum() + "");

			// 是否画布
			if (6 == productInfo.getProTypeId()) {
				mProductTextureLayout.setVisibility(View.VISIBLE);
				mProductTextureDiver.setVisibility(View.VISIBLE);
				// 作品纹理
				mOrderPaidTexture.setText(productInfo.getProMaterial());

				mProductFrameSizeLayout.setVisibility(View.VISIBLE);
				mProductFrameSizeDiver.setVisibility(View.VISIBLE);
				mOrderPaidFrameSize.setText(productInfo.getFrameSize());

			}

			// 作品尺寸
			mOrderPaidSize.setText(productInfo.getPicSize());

			// This drives the sold-out check in both payment actions. With no product info it
			// stays 0, which those actions treat as closed.
			mSellStatus = productInfo.getSellStatus();
		}

		coupons = orderInfoEntity.getCoupons();
		if (coupons != null && coupons.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			// The adapter is given false as its flag. The list is hidden when the order has no
			// coupons.
			mAdapter = new ProductCouponAdapter(this, coupons, false);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.setVisibility(View.GONE);
		}

		mOrderConsignee.setText(orderInfoEntity.getReceiver());
		mOrderConsigneePhone.setText(orderInfoEntity.getReceiverPhone());
		mAddress.setText(orderInfoEntity.getAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;

		case R.id.order_desc:
			// 获取用户信息
			mUserInfoService.getUserInfo("180728");
			break;

		case R.id.product_order_re_buy:
			// 重新购买
			reToPay();
			break;

		// Retries the order query without resetting isFirst, which is still true whenever this
		// retry view is visible.
		case R.id.refresh:
			loadding();
			mProductOrderService.getPaidProductRecord(mProductOrderNo);
			break;
		case R.id.production_common_header_icon:
			// The preview appears only after the order has loaded, anchored on the order info
			// layout.
			if(mOrderInfoEntity!=null){
				PreviewPopupWindow preview = new PreviewPopupWindow(this,
						mOrderInfoEntity.getPicUrl(), null);
				preview.showPicture(mOrderInfoView);
			}
			break;
		case R.id.product_order_continue_buy:
			// 继续购买
			continueToPay();
			break;

		default:
			break;
		}
	}

	/**
	 * 继续支付
	 */
	private void continueToPay() {
		if (mOrderInfoEntity != null) {
			// A sell status of 0 means the product is off sale, so payment stops with a toast.
			if (mSellStatus == 0) {
				ToastUtils.show(getApplicationContext(),
						getString(R.string.product_alredy_closed));
				return;
			}

			if (mProductInfos != null && !mProductInfos.isEmpty()) {
				ProductInfo productInfo = mProductInfos.get(0);
				String picId = mOrderInfoEntity.getPicId();
				// Every payment field is passed as a string: the product's type, count and unit
				// price from the first ProductInfo, plus the order's total, number, picture id,
				// sign and the app name.
				PaymentEntity paymentEntity = new PaymentEntity(
						productInfo.getProType(), productInfo.getNum() + "",
						productInfo.getPrice() + "",
						mOrderInfoEntity.getTotalMoney() + "",
						mOrderInfoEntity.getOrderNo(), picId,
						getString(R.string.app_name),
						mOrderInfoEntity.getSign());
				PaymentUtils.payment(this, paymentEntity, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The payment handler expects a PaymentBuilderRequest in msg.obj. On
						// success the order number is broadcast on EventBus so subscribers can
						// react to the paid order.
						PaymentBuilderRequest builderRequest = (PaymentBuilderRequest) msg.obj;
						boolean isSuccess = builderRequest.getPaymentResult();
						PaymentUtils.showPaymentResult(
								ProductOrderInfoActivity.this, isSuccess,
								builderRequest.getPaymentError());
						if (isSuccess) {
							EventBus.getDefault().post(
									new PayCompleteListener(mProductOrderNo));
						}
					}
				});
			}
		}
	}

	private void reToPay() {
		if (mOrderInfoEntity != null) {
			if (mSellStatus == 0) {
				ToastUtils.show(getApplicationContext(),
						getString(R.string.product_alredy_closed));
				return;
			}
			
			// Buying again is possible only for paid orders (status 2); for other statuses this
			// button does nothing beyond the sell-status check.
			if (mOrderInfoEntity.getOrderStatus() == 2) { // 购买成功
				Intent intent = new Intent(this, BuyPhotoActivity.class);
				intent.putExtra("saleUserCode", mOrderInfoEntity.getSellerCode());
				intent.putExtra("picId", mOrderInfoEntity.getPicId());
				startActivity(intent);
			} 
		}
	}

	/**
	 * 处理用户信息和订单信息的请求结果
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// what 0 is a user-info success; a null payload is ignored.
				if (msg.obj == null) {
					return;
				}
				UserInfoEntity entity = (UserInfoEntity) msg.obj;
				UserInfoEntity.UserInfo userInfo = entity.getData();

				if (userInfo != null) {
					ChatMessageUtils.startChatRoomActivity(
							ProductOrderInfoActivity.this, null,
							userInfo.getUserCode(), userInfo.getNickName(),
							userInfo.getIconUrl());
				}

				break;

			case 1:
				// 请求用户信息失败
				ToastUtils.show(ProductOrderInfoActivity.this,
						R.string.get_info_fail);
				break;

			case GET_ORDER_NO_SUCCESS:
				// The overlays are cleared and isFirst is set to false before the views are
				// filled. From then on, failures leave the shown order as it is.
				success();
				isFirst = false;
				mOrderInfoEntity = (OrderInfoEntity) msg.obj;
				setData(mOrderInfoEntity);
				break;

			case GET_ORDER_NO_FAIL:
				if(isFirst){
					refresh();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 购买数量价格|运费
	 */
	private View mProductOrderPriceLayout;

	/**
	 * 购买数量价格|运费分割线
	 */
	private View mProductOrderPriceDiver;

	/**
	 * refresh, loadding and success switch between the retry view, the spinner and neither, always
	 * showing at most one of the two.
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
}
