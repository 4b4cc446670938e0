/*
 * Shows the income list for the user code passed in the launching intent, with the total income
 * shown in the title's right button. onCreate sets the loading state, adds a header spacer and
 * requests the first page. Each reply is parsed as an IncomeEntity and either fills the list or
 * shows the no-data text, a server message or a toast. A failed first page installs a refresh
 * listener that repeats the same request. Row taps pass the header-adjusted position to the
 * adapter, and an icon tap opens SingleLargeImageActivity for that item.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.MyIncomeAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.IncomeEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 我的收益
 * 
 */
public class MyIncomeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MutlClickAdapter.onMutlClickListener {

	private ListView mListView;
	private MyIncomeAdapter adapter;
	private TextView nodata;
	/**
	 * Read from the "userCode" intent extra and reused by the retry listener.
	 */
	private String userCode;

	private View getHeaderView(int height) {
		View v = LayoutInflater.from(this).inflate(R.layout.include_header_view,
				null);
		v.setLayoutParams(new AbsListView.LayoutParams(
				PhoneInfoUtils.getWidth(), height));
		return v;
	}
	
	/**
	 * Heights up to 1000 are taken as dip (34 here) and larger values as a dimension resource id;
	 * the spacer is added as a non-selectable header.
	 */
	public void addFirstHeaderView(int height){
		int h;
		if (height <= 1000)
			h = DensityUtil.dip2px(this, height);
		else
			h = getResources().getDimensionPixelSize(height);

		mListView.addHeaderView(getHeaderView(h), null, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		setRequestInit();
		userCode = getIntent().getStringExtra("userCode");
		initView();
		addFirstHeaderView(34);
		// Utils.getAppPkg can throw NameNotFoundException, which is only printed here.
		try {
			requestData(userCode, 0, 10);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		setBackButton();
		this.setTitle(R.string.my_income_title);
		nodata = (TextView) findViewById(R.id.nodata);
		mListView = (ListView) findViewById(R.id.income_listView);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * ListView数据填充
	 * 
	 * @param muserCode
	 * @param offset
	 * @param pageSize
	 * @throws PackageManager.NameNotFoundException
	 */
	private void requestData(String muserCode, final int offset, int pageSize)
			throws PackageManager.NameNotFoundException {

		// The app's package name is sent along with the user code and paging values.
		ProtocolService.getMyIncome(muserCode, offset, pageSize,
				Utils.getAppPkg(this), new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (offset == 0) {
							setRequestInit();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						setRequestSuccess();
						MLog.d(response.result);
						Gson gson = new Gson();
						Type type = new TypeToken<IncomeEntity>() {
						}.getType();
						IncomeEntity entity = gson.fromJson(response.result,
								type);
						// A null parse result gives a network-info toast. For a non-success reply,
						// error 9 puts the server message in the no-data text, error 2 shows
						// nothing, and any other error shows the message as a toast.
						if (entity != null) {
							if(entity.isSuccess()){
								if (entity.getDatas() != null
									&& entity.getDatas().size() > 0) {
								// Only the first page sets the total: the label followed by the
								// formatted total, with characters from index 5 to the end
								// recoloured by getColorTextWhite.
								if (offset == 0) {
									String str = new StringBuilder().append(
											getResources().getString(
													R.string.total_income_m))
											.append(Utils.getNumber(Double
													.valueOf((entity.getTotal())))).toString();
									ViewGroup vg = (ViewGroup) getRightButton(
											Utils.getColorTextWhite(str, 5,
													str.length()), 0);
									((TextView) vg.getChildAt(0))
											.setTextColor(Color.WHITE);
								}
								fillData(offset, entity.getDatas());
							} else {
								// A success with no rows hides the spinner and refresh view,
								// blanks the right button and shows the no-income text in place of
								// the list.
								findViewById(R.id.progressing).setVisibility(
										View.GONE);
								findViewById(R.id.refresh).setVisibility(
										View.GONE);
								ViewGroup vg = (ViewGroup) getRightButton("", 0);
								((TextView) vg.getChildAt(0))
										.setTextColor(getResources().getColor(
												R.color.title_bg));
								nodata.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								nodata.setText(R.string.no_income_tips);
							}
						}else if(entity.getError() == 9){							
							nodata.setVisibility(View.VISIBLE);
							nodata.setText(entity.getMessage());
						}else if(entity.getError() != 2){
							ToastUtils.show(MyIncomeActivity.this, entity.getMessage());
						}
					} else{
						ToastUtils.show(MyIncomeActivity.this, R.string.none_network_info);
					}
								
				}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed first page gets a refresh listener that re-requests offset 0; a
						// failed later page only shows a toast.
						if (offset == 0) {
							setRequestFailure(new RefreshListener() {

								@Override
								public void onRefresh() {
									try {
										requestData(userCode, 0, 10);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							ToastUtils.show(MyIncomeActivity.this,
									R.string.load_more_fail);
						}
					}
				});
	}
	

	/**
	 * Fill income data to adapter
	 * 
	 * @param datas
	 */
	private void fillData(int offset, ArrayList<IncomeEntity.IncomeInfo> datas) {
		// An adapter is created only on the first first-page reply; a later first page reattaches
		// that same adapter, and other offsets append to it.
		if (offset == 0) {
			if (adapter == null) {
				adapter = new MyIncomeAdapter(this, datas);
			}
			mListView.setAdapter(adapter);
		} else {
			adapter.addData(datas);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts the header spacer, so tapping the first data row (position 1 with one header)
		// selects index 0.
		adapter.setIndex(position - mListView.getHeaderViewsCount());
	}

	@Override
	public void onViewClick(View v, int postion) {
		// Only the icon view is handled. The item's id is sent both as the single entry in picIds,
		// shown from index 0, and as file_id.
		switch (v.getId()) {
		case R.id.imcome_icon:
			Intent intent = new Intent(this, SingleLargeImageActivity.class);
			ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
			charSequenceList.add(0,
					adapter.getList().get(postion).getId());
			intent.putExtra("picIds", charSequenceList);
			intent.putExtra("picIndex", 0);
			intent.putExtra("file_id", adapter.getList().get(postion).getId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
