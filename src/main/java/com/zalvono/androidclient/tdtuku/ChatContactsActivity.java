/*
 * Contact screen with a two-page ViewPager: the contact list on page 0 and search results on page
 * 1. A tap on the search box swaps the label for an edit field, drops the box's right margin,
 * raises the keyboard and moves to the result page. Cancel and back reverse these steps. Pressing
 * Enter or a reload request from the result fragment runs a user search, whose outcome goes to the
 * result fragment as data or null with a status code. The fragments array is shared by the pager
 * adapter and the activity: the adapter writes back the instances it attaches, so the casts here
 * reach the fragments on screen.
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
import com.zalvono.androidclient.tdtuku.fragment.SearchContactFragment;
import com.zalvono.androidclient.tdtuku.fragment.SearchContactResult;
import com.zalvono.androidclient.tdtuku.fragment.SearchUserFragment;
import com.zalvono.androidclient.tdtuku.listener.SearchReloadListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

/**
 * 
 * @说明 好友列表
 */
public class ChatContactsActivity extends BaseActivity implements View.OnClickListener, SearchReloadListener {
    private EditText mEditText;
    private TextView mSearchCancel;
    private ViewPager mViewPager;
    private SearchFriendAdapter mFriendAdapter;
    /**
     * Created once per activity; the pager puts the fragments it actually attaches into these slots.
     * Index 0 is the contact list and index 1 is the search result. The pager and the casts below
     * use these fixed positions.
     */
    private Fragment[] fragments = new Fragment[] {
            new SearchContactFragment(), new SearchContactResult() };
    private FrameLayout mSearchBox;
    private TextView textView;
    /**
     * true until the first Enter press, which is the only one that changes the window's soft-input
     * mode.
     */
    private boolean isFirstIn;
    /**
     * Read in onCreate and restored to the search box when search mode closes.
     */
    private int mSearchBoxRightMargin;
    private View mLoaddingLayout;
    private View mRefreshLayout;
    public static final String USER_FOCUS_CHANGED = "ischanged";
    public static final int REQUEST_PERSONAL_CODE = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        isFirstIn = true;
        initView();
        initData();
        initListener();
        // The screen starts with the loading overlay showing. A retry tap asks the contact
        // fragment to fetch again.
        loadding();
        mSearchBoxRightMargin = getResources().getDimensionPixelSize(R.dimen.activity_margin_right);
    }

    private void initView() {
        getTitleBar().setTextLeft(getString(R.string.contact));
        mSearchBox = (FrameLayout)findViewById(R.id.search_box);
        mSearchCancel = (TextView)findViewById(R.id.search_friends_cancel);
        mEditText = (EditText)findViewById(R.id.search_friends_edit);
        textView = (TextView)findViewById(R.id.search_friends_textview);
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);
    }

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
     * The reload listener is set on the initial result fragment here and again in instantiateItem,
     * because the fragment manager may hand the pager a different, restored instance for slot 1.
     */
    private void initListener() {
        mSearchBox.setOnClickListener(this);
        mSearchCancel.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mSearchBox.setOnClickListener(this);
        ((SearchContactResult)fragments[1]).setReloadListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the share handler first, then to the superclass.
        ShareContorl.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSearchView() {
        textView.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        ((LinearLayout.LayoutParams)mSearchBox.getLayoutParams()).rightMargin = 0;
        showSoftKeyboard();
        mSearchCancel.setVisibility(View.VISIBLE);
        // Moves to the result page unless the current slot holds a SearchUserFragment.
        if (!(fragments[mViewPager.getCurrentItem()] instanceof SearchUserFragment)) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn_left:
            finish();
            break;
        case R.id.refresh:
            loadding();
            ((SearchContactFragment)fragments[0]).getContacts();
            break;
        case R.id.search_box:
            showSearchView();
            break;
        case R.id.search_friends_cancel:
            hideSoftInput();
            showAddFriendsView();
            break;
        default: {
        }
            break;
        }
    }

    private void showAddFriendsView() {
        // Clears the keyword, so a later type-2 reload would send an empty search.
        mEditText.setText("");
        mEditText.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        mSearchCancel.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams)mSearchBox.getLayoutParams()).rightMargin = mSearchBoxRightMargin;
        // Returns to the contact page, which onBackPressed uses to leave search mode.
        mViewPager.setCurrentItem(0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘
    }

    private String getKeyWord() {
        return mEditText.getText().toString();
    }

    @Override
    public void reload(int type) {
        // Type 1 goes through search, which checks for an empty keyword first. Type 2 sends the
        // current keyword unchecked.
        if (1 == type) {
            search(0);
        } else if (2 == type) {
            requestSearchResult(getKeyWord());
        }
    }

    private void search(int userCategoryId) {
        if (StringUtils.isEmpty(getKeyWord())) {
            ToastUtils.show(getApplicationContext(), R.string.input_keyword);
        } else {
            requestSearchResult(getKeyWord());
        }
    }

    private void requestSearchResult(String keyword) {
        ((SearchContactResult)fragments[1]).onLoading(1);
        ProtocolService.searchUser_Pic(keyword, 0, 3, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (Utils.invalidate(ChatContactsActivity.this, responseInfo.result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SearchResultEntity>() {}.getType();
                    SearchResultEntity entity = gson.fromJson(responseInfo.result, type);
                    if (entity != null) {
                        ((SearchContactResult)fragments[1]).onPostResult(entity.getUserResult(), 145);
                    }
                } else {
                    // A body that fails Utils.invalidate takes the same path as a network failure,
                    // so the fragment receives null with 146.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ((SearchContactResult)fragments[1]).onPostResult(null, 146);
            }

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN triggers a search, so one Enter press runs one search. The event is
        // still passed on to the superclass afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 修改回车键功能
            // 先隐藏键盘
            if (isFirstIn) {
                isFirstIn = false;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            search(0);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // On the result page, back leaves search mode instead of closing the activity.
        if (fragments[mViewPager.getCurrentItem()] instanceof SearchContactResult) {
            showAddFriendsView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every exit through finish, including the back press, returns result code 555 to the
        // caller.
        setResult(555);
        super.finish();
    }

    /**
     * getItem serves entries from the shared array, and instantiateItem writes the attached
     * fragment back into the same slot.
     */
    class SearchFriendAdapter extends FragmentPagerAdapter {

        public SearchFriendAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            fragments[position] = fragment;
            if (fragment instanceof SearchContactResult) {
                ((SearchContactResult)fragment).setReloadListener(ChatContactsActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        hideSoftInput();
        super.onPause();
    }

}
