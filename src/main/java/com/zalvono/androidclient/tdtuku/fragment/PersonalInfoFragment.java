/*
 * Shows a user's profile header: avatar, nickname, slogan, follow and fan counts, plus follow and
 * message buttons for other users. The "flag" argument picks the mode: 1 loads the logged-in user
 * from UserConfig in onActivityCreated, and any other value waits for setUserInfo. The views are
 * bound in onViewCreated before onActivityCreated fills them and attaches listeners. Each loaded
 * avatar is blurred on a background task, and the result is handed to the parent PersonalFragment
 * or else the PersonalActivity as a glass background. Follow taps update the shown user, the
 * UserConfig follow count and other screens' lists through the helpers below.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvono.androidclient.tdtuku.FansActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity.UserInfo;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.DescriptionPopupwindow;
import com.zalvono.androidclient.tdtuku.utils.Blur;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.GlassUILImageView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument key under which newInstance stores the mode read back in onCreate.
	 */
	private static final String FLAG = "flag";

	private GlassUILImageView mHeadIcon;
	private TextView mUserName;
	private TextView mUserSlogan;
	private TextView mFousNum;
	private TextView mFansNum;
	/**
	 * 1 means the logged-in user's own page; any other value, including 0 when no arguments were
	 * set, shows the operate layout.
	 */
	private int mFlag;
	private UserInfoEntity.UserInfo mUserInfo;
	private RelativeLayout mRootView;
	private DescriptionPopupwindow mPersonalPopupwindow;
	private Activity activity;
	private TextView mSendMsgBtn,mFocusBtn;
	private LinearLayout mOperateLayout;

	
	/**
	 * Non-null only after setUserInfo with isOwn false; the send-message and follow clicks do
	 * nothing while it is null.
	 */
	private UserInfo mOwnUserinfo;
	private DisplayImageOptions iconOptions;
	

	/**
	 * Factory that puts the mode into the arguments so it survives fragment re-creation by the
	 * framework.
	 */
	public static PersonalInfoFragment newInstance(int flag) {
		PersonalInfoFragment fragment = new PersonalInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(FLAG, flag);
		fragment.setArguments(bundle);
		return fragment;
	}

	public PersonalInfoFragment() {
	}

	/**
	 * The activity kept here is the Intent context for clicks and the fallback target for the
	 * glass background.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFlag = bundle.getInt(FLAG);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_personal_info, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Runs after onViewCreated, so the views used by initData and initListener are already bound.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mFlag == 1) {
			mUserInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
		}
		initData();
		initListener();
	}
	
	/**
	 * Re-reads the follow count on every return, since for the own user it comes from UserConfig,
	 * which other screens may have changed.
	 */
	@Override
	public void onResume() {
		setFocusNum();
		super.onResume();
	}

	private void initView(View v) {
		mRootView = (RelativeLayout) v.findViewById(R.id.root_view);
		mHeadIcon = (GlassUILImageView) v.findViewById(R.id.personal_head_ic);
		mUserName = (TextView) v.findViewById(R.id.personal_username);
		mUserSlogan = (TextView) v.findViewById(R.id.personal_slogan);
		mFousNum = (TextView) v.findViewById(R.id.personal_focus_num);
		mFansNum = (TextView) v.findViewById(R.id.personal_fans_num);
		mSendMsgBtn = (TextView) v.findViewById(R.id.personal_send_msg);
		mFocusBtn = (TextView) v.findViewById(R.id.personal_focus);
		mOperateLayout = (LinearLayout) v.findViewById(R.id.personal_operate_layout);
		// The operate layout holds the message and follow buttons, which make no sense on one's
		// own page.
		if (mFlag == 1) {
			mOperateLayout.setVisibility(View.GONE);
		}else {
			mOperateLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ignored when the info is null or the fragment is not attached, because initData needs the
	 * views and getString.
	 */
	public void setUserInfo(UserInfo userInfo, boolean isOwn) {
		if (userInfo != null && isAdded()) {
			mUserInfo = userInfo;
			initData();
			if (!isOwn) {
				mOwnUserinfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
				// Must follow initData so the button reflects the newly shown user's follow state.
				setFocusStatus(mUserInfo.isFoollow());
			}else {
				mOwnUserinfo = null;
			}
		}
	}
	
	/**
	 * A followed user shows the cancel text without an icon; otherwise the follow icon sits left
	 * of the follow text.
	 */
	private void setFocusStatus(boolean isFollow){
		if (isFollow) {
			mFocusBtn.setCompoundDrawables(null, null, null, null);
			mFocusBtn.setText(R.string.follow_cancel);
		}else {
			mFocusBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_person_follow, 0, 0, 0);
			mFocusBtn.setText(R.string.follow);
		}
	}

	/**
	 * Unlike setUserInfoChanged, an empty description leaves the slogan's previous text in place.
	 */
	private void initData() {
		if (mUserInfo != null) {
			setGlassBg();
			mUserName.setText(mUserInfo.getNickName());
			if (!TextUtils.isEmpty(mUserInfo.getDescribe())) {
				mUserSlogan.setText(mUserInfo.getDescribe());
			}
			setFocusNum();
			mFansNum.setText(String.format(getString(R.string.personal_fan),
					mUserInfo.getFanNum()));
			// Hides the buttons when the shown user is the logged-in one, even in a mode other
			// than 1; nothing here makes them visible again.
			if (UserConfig.getInstanse(MyApplication.getInstance()).getUserCode()
					.equals(mUserInfo.getUserCode())) {
				mOperateLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * For the own user the count comes from UserConfig, because chanagedUserFocusNum updates that
	 * count and not the shown UserInfo.
	 */
	private void setFocusNum(){
		if (mUserInfo != null) {
			if (UserConfig.getInstanse(MyApplication.getInstance()).getUserCode()
					.equals(mUserInfo.getUserCode())) {
				mFousNum.setText(String.format(getString(R.string.personal_follower),
						UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo().getFollowNum()));
			}else {
				mFousNum.setText(String.format(getString(R.string.personal_follower),
						mUserInfo.getFollowNum()));
			}
		}
	}

	/**
	 * Sex 1 picks rounded options with last argument 1, any other value with 0. A missing view or
	 * user clears the background with null.
	 */
	private void setGlassBg() {
		if (mHeadIcon != null && mUserInfo != null) {
			if (mUserInfo.getV()) {
				mHeadIcon.setV(true);
			} else {
				mHeadIcon.setV(false);
			}
			MLog.d("devlog", "user sex: " + mUserInfo.getSex());
			if (mUserInfo.getSex()!=1) {
				iconOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, 0);
			}else {
				iconOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, 1);
			}
			mHeadIcon.displayImage(
					mUserInfo.getIconUrl(), iconOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A null bitmap clears the background instead of starting a blur.
							if (loadedImage != null) {
								new GlassImageTask().execute(loadedImage);
							} else {
								Fragment fragment = getParentFragment();
								if (fragment instanceof PersonalFragment) {
									((PersonalFragment) fragment)
											.setGlassBackGround(null);
								} else if (activity instanceof PersonalActivity) {
									((PersonalActivity) activity).setGlassBackGround(null);
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			Fragment fragment = getParentFragment();
			if (fragment instanceof PersonalFragment) {
				((PersonalFragment) fragment).setGlassBackGround(null);
			} else if (activity instanceof PersonalActivity) {
				((PersonalActivity) activity).setGlassBackGround(null);
			}
		}
	}

	/**
	 * Stores the info even when null, but then leaves the views unchanged; the avatar and blur are
	 * redone only when isChangeGlass is true.
	 */
	public void setUserInfoChanged(UserInfo userInfo, boolean isChangeGlass) {
		if (isAdded()) {
			this.mUserInfo = userInfo;
			if (mUserInfo != null) {
				this.mUserInfo = userInfo;
				if (isChangeGlass) {
					setGlassBg();
				}
				mUserName.setText(mUserInfo.getNickName());
				// Set unconditionally, so an empty description clears the old slogan.
				mUserSlogan.setText(mUserInfo.getDescribe());
				setFocusNum();
				mFansNum.setText(String.format(getString(R.string.personal_fan),
						mUserInfo.getFanNum()));
			}
		}
	}

	/**
	 * Every listener is this fragment; onClick tells the views apart by id.
	 */
	private void initListener() {
		mFousNum.setOnClickListener(this);
		mFansNum.setOnClickListener(this);
		mFocusBtn.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mHeadIcon.setOnClickListener(this);
		mUserName.setOnClickListener(this);
		mUserSlogan.setOnClickListener(this);
	}

	/**
	 * Blurs a loaded avatar off the main thread. It re-encodes the bitmap through
	 * ImageUtils.toByteArray with 30, decodes it with inSampleSize 3 so the blur works on a
	 * smaller image, then applies Blur with 5. Any exception yields null, which leaves the current
	 * background untouched.
	 */
	private class GlassImageTask extends AsyncTask<Bitmap, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			if (isAdded()) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 3;
					byte[] bs = ImageUtils.toByteArray(params[0], 30);
					return Blur.apply(
							MyApplication.getInstance(),
							BitmapFactory.decodeByteArray(bs, 0,
									bs.length, options), 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Delivered only while still attached; a parent PersonalFragment takes precedence over
			// the activity.
			if (result != null && isAdded()) {
				Fragment fragment = getParentFragment();
				if (fragment instanceof PersonalFragment) {
					((PersonalFragment) fragment).setGlassBackGround(result);
				} else if (activity instanceof PersonalActivity) {
					((PersonalActivity) activity).setGlassBackGround(result);
				}
			}
		}
	}
	
	/**
	 * Reloads the logged-in user from UserConfig without redoing the avatar blur.
	 */
	public void upDataRefresh(){
		UserInfo userInfo = UserConfig
				.getInstanse(MyApplication.getInstance()).getUserInfo();
		setUserInfoChanged(userInfo, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_focus_num:
			// Opens the list only when the count is above zero. Extra "flag" is 1 for the follow
			// count and 2 for the fan count. Inside a PersonalFragment the parent starts it for
			// result with 555; otherwise it starts without a result.
			if (mUserInfo != null && mUserInfo.getFollowNum() > 0 &&  activity != null) {
				Intent intent = new Intent(activity, FansActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("usercoder", mUserInfo.getUserCode());
				if (getParentFragment() instanceof PersonalFragment) {
					getParentFragment().startActivityForResult(intent, 555);
				}else {
					startActivity(intent);
				}
			}
			break;

		case R.id.personal_fans_num:
			if (mUserInfo != null && mUserInfo.getFanNum() > 0 &&  activity != null) {
				Intent intent1 = new Intent(activity, FansActivity.class);
				intent1.putExtra("flag", 2);
				intent1.putExtra("usercoder", mUserInfo.getUserCode());
				if (getParentFragment() instanceof PersonalFragment) {
					getParentFragment().startActivityForResult(intent1, 555);
				} else {
					startActivity(intent1);
				}
			}
			break;
			
		case R.id.personal_head_ic:
			showDescription();
			break;
		
		case R.id.personal_username:
			showDescription();
			break;
			
		case R.id.personal_slogan:
			showDescription();
			break;
			
		case R.id.personal_send_msg:
			// mOwnUserinfo is set only for another user's page, so the button does nothing on
			// one's own page.
			if (mUserInfo != null && mOwnUserinfo != null && activity != null) {
				//进入聊天界面
				ChatMessageUtils.startChatRoomActivity(activity, 
						null,
						mUserInfo.getUserCode(), 
						mUserInfo.getNickName(), 
						mUserInfo.getIconUrl());
			}
			break;
			
		case R.id.personal_focus://关注TA
			if (mUserInfo != null && mOwnUserinfo != null) {
				// Unfollowing needs confirmation; following happens at once. In both cases the
				// follow state, the UserConfig count, other screens' lists and the fan count
				// change before the request is sent, and are reverted if the request fails.
				if (mUserInfo.isFoollow()) {
					// Nothing changes until the first button is confirmed; the cancel button has
					// no listener.
					OptionDialog optionDialog = new OptionDialog.Builder(activity).
							setMessage(R.string.cancle_focus).
							setSecondButton(R.string.cancel, null).
							setFristButton(R.string.submit, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//取关
									mUserInfo.setFoollow(false);
									chanagedUserFocusNum(false);
									setFocusStatus(false);
									noticeAppFocusedChanaged(mUserInfo.getUserCode(), false);
									cancelFocusUser();
									// The fan count drops by one locally, e.g. 10 becomes 9,
									// before the request result is known.
									mUserInfo.setFanNum(mUserInfo.getFanNum() - 1);
									mFansNum.setText(String.format(getString(R.string.personal_fan),
											mUserInfo.getFanNum()));
								}
							}).create(R.style.Dialog);
					optionDialog.show();
				}else {
					//关注
					mUserInfo.setFoollow(true);
					chanagedUserFocusNum(true);
					setFocusStatus(true);
					noticeAppFocusedChanaged(mUserInfo.getUserCode(), true);
					focusUser();
					// One more fan, e.g. 10 becomes 11.
					mUserInfo.setFanNum(mUserInfo.getFanNum() + 1);
				}
				// In the unfollow branch the dialog is still open here, so this redraws the
				// unchanged count; the dialog handler redraws it again after confirmation.
				mFansNum.setText(String.format(getString(R.string.personal_fan),
						mUserInfo.getFanNum()));
			}
			break;

		default:
			break;
		}
	}
	
	/**关注状态变化以后通知已经刷新过的界面*/
	private synchronized void noticeAppFocusedChanaged(String usercode,boolean focused){
		FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).
		changeObjectsSatus(usercode, focused);
	}
	
	/**
	 * Moves the logged-in user's follow count in UserConfig by one in the given direction.
	 */
	private synchronized void chanagedUserFocusNum(boolean isFocus){
		synchronized (this) {
			if (isFocus) {
				UserConfig.getInstanse(MyApplication.getInstance()).setFollowNumAdd();
			}else{
				UserConfig.getInstanse(MyApplication.getInstance()).setFollowNumDecrease();
			}
		}
	}
	
	/**
	 * Refreshes only when both the request code and the result code are 555.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (555 == requestCode && 555 == resultCode) {
			upDataRefresh();
		}
	};
	
	/**
	 * The final local keeps a failure tied to the user who was followed, even if setUserInfo
	 * replaced mUserInfo while the request was in flight. Success needs no work, since the state
	 * was applied beforehand.
	 */
	private void focusUser(){
		final UserInfo userInfo = mUserInfo;
		ProtocolService.friendFollow(mUserInfo.getUserCode(), 
				UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), 
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						restoreFocusState(userInfo, false);
					}
				});
	}
	
	/**
	 * Same capture as focusUser; a failure restores the followed state.
	 */
	private void cancelFocusUser(){
		final UserInfo userInfo = mUserInfo;
		ProtocolService.friendFollowDelete(mUserInfo.getUserCode(), 
				UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), 
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						restoreFocusState(userInfo, true);
					}
				});
	}
	
	/**
	 * Undoes every optimistic step in reverse. For example, a failed follow sets the flag false,
	 * lowers the UserConfig count, tells other lists and drops fans from 11 to 10. The views are
	 * redrawn only if this user is still shown and the fragment is attached.
	 */
	private void restoreFocusState(UserInfo userInfo, boolean focused) {
		userInfo.setFoollow(focused);
		chanagedUserFocusNum(focused);
		noticeAppFocusedChanaged(userInfo.getUserCode(), focused);
		userInfo.setFanNum(userInfo.getFanNum() + (focused ? 1 : -1));
		if (userInfo == mUserInfo && isAdded()) {
			setFocusStatus(focused);
			mFansNum.setText(String.format(getString(R.string.personal_fan),
					userInfo.getFanNum()));
		}
	}
	
	/**
	 * The popup is created once and reused; the big icon URL is preferred, with the small one used
	 * when it is empty.
	 */
	private void showDescription(){
		if (activity != null && mUserInfo != null) {
			String userDesc = mUserInfo.getDescribe();
			if (mPersonalPopupwindow == null) {
				mPersonalPopupwindow = new DescriptionPopupwindow(activity);
			}
			String smallIcUrl = mUserInfo.getIconUrl();
			String bigIcUrl = mUserInfo.getBigIconUrl();
			boolean isV = mUserInfo.getV();
			String vDesc = mUserInfo.getVDesc();
			if (isAdded()) {
				mPersonalPopupwindow.showAtLocation(
						mRootView, Gravity.TOP, 0, 0, 
						StringUtils.isEmpty(bigIcUrl)?smallIcUrl:bigIcUrl,
						userDesc,isV,vDesc,
						mUserInfo.getNickName(),mUserInfo.getSex());
			}
		}
	}

}
