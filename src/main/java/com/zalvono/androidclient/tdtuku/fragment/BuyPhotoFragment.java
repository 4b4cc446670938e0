/*
 * Takes one picture purchase from count selection through to the payment screen. setBuyNum keeps
 * the count equal in three places: mBuyNum, the on-screen number and the ProductSpecRemember
 * singleton. The spec layout also writes to that singleton, and payment reads the chosen type,
 * model and search key from it. payment validates input in a fixed order and builds an OrderEntity
 * with local totals. requestPriceAndPay then replaces those totals with the server's figures
 * before the host activity opens the payment screen.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.PaymentActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.OrderEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductSpecRemember;
import com.zalvono.androidclient.tdtuku.listener.PaymentListener;
import com.zalvono.androidclient.tdtuku.listener.ProductPriceChangeListener;
import com.zalvono.androidclient.tdtuku.listener.ReceiverInfoSwitch;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.ProductSpecificationLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 购买图片的内容页（BuyPhotoActivity 中）：图片信息、各购买类型的规格选择（ProductSpecificationLayout）、
 * 购买数量和收货人。点击购买（payment）时校验输入，组成 OrderEntity，向服务器取价格后
 * 打开 PaymentActivity（shoppingInfo：orderEntity、productEntity、picId），由宿主 Activity 接收结果。
 * 参数：productEntity（ProductEntity）、saleUserCode、picId。宿主须实现 ProductPriceChangeListener 和 ReceiverInfoSwitch。
 */
public class BuyPhotoFragment extends Fragment implements PaymentListener, View.OnClickListener {

	/**
	 * Passed to the activity's startActivityForResult rather than the fragment's. The host
	 * therefore sees this exact value in its own onActivityResult, with no fragment index mixed
	 * into the request code.
	 */
	public static final int REQUEST_PAYMENT = 0x0B01;
	/**
	 * Upper bound for the plus button. Because the minus button stops at 1, mBuyNum always stays
	 * within 1..99.
	 */
	private static final int MAX_BUY_NUM = 99;

	private ProductEntity mProductEntity;
	private String mSaleUserCode;
	private String mPicId;
	private int mBuyNum = 1;
	/**
	 * Set before the price request goes out, so a second tap returns early from payment. Cleared
	 * first thing in both callbacks, even when the fragment has since detached.
	 */
	private boolean mRequesting = false;

