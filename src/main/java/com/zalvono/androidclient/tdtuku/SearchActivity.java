/*
 * Runs keyword searches and shows the results in two ViewPager tabs with a sliding tab strip.
 * Images go to page 0 and users go to page 1. Pressing Enter calls search, which saves the keyword
 * and requests offset 0 with type -1, putting both tabs in their loading state. dueSearchSuccess
 * parses the JSON into SearchResultEntity. A first-page response sets both tab counts and results,
 * and a later page only feeds the image tab. The tab fragments call back through reload, either to
 * repeat the search or to load more images.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.SearchFragmentPagerAdapter;
import com.zalvono.androidclient.tdtuku.entity.SearchResultEntity;
import com.zalvono.androidclient.tdtuku.listener.SearchReloadListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.PagerSlidingTabStrip;

import java.lang.reflect.Type;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		SearchReloadListener {
	private SearchFragmentPagerAdapter mTabAdapter;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mSlidingTabStrip;
	private EditText mSearchKeyWords;
	/**
	 * Keyword of the last search started, used when loading more results.
	 */
	private String mLastKeyWord;
	/**
	 * Set in onCreate and cleared on the first Enter press, so the soft-input mode is changed only
	 * once.
	 */
	private boolean isFirstIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstIn = true;
		setContentView(R.layout.activity_search);
		initViews();
	}

	public void initViews() {
		mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.search_viewpager);
		findViewById(R.id.search_cancel).setOnClickListener(this);
		mSearchKeyWords = (EditText) findViewById(R.id.key_words);
		mTabAdapter = new SearchFragmentPagerAdapter(getSupportFragmentManager(), this);

		// Both tab fragments report retry and load-more requests back through reload.
		mTabAdapter.getItem(0).setReloadListener(this);
		mTabAdapter.getItem(1).setReloadListener(this);
		
		mViewPager.setAdapter(mTabAdapter);
		mSlidingTabStrip.setViewPager(mViewPager);
	}

	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		// Reacting only to ACTION_DOWN means one Enter press starts one search, not two. The event
		// is still passed on to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (isFirstIn) {
				isFirstIn = false;
				getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}

			search(0);
		}
		return super.dispatchKeyEvent(event);
	};

	private void search(int mode) {
		// An empty keyword shows a toast and leaves mLastKeyWord at the previous search.
		if (StringUtils.isEmpty(getKeyWord()))
			ToastUtils.show(getApplicationContext(), R.string.input_keyword);
		else {
			mLastKeyWord = getKeyWord();
			requestSearchResult(mLastKeyWord, 0, -1);
		}
	}

	private void onSearchFinish() {
	}

	private void requestSearchResult(String keyword, final int offset, final int type) {
		// Type -1 means a fresh search across both tabs, so both show loading. Load-more uses type
		// 1 and leaves the tabs as they are.
		if(type == -1){
			mTabAdapter.getItem(0).onLoading(1);
			mTabAdapter.getItem(1).onLoading(1);
		}
		ProtocolService.searchUser_Pic(keyword, offset, type, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Utils.invalidate(SearchActivity.this, responseInfo.result)) {
							onSearchFinish();

							dueSearchSuccess(offset,
									responseInfo.statusCode,
									responseInfo.result);
						} else {
							// A response rejected by Utils.invalidate takes the failure path,
							// which marks both tabs as failed.
							onFailure(null, null);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						onSearchFinish();
						dueSearchFailure();
					}
				});
	}

	private void dueSearchSuccess(int offset, int statusCode, String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<SearchResultEntity>() {
		}.getType();

		SearchResultEntity entity = gson.fromJson(json, type);
		
		// Counts are passed in tab order, image total then user total. The strip is then notified
		// so it redraws its tab titles.
		if (offset == 0) {
			mTabAdapter.setResultCounts(new int[] { entity.getImageTotal(),
					entity.getUserTotal() });
			mSlidingTabStrip.notifyDataSetChanged();

			mTabAdapter.getItem(0).onPostResult(entity.getImageResult(),
					145);
			mTabAdapter.getItem(1).onPostResult(entity.getUserResult(),
					145);
		} else {
			// Nonzero offsets come only from reload type 2, so only the image tab receives the
			// extra page.
			mTabAdapter.getItem(0).onPostResult(entity.getImageResult(),
					148);
		}

	}

	private void dueSearchFailure() {
		// Failure is posted to both tabs even when only an image load-more failed.
		mTabAdapter.getItem(0).onPostResult(null,
				146);
		mTabAdapter.getItem(1).onPostResult(null,
				146);
	}

	private String getKeyWord() {
		return mSearchKeyWords.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void reload(int type) {
		if(1 == type){//reload current result
			search(0);
		}
		else if(2 == type && mLastKeyWord != null){
			// More images are loaded from the number already shown. For example, 30 images request
			// offset 30 with type 1. Nothing happens if no search has run yet.
			int count = mTabAdapter.getItem(0).getAdapter().getCount();
			requestSearchResult(mLastKeyWord, count, 1);
		}
	}
}
