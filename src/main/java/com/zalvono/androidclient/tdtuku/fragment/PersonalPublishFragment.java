/*
 * Shows a paged list of publish items, either for the signed-in user (flag 0) or for another user
 * passed in the arguments. Data requests go through PersonalPublishModeService, which reports back
 * through mHandler. The handler then fills or extends the shared PublishAdapter, and mPublishItems
 * is re-read from the adapter after every change so click positions index the same list. Lifecycle
 * order matters: onAttach stores the activity and joins EventBus, onCreate reads the arguments
 * and, for flag 0, registers the upload-count receiver, views come from onViewCreated, and
 * onActivityCreated loads data and wires listeners. For flag 0 only, a header shows how many
 * picture uploads are pending and is refreshed by a broadcast.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.CommentActivity;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportDetailActivity;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;
import com.zalvono.androidclient.tdtuku.UploadFileListActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.PublishAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.listener.CommentChanged;
import com.zalvono.androidclient.tdtuku.network.PersonalPublishModeService;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's click handler for row buttons, passed to PublishAdapter as the listener, and
 * answers PersonalFragmentImp calls from its parent.
 */
public class PersonalPublishFragment extends Fragment implements PersonalFragmentImp, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Argument key for the mode flag; 0 selects the signed-in user's own list, and any other value
	 * selects another user's list.
	 */
	private static final String FLAG = "flag";

	/**
	 * Cache key: loadCacheData reads it from DBMgr and onDestroy saves the current list under it,
	 * so the own-list view can show items before the network answers.
	 */
	private final String CACHE_TAG = "personalpublish";
	/**
	 * The two registry keys keep this fragment's adapter in FocusAdaptersDataController apart from
	 * the other-user variant, so both can be registered at once.
	 */
	private final String TAG = "PersonalPublishFragment";
	private final String OTHER_USER_TAG = "OtherPersonalPublishFragment";
	/**
	 * Message codes that mHandler dispatches on; a code with no case is ignored by the default
	 * branch.
	 */
	public static final int GET_PUBLISH_SUCCESS = 10;
	public static final int GET_PUBLISH_FAILED = 11;
	public static final int GET_PUBLISH_MORE_SUCCESS = 20;
	public static final int DELETE_PUBLISH_SUCCESS = 31;
	public static final int DELETE_PUBLISH_FAILED = 32;
	public static final int DELETE_PUBLISH_LIVING_SUCCESS = 33;

	/**
	 * Sent by UploadTaskSizeChange so the pending-upload header is redrawn on the handler's
	 * thread.
	 */
	public static final int PICTURE_COUNT_CHANGED = 34;

	/**
	 * Set in onAttach and used for intents, receiver registration and the host casts; it is never
	 * cleared.
	 */
	private Activity activity;
	private ListView mListView;
	private View mLoaddingLayout;
	private PullToRefreshListView mPullRefreshListView;
	private View mRefreshLayout;
	private PublishAdapter mPublishAdapter;
	/**
	 * Points at the adapter's own list after every update, so an index taken from a view tag
	 * matches the adapter row.
	 */
	private List<PublishItemEntity> mPublishItems;
	/**
	 * Each request asks for 10 items per page.
	 */
	private int mPageSize = 10;
	private PersonalPublishModeService mPublishModeService;
	private PublishEntity mPublishEntity;
	/**
	 * False until a load result arrives, and reset when the parent is hidden; upDataRefresh only
	 * reloads while it is false or the user changed.
	 */
	private boolean isDataInited;
	private TextView mNoDataView;
	private int mFlag;
	private UserInfoEntity.UserInfo otherUserInfo;
	/**
	 * True only while the other-user list waits for its first load; a failure in that state shows
	 * the refresh button instead of the spinner.
	 */
	private boolean isFirst;
	private View pictureUploadLayout;
	private UploadTaskSizeChange mPublishReceiver;
	private RelativeLayout picNumLayout;
	private TextView pictureCountNoUpload;
	public UploadLayoutListener uploadListener;
	/**
	 * Broadcast action that triggers a recount of the signed-in user's pending uploads.
	 */
	public static final String ACTION_UPLOADTASK_SIZE_CHANGE = "com.zalvono.androidclient.tdtuku.uploadtask.size.change";

	/**
	 * Factory for a list without another user; onCreate then substitutes an empty UserInfo.
	 */
	public static PersonalPublishFragment newInstance(int flag) {

		PersonalPublishFragment f = new PersonalPublishFragment();
		Bundle b = new Bundle();
		b.putInt(FLAG, flag);
		f.setArguments(b);

		return f;
	}

	/**
	 * Factory for another user's list; the UserInfo travels as a Serializable argument and
	 * supplies the user code for requests.
	 */
	public static PersonalPublishFragment newInstance(int flag, UserInfoEntity.UserInfo userInfo) {

		PersonalPublishFragment f = new PersonalPublishFragment();
		Bundle b = new Bundle();
		b.putInt(FLAG, flag);
		b.putSerializable("otherUserInfo", userInfo);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// With no arguments at all, mFlag keeps its default of 0, so the fragment behaves as
			// the own list.
			mFlag = args.getInt(FLAG);
			otherUserInfo = (UserInfoEntity.UserInfo) args.getSerializable("otherUserInfo");
			// Later code reads otherUserInfo.getUserCode() without a null check, so a blank
			// UserInfo stands in when none was passed.
			if (otherUserInfo == null) {
				otherUserInfo = new UserInfoEntity.UserInfo();
			}
		}

		// Runs after onAttach, so activity is already set for the receiver registration.
		if (mFlag == 0) {
			registerReceiver();
		}

		// Passing mHandler means every service result arrives as a Message handled on this
		// fragment's UI thread.
		mPublishModeService = new PersonalPublishModeService(MyApplication.getInstance().getApplicationContext(),
				mHandler);
		uploadListener = new UploadLayoutListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_publish, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView runs before super so the list and state views exist before onActivityCreated
		// calls initData.
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View v) {
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		mListView = mPullRefreshListView.getRefreshableView();
		mLoaddingLayout = v.findViewById(R.id.progressing);
		mRefreshLayout = v.findViewById(R.id.refresh);

		mNoDataView = (TextView) v.findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_publish_tips);
		mNoDataView.setVisibility(View.GONE);

		// Only the own list gets the upload-count header; picNumLayout and pictureCountNoUpload
		// stay null otherwise, which is why handlerUploadLayout is only called for flag 0.
		if (mFlag == 0) {
			pictureUploadLayout = getActivity().getLayoutInflater().inflate(R.layout.file_upload_count, null);
			mListView.addHeaderView(pictureUploadLayout);
			picNumLayout = (RelativeLayout) pictureUploadLayout.findViewById(R.id.picNum);
			pictureCountNoUpload = (TextView) pictureUploadLayout.findViewById(R.id.pictrueCount_noUpload);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initListener();
	}

	private void initListener() {
		mRefreshLayout.setOnClickListener(this);
		// Pulling from the end loads the next page using the last item's mapping id as the cursor.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String lastId;
				// An empty list sends a null cursor and a final argument of 0; otherwise, with 25
				// items, the cursor is the mapping id at index 24 and the final argument is 1.
				if (mPublishItems.isEmpty()) {
					lastId = null;
				} else {
					lastId = mPublishItems.get(mPublishItems.size() - 1).getMappingId();
				}
				// "1" requests the signed-in user's items and "2" another user's, which matches
				// the other getPublish calls in the file.
				if (mFlag == 0) {
					mPublishModeService.getPublish(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
							"1", lastId, mPageSize, mPublishItems.isEmpty() ? 0 : 1);
				} else {
					mPublishModeService.getPublish(otherUserInfo.getUserCode(), "2", lastId, mPageSize,
							mPublishItems.isEmpty() ? 0 : 1);
				}
			}
		});
	}

	private void initData() {
		mPublishItems = new ArrayList<PublishItemEntity>();
		// The adapter receives the list it should wrap, the mode flag and this fragment as the
		// click listener for row buttons.
		mPublishAdapter = new PublishAdapter(activity, mPublishItems, mFlag, this);
		mListView.setAdapter(mPublishAdapter);
		UserInfoEntity.UserInfo mUserInfo;

		// The own list shows cached rows first, then asks for the first page and draws the upload
		// header; the other-user list shows the spinner until its first page arrives.
		if (mFlag == 0) {

			mUserInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
			loadCacheData();
			mPublishModeService.getPublish(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), "1",
					null, mPageSize, 0);
			FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).addAdapters(TAG,
					mPublishAdapter);
			handlerUploadLayout();
		} else {
			mUserInfo = otherUserInfo;
			mPublishModeService.getPublish(mUserInfo.getUserCode(), "2", null, mPageSize, 0);
			FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).addAdapters(OTHER_USER_TAG,
					mPublishAdapter);
			isFirst = true;
			loadding();
		}

		// Header icon and name come from the signed-in profile or the passed user; nothing is set
		// when the profile is null.
		if (mUserInfo != null) {
			mPublishAdapter.setUserIcon(mUserInfo.getIconUrl());
			mPublishAdapter.setUserName(mUserInfo.getNickName());
		}
	}

	/**
	 * Rebuilds the cached list from JSON using a TypeToken so Gson produces PublishItemEntity
	 * elements; an empty string or an empty list leaves the current rows untouched.
	 */
	@SuppressWarnings("unchecked")
	public void loadCacheData() {
		List<PublishItemEntity> result = null;
		String json = DBMgr.getInstance().getRecommendData(CACHE_TAG);
		if (!StringUtils.isEmpty(json)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<PublishItemEntity>>() {
			}.getType();
			result = gson.fromJson(json, type);
		}

		if (result != null && !result.isEmpty()) {
			setDatas(result);
		}
	}

	/**
	 * These three methods switch between the refresh button, the spinner and neither; exactly one
	 * of the two views is shown, or none once data is present.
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

	@Override
	public ListView getListView() {
		return mListView;
	}

	@Override
	public void upDataRefresh(boolean isUserChanged) {
		if (mPublishModeService != null) {
			if (!isDataInited || isUserChanged) {
				if (mFlag == 0) {
					mPublishModeService.getPublish(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
							"1", null, mPageSize, 0);
				} else {
					mPublishModeService.getPublish(otherUserInfo.getUserCode(), "2", null, mPageSize, 0);
				}
			}
			// A user change restores paging mode, which addMoreDatas turns off when a page comes
			// back empty.
			if (isUserChanged) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}

	/**
	 * Replaces the whole list, hides the loading views, shows the empty-state text when there are
	 * no items, and ends any pull in progress.
	 */
	private void setDatas(List<PublishItemEntity> datas) {
		success();
		if (datas != null && !datas.isEmpty()) {
			mNoDataView.setVisibility(View.GONE);
		} else {
			mNoDataView.setVisibility(View.VISIBLE);
		}
		// Clearing isFirst means later load failures only end the pull instead of bringing back
		// the refresh button.
		isFirst = false;
		mPullRefreshListView.onRefreshComplete();

		mPublishAdapter.setDatas(datas);
		mPublishItems = mPublishAdapter.getDatas();
		isDataInited = true;
	}

	/**
	 * Appends a page; an empty or null page turns pull-to-refresh off and shows a no-more-data
	 * toast.
	 */
	private void addMoreDatas(ArrayList<PublishItemEntity> datas) {
		mPullRefreshListView.onRefreshComplete();
		mPublishAdapter.addDatas(datas);

		mPublishItems = mPublishAdapter.getDatas();
		isDataInited = true;

		if (datas == null || datas.isEmpty()) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			ToastUtils.show(activity.getApplicationContext(), R.string.no_more_data);
		}
	}

	/**
	 * Removes a deleted row; a deleted item of content type 1 flagged as live also sets the stored
	 * profile's live state to 3.
	 */
	private void deleteSuccess(int position, boolean isLiving) {

		// The position comes from the delete message, so it must still index the current list when
		// the reply arrives.
		PublishItemEntity itemEntity = mPublishItems.get(position);
		if (itemEntity != null && itemEntity.getContentType() == 1 && isLiving) {
			UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
			if (userInfo != null) {// 设置用户的直播状态
				userInfo.setHasLiving(3);
			}
		}

		removeItemEntity(position);
	}

	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the fragment and runs service and broadcast results there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PUBLISH_SUCCESS:
				// Results that arrive after the fragment is detached are dropped, so views and
				// resources are not touched without a host.
				if (isAdded()) {
					mPublishEntity = (PublishEntity) msg.obj;
					setDatas(mPublishEntity.getDatas());
				}
				break;
			case GET_PUBLISH_FAILED:
				// End the pull in either case so the pull indicator does not keep spinning after a
				// failed request.
				if (isFirst) {
					refresh();
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			case GET_PUBLISH_MORE_SUCCESS:
				if (isAdded()) {
					PublishEntity entity = (PublishEntity) msg.obj;

					if (entity != null) {
						addMoreDatas(entity.getDatas());
					}
				}
				break;
			case DELETE_PUBLISH_SUCCESS:
				if (isAdded()) {
					// Delete replies carry the row position as an Integer in msg.obj; failure
					// replies carry the message text as a String.
					int position1 = (Integer) msg.obj;
					deleteSuccess(position1, false);
					ToastUtils.show(MyApplication.getInstance(), R.string.delete_success);
				}
				break;
			case DELETE_PUBLISH_LIVING_SUCCESS:
				// 删除直播。
				if (isAdded()) {
					int position2 = (Integer) msg.obj;
					deleteSuccess(position2, true);
					ToastUtils.show(MyApplication.getInstance(), R.string.delete_success);
				}
				break;
			case DELETE_PUBLISH_FAILED:
				if (isAdded()) {
					String toast = (String) msg.obj;
					ToastUtils.show(MyApplication.getInstance(), toast);
				}
				break;
			case PICTURE_COUNT_CHANGED:
				// The mFlag check guards against the header views being null on the other-user
				// list.
				if (isAdded() && mFlag == 0) {
					handlerUploadLayout();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent's tag holds the row index, and the clicked position minus one becomes the
		// picture index, so position 3 opens picture 2.
		Object object = parent.getTag();

		if (object instanceof Integer) {
			PublishItemEntity itemEntity = mPublishItems.get((Integer) object);
			startActivitySingleLargImage(itemEntity, position - 1,
					view.findViewById(R.id.item_publish_item_pic));
		}
	}

	/**
	 * A type of 1 opens LivingActivity, and any other value opens ReportDetailActivity; the cover
	 * is the first picture's URL, or an empty string when the item has no pictures.
	 */
	private void startLivingDetailActivity(PublishItemEntity itemEntity, int index, int type) {
		if (activity != null) {
			Intent intent = new Intent(activity, type == 1 ? LivingActivity.class : ReportDetailActivity.class);
			intent.putExtra("id", itemEntity.getContentId());
			intent.putExtra("index", index);
			intent.putExtra("userCode", itemEntity.getUserCode());
			intent.putExtra("title", itemEntity.getTitle());
			intent.putExtra("type", itemEntity.getContentType());
			intent.putExtra("coverPath", itemEntity.getPics() == null ? ""
					: (itemEntity.getPics().isEmpty() ? "" : itemEntity.getPics().get(0).getPicUrlA()));
			startActivity(intent);
		}
	}

	/**
	 * Re-reads the list from the adapter after removal so later tag positions stay aligned.
	 */
	private void removeItemEntity(int position) {
		mPublishAdapter.remove(position);
		mPublishItems = mPublishAdapter.getDatas();
	}

	@SuppressWarnings("unused")
	private void toastNoNetWork() {
		ToastUtils.show(MyApplication.getInstance(), getString(R.string.none_network_info));
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before EventBus registration and before onCreate, which depends
		// on it for registerReceiver.
		this.activity = activity;
		EventBus.getDefault().register(this);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Mirrors onAttach and onCreate: leave EventBus, and drop the receiver only when flag 0
		// registered one.
		EventBus.getDefault().unregister(this);
		if (mFlag == 0) {
			unRegisterReceiver();
		}
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		int position;
		switch (v.getId()) {
		// Deletion is refused offline; otherwise the service shows a confirmation dialog and later
		// posts one of the delete messages with this position.
		case R.id.item_publish_delete: {
			// 直播删除 报备删除 标题视频删除
			if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
				toastNoNetWork();
				return;
			}
			position = (Integer) v.getTag();
			PublishItemEntity itemEntity = mPublishItems.get(position);
			if (itemEntity != null) {
				mPublishModeService.delDialog(activity,//
						UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),//
						itemEntity.getContentType(), position,//
						itemEntity.getMappingId());
			}
		}
			break;
		// The refresh button shows the spinner and asks again for the first page with a null
		// cursor.
		case R.id.refresh:
			loadding();
			if (mFlag == 0) {
				mPublishModeService.getPublish(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), "1",
						null, mPageSize, 0);
			} else {
				mPublishModeService.getPublish(otherUserInfo.getUserCode(), "2", null, mPageSize, 0);
			}
			break;
		case R.id.item_dynamic_comment_ll_1:
		case R.id.item_dynamic_comment_ll_2:
		case R.id.item_dynamic_comment_ll_3:
		case R.id.item_dynamic_comment_all:
		case R.id.comment_tv_btn:
			// Every comment control opens CommentActivity with request code 100, passing the
			// comment count as a string.
			position = (Integer) v.getTag();
			if (activity != null) {
				Intent intent = new Intent(activity, CommentActivity.class);
				PublishItemEntity itemEntity = mPublishItems.get(position);
				if (itemEntity != null) {
					intent.putExtra("id", itemEntity.getContentId());
					intent.putExtra("type", itemEntity.getContentType());
					intent.putExtra("nickname", itemEntity.getNickName());
					intent.putExtra("title", itemEntity.getTitle());
					intent.putExtra("count", itemEntity.getCommentNum() + "");
					startActivityForResult(intent, 100);
				}
			}
			break;
		case R.id.item_dynamic_pic:
			position = (Integer) v.getTag();
			PublishItemEntity publishItemEntity = mPublishItems.get(position);
			// Only content type 2 with at least one picture opens the viewer, always at picture 0.
			if (publishItemEntity.getContentType() == 2 && publishItemEntity.getPics() != null
					&& !publishItemEntity.getPics().isEmpty()) {
				startActivitySingleLargImage(publishItemEntity, 0, v);
			}
			break;
		// 跳转到个人直播详情页面
		case R.id.selectorview:
			position = (Integer) v.getTag();
			PublishItemEntity liveItemEntity = mPublishItems.get(position);
			startLivingDetailActivity(liveItemEntity, position, 1);
			break;
		case R.id.like_btn_view_dynamic:
			// 报备点赞
			if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
				toastNoNetWork();
				return;
			}
			// The selected state guards against a second praise: the button is selected and
			// disabled at once, the local count goes up, and only then is the request sent.
			if (!v.isSelected()) {
				v.setSelected(true);
				v.setEnabled(false);
				v.clearAnimation();
				Utils.createPraiseAnimation(v.findViewById(R.id.like_btn_ic));
				position = (Integer) v.getTag();
				addSupportUser(position);// 点赞把点赞添加到第一个
				mPublishItems.get(position).setSupport(true);
				mPublishModeService.praise(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
						mPublishItems.get(position).getContentId(),
						mPublishItems.get(position).getContentType() + "");
			}
			break;
		case R.id.like_btn_view:
			// 点赞
			if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
				toastNoNetWork();
				return;
			}
			if (!v.isSelected()) {
				v.setSelected(true);
				v.setEnabled(false);
				v.clearAnimation();
				Utils.createPraiseAnimation(v.findViewById(R.id.like_btn_ic));
				position = (Integer) v.getTag();
				addSupportUser(position);// 点赞把点赞添加到第一个
				mPublishItems.get(position).setSupport(true);
				mPublishModeService.praise(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
						mPublishItems.get(position).getContentId(),
						mPublishItems.get(position).getContentType() + "");
			}
			break;
		case R.id.collect_tv_btn:
			// 收藏
			if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
				toastNoNetWork();
				return;
			}
			position = (Integer) v.getTag();
			// The old selected state chooses between removing and adding the favourite; the final
			// setSelected flips it so the button matches the new state.
			if (v.isSelected()) {
				ToastUtils.myToast(MyApplication.getInstance(), getResources().getString(R.string.cancel_collection),
						R.drawable.star_my);
				mPublishItems.get(position).setCollect(false);
				mPublishModeService.deleteCollect(
						UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
						mPublishItems.get(position).getContentId(),
						mPublishItems.get(position).getContentType() + "");
			} else {
				ToastUtils.myToast(MyApplication.getInstance(), getResources().getString(R.string.collected),
						R.drawable.star_my);
				mPublishItems.get(position).setCollect(true);
				mPublishModeService.collect(
						UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
						mPublishItems.get(position).getContentId(),
						mPublishItems.get(position).getContentType() + "");
			}
			v.setSelected(!v.isSelected());
			break;
		case R.id.retransmission_tv_btn:
			// The code expects MainActivity as host for the own list and PersonalActivity
			// otherwise, and calls showShareWindow on the matching class.
			if (!mPublishItems.isEmpty()) {
				position = (Integer) v.getTag();
				if (activity != null && mFlag == 0) {

					((MainActivity) activity).showShareWindow(mPublishItems.get(position));
				} else {
					((PersonalActivity) activity).showShareWindow(mPublishItems.get(position));
				}
			}
			break;
		// Type 2 here makes startLivingDetailActivity open ReportDetailActivity.
		case R.id.detail_tv_btn://跳转到报备详情
			position = (Integer) v.getTag();
			PublishItemEntity item = mPublishItems.get(position);
			startLivingDetailActivity(item, position, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞把点赞添加到第一个
	 * 
	 * @param position
	 */
	private void addSupportUser(int position) {

		UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
		if (userInfo != null) {
			// Re-read from the adapter so the item updated here is the one the adapter draws.
			mPublishItems = mPublishAdapter.getDatas();
			PublishItemEntity itemEntity = mPublishItems.get(position);

			List<SupportUser> supportUsers = itemEntity.getSupportUsers();

			// Items without a support list get a new one, which is stored back on the item.
			if (supportUsers == null) {
				supportUsers = new ArrayList<SupportUser>();
			}

			SupportUser supportUser = new SupportUser();
			supportUser.setIconUrl(userInfo.getIconUrl());
			supportUser.setNickName(userInfo.getNickName());
			supportUser.setUserCode(userInfo.getUserCode());
			supportUser.setSex(userInfo.getSex());
			supportUser.setV(userInfo.getV());

			supportUsers.add(0, supportUser);
			itemEntity.setSupportUsers(supportUsers);
			itemEntity.setSupportTotal(itemEntity.getSupportTotal() + 1);
			itemEntity.setHotNum(itemEntity.getHotNum() + 1);
			mPublishAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	private void startActivitySingleLargImage(PublishItemEntity publishItemEntity, int postion, View v) {
		if (activity != null) {
			Intent intent = new Intent(activity, SingleLargeImageActivity.class);
			intent.putExtra("picIndex", postion);
			intent.putExtra("file_id", publishItemEntity.getContentId());
			intent.putCharSequenceArrayListExtra("picIds", getCharSequenceList(publishItemEntity.getPics()));
			ActivityUtils.startSingleLargeImageActivity(activity, intent, v);
		}
	}

	/**
	 * Copies each picture's id in order, so three pictures give three ids at indexes 0 to 2;
	 * pictures must not be null.
	 */
	public ArrayList<CharSequence> getCharSequenceList(ArrayList<PictureListEntity> pictures) {
		ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
		int size = pictures.size();
		for (int i = 0; i < size; i++) {
			charSequenceList.add(i, pictures.get(i).getId());
		}
		return charSequenceList;
	}

	@Override
	public void onParentsHiddenChanged(boolean hidden) {
		// Hiding the parent marks the data stale so the next upDataRefresh reloads the first page.
		if (hidden) {
			isDataInited = false;
		}
	}

	@Override
	public void onDestroy() {
		// Only the own list, hosted by MainActivity, saves its rows under CACHE_TAG; each mode
		// removes its own adapter key from the controller.
		if (activity != null && mFlag == 0) {
			((MainActivity) activity).saveChcheDatas(CACHE_TAG, mPublishItems);
			FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).removeAdapter(TAG);
		} else if (activity != null && mFlag == 1) {
			FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).removeAdapter(
					OTHER_USER_TAG);
		}
		super.onDestroy();
	}

	/**
	 * 评论数改变时调用此函数
	 * 
	 * @param commentChanged
	 */
	@SuppressWarnings("unused")
	public void onEvent(CommentChanged commentChanged) {
		mPublishAdapter.onEvent(commentChanged, mListView);
	}

	/**
	 * Any exception during registration is printed and swallowed, leaving the upload header
	 * without live updates.
	 */
	public void registerReceiver() {
		try {
			mPublishReceiver = new UploadTaskSizeChange();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ACTION_UPLOADTASK_SIZE_CHANGE);
			activity.registerReceiver(mPublishReceiver, mIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
	 * caught here.
	 */
	public void unRegisterReceiver() {
		try {
			activity.unregisterReceiver(mPublishReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the upload-size broadcast into a PICTURE_COUNT_CHANGED message, so the header is
	 * updated through mHandler's checks.
	 */
	private class UploadTaskSizeChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_UPLOADTASK_SIZE_CHANGE.equals(action)) {
				Message message = mHandler.obtainMessage();
				message.what = PersonalPublishFragment.PICTURE_COUNT_CHANGED;
				mHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Counts the signed-in user's pending upload records; a positive count shows the number and
	 * makes the header open the upload list, and zero hides the count.
	 */
	public void handlerUploadLayout() {
		int picCount = DBMgr.getInstance().getUlRecordCount(
				UserConfig.getInstanse(MyApplication.getInstance()).getUserCode());
		if (picCount > 0) {
			if (picNumLayout.getVisibility() == View.GONE)
				picNumLayout.setVisibility(View.VISIBLE);
			pictureUploadLayout.setOnClickListener(uploadListener);
			pictureCountNoUpload.setText(String.valueOf(picCount));
		} else {
			picNumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the pending-upload list from the header; it is attached only when at least one upload
	 * is pending.
	 */
	class UploadLayoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), UploadFileListActivity.class);
			getActivity().startActivity(intent);

		}

	}
}
