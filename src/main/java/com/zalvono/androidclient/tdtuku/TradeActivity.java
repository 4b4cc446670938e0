/*
 * Shows the user's trade summary: a header with name, avatar and total gain, and a two-tab pager
 * with selling items and income records. getTradeDetail always requests with "-1", "2", "" and
 * runs on create, on a tap of the retry panel, and after a successful sell or edit result. Its
 * callback moves the screen between three states via loadding, refresh and success. It then pushes
 * lists into the fragments by array index, so index 0 must stay the selling tab and index 1 the
 * income tab. clickSalingItem lets outside code open an item for editing, and that result returns
 * as EDIT_SALING_PIC.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.adapter.TabsPagerAdapter;
import com.zalvono.androidclient.tdtuku.entity.TradeEntity;
import com.zalvono.androidclient.tdtuku.fragment.BaseFragment;
import com.zalvono.androidclient.tdtuku.fragment.TradeGainFragment;
import com.zalvono.androidclient.tdtuku.fragment.TradeSalingFragment;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.PreviewPopupWindow;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.PagerSlidingTabStrip;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.lang.reflect.Type;

public class TradeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads on ADD_SALING_PIC and
	 * EDIT_SALING_PIC.
	 */
	public static final int ADD_SALING_PIC = 0;
	public static final int ADD_SALING_PIC_DETAIL = 1;
	public static final int EDIT_SALING_PIC = 2;
	private View mRightTitleBar;
	private View mParentLayout;
	private View mTradeInfoLayout;
	private PagerSlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	private View mUserInfoLayout;
	private View mLoaddingLayout;
	private View mRefreshLayout;
	private TextView mRealNameView;
	private UILImageView mUserIcon;
	private DisplayImageOptions mRoundedOptions;
	private TextView mGainView;
	private ImageView mIconNotice;
	/**
	 * Order must match R.array.trade_title_values, since both go to TabsPagerAdapter and
	 * getTradeDetail indexes this array directly.
	 */
	private BaseFragment[] fragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade);
		// No user info, or getSex() of 0, selects the avatar options built with last argument 0;
		// any other sex value uses 1.
		if (UserConfig.getInstanse().getUserInfo() == null || UserConfig.getInstanse().getUserInfo().getSex() == 0) {
			mRoundedOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, 0);
		} else {
			mRoundedOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, 1);
		}
		initView();
		initListener();

		getTradeDetail("-1", "2", "");
	}

	private void initView() {
		mRightTitleBar = getTitleBar().getRightButton(getString(R.string.sell_title), -1);
		TextView rightText = (TextView)mRightTitleBar.findViewById(R.id.title_btn_right_one);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size from getDimensionPixelSize is
		// applied without rescaling.
		rightText.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.font_size_34));
		int padding = (int) getResources().getDimension(R.dimen.title_right_padding);
		mRightTitleBar.setPadding(padding, 0, padding, 0);
		mParentLayout = findViewById(R.id.layout_trade);
		mTradeInfoLayout = findViewById(R.id.layout_trade_info);
		mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mUserInfoLayout = findViewById(R.id.layout_trade_person);
		mRealNameView = (TextView) findViewById(R.id.trade_real_name);
		// Starts with the caller's realName extra; a successful fetch overwrites it with the
		// server value.
		mRealNameView.setText(getIntent().getStringExtra("realName"));
		mUserIcon = (UILImageView) findViewById(R.id.trade_person_icon);
		if (null != UserConfig.getInstanse().getUserInfo()) {
			// The V badge and avatar are set only when user info exists; otherwise the icon keeps
			// its layout default.
			if (UserConfig.getInstanse().getUserInfo().getV()) {
				mUserIcon.setV(true);
			}
			mUserIcon.displayImage(UserConfig.getInstanse().getUserInfo().getIconUrl(), mRoundedOptions);
		}
		mLoaddingLayout = findViewById(R.id.progressing);
		// Loading and retry panels start hidden; the request's onStart shows the loading panel.
		mLoaddingLayout.setVisibility(View.GONE);
		mRefreshLayout = findViewById(R.id.refresh);
		mRefreshLayout.setVisibility(View.GONE);
		mGainView = (TextView) findViewById(R.id.trade_gain);
		mIconNotice = (ImageView) findViewById(R.id.icon_gain_notice);
		String[] titles = getResources().getStringArray(R.array.trade_title_values);
		fragments = new BaseFragment[]{new TradeSalingFragment(), new TradeGainFragment()};
		mViewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), titles, fragments));
		mSlidingTabStrip.setViewPager(mViewPager);
	}

	public void initListener() {
		mRightTitleBar.setOnClickListener(this);
		mUserInfoLayout.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mIconNotice.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			Intent i = new Intent(this, SellProductListActivity.class);
			startActivityForResult(i, ADD_SALING_PIC);
			break;
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.layout_trade_person:
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.trade_person_icon:
			// Opens the personal page only when user info is loaded, so getUserCode is not used
			// without it.
			if (null != UserConfig.getInstanse().getUserInfo()) {
				ActivityUtils.startPersonalActivity(this, UserConfig.getInstanse().getUserCode());
			}
			break;
		case R.id.icon_gain_notice:
			PreviewPopupWindow preview = new PreviewPopupWindow(this, null, null);
			preview.showNotice(mParentLayout, getString(R.string.trade_notice));
			break;
		case R.id.refresh:
			//刷新记录
			getTradeDetail("-1", "2", "");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored entirely, and only OK results reach the superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_SALING_PIC:
				getTradeDetail("-1", "2", "");
				break;
			case EDIT_SALING_PIC:
				getTradeDetail("-1", "2", "");
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void clickSalingItem(int flag, String picId) {
		Intent intent = new Intent(this, SellProductActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("pic_id", picId);
		startActivityForResult(intent, EDIT_SALING_PIC);
	}
	
	/**
	 * refresh, loadding and success each leave exactly one panel showing. The content layout uses
	 * INVISIBLE rather than GONE, so it keeps its space while hidden.
	 */
	public void refresh() {
		mRefreshLayout.setVisibility(View.VISIBLE);
		mTradeInfoLayout.setVisibility(View.INVISIBLE);
		mLoaddingLayout.setVisibility(View.GONE);
	}

	public void loadding() {
		mLoaddingLayout.setVisibility(View.VISIBLE);
		mTradeInfoLayout.setVisibility(View.INVISIBLE);
		mRefreshLayout.setVisibility(View.GONE);
	}

	public void success() {
		mTradeInfoLayout.setVisibility(View.VISIBLE);
		mRefreshLayout.setVisibility(View.GONE);
		mLoaddingLayout.setVisibility(View.GONE);
	}

	private void getTradeDetail(String type, String direction, String time) {
		ProtocolService.getTradeDetail(type, direction, time, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Shows the loading panel before the request is sent, hiding content and retry.
				loadding();
				super.onStart();
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
				// When Utils.invalidate returns false, handling stops here and the retry panel is
				// shown.
				if (!Utils.invalidate(TradeActivity.this, responseInfo.result)) {
					if (!isFinishing()) {
						refresh();
					}
					return;
				}
				// The retry panel is shown even before the activity check. Parsing happens before
				// the finishing check, so a closing activity still parses but updates no views.
				Gson gson = new Gson();
				Type tradeType = new TypeToken<TradeEntity>() {
				}.getType();
				final TradeEntity entity = gson.fromJson(responseInfo.result, tradeType);
				// Stops here if the activity is closing, so no views or fragments are touched
				// after finish.
				if (isFinishing()) {
					return;
				}
				if (entity != null) {
					if (entity.isSuccess()) {
						success();
						mRealNameView.setText(entity.getRealName());
						// The total is inserted into the R.string.str_gain format string.
						mGainView.setText(String.format(getString(R.string.str_gain), entity.getTotal()));
						// A null list, or a fragment of another type at that index, leaves that
						// tab's data unchanged.
						if (entity.getSells() != null && fragments[0] instanceof TradeSalingFragment) {
							((TradeSalingFragment) fragments[0]).setDatas(entity.getSells());
						}
						if (entity.getIncomes() != null && fragments[1] instanceof TradeGainFragment) {
							((TradeGainFragment) fragments[1]).setDatas(entity.getIncomes());
						}
					} else {
						// The server answered but reported failure, so the retry panel and
						// get_info_fail message are shown.
						refresh();
						ToastUtils.show(TradeActivity.this, R.string.get_info_fail);
					}
				} else {
					// A null parse result is shown to the user the same way as a network failure.
					refresh();
					ToastUtils.show(TradeActivity.this, R.string.none_network_info);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Network failures are ignored once the activity is finishing; otherwise the retry
				// panel and a no-network message are shown.
				if (isFinishing()) {
					return;
				}
				refresh();
				ToastUtils.show(TradeActivity.this, R.string.none_network_info);
			}
		});
	}
}
