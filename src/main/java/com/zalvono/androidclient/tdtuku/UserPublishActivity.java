/*
 * Hosts the user's published items in a tab-striped ViewPager with two UserPublishFragment pages:
 * index 0 is built with type 2 (recordings) and index 1 with type 1 (live). The title bar's right
 * button toggles a delete mode on whichever fragment is showing, and back or the left button leave
 * delete mode before closing. When the page changes, the receiver registration moves from the old
 * fragment to the new one, and the activity copies that fragment's delete flag and data into its
 * button state. onCreate starts MsgService with an upload action when a user is logged in, and
 * onDestroy stops it.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.fragment.UserPublishFragment;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.widget.TabStripPageIndicator;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

/**我的发表界面
 */
public class UserPublishActivity extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = "UserPublishActivity";
    /**
     * Cover path from the launching intent, passed to both fragments when they are created.
     */
    private String mCovePath;// 封面路径
    private String record;
    private ArrayList<UploadFileEntity> entity;
    private TitleBarLayout mTitleBarLayout;
    /**
     * True while delete mode is on. The right button and chanageDelBtn toggle it, and a page
     * change overwrites it with the new fragment's flag.
     */
    private boolean isDelete;
    private FrameLayout mRightButoon;
    private ImageView mBtnRightDel;
    private TextView mbtnRightCancel;
    private TabStripPageIndicator indicator;
    private ViewPager mPublishPager;
    private FragmentPagerAdapter folderAdapter;
    private UserPublishFragment mNowShowingFragemnt;//现在展示的Fragment；
    /**
     * Array index equals pager position, so 0 is the recording page and 1 the live page;
     * onPageSelected and the adapter both index into it.
     */
    private UserPublishFragment mFolderFragments[] = new UserPublishFragment[2];
    private UserPublishFragment mRecordFragment;//录音
    private UserPublishFragment mLivFragment;//直播


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_publish);
        startAutoNoUploadService();
        isDelete = false;
        // Must run before initialFragments, because the fragments receive mCovePath.
        initIntentData();
        initView();
        // Fragments must exist before initdata, because the adapter reads mFolderFragments.
        initialFragments();
        initdata();
        initListener();
    }

    private void initIntentData() {
        mCovePath = getIntent().getStringExtra("coverPath");
        record = getIntent().getStringExtra("record");
        // Stays null when the intent has no "file_bean" extra.
        entity = (ArrayList<UploadFileEntity>) getIntent().getSerializableExtra("file_bean");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.red_light));
        mRightButoon = (FrameLayout) findViewById(R.id.title_btn_right);
        mbtnRightCancel = (TextView) findViewById(R.id.title_btn_right_one);
        mBtnRightDel = (ImageView) findViewById(R.id.title_btn_right_two);

        mTitleBarLayout.setTitle(R.string.publish_title);
        mTitleBarLayout.getBackButton(this).setOnClickListener(this);

        indicator = (TabStripPageIndicator) findViewById(R.id.public_indicator);

        mPublishPager = (ViewPager) findViewById(R.id.publish_viewpager);
        // Runs after the views above are found, because it writes to the cancel text and the
        // delete icon.
        initRightBtn();

    }

    private void initRightBtn() {
        mbtnRightCancel.setText(R.string.cancle);
        mbtnRightCancel.setTextColor(0xffffffff);
        mBtnRightDel.setImageResource(R.drawable.del_top_selector);
        // Starts disabled and transparent, showing the delete icon, until a page selection
        // supplies the fragment's data.
        oprationEelButtom(false, false);
    }

    /**
     * isShow enables the delete icon and the frame and picks their background; isShowDel shows the
     * cancel text in place of the icon. For example, (true, false) gives an enabled delete icon on
     * the selector background.
     */
    public void oprationEelButtom(boolean isShow, boolean isShowDel) {
        mBtnRightDel.setEnabled(isShow);
        mbtnRightCancel.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
        // Exactly one of the cancel text and the delete icon is visible at a time.
        mBtnRightDel.setVisibility(!isShowDel ? View.VISIBLE : View.GONE);

        if (isShow) {
            mRightButoon.setBackgroundResource(R.drawable.selector_btn_title_r);
        } else {
            mRightButoon.setBackgroundResource(R.drawable.transparent_shape);
        }
        mRightButoon.setEnabled(isShow);
    }

    /**
     * 初始化录音和直播两个Fragment
     */
    private void initialFragments() {
        mRecordFragment = UserPublishFragment.newInstance(2, mCovePath);
        mLivFragment = UserPublishFragment.newInstance(1, mCovePath);
        mFolderFragments[0] = mRecordFragment;
        mFolderFragments[1] = mLivFragment;
        // The recording page counts as current from the start, matching the pager's default
        // position 0; onPageSelected then unregisters it first.
        mNowShowingFragemnt = mRecordFragment;
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        folderAdapter = new publishPagerAdapter(getSupportFragmentManager(), mFolderFragments);
        mPublishPager.setAdapter(folderAdapter);
        // The indicator is bound only after the adapter is set, so it can read the page count and
        // titles.
        indicator.setViewPager(mPublishPager);
    }

    private void initListener() {
        mRightButoon.setOnClickListener(this);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageSelected(int position) {
                //取消前一界面的监听
                mNowShowingFragemnt.unRegisterReceiver();
                mNowShowingFragemnt = mFolderFragments[position];
                //显示界面注册监听
                mNowShowingFragemnt.registerReceiver();

                // This call only swaps cancel and delete visibility; the data-based call below
                // then sets enablement and background too.
                changeRightBtnState(mNowShowingFragemnt.getIsShowDelete());//改变按钮显示

                // 同步删除状态
                isDelete = mNowShowingFragemnt.getIsShowDelete();
                //改变右边按钮状态
                changeRightBtnState(mNowShowingFragemnt.getDatas(), isDelete);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // In delete mode, back only leaves the mode and does not close the screen.
        if (isDelete) {
            chanageDelBtn();
        } else {
            super.onBackPressed();
        }
    }


    // 开启自动发表服务
    public void startAutoNoUploadService() {
        // The service starts only for a logged-in user.
        if (UserMgr.getInstance().isLogin()) {// 只有登录后才开启自动发表服务
            Intent intent = new Intent(this, MsgService.class);
            intent.setAction("com.zalvono.androidclient.tdtuku.start_upload_update");
            intent.putExtra("yes", "yes");
            intent.putExtra("isFrist", "NoFrist");
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {

        // Stops the service even if it was never started because no user was logged in.
        MsgService.stop(getApplication());
        super.onDestroy();
    }


    /**
     * 设置标题栏发稿的总数
     *
     * @param position 下标
     * @param number   标题栏的统计
     */
    public void setTitleNumber(int position, int number) {
        // Position 0 uses the recording format and any other position the live format; for
        // example, number 5 is formatted into the chosen string as the tab text.
        String s = position == 0 ? getString(R.string.publish_record) : getString(R.string.publish_living);
        indicator.getTextViewByIndex(position).setText(String.format(s, number));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left: {
                if (isDelete) {
                    chanageDelBtn();
                } else {
                    finish();
                }
                break;
            }

            case R.id.title_btn_right: {// 删除
                // Toggles delete mode on the visible fragment; it only swaps visibility and does
                // not recheck whether the items can be deleted.
                isDelete = !isDelete;
                if (mNowShowingFragemnt != null) {
                    mNowShowingFragemnt.setShowDel(isDelete);
                }
                changeRightBtnState(isDelete);
                break;
            }
        }
    }

    /**
     * 改变删除状态
     *
     * @param isDelete
     */
    private void changeRightBtnState(boolean isDelete) {
        // 改变右边按钮显示
        mbtnRightCancel.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        mBtnRightDel.setVisibility(!isDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * 按钮的状态
     */
    public void changeRightBtnState(List<PublishItemEntity> datas, boolean isshowDel) {
        // A null or empty list disables the button, and so does a list with nothing deletable.
        if (datas != null && datas.size() > 0) {
            if (isCanDelete(datas)) {
                if (isshowDel) {
                    oprationEelButtom(true, true);
                } else {
                    oprationEelButtom(true, false);
                }

            } else {//不能被删除
                oprationEelButtom(false, false);
            }
        } else {
            oprationEelButtom(false, false);
        }
    }

    /**
     * 判断数据是否可以删除
     *
     * @param datas
     * @return true 可以删除  false 不能
     */
    private boolean isCanDelete(List<PublishItemEntity> datas) {
        // Returns true at the first item whose recommend value parses to 1 or less and skips items
        // above 1. An unparseable value marks the result true but keeps scanning. For example,
        // "3","x","5" gives true and "3","5" gives false.
        boolean iscandelete = false;
        if (datas != null) {
            for (PublishItemEntity itemEntity : datas) {
                try {
                    int recommnedValue = Integer.valueOf(itemEntity.getRecommend());
                    if (recommnedValue > 1) {// 推荐值大于1的不能删除
                        continue;
                    } else {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    iscandelete = true;
                }
            }
        }
        return iscandelete;
    }

    /**
     * 切换删除模式
     */
    private void chanageDelBtn() {
        // Same toggle as the right button, shared by the back key and the left title button.
        isDelete = !isDelete;
        if (mNowShowingFragemnt != null) {
            mNowShowingFragemnt.setShowDel(isDelete);
        }
        changeRightBtnState(isDelete);
    }

    class publishPagerAdapter extends FragmentPagerAdapter {
        /**
         * getPageTitle indexes this resource array directly, so it needs an entry for each page.
         */
        private String titles[] = getResources().getStringArray(R.array.audit_publish);
        private UserPublishFragment[] folderFragments;

        public publishPagerAdapter(FragmentManager fm, UserPublishFragment[] fragments) {
            super(fm);
            folderFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps any position inside the array.
            return folderFragments[position % folderFragments.length];
        }

        @Override
        public int getCount() {
            return folderFragments.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            return titles[position];
        }

    }
}
