/*
 * Lists people the user may invite or follow, drawn from the phone's contacts (flag 0) or Sina
 * Weibo friends (flag 2). After onActivityCreated shows the loading state, local numbers are
 * gathered by LoadContactTask, or Weibo friends are requested, and SearchFriendModeService reports
 * back through mHandler using the int constants below. Weibo takes two rounds: the friend list
 * arrives first, then its ids are sent back to learn which are registered users. Results are
 * merged from mOriginalUsers (local candidates) into mSupportUsers (the rows shown), and refresh,
 * loadding and success switch between the retry, progress and content views.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.BindFriendAdapter;
import com.zalvono.androidclient.tdtuku.entity.BindFriedUser;
import com.zalvono.androidclient.tdtuku.entity.BindFriendEntity;
import com.zalvono.androidclient.tdtuku.entity.PhoneContact;
import com.zalvono.androidclient.tdtuku.network.SearchFriendModeService;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.share.SinaWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.utils.ContactManage;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendfragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, FocusButton.OnFocusLinstener {
	/**
	 * Message codes are shared with SearchFriendModeService, which receives mHandler and posts
	 * these values as msg.what.
	 */
	public static final int FAILED = 12;
	private static final String FLAG = "flag";
	public static final int FRIEND_EMPTY = 51;
	public static final int GET_CONTACT_FAILED = 238;
	public static final int GET_CONTACT_SUCCESS = 234;
	public static final int GET_SINA_CONTACT_SUCCESS = 235;
	public static final int GET_SINA_FRIENDS_SUCCESS = 259;
	static String TAG = "BindThirdFriendfragment";
	
	private BindFriendAdapter mBindFriendAdapter;
	private BindFriendEntity mBindFriendEntity;
	
	private int mFlag;
	private SearchFriendModeService mFriendModeService;
	private ListView mListView;
	
	private View mLoaddingLayout;
	
	/**
	 * Candidates gathered locally before the server answers; entries the server matches are taken
	 * out during the merge.
	 */
	private List<BindFriedUser> mOriginalUsers;
	/**
	 * Passed to the service as its page size; Weibo friends are always requested from page 1.
	 */
	private int mPageCount=50;
	private View mRefreshLayout;
	private List<BindFriedUser> mSupportUsers;
	
	private String mUserCode;
	private InviteRequestListener mInviteRequestListener=new InviteRequestListener();

	public static InviteFriendfragment newInstance(int flag) {
		InviteFriendfragment f = new InviteFriendfragment();
		Bundle args = new Bundle();
		args.putInt(FLAG, flag);
		f.setArguments(args);
		return f;
	}
	
	private Handler mHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the fragment is detached are dropped, because the toasts and
			// views below need an attached activity.
			if(!isAdded()){
				return;
			}
			switch (msg.what) {
			case GET_CONTACT_FAILED:
				if (isAdded()) {
					refresh();
					ToastUtils.show(getActivity().getApplicationContext(), R.string.contact_bind_fiiled);
				}
				break;
			case GET_CONTACT_SUCCESS:
				if (isAdded()) {
					success();
					mBindFriendEntity = (BindFriendEntity) msg.obj;
					setDatas(mBindFriendEntity.getDatas());
				}
				break;
				case GET_SINA_CONTACT_SUCCESS:
					if (!isAdded()) {
						return;
					}
					success();
					mBindFriendEntity = (BindFriendEntity) msg.obj;
					setDatasSina(mBindFriendEntity.getDatas());
					break;
				case FRIEND_EMPTY:
					if (!isAdded()) {
						return;
					}
					success();
					ToastUtils.show(getActivity().getApplicationContext(), R.string.no_each_other_focus_firends);
					break;
				case FAILED:
					if (!isAdded()) {
						return;
					}
					// For FAILED, msg.obj carries the text to show.
					String strMessage = (String) msg.obj;
					ToastUtils.show(getActivity().getApplicationContext(), strMessage);
					break;
				case GET_SINA_FRIENDS_SUCCESS:
					if (isAdded()) {
						// First Weibo round: the raw friend list is kept and its ids are sent back
						// to the server.
						mOriginalUsers= (List<BindFriedUser>) msg.obj;
						LoadSinaFriends(mOriginalUsers);
					}
					break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mFlag = args.getInt(FLAG);
		}
		// getActivity is usable here because onCreate runs after the fragment is attached.
		mUserCode=UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
		mFriendModeService=new SearchFriendModeService(getActivity().getApplicationContext(),mPageCount,mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_friends, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View v) {
		mListView = (ListView) v.findViewById(R.id.listView);
		mLoaddingLayout = v.findViewById(R.id.progressing);
		mRefreshLayout = v.findViewById(R.id.refresh);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initLinstener();
	}

	private void initData() {
		mSupportUsers = new ArrayList<BindFriedUser>();
		mOriginalUsers = new ArrayList<BindFriedUser>();
		mBindFriendAdapter = new BindFriendAdapter(getActivity(), mSupportUsers, mUserCode,mFlag,this,this,TAG);
		// Reassigned to the list the adapter reports, so later additions and removals act on what
		// the adapter displays.
		mSupportUsers = mBindFriendAdapter.getDatas();
		mListView.setAdapter(mBindFriendAdapter);
		loadding();
		// flag 2: Sina Weibo friends, flag 0: phone contacts
		if(mFlag==2){
			SinaWeiBoConctorl weiBoConctorl=ShareContorl.getInstance(getActivity().getApplicationContext()).getSinaWeibo();
			mFriendModeService.getSinaFriends(Long.parseLong(weiBoConctorl.getUid()), 1);
		} else if(mFlag==0){
			new LoadContactTask().execute();
		}
	}
	
	/**
	 * Strips a leading "+86" only when exactly eleven digits follow; "8613812345678" or
	 * "+861381234" come back unchanged.
	 */
	private static String strhandle(String s) {
	    String result = s;
	    String regexPhone = "^(\\+86){1}\\d{11}";
	    if (s.matches(regexPhone)) {
	        result = s.substring(3);
	    }
	    return result;
	}

	private void initLinstener() {
		mListView.setOnItemClickListener(this);
		mRefreshLayout.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BindFriedUser bindFriedUser = mSupportUsers.get(position);
		// Rows built from local contacts keep type -1 and have no user code, so only rows the
		// server returned open a profile.
		if(bindFriedUser.getType()!=-1){
			Intent i = new Intent(getActivity(), PersonalActivity.class);
			i.putExtra("userCode", bindFriedUser.getUserCode());
			startActivity(i);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			doOperation();
			break;
		case R.id.search_friend_invite:
			// The tag is the row's user. Only the contacts mode sends an invite, but in every mode
			// the row is removed from the list at once.
			BindFriedUser bindFriedUser =(BindFriedUser) v.getTag();
			switch (mFlag) {
			case 0:
				mFriendModeService.invitePhoneContact(bindFriedUser.getMobile(),mUserCode);
				break;
			default:
				break;
			};
			mSupportUsers.remove(bindFriedUser);
			mBindFriendAdapter.setDatas(mSupportUsers);
			mBindFriendAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	private void doOperation() {
		switch (mFlag) {
		case 0:
			loadding();
			// LoadContactTask appends to mOriginalUsers, so it is emptied first to keep a retry
			// from doubling entries.
			mOriginalUsers.clear();
			new LoadContactTask().execute();
			break;
			
		case 2:
			loadding();
			SinaWeiBoConctorl weiBoConctorl=ShareContorl.getInstance(getActivity().getApplicationContext()).getSinaWeibo();
			mFriendModeService.getSinaFriends(Long.parseLong(weiBoConctorl.getUid()), 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Turns an error reply into a toast of its code and message. An empty reply fails JSON parsing
	 * and is only logged.
	 */
	private class InviteRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			if (TextUtils.isEmpty(response) || response.contains("error_code")) {
				// 如果服务器返回了错误提示，将错误提示解析出来
				try {
					JSONObject obj = new JSONObject(response);
					String error_message = obj.getString("error");
					String eror_code = obj.getString("error_code");
					response = "error_code: " + eror_code + "error_message: " + error_message;
					ToastUtils.show(getActivity(), response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtils.show(getActivity(), e.getMessage());
		}

	}
	/**
	 * 加载本地联系人
	 */
	private class LoadContactTask extends AsyncTask<Void, Void, String> {
		/**
		 * Taken on the UI thread when the task is created, so doInBackground never calls
		 * getActivity.
		 */
		private final Context mAppContext = getActivity().getApplicationContext();

		@Override
		protected String doInBackground(Void... params) {
			List<PhoneContact> mPhoneContacts = ContactManage.getAllContacts(mAppContext);
			BindFriedUser supportUser;
			StringBuilder sb = new StringBuilder();
			String phone;
			for (PhoneContact mPhoneContact : mPhoneContacts) {
				if (!StringUtils.isEmpty(mPhoneContact.getDisplayName()) && !StringUtils.isEmpty(mPhoneContact.getPhoneNumber())) {
					// Spaces and dashes go first, then a leading +86: "+86 138-1234-5678" becomes
					// "13812345678".
					phone = strhandle(mPhoneContact.getPhoneNumber().replaceAll(" +", "").replaceAll("-", ""));
					// Only numbers eleven digits long after cleanup are kept; each becomes a type
					// -1 entry whose id is the number itself.
					if (phone.length() == 11) {
						sb.append((phone + ","));
						supportUser = new BindFriedUser();
						supportUser.setNickName(mPhoneContact.getDisplayName());
						supportUser.setMobile(phone);
						supportUser.setType(-1);
	                    supportUser.setId(phone);
						mOriginalUsers.add(supportUser);
					}
				}
			}
			if (!TextUtils.isEmpty(sb)) {
				// Drops the trailing comma, so "a,b," becomes "a,b"; if no number qualified the
				// result stays empty.
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result means there is nothing to look up, so the progress view is cleared
			// here instead of waiting for a handler message.
			if(!TextUtils.isEmpty(result)){
				mFriendModeService.getPhoneContact(result, mUserCode);
			} else {
				if (!isAdded()) {
					return;
				}
				success();
				ToastUtils.show(getActivity().getApplicationContext(), R.string.no_phone_contact);
			}
		}
	}
	/**
	 * Joins the friends' ids into one comma-separated string for the second Weibo round, whose
	 * reply comes back as GET_SINA_CONTACT_SUCCESS.
	 */
	private void LoadSinaFriends(List<BindFriedUser> bindFriedUsers) {
		StringBuilder sb = new StringBuilder();
		for (BindFriedUser bindFriedUser : bindFriedUsers) {
			sb.append(new StringBuilder().append(bindFriedUser.getId()).append(",").toString());
		}
		if (!TextUtils.isEmpty(sb)) {
			sb.deleteCharAt(sb.length() - 1);
		}
		mFriendModeService.getSinaContact("SinaWeibo",sb.toString(),mUserCode);
	}
	
	
	protected void setDatas(List<BindFriedUser> datas) {
		for (BindFriedUser bindFriedUser : datas) {
		    // The id is set to the mobile number before the removal below, matching how
		    // LoadContactTask keyed its entries.
		    bindFriedUser.setId(bindFriedUser.getMobile());
			if(!bindFriedUser.isFollow()){
				bindFriedUser.setType(1);
				bindFriedUser.setId(bindFriedUser.getMobile());
				mSupportUsers.add(bindFriedUser);
			}
			mOriginalUsers.remove(bindFriedUser);
		}
		// Server users not yet followed come first as type 1, followed ones are dropped, and
		// unmatched contacts follow. For example, with contacts A, B and C, where the server
		// returns A unfollowed and B followed, the list becomes A (type 1) then C (type -1).
		mSupportUsers.addAll(mOriginalUsers);
		mBindFriendAdapter.setDatas(mSupportUsers);
		mBindFriendAdapter.notifyDataSetChanged();
	}

	protected  void setDatasSina(List<BindFriedUser> datas) {
		for (BindFriedUser bindFriedUser : datas) {
			// Weibo entries are keyed by user id, and only unfollowed matches are shown; unmatched
			// friends are not appended as they are for contacts.
			bindFriedUser.setId(bindFriedUser.getUserId());
			if(!bindFriedUser.isFollow()){
				bindFriedUser.setType(1);
				bindFriedUser.setId(bindFriedUser.getUserId());
				mSupportUsers.add(bindFriedUser);
			}
			mOriginalUsers.remove(bindFriedUser);
		}
		mBindFriendAdapter.setDatas(mSupportUsers);
		mBindFriendAdapter.notifyDataSetChanged();
		if(mSupportUsers.isEmpty()){
			ToastUtils.show(getActivity().getApplicationContext(), R.string.no_sina_firends);
		}
	}

	@Override
	public void onFocused(Object object) {
		
	}
	
	@Override
	public void onFocusCanceled(Object object) {
		
	}

	public void refresh() {
		// Shows the retry view, whose click calls doOperation and repeats the load for the current
		// mode.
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
	public void onDestroy() {
		// Removes the adapter registered under TAG, the same key passed to BindFriendAdapter in
		// initData.
		FocusAdaptersDataController.getInstanceFContext(getActivity()).removeAdapter(TAG);
		super.onDestroy();
	}

}