	private TextView mBuyNumView;
	private EditText mNameEdit, mPhoneEdit, mAddressEdit;
	/**
	 * The pattern 0.00 always gives two decimals: 37.5 formats as 37.50 and 2.5 as 2.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle that contains productEntity, because onViewCreated
		// dereferences it without a check.
		Bundle args = getArguments();
		mProductEntity = (ProductEntity) args.getSerializable("productEntity");
		mSaleUserCode = args.getString("saleUserCode");
		mPicId = args.getString("picId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_buy_photo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ProductEntity.ProductData data = mProductEntity.getData();
		ImageLoader.getInstance().displayImage(data.getPicUrl(),
				(ImageView) view.findViewById(R.id.production_common_header_icon),
				DisplayImageOptionsUtils.getDisplayImageOptions());
		((TextView) view.findViewById(R.id.production_common_header_name)).setText(data.getSellerName());
		// 不足 1M 显示 KB，否则显示两位小数的 M
		double picSize = data.getPicWeigth();
		// Example: a weight of 2621440 is not under 1048576, so it takes the M branch. 2621440 /
		// 1024 / 1024 = 2.5, which shows as 2.50M.
		String quality = picSize < 1024 * 1024 ? data.getPicWeigth() / 1024 + "KB"
				: df.format(picSize / 1024.0 / 1024.0) + "M";
		((TextView) view.findViewById(R.id.production_common_header_quality)).setText(quality);
		((TextView) view.findViewById(R.id.production_common_header_resolution)).setText(data.getPicResolution());

		mBuyNumView = (TextView) view.findViewById(R.id.buy_num);
		view.findViewById(R.id.buy_num_minus).setOnClickListener(this);
		view.findViewById(R.id.buy_num_plus).setOnClickListener(this);
		mNameEdit = (EditText) view.findViewById(R.id.receiver_name);
		mPhoneEdit = (EditText) view.findViewById(R.id.receiver_phone);
		mAddressEdit = (EditText) view.findViewById(R.id.receiver_address);
		// Writes the starting count into the view and the singleton. This overwrites any count the
		// singleton still holds from earlier use.
		setBuyNum(mBuyNum);

		ProductSpecificationLayout specLayout = (ProductSpecificationLayout) view.findViewById(R.id.product_specification);
		// 收起某类型时 ProductSpecRemember 会被重置（数量回到 1），所以每次价格变化前重新写入数量
		specLayout.setSpecChangeListener(new ProductPriceChangeListener() {
			@Override
			public void priceChange() {
				ProductSpecRemember.getInstance().changeBuyNumValue(String.valueOf(mBuyNum));
				((ProductPriceChangeListener) getActivity()).priceChange();
			}
		});
		specLayout.setReceiverInfoListener((ReceiverInfoSwitch) getActivity());
		specLayout.setData(mProductEntity);
	}

	/**
	 * The only method that changes mBuyNum. Writing the view and the singleton in the same call
	 * keeps the shown, stored and remembered counts equal.
	 */
	private void setBuyNum(int num) {
		mBuyNum = num;
		mBuyNumView.setText(String.valueOf(num));
		ProductSpecRemember.getInstance().changeBuyNumValue(String.valueOf(num));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_num_minus:
			// At the bounds the click is ignored and no price change is reported. Minus at 1 or
			// plus at 99 leaves everything untouched.
			if (mBuyNum > 1) {
				setBuyNum(mBuyNum - 1);
				((ProductPriceChangeListener) getActivity()).priceChange();
			}
			break;
		case R.id.buy_num_plus:
			if (mBuyNum < MAX_BUY_NUM) {
				setBuyNum(mBuyNum + 1);
				((ProductPriceChangeListener) getActivity()).priceChange();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 购买：未选规格、收货人不完整时提示；否则取价格并打开 PaymentActivity
	 */
	@Override
	public void payment() {
		if (mRequesting) {
			return;
		}
		ProductSpecRemember remember = ProductSpecRemember.getInstance();
		// Refreshes the count before the type and search key are read, in case the singleton was
		// reset since the last price change.
		remember.changeBuyNumValue(String.valueOf(mBuyNum));
		String typeId = remember.getShoppingType();
		ProductEntity.ProductData data = mProductEntity.getData();
		// The chosen spec is looked up in the product's other map by the singleton's search key. A
		// missing map, a missing key or an entry without a specification id all lead to the same
		// choose-spec toast.
		ProductEntity.Other other = data.getOther() == null ? null : data.getOther().get(remember.buildSearchKey());
		if (StringUtils.isEmpty(typeId) || other == null || StringUtils.isEmpty(other.getSpecificationId())) {
			ToastUtils.show(getActivity(), R.string.buy_choose_spec);
			return;
		}
		// Checks run in this order: spec, then name and address, then empty phone, then phone
		// format. Only the first failure is reported.
		String name = mNameEdit.getText().toString().trim();
		String phone = mPhoneEdit.getText().toString().trim();
		String address = mAddressEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(address)) {
			ToastUtils.show(getActivity(), R.string.buy_receiver_empty);
			return;
		}
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(getActivity(), R.string.phone_num_null);
			return;
		}
		// Requires exactly 11 digits starting with 1. 12345678901 passes; 1234567890 (ten digits)
		// fails, as does any number starting with another digit.
		if (!phone.matches("1\\d{10}")) {
			ToastUtils.show(getActivity(), R.string.phone_num_format_error);
			return;
		}
		double total;
		try {
			// Local total from the unit price: price 12.5 and count 3 give 37.5, which is stored
			// below as 37.50. A price that cannot be parsed stops here with the purchase-failed
			// toast.
			total = Double.parseDouble(other.getPrice()) * mBuyNum;
		} catch (NumberFormatException e) {
			ToastUtils.show(getActivity(), R.string.product_buy_faild);
			return;
		}

		String num = String.valueOf(mBuyNum);
		OrderEntity order = new OrderEntity();
		order.setSpecificationId(other.getSpecificationId());
		order.setProductId(mPicId);
		order.setSellerCode(mSaleUserCode);
		order.setPruductName(findTypeName(data, typeId));
		// Models are grouped by type id, and the one whose id equals the remembered spec value is
		// used. With no match, the model, picture size and frame size stay unset.
		ProductEntity.ProductModels model = findModel(data.getProductModels().get(typeId), remember.getPicSpecValue());
		if (model != null) {
			order.setProductModel(model.getProModel());
			order.setPicSize(model.getPicSize());
			order.setFrameSize(model.getFrameSize());
		}
		order.setSinglePrice(other.getPrice());
		order.setNum(num);
		order.set_num(num);
		order.setExpressNum(num);
		// The payment screen opens only after the server's figures have overwritten
		// productTotalPrice and orderPrice. These local values therefore never reach it.
		order.setSubPrice("0");
		order.setProductTotalPrice(df.format(total));
		order.setOrderPrice(df.format(total));
		order.setName(name);
		order.setPhone(phone);
		order.setProvince("");
		order.setAddress(address);
		order.setSelf("0");
		requestPriceAndPay(order);
	}

