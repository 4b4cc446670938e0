/*
 * Shows a two-page pager: page 0 holds a SearchFriendFragmentA and page 1 a SearchUserFragment
 * that displays user search results. Tapping the search box switches the header into edit mode and
 * moves to page 1; cancel or back restores the label and page 0. The Enter key, or a reload
 * request from the user fragment, sends the keyword through ProtocolService, and the callback
 * posts the parsed user list or a failure back into fragments[1]. The activity and its adapter
 * share the fragments array, and instantiateItem keeps it pointing at the attached instances. Two
 * overlay views show loading or refresh state, and loading is shown from creation.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.SearchResultEntity;
import com.zalvono.androidclient.tdtuku.fragment.SearchFriendFragmentA;
import com.zalvono.androidclient.tdtuku.fragment.SearchUserFragment;
import com.zalvono.androidclient.tdtuku.listener.SearchReloadListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

public class SearchFriendActivity extends BaseActivity implements
        View.OnClickListener, SearchReloadListener {

    private FrameLayout mSearchBox;
    private TextView mSearchCancel;
    private EditText mEditText;
    private View mLoaddingLayout;
    private View mRefreshLayout;
    private TextView textView;
    private ViewPager mViewPager;

    /**
     * Right margin of the search box outside search mode, read from a dimension resource in
     * onCreate; showSearchView sets the margin to 0 and showAddFriendsView puts this value back.
     */
    private int mSearchBoxRightMargin;

    private SearchFriendAdapter mFriendAdapter;
    /**
     * These fragments are built together with the activity, and the adapter hands them out by
     * index; instantiateItem stores the fragment the manager actually shows back into this array.
     * FragmentPagerAdapter calls getItem only when its manager has no fragment for that
     * position yet.
     */
    private Fragment[] fragments = new Fragment[] {
            new SearchFriendFragmentA(), new SearchUserFragment() };
    /**
     * True until the first Enter press; that press switches the window's soft input mode to always
     * hidden, and later presses skip this.
     */
    private boolean isFirstIn;

    /**
     * initView must run before initData and initListener because both use the views it looks up;
     * the loading overlay stays up until success() or refresh() is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        isFirstIn = true;
        initView();
        initData();
        initListener();
        loadding();
        mSearchBoxRightMargin = getResources().getDimensionPixelSize(
                R.dimen.activity_margin_right);
    }

    private void initView() {
        mSearchBox = (FrameLayout) findViewById(R.id.search_box);
        mSearchCancel = (TextView) findViewById(R.id.search_friends_cancel);
        mEditText = (EditText) findViewById(R.id.search_friends_edit);
        textView = (TextView) findViewById(R.id.search_friends_textview);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);
    }

    /**
     * Swaps the spinner for the refresh view; tapping that view goes back to loading and asks
     * fragment 0 for hot friends again.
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

    private void initData() {
        mFriendAdapter = new SearchFriendAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFriendAdapter);
    }

    /**
     * The reload listener set on the array's first SearchUserFragment here is set again in
     * instantiateItem for whichever instance the fragment manager actually attaches.
     */
    private void initListener() {
        mSearchBox.setOnClickListener(this);
        mSearchCancel.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mSearchBox.setOnClickListener(this);
        ((SearchUserFragment) fragments[1]).setReloadListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the ShareContorl singleton before the base class handles
        // it.
        ShareContorl.getInstance(getApplicationContext()).onActivityResult(
                requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_friends_cancel:
            // The keyboard is hidden while the EditText is still visible, before
            // showAddFriendsView hides it.
            hideSoftInput();
            showAddFriendsView();
            break;
        case R.id.search_box:
            showSearchView();
            break;
        case R.id.refresh:
            loadding();
            ((SearchFriendFragmentA) fragments[0]).getHotFriends();
            break;

        case R.id.title_btn_left:
            onBackPressed();
            break;
        }
    }

    /**
     * Search mode checks the fragment's type rather than the page index, so a jump to page 1
     * happens only when the current page is not already the user fragment.
     */
    private void showSearchView() {
        textView.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        ((LinearLayout.LayoutParams) mSearchBox.getLayoutParams()).rightMargin = 0;
        showSoftKeyboard();
        mSearchCancel.setVisibility(View.VISIBLE);
        if (!(fragments[mViewPager.getCurrentItem()] instanceof SearchUserFragment)) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Clearing the text here means the next search mode starts with an empty keyword.
     */
    private void showAddFriendsView() {
        mEditText.setText("");
        mEditText.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        mSearchCancel.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) mSearchBox.getLayoutParams()).rightMargin = mSearchBoxRightMargin;
        mViewPager.setCurrentItem(0);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private String getKeyWord() {
        return mEditText.getText().toString();
    }

    /**
     * Type 1 goes through search(), which rejects an empty keyword; type 2 requests with the
     * current keyword as it stands, even when empty. Any other type is ignored.
     */
    @Override
    public void reload(int type) {
        if (1 == type) {
            search(0);
        } else if (2 == type) {
            requestSearchResult(getKeyWord());
        }
    }

    /**
     * With an empty keyword only a toast is shown and no request is made; the mode argument is not
     * read.
     */
    private void search(int mode) {
        if (StringUtils.isEmpty(getKeyWord())) {
            ToastUtils.show(getApplicationContext(), R.string.input_keyword);
        } else {
            requestSearchResult(getKeyWord());
        }
    }

    /**
     * The user fragment is put into its loading state before the request, and every callback path
     * below posts a result to it, except a null parse.
     */
    private void requestSearchResult(String keyword) {
        ((SearchUserFragment) fragments[1]).onLoading(1);

        ProtocolService.searchUser_Pic(keyword, 0, 2,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The raw body is parsed only when Utils.invalidate accepts it; otherwise
                        // it takes the same path as a network failure.
                        if (Utils.invalidate(SearchFriendActivity.this,
                                responseInfo.result)) {
                            Gson gson = new Gson();
                            // For a non-generic class this TypeToken resolves to the same type as
                            // SearchResultEntity.class.
                            Type type = new TypeToken<SearchResultEntity>() {
                            }.getType();
                            SearchResultEntity t = gson.fromJson(
                                    responseInfo.result, type);
                            // When Gson returns null, nothing is posted, so the fragment keeps its
                            // loading state.
                            if (t != null) {
                                ((SearchUserFragment) fragments[1])
                                        .onPostResult(t.getUserResult(), 145);
                            }
                        } else {
                            onFailure(null, null);
                        }

                    }

                    // On failure, a null list is posted with code 146, in contrast to 145 on
                    // success.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ((SearchUserFragment) fragments[1])
                                .onPostResult(null, 146);
                    }
                });

    }

    class SearchFriendAdapter extends FragmentPagerAdapter {

        public SearchFriendAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        /**
         * After the activity is recreated, super returns the fragment the manager restored rather
         * than the fresh one in the array. Storing it keeps the casts on fragments[1] pointing at
         * the attached instance and re-wires the reload listener.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            if (fragment instanceof SearchUserFragment) {
                ((SearchUserFragment) fragment).setReloadListener(SearchFriendActivity.this);
            }
            return fragment;
        }

        /**
         * Two pages, matching the array length.
         */
        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * On ACTION_DOWN of Enter a search starts, whatever view has focus or whichever page is shown.
     * The event still goes to super afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (isFirstIn) {
                    isFirstIn = false;
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                search(0);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * On the user-search page, back only leaves search mode; the activity closes only from page 0.
     */
    @Override
    public void onBackPressed() {
        if (fragments[mViewPager.getCurrentItem()] instanceof SearchUserFragment) {
            showAddFriendsView();
            hideSoftInput();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Every finish reports result code 555. The exit animation is set after super.finish().
     */
    @Override
    public void finish() {
        setResult(555);
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The keyboard is hidden on every pause so it does not stay open over the next screen.
     */
    @Override
    protected void onPause() {
        hideSoftInput();
        super.onPause();
    }
}
