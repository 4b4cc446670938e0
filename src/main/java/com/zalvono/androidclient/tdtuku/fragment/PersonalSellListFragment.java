/*
 * Shows one user's works for sale in a pull-to-refresh grid, ten at a time. newInstance packs the
 * user into the arguments, and onCreate reads it back. onViewCreated finds the views, and
 * onActivityCreated builds the adapter over pics, wires the listeners and fires the first request.
 * Each request goes through requestData. A fresh load (code 65281, at startup or from the retry
 * view) replaces the list, while a pull (code 65283) sends the last item's create time and appends
 * the next page. pics, the adapter and mPictureIds are kept in one order, so a tapped grid
 * position opens the matching picture in SingleLargeImageActivity.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;
import com.zalvono.androidclient.tdtuku.adapter.UserSalePicsAdapter;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.entity.UserSalePicEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Description: 用户出售作品
 * @ClassName: PersonalSellListFragment
 * @Package: com.zalvono.androidclient.tdtuku.fragment
 */
public class PersonalSellListFragment extends Fragment implements PersonalFragmentImp, View.OnClickListener {
    private final String TAG = "PersonalSellListFragment";
    private static final String FLAG = "flag";
    /**
     * Page size sent as the datacounts string on every request, whether fresh or paged.
     */
    private static final String PAGE_SIZE = "10";
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private TextView mNoDataView;
    private View mLoaddingLayout;
    private View mRefreshLayout;
    private ArrayList<PictureListEntity> pics;
    private UserSalePicsAdapter picsAdapter;

    /**
     * Ids of pics in the same order, handed to the large-image screen so the tapped grid position
     * indexes into it; rebuilt after each load that returns data.
     */
    private ArrayList<CharSequence> mPictureIds;

    private UserInfoEntity.UserInfo userInfo;

    /**
     * otherUserInfo is stored as a Serializable under "UserInfo" and becomes the source of the
     * user code sent with every request.
     */
    public static PersonalSellListFragment newInstance(int flag, UserInfoEntity.UserInfo otherUserInfo) {
        PersonalSellListFragment fragment = new PersonalSellListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FLAG, flag);
        bundle.putSerializable("UserInfo", otherUserInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.e(TAG, "onCreate()");
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = (UserInfoEntity.UserInfo) bundle.getSerializable("UserInfo");
            // A missing UserInfo entry becomes an empty UserInfo, so requestData can still call
            // getUserCode on it.
            if (userInfo == null) {
                userInfo = new UserInfoEntity.UserInfo();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_collect, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before requestData, because the callback writes into pics and the
        // adapter it creates. Both rely on mGridView, which initView already set in onViewCreated.
        initData();
        initListener();
        requestData("1", null, PAGE_SIZE, 65281);
    }

    private void initView(View view) {
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.collect_gridview);
        mGridView = mPullRefreshGridView.getRefreshableView();

        mLoaddingLayout = view.findViewById(R.id.progressing);
        mRefreshLayout = view.findViewById(R.id.refresh);

        mNoDataView = (TextView) view.findViewById(R.id.no_data_view);
        mNoDataView.setText(R.string.no_saling_tips);
        mNoDataView.setVisibility(View.GONE);
    }

    private void initData() {
        pics = new ArrayList<PictureListEntity>();
        picsAdapter = new UserSalePicsAdapter(getActivity(), pics);
        mGridView.setAdapter(picsAdapter);
    }

    private void initListener() {
        mRefreshLayout.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Sends the whole id list plus the tapped position; this lines up because
                // mPictureIds, pics and the adapter rows share one order.
                Intent intent = new Intent();
                intent.setClass(getActivity(), SingleLargeImageActivity.class);
                intent.putCharSequenceArrayListExtra("picIds", mPictureIds);
                intent.putExtra("picIndex", position);
                getActivity().startActivity(intent);
            }
        });

        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                        // Paging cursor: the create time of the last loaded picture, e.g. after 10
                        // pictures the time of pics.get(9); null when nothing is loaded yet, the
                        // same as a fresh load sends.
                        String lastCreateTime = pics.isEmpty() ? null
                                : String.valueOf(pics.get(pics.size() - 1)
                                .getCreateTime());
                        requestData("1", lastCreateTime, PAGE_SIZE,
                                65283);
                    }
                });
    }

    /**
     * The type argument is not forwarded; "1" is always sent. Results are appended to pics, except
     * that a first-load reply with data replaces them.
     */
    public void requestData(String type, String mappingID, String datacounts,
                            final int invokeBy) {
        ProtocolService.getUserSalePics(userInfo.getUserCode(), "1", mappingID, datacounts,
                new SimpleRequestCallBack<UserSalePicEntity>() {
                    @Override
                    public void onSuccess(UserSalePicEntity entity) {
                        if (entity.getDatas() != null
                                && entity.getDatas().size() > 0) {
                            ArrayList<PictureListEntity> newPics = entity.getDatas();
                            // Only a fresh load drops the old rows; a page from a pull is appended
                            // after them.
                            if (invokeBy == 65281) {
                                pics.clear();
                            }
                            pics.addAll(newPics);

                            // Ids are rebuilt from the whole list, not just newPics, so they match
                            // the adapter after either a clear or an append.
                            buildPicIds();

                            picsAdapter.setDatas(pics);
                            picsAdapter.notifyDataSetChanged();
                        } else {
                            // An empty reply is read by who asked: on a fresh load the user has
                            // nothing for sale, on a pull the pages have run out.
                            if (invokeBy == 65281) {
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else if (invokeBy == 65283) {
                                // 设置上啦加载更多不可用，并显示木有更多数据
                                mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                                ToastUtils.show(getActivity()
                                        .getApplicationContext(), R.string.no_more_data);
                            }

                        }
                        // Reached with or without data: both the loading and the retry views are
                        // hidden and the pull indicator is released.
                        success();
                        mPullRefreshGridView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error) {
                        // On failure the retry view is shown; tapping it reaches onClick, which
                        // issues a new fresh load.
                        refresh();
                        mPullRefreshGridView.onRefreshComplete();
                    }
                });
    }

    @Override
    public AbsListView getListView() {
        return mGridView;
    }

    /**
     * Interface hooks left empty: this fragment does nothing when told of a user change or a
     * parent hidden change.
     */
    @Override
    public void upDataRefresh(boolean isUserChanged) {

    }

    @Override
    public void onParentsHiddenChanged(boolean hidden) {

    }

    /**
     * Visibility states for the two overlay views: refresh shows only the retry view, success
     * hides both.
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

    private void buildPicIds() {
        mPictureIds = new ArrayList<CharSequence>();
        for (PictureListEntity picture : pics) {
            mPictureIds.add(picture.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry view is registered with this listener; it restarts from the first page
        // with no cursor.
        switch (v.getId()) {
            case R.id.refresh:
                requestData("1", null, PAGE_SIZE, 65281);
                break;
            default:
                break;
        }
    }

}
