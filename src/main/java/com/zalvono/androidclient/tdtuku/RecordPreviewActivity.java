/*
 * Shows a preview of a record: a header with the logged-in user's avatar, nickname and role, a
 * title and description from the launching Intent, and a multi-column list of the files passed in
 * the "imageobjects" extra. Without an "id" extra it is a local preview, so the like and comment
 * counters are hidden and no request is made. With an id, it fetches the live detail from the
 * server and then fills in the like and comment counts and the like state. Vertical touch gestures
 * on the list slide the bottom bar in or out. A like tap updates the count on screen before the
 * praise request is sent.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.adapter.RecordPreviewAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class RecordPreviewActivity extends BaseActivity implements View.OnTouchListener,View.OnClickListener {
    private ImageView avter;
    private TextView name, position, offical;
    String id;
    private TextView title, content;
    private TextView zan;
    private ImageView support;
    private TextView comment;
    /**
     * Touch coordinates from the previous ACTION_DOWN or ACTION_MOVE, so each move is measured
     * against the event just before it.
     */
    private float lastX = 0,lastY = 0;

    private DetailEntity mDetailEntity;
    private MultiColumnPullToRefreshListView mListView;
    private View view2;
    private MultiPagingView mPagingView;
    private RecordPreviewAdapter adapter;
    /**
     * last is the Y at ACTION_DOWN and currenty the latest Y seen while moving; their difference
     * at ACTION_UP decides whether the bottom bar shows or hides.
     */
    private int last, currenty;
    /**
     * Null when the Intent carries no "imageobjects"; then no adapter is set and onTouch never
     * animates the bottom bar.
     */
    private ArrayList<UploadFileEntity> listFile;
    Animation up = null;
    Animation dowm = null;
    protected final SimpleDateFormat fotmat = new SimpleDateFormat("MM/dd HH:mm");
    
    /**
     * Played on the support image when a like is tapped.
     */
    Animation pisSu;
    /**
     * The "type" extra, sent as the topic type of the praise request.
     */
    String type;

    /**
     * Message 2 ends the list's pull-to-refresh; message 1 hides the support image and is sent
     * 1000 ms after a like tap, so the icon disappears once its animation has run.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2){
                mListView.onRefreshComplete();
            } if(msg.what ==1){
                support.setVisibility(View.GONE);
            }
        };
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmileyParser.init(this);
        setContentView(R.layout.activity_record_preview);
        ServiceHelper.bind(getApplicationContext());
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        setTitle(R.string.preview_str);

        setBackButton();
        getRightButton(null, getResources().getColor(
                R.color.title_bg));
        setTitleLine();
        // initView must run before fillData and onTouch, because it creates the header and list
        // views that they use.
        initView();
        initRegister();
        listFile = getIntent().getParcelableArrayListExtra("imageobjects");
        // An empty id means a local preview: the counters are hidden and the page is marked loaded
        // at once, since nothing is requested. Otherwise comment stays disabled until onSuccess
        // enables it.
        if (StringUtils.isEmpty(id)) {
            comment.setVisibility(View.GONE);
            zan.setVisibility(View.GONE);
            fillData();
            setRequestSuccess();
        } else {
            comment.setEnabled(false);
            fillData();
            requestDestail(id);
        }
    }

    /**
     * Requests only when a user is logged in; with no user nothing is fetched and the comment
     * button stays disabled. It always passes type "2", page 10, order 0 and a null sort and hit
     * id.
     */
    private void requestDestail(String id) {
        if (getUserInfo() != null) {
            requestLive("2", id,getUserInfo().getUserCode(), 10, 0, null, null);
        }
    }
    
    /**
     * Logged in: enabled only when the record is not already liked, so isPrise true gives a
     * disabled button. Logged out: always enabled.
     */
    private void doZanButton(boolean isPrise) {
        
        if(UserMgr.getInstance().isLogin()) {
            zan.setEnabled(isPrise ? false : true);
        } else {
            zan.setEnabled(true);
        }
        
    }

    /**
     * sort is final because the callback reads it; only responses for a null sort update the UI,
     * and requestDestail always passes null.
     */
    private void requestLive(String type, final String mid, String muserCode,
            int page, int order, final String sort, String mHitId) {
        ProtocolService.getLiveDetail(type, mid, muserCode, page, order, sort,
                mHitId, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MLog.d("recordPreview ============" + responseInfo.result);
                        String json = responseInfo.result;
                        Gson gson = new Gson();
                        Type type = new TypeToken<LiveDetailEntity>() {
                        }.getType();
                        LiveDetailEntity entity = gson
                                .fromJson(json, type);
                        if (sort == null) {
                            // Called before the success check, so the page leaves its loading
                            // state even when the server reports an error.
                            setRequestSuccess();
                            if (entity.isSuccess()) {
                                mDetailEntity = entity.getData();
                                if(mDetailEntity != null) {
                                    doZanButton(mDetailEntity.isPrise());
                                    comment.setEnabled(true);
                                    // A null count from the server is shown as "0".
                                    zan.setText(mDetailEntity.getSupportNum() == null ? "0":mDetailEntity.getSupportNum());
                                    comment.setText(mDetailEntity.getCommentNum() == null ? "0":mDetailEntity.getCommentNum());
                                }
                            } else {
                                int err = entity.getError();
                                String msg = entity.getMessage();

                                // Error 9 shows the server message as the empty-state text of the
                                // paging view; other errors but 2 are toasted.
                                if (err == 9) {
                                    mPagingView.setNoData(msg);
                                } else if (err != 2) {
                                    ToastUtils.show(RecordPreviewActivity.this, msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The retry listener calls requestDestail again with the same id, which
                        // reads the current user again.
                        setRequestFailure(new RefreshListener() {

                            @Override
                            public void onRefresh() {
                                requestDestail(mid);
                            }

                        });
                    }

                });
    }

    /**
     * Both branches return the same value: UserMgr's user info, or null when none is set.
     */
    private UserInfoEntity.UserInfo getUserInfo() {
        return UserMgr.getInstance().getUserInfo() == null ? null : UserMgr
                .getInstance().getUserInfo();
    }

    /**
     * The body is empty and super is not called, so this activity restores nothing here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onStop() {
        SoundPlayer.getInstance().stop();
        super.onStop();
    }

    private void setTitleLine() {
        mTitleBar.setBottomLine(0);
    }

    private void initView() {

        // Loaded once and reused by every setAnimation call.
        up = AnimationUtils.loadAnimation(RecordPreviewActivity.this,
                R.anim.actionbar_up);
        dowm = AnimationUtils.loadAnimation(RecordPreviewActivity.this,
                R.anim.actionbar_down);
        
        pisSu =AnimationUtils.loadAnimation(RecordPreviewActivity.this,
                R.anim.pic_support);
        
        view2 = findViewById(R.id.bottom);
        mPagingView = (MultiPagingView) findViewById(R.id.living_detail_pagingview);
        mListView = mPagingView
                .initTargetView(false);

        // getDimension gives pixels; the spacer height is that value in dp plus 10. For example,
        // 96 px at density 2.0 gives 48 + 10 = 58 dp, which keeps the first row below the title
        // bar.
        float titleBarHeight = getResources().getDimension(
				R.dimen.title_bar_height);
		int dpHeight = Utils.px2dip(this, titleBarHeight) + 10;
        mListView.addFirstHeaderView(dpHeight, getResources().getColor(R.color.activity_bg));

        // getHeadView must run before the code below, because it assigns position, which is set
        // further down, and avter, name and offical, which fillData uses.
        mListView.addHeaderView(getHeadView());
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setDivider(getResources().getDrawable(R.color.white));
        mListView.setSelector(R.color.transparent);
        mListView.setDividerHeight(DensityUtil.dip2px(getApplicationContext(),
                15));
        mListView.setHeaderDividersEnabled(false);

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content1);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        zan = (TextView) findViewById(R.id.zan);
        // Stays disabled until the detail response passes through doZanButton.
        zan.setEnabled(false);
        support =(ImageView) findViewById(R.id.support);
        comment = (TextView) findViewById(R.id.comment1);
        zan.setOnClickListener(this);
        comment.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // equals is called on each of the three extras, so "recordPos", "recordTitle" and
            // "recordDes" must all be present. An empty position hides the position line.
            if (!intent.getStringExtra("recordPos").equals("")) {
                position.setText(intent.getStringExtra("recordPos"));
                position.setVisibility(View.VISIBLE);
            } else {
                position.setVisibility(View.GONE);
            }
            // An empty title or description keeps the layout's own text.
            if (!intent.getStringExtra("recordTitle").equals("")) {
                title.setText(intent.getStringExtra("recordTitle"));
            }
            if (!intent.getStringExtra("recordDes").equals("")) {
                content.setText(intent.getStringExtra("recordDes"));
            }
        }

    }

    private View getHeadView() {
        // Inflated with no parent; the list view gives the header its layout params when it is
        // added.
        View convertView = LayoutInflater.from(this).inflate(
                R.layout.item_live_detail_header, null);
        avter = (ImageView) convertView.findViewById(R.id.person_avater);
        name = (TextView) convertView.findViewById(R.id.name);
        position = (TextView) convertView.findViewById(R.id.position);
        offical = (TextView) convertView.findViewById(R.id.offical1);

        return convertView;
    }

    private void initRegister() {
        mListView.setOnTouchListener(this);
    }

    /**
     * The user header is filled only when a user is logged in. The adapter is built only when
     * files were passed, and setNoMore(true) is set because every item is local and no further
     * page is loaded.
     */
    private void fillData() {
        UserInfoEntity.UserInfo info = getUserInfo();
        if (getUserInfo() != null) {
            offical.setText(info.getRoleName());
            name.setText(info.getNickName());
            ImageLoader.getInstance().displayImage(info.getIconUrl(), avter,
                    ImgTool.getAvaterDisplayOptions(this, 30),
                    new ImageLoadingListenerImpl());
        }
        if(listFile != null) {
            adapter = new RecordPreviewAdapter(this, listFile,null );
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mPagingView.setNoMore(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundPlayer.getInstance().stop();
    }



    /**
     * Returns false so the list still gets every event and scrolls as usual; this listener only
     * watches the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
       float x = event.getX();
       float y = event.getY();
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
          last = (int) event.getY();
          currenty = last;
          lastY = y;
          lastX = x;
          break;
        // If the finger ended above where it went down, the bar hides; otherwise it shows, even
        // after a tap with no movement. For example, down at y=500 and last move at 420 gives -80,
        // which hides the bar.
        case MotionEvent.ACTION_UP:
            if (listFile!= null) {
                if (currenty - last < 0) {
                    if (view2.getVisibility() == View.VISIBLE) {
                        setAnimation(dowm, View.GONE);
                    }
                } else {
                    if (view2.getVisibility() == View.GONE) {
                        setAnimation(up, View.VISIBLE);
                    }
                }
            }
            break;
        // Acts only on a mostly vertical step: under 30 px sideways and over 30 px vertically
        // since the previous event. Moving down shows the bar and moving up hides it. For example,
        // (100,300) to (110,340) gives dX 10, dY 40 and y growing, so the bar shows.
        case MotionEvent.ACTION_MOVE:
            currenty = (int) event.getY();
            float oY = y;
            float oX = x;
            float dY = Math.abs(oY- lastY);
            float dX = Math.abs(oX-lastX);
            boolean isDown = false;
            if(y > lastY) {
                isDown = true;
            } 
            lastY= y;
            lastX = x;
            if (listFile!= null) {
                if (dX < 30 && dY > 30) {
                    if (!isDown) {
                        if (view2.getVisibility() == View.VISIBLE) {
                            setAnimation(dowm, View.GONE);
                        }
                    } else {
                        if (view2.getVisibility() == View.GONE) {
                            setAnimation(up, View.VISIBLE);
                        }
                    }
                }
            }
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no network, only a toast is shown and the click is otherwise ignored.
        if (!PhoneInfoUtils.isNetworkOpen(getApplicationContext())) {
            ToastUtils.show(getApplicationContext(), R.string.none_network_info);
        } else {
            switch (v.getId()) {
            case R.id.zan:
                // An already-liked record does nothing. Otherwise the support icon animates and is
                // hidden by message 1, and the count is raised on screen from the server value,
                // with empty treated as 0 (so "12" becomes 13). The button is then disabled and
                // the praise request sent.
                if (mDetailEntity.isPrise()) {
                    
                } else {
                    support.setVisibility(View.VISIBLE);
                    support.startAnimation(pisSu);
                    handler.sendEmptyMessageDelayed(1, 1000l);
                    int count = Integer.valueOf(StringUtils.isEmpty(mDetailEntity.getSupportNum()) ? "0":mDetailEntity.getSupportNum()) + 1;
                    zan.setText(String.valueOf(count));
                    zan.setEnabled(false);
                    requestZan(UserMgr.getInstance().getUserID(),id,type);
                }
                break;
            case R.id.comment1:
                // The returned user info is discarded, so a comment tap changes nothing on screen.
                getUserInfo();
                break;
            }

        }
    }

    /**
     * The bottom bar always moves. The like and comment buttons move with it only in detail mode,
     * because a local preview keeps them hidden.
     */
    private void setAnimation(Animation animation, int visible) {
        view2.startAnimation(animation);
        view2.setVisibility(visible);
        if (!StringUtils.isEmpty(id)) {
            zan.setVisibility(visible);
            comment.setVisibility(visible);

            zan.startAnimation(animation);
            comment.startAnimation(animation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {

        // super is called only when data is non-null. A result for request 100 with RESULT_OK
        // replaces the comment count with the "sum" extra.
        if (null != data) {
            if (requestCode == 100 && resultCode == RESULT_OK) {
                String sum = data.getStringExtra("sum");
                comment.setText(sum);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Both outcomes are only logged; the on-screen count set in onClick stays as it is.
     */
    private void requestZan(String userCode, String topicId, String topicType) {
        ProtocolService.praise(userCode, topicId, topicType, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d("success " + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                MLog.d("fail " +arg1);
            }
        });
    }

    public void login() {

    }
    
    /**
     * Builds a full-width spacer of the given pixel height. A backgroundColor of -1 keeps the
     * layout's own background; since Color.WHITE is also -1, white cannot be set this way.
     */
    private View getFirstHeaderView(int height, int backgroundColor) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.include_header_view, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, height);
        headerView.setLayoutParams(layoutParams);
        
		if (backgroundColor != -1) {
			headerView.setBackgroundColor(backgroundColor);
		}

        return headerView;
    }
}
