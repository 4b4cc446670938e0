/*
 * Shows a paged list of users that either follow, or are followed by, the user whose code arrives
 * in the "usercoder" extra, chosen by the "flag" extra. FansModuleService loads the pages and
 * reports back through mHandler, which replaces the list on the first page and appends to it on
 * later pages. Each later request uses the last listed user's code as its cursor. A loading view
 * covers the first load, and a retry view appears if that load fails. On finish, a changed fan
 * count for the signed-in user's own fans list is saved to UserConfig.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.adapter.FollowerAdapter;
import com.zalvono.androidclient.tdtuku.entity.FansEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.FansModuleService;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

import java.util.List;

/**
 * 粉丝
 * 
 */
public class FansActivity extends BaseActivity implements View.OnClickListener {
    
	/**
	 * Intent extra key for the list mode; its value is FOCUS or FANS.
	 */
	public static final String FLAG = "flag";
	public static final String USERCODER = "usercoder";
	static String TAG = "FansActivity";
	public static final int FOCUS = 1;
	public static final int FANS = 2;
	/**
	 * Message codes that mHandler acts on: SUCCESS replaces the list, MORE_SUCCESS appends a page,
	 * and FAILED ends the refresh.
	 */
	public static final int SUCCESS = 10;
	public static final int FAILED = 11;
	public static final int MORE_SUCCESS = 20;
    private TitleBarLayout mBarLayout;
    private PullToRefreshListView mPullRefreshListView;
    private FollowerAdapter mFollowerAdapter ;
   
    private ListView mListView;
    private int mFlag;
    
    private View mLoaddingLayout;
    private View mRefreshLayout;
    
    private int mPageSize = 10 ;
    /**
     * Always re-read from the adapter after it changes, so that clicks and paging index the same
     * list the adapter shows.
     */
    private List<SupportUser> mSupportUsers;
    private String mUserCoder;
    private FansModuleService mFansModuleService;
    private String mSearchUserCoder;
    private FansEntity mFansEntity;
    private UserInfoEntity.UserInfo mUserInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower);
        
        // Without the extra, the screen shows the follow list.
        mFlag = getIntent().getIntExtra(FLAG,FOCUS);
        mSearchUserCoder = getIntent().getStringExtra(USERCODER);
        mFansModuleService = new FansModuleService(getApplicationContext(), mHandler);
        mUserCoder = UserConfig.getInstanse(getApplicationContext()).getUserCode();
        mUserInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
        
        initView();
        initData();
        initListener();
    }
    
    private void initView() {
        mBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mBarLayout.setTextLeft(getString(mFlag==FOCUS?R.string.follow:R.string.fans));
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView = mPullRefreshListView.getRefreshableView();
        
        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);
    }
    
    private void initData() {
    	// The adapter starts with no data; its own list is used as mSupportUsers until the first
    	// page arrives.
    	mFollowerAdapter = new FollowerAdapter(this, null, true, TAG);
    	mSupportUsers = mFollowerAdapter.getDatas();
        mListView.setAdapter(mFollowerAdapter);
        
        loadding();
        isFirst = true;
        // A null cursor and 0 ask for the first page; the mode goes out as a string, "1" or "2".
        mFansModuleService.getFriends(mSearchUserCoder, mFlag+"", mUserCoder, mPageSize, null, 0);
    }
    
    /**
     * True until the first page loads, so only a failed first load brings up the retry view; a
     * failed later page just stops the pull indicator.
     */
    private boolean isFirst;
    private void initListener() {
        mRefreshLayout.setOnClickListener(this);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The list position counts the pull-to-refresh header views, so they are
            	// subtracted to get the data index.
            	SupportUser  supportUser = mSupportUsers.get(position - mListView.getHeaderViewsCount());
                if (supportUser != null) {
                    Intent i = new Intent(FansActivity.this, PersonalActivity.class);
                    i.putExtra("userCode",supportUser.getUserCode());
                    startActivity(i);
                }
            }
        });
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last shown user's code is the paging cursor; an empty list falls back to the
                // same request as the first load.
                String followId;
                if (mSupportUsers.isEmpty()) {
                    followId = null;
                } else {
                    followId = mSupportUsers.get(mSupportUsers.size() - 1).getUserCode();
                }

                // The final argument is 0 for a fresh load and 1 for the next page after followId.
                mFansModuleService.getFriends(mSearchUserCoder, mFlag + "", mUserCoder, mPageSize,
                        followId, mSupportUsers.isEmpty() ? 0 : 1);
            }
        });

    }

	/**
	 * Shows the retry view in place of the loading indicator; the retry view's click reloads the
	 * first page.
	 */
	public void refresh(){
    	mRefreshLayout.setVisibility(View.VISIBLE);
    	mLoaddingLayout.setVisibility(View.GONE);
    }
    public void loadding(){
    	mRefreshLayout.setVisibility(View.GONE);
    	mLoaddingLayout.setVisibility(View.VISIBLE);
    }
    public void success(){
    	mRefreshLayout.setVisibility(View.GONE);
    	mLoaddingLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn_left:
            finish();
            break;
        case R.id.refresh:
        	loadding();
        	mFansModuleService.getFriends(mSearchUserCoder, mFlag+"", mUserCoder, mPageSize, null, 0);
        	break;
        default:
            break;
        }
    }
    
    
	/**
	 * Created on the main thread, so the service's results are applied to the views on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mPullRefreshListView.onRefreshComplete();
				success();
				isFirst = false;
				mFansEntity = (FansEntity) msg.obj;
				// Replaces whatever was listed with the page just received.
				setDatas(mFansEntity.getDatas());
				break;
			case MORE_SUCCESS:
				mPullRefreshListView.onRefreshComplete();
				mFansEntity = (FansEntity) msg.obj;
				// Appends the new page after the existing users.
				addDatas(mFansEntity.getDatas());
				break;

			case FAILED:
				mPullRefreshListView.onRefreshComplete();
				if(isFirst){
					refresh();
				}
				break;

			default:
				break;
			}
		};
	};
    

	private void setDatas(List<SupportUser> datas) {
		mFollowerAdapter.setDatas(datas);
		mSupportUsers = mFollowerAdapter.getDatas();
		mFollowerAdapter.notifyDataSetChanged();
	}

	private void addDatas(List<SupportUser> datas) {
		mFollowerAdapter.addDatas(datas);
		mSupportUsers = mFollowerAdapter.getDatas();
	}
	
	@Override
	public void finish() {
		// Only for the signed-in user's own fans list: the count from the last response replaces
		// the stored fan count when they differ, for example a stored 12 becomes 15 if the server
		// reported 15.
		if(mFlag==FANS&&mUserCoder.equals(mSearchUserCoder)&& mFansEntity!=null&&mUserInfo.getFanNum()!=mFansEntity.getData()){
			mUserInfo.setFanNum(mFansEntity.getData());
			UserConfig.getInstanse(getApplicationContext()).save(mUserInfo);
		}
		// The caller gets result code 555 on every exit, including the back key and the left title
		// button.
		setResult(555);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Drops what FocusAdaptersDataController holds under TAG, the same key that was given to
		// this screen's adapter.
		FocusAdaptersDataController.getInstanceFContext(this).removeAdapter(TAG);
		super.onDestroy();
	}

}