	/**
	 * Returns the name of the first purchase type whose id equals typeId, or an empty string if
	 * none matches. getPurchaseType must not return null.
	 */
	private static String findTypeName(ProductEntity.ProductData data, String typeId) {
		for (ProductEntity.PurchaseType type : data.getPurchaseType()) {
			if (typeId.equals(type.getProTypeId())) {
				return type.getProType();
			}
		}
		return "";
	}

	/**
	 * A null list or no matching id gives null. Entries whose model id is null are skipped rather
	 * than compared.
	 */
	private static ProductEntity.ProductModels findModel(List<ProductEntity.ProductModels> models, String modelId) {
		if (models != null) {
			for (ProductEntity.ProductModels m : models) {
				if (m.getProModelId() != null && m.getProModelId().equals(modelId)) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * 服务器价格 {error, data:{productPrice, expressFee, total}} 写入订单后打开支付页
	 */
	private void requestPriceAndPay(final OrderEntity order) {
		mRequesting = true;
		ProtocolService.requestPrice(order, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mRequesting = false;
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing error, data or price key raises JSONException, which shows the
					// generic failure toast. A non-zero error shows the server's message, or that
					// same generic text if no message is given.
					if (json.getInt("error") != 0) {
						ToastUtils.show(getActivity(), json.optString("message", getString(R.string.payment_result_msg_faild_error)));
						return;
					}
					JSONObject price = json.getJSONObject("data");
					order.setProductTotalPrice(price.getString("productPrice"));
					order.setReceiverPrice(price.getString("expressFee"));
					order.set_receiverPrice(price.getString("expressFee"));
					order.setOrderPrice(price.getString("total"));
				} catch (JSONException e) {
					ToastUtils.show(getActivity(), R.string.payment_result_msg_faild_error);
					return;
				}
				Bundle shoppingInfo = new Bundle();
				shoppingInfo.putSerializable("orderEntity", order);
				shoppingInfo.putSerializable("productEntity", mProductEntity);
				shoppingInfo.putString("picId", mPicId);
				Intent intent = new Intent(getActivity(), PaymentActivity.class);
				intent.putExtra("shoppingInfo", shoppingInfo);
				// 结果交给 BuyPhotoActivity.onActivityResult（RESULT_OK 时关闭购买页）
				getActivity().startActivityForResult(intent, REQUEST_PAYMENT);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Clearing the flag lets the user tap buy again. The toast appears only while the
				// fragment is attached.
				mRequesting = false;
				if (getActivity() != null) {
					ToastUtils.show(getActivity(), R.string.payment_result_msg_faild_error);
				}
			}
		});
	}
}
