/*
 * Shows a "hot recommend" list of users under a header that holds three invite entries (contacts,
 * Sina Weibo, QQ). The lifecycle fixes the order of setup: onAttach keeps the activity, onCreate
 * reads the user code, onViewCreated builds the header and attaches it to the list, and
 * onActivityCreated creates the adapter, starts getHotFriends and wires the click listeners. The
 * network callback either fills the adapter and calls the host's success(), or calls its
 * refresh(). Because of the casts in that callback, the host must be a SearchFriendActivity.
 * mSupportUsers tracks the adapter's own list, so a tapped row maps to a user by subtracting the
 * header count.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalvono.androidclient.tdtuku.InviteFriendActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SearchFriendActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.FollowerAdapter;
import com.zalvono.androidclient.tdtuku.entity.FansEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.share.SinaWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

public class SearchFriendFragmentA extends Fragment implements View.OnClickListener {
    final static String TAG = "SearchFriendFragmentA";
    /**
     * Points at the adapter's data list, not a copy. It is re-read after every setDatas so that
     * the indexes used in onItemClick match the rows the adapter is showing.
     */
    private List<SupportUser> mSupportUsers;

    private LinearLayout mHeadLayout;
    private TextView mHotRecommend;
    private LinearLayout mContactLayout;
    private LinearLayout mSinaLayout;
    private LinearLayout mQQLayout;

    /**
     * Page size sent with the single hot-friends request. This fragment never asks for a second
     * page.
     */
    private int mPageSize = 20;
    private ListView mListView;
    private FollowerAdapter mFollowerAdapter;
    /**
     * Read once in onCreate and sent as the first argument of getHotFriends.
     */
    private String mUserCode;

    /**
     * Held from onAttach until onDestroy clears it. The Sina authorize call uses it as its
     * activity argument.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserCode = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header and list view must exist before onActivityCreated runs, because initData and
        // initListener both use mListView and the header's child layouts.
        initView(view);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter has to be set before the listeners are installed. The first request also
        // starts here, so its callback can only find a ready adapter.
        initData();

        initListener();
    }

    private void initListener() {
        mContactLayout.setOnClickListener(this);
        mSinaLayout.setOnClickListener(this);
        mQQLayout.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent personIntent = new Intent(getActivity(), PersonalActivity.class);
                // Subtracts the header rows from the clicked position, so with one header a tap at
                // i = 1 reads user 0. The header itself was added as not selectable (the third
                // argument of addHeaderView is false).
                personIntent.putExtra("userCode", mSupportUsers.get(i - mListView.getHeaderViewsCount()).getUserCode());
                startActivity(personIntent);
            }
        });
    }

    private void initData() {
        // Starts with null data and the tag string "SearchFriendFragmentA". onDestroy passes that
        // same string to removeAdapter, so the two literals must stay identical.
        mFollowerAdapter = new FollowerAdapter(getActivity(), null, true, "SearchFriendFragmentA");
        mSupportUsers = mFollowerAdapter.getDatas();
        mListView.setAdapter(mFollowerAdapter);

        getHotFriends();
    }

    private void initView(View view) {
        // Inflated with a null parent, so the header takes its layout params from the ListView
        // when it is added as a header.
        mHeadLayout = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.search_friend_headview, null);
        mHotRecommend = (TextView) mHeadLayout.findViewById(R.id.hot_recommend);
        mContactLayout = (LinearLayout) mHeadLayout.findViewById(R.id.search_friend_contact);
        mSinaLayout = (LinearLayout) mHeadLayout.findViewById(R.id.search_friend_sina);
        mQQLayout = (LinearLayout) mHeadLayout.findViewById(R.id.search_friend_qq);

        mListView = (ListView) view.findViewById(R.id.listView);
        // Runs in onViewCreated, before setAdapter in onActivityCreated. Older Android versions
        // require addHeaderView to be called before setAdapter.
        mListView.addHeaderView(mHeadLayout, null, false);
    }

    /**
     * Sends a request for mPageSize users for mUserCode. The result ends in exactly one of
     * setDatas plus success(), or refresh(); a detached fragment does nothing.
     */
    public void getHotFriends() {
        ProtocolService.getHotFriends(mUserCode, mPageSize, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The callback can arrive after the fragment is detached, when getActivity() would
                // be null. If the fragment is not attached, neither success() nor refresh() is
                // called; a result that Utils.invalidate rejects calls refresh().
                if (isAdded() && Utils.invalidate(getActivity().getApplicationContext(), responseInfo.result)) {
                    Gson gson = new Gson();
                    // An anonymous TypeToken subclass carries the target type that Gson uses to
                    // deserialize the JSON body into a FansEntity.
                    Type t = new TypeToken<FansEntity>() {
                    }.getType();
                    FansEntity entity = gson.fromJson(responseInfo.result, t);
                    if (entity != null) {
                        // A body that parses but reports no success is treated the same as a null
                        // parse: the host is told to show its refresh state.
                        if (entity.isSuccess()) {
                            setDatas(entity);
                            ((SearchFriendActivity) getActivity()).success();
                        } else {
                            ((SearchFriendActivity) getActivity()).refresh();
                        }
                    } else {
                        ((SearchFriendActivity) getActivity()).refresh();
                    }
                } else if (isAdded()) {
                    ((SearchFriendActivity) getActivity()).refresh();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (isAdded()) {
                    ((SearchFriendActivity) getActivity()).refresh();
                }
            }
        });
    }

    private void setDatas(FansEntity entity) {
        // With a null or empty result, only the "hot recommend" label is hidden. The adapter still
        // receives the result below.
        if (entity.getDatas() == null || entity.getDatas().isEmpty()) {
            mHotRecommend.setVisibility(View.GONE);
        }
        mFollowerAdapter.setDatas(entity.getDatas());
        // Re-read because the adapter's setDatas may replace its list, which would leave the old
        // reference stale for onItemClick.
        mSupportUsers = mFollowerAdapter.getDatas();
        mFollowerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_friend_contact:
                // The contacts entry opens InviteFriendActivity with flag 0.
                startInviteActivity(0);
                break;
            case R.id.search_friend_sina:
                SinaWeiBoConctorl weiBoConctorl = ShareContorl.getInstance(getActivity().getApplicationContext()).getSinaWeibo();
                // If the Weibo binding is not enabled, authorization runs first. Its onComplete
                // opens the same invite screen with flag 2 that an enabled binding opens directly.
                if (!weiBoConctorl.checkEnable()) {
                    authorSina();
                } else {
                    startInviteActivity(2);
                }
                break;
            case R.id.search_friend_qq:
                // QQ has no invite screen here. It shares a title, a summary, a link, an image URL
                // and the app name straight to a QQ chat.
                ShareContorl.getInstance(getActivity().getApplicationContext()).
                        sendPicAndTextToQQ_CHAT(getActivity(),
                                getString(R.string.invite_title), getString(R.string.invite_summary), "http://t.cn/R7LmKzZ", "http://service.example/tdApi/images/qq_client.png", getString(R.string.app_name));
                break;
        }
    }

    private void startInviteActivity(int i) {
        Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
        intent.putExtra("flag", i);
        startActivity(intent);
    }

    private void authorSina() {
        // Without a network connection, a toast is shown and the authorize flow never starts.
        if (!PhoneInfoUtils.isNetworkOpen(getActivity())) {
            ToastUtils.show(getActivity(), R.string.none_network_info);
            return;
        }
        ShareContorl.getInstance(MyApplication.getInstance()).sinaAuthorize(mActivity, new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                // Authorization can finish after the fragment has left its activity. The isAdded
                // check keeps startActivity from running while detached.
                if (isAdded()) {
                    startInviteActivity(2);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // Uses the application instance as context, so the failure toast can still be
                // shown after the fragment detaches.
                ToastUtils.show(MyApplication.getInstance(), R.string.author_failed);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the adapter under the same tag given to FollowerAdapter in initData, then
        // drops the held activity.
        FocusAdaptersDataController.getInstanceFContext(getActivity()).removeAdapter("SearchFriendFragmentA");
        mActivity = null;
        super.onDestroy();
    }
}
