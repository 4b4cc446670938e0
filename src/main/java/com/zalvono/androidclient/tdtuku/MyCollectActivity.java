/*
 * Shows the signed-in user's favourites in a multi-column list that loads ten items per page from
 * the server. The first page loads in onCreate, pulling down reloads it, and scrolling to the end
 * appends the next page, whose offset is the adapter's current count. The right title button
 * toggles a delete mode, and deleting an item goes through a confirm dialog and a server call. A
 * static handler sets a static flag so the next onResume reloads the list from scratch.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.CollectAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.CollectEntity;
import com.zalvono.androidclient.tdtuku.network.AbsHttpResponseHandler;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.lang.reflect.Type;

/**
 * 我的收藏
 */

public class MyCollectActivity extends BaseActivity implements View.OnClickListener,MutlClickAdapter.onMutlClickListener,PLA_AdapterView.OnItemClickListener{
	/**
	 * Shared by every instance and created lazily by getHandle, so it can be reached without an
	 * activity reference.
	 */
	public static UpdateHandler myHandler;
	/**
	 * True while delete mode is off, so the next tap on the title button turns delete mode on.
	 */
	private boolean isDel = true;
	private CollectAdapter adapter;
	private MultiPagingView mPagingView;
	private MultiColumnPullToRefreshListView mListView;
	/**
	 * Static so that UpdateHandler, which holds no activity reference, can set it; onResume reads
	 * it and clears it.
	 */
	private static  boolean isUpdate = false;
	private int collectNum;
	private String userCode;
	private View delView;
	/**
	 * Mirrors delete mode (always !isDel after a toggle) so a pull-to-refresh that rebuilds the
	 * adapter keeps the same mode.
	 */
	private boolean isRefreshDel = false;
	/**
	 * Once a pull-to-refresh sets this false, later page-0 loads no longer call setRequestInit in
	 * onStart, because nothing shown here sets it back to true.
	 */
	private boolean isRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		userCode = getUserCode();
		initView();
		getMyCollet(userCode, 0, 10, false);
	}

	/**
	 * Returns an empty string when no user info is held, and that empty code is still sent with
	 * every request.
	 */
	private String getUserCode() {
		// 登陆后
		String code = "";
		if (UserMgr.getInstance().getUserInfo() != null) {
			code = UserMgr.getInstance().getUserID() ;
		}
		return code;
	}

	public static UpdateHandler getHandle(){
		if (myHandler == null) {
			myHandler =new UpdateHandler();
		}
		return myHandler;
	}

	private void initView() {
		setBackButton();
		// The delete button starts disabled and is enabled only after a page-0 load returns items.
		delView = getRightButton(null, R.drawable.del_top_unable);
		delView.setOnClickListener(this);
		delView.setEnabled(false);
		setTitle(R.string.my_collect_title);

		mPagingView = (MultiPagingView) findViewById(R.id.collect_pagingview);
		mListView = mPagingView.initTargetView(false);
		// Two header views are added here, which is why onItemClick subtracts 2 from the list
		// position.
		mListView.addFirstHeaderView(46, -1);
		mListView.addSecondHeaderView();
		mListView.setFocusable(true);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isRefresh = false;
				getMyCollet(userCode, 0, 10, false);
			}
		});
		mPagingView.setOnLoadListener(new MultiPagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				// No adapter means no first page has arrived, so there is nothing to append to and
				// the loading footer is simply closed.
				if (adapter == null) {
					mPagingView.onLoadComplete();
					return;
				}
				getMyCollet(userCode, adapter.getCount(), 10, false);
			}
		});
	}
	/**
	 * When del is true, a successful response replaces the whole adapter and resets delete mode;
	 * otherwise fillData decides between first load, refresh and append by offset.
	 */
	private void getMyCollet(String muserCode,final int offset,int pagesize,final boolean del) {
		ProtocolService.getMyCollect(muserCode, offset, pagesize, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The full-page loading state is shown only for a page-0 request, never for
				// load-more.
				if (offset == 0 && isRefresh) {
					setRequestInit();
				}
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				setRequestSuccess();
				MLog.d(response.result);

				Gson gson = new Gson();
				Type type = new TypeToken<CollectEntity>() {
				}.getType();
				// Gson returns null for an empty body, which falls through to the network-error
				// toast below.
				CollectEntity collect = gson.fromJson(response.result, type);
				if (collect != null) {
					if (del) {
						if (collect.isSuccess()) {
							adapter = new CollectAdapter(MyCollectActivity.this, collect.getDatas());
							adapter.addMutlClickListener(MyCollectActivity.this);
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							isDel = true;
							isRefreshDel = false;
							adapter.setDel(false);
							delView.setEnabled(true);
							getRightButton(null, R.drawable.del_top_selector).setEnabled(true);
							// An empty refill after deleting shows the no-data tip and disables
							// the delete button again.
							if (collect.getDatas().size() <= 0) {
								mPagingView.setNoData(R.string.no_collection_tips);
								delView.setEnabled(false);
								getRightButton(null, R.drawable.del_top).setEnabled(false);
							}
						}else {
							// Error code 2 is handled without a toast, both here and in fillData
							// and cancelmyCollect.
							if (collect.getError() != 2) {
								ToastUtils.show(MyCollectActivity.this, collect.getMessage());
							}
						}
					}else {
						fillData(offset, collect);
					}
				}else {
					ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed page-0 load gets a retry callback that requests page 0 again; a failed
				// load-more only closes the footer and shows a toast.
				if (offset ==0) {
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							getMyCollet(userCode, 0, 10, false);
						}
					});
				}else {
					mPagingView.onLoadComplete();
					ToastUtils.show(MyCollectActivity.this, R.string.load_more_fail);
				}
			}
		});
	}
	
	private void fillData(int offset,CollectEntity collect){
		if (collect.isSuccess()) {
			if (collect.getDatas() != null) {
				// With offset 0, a null adapter means a first load (or a reload after onResume
				// cleared it); an existing adapter means a pull-to-refresh.
				if (offset == 0) {
					if (adapter == null) {
						if (collect.getDatas().size() > 0) {
                            adapter = new CollectAdapter(this, collect.getDatas());
                            mListView.setAdapter(adapter);
                            delView.setEnabled(true);
                            adapter.addMutlClickListener(this);
                            getRightButton(null, R.drawable.del_top_selector).setOnClickListener(this);
                        }else {
                            delView.setEnabled(false);
                            getRightButton(null, R.drawable.del_top_unable).setEnabled(false);
                            mPagingView.setNoData(R.string.no_collection_tips);
                        }
					}else {
						mListView.onRefreshComplete();
                        if (collect.getDatas().size() > 0) {
                            adapter = new CollectAdapter(this, collect.getDatas());
                            mListView.setAdapter(adapter);
                            // The rebuilt adapter keeps the delete mode the user had before
                            // refreshing.
                            adapter.setDel(isRefreshDel);
                            adapter.notifyDataSetChanged();
                            adapter.addMutlClickListener(this);
                        } else {
                            // An empty refresh leaves the old adapter and its items in place.
                            ToastUtils.show(this,R.string.load_more_fail);
                        }
					}
				}else {
					// With offset > 0 the adapter is assumed to exist, because onLoadData returns
					// early when it is null.
					if (collect.getDatas().size() > 0) {
						adapter.addAll(collect.getDatas());
					} else {
						mPagingView.setNoMore(true);
					}
					mPagingView.onLoadComplete();
				}
			}
		}else {
			if (offset != 0) {
				mPagingView.onLoadComplete();
			} else if (adapter != null) {
				mListView.onRefreshComplete();
			}
			// Error 9 shows the server's message as the list's no-data text instead of a toast.
			if (collect.getError() == 9) {
				getRightButton(null, R.drawable.del_top_unable).setEnabled(false);
				mPagingView.setNoData(collect.getMessage());
			}else {
				if (collect.getError() != 2) {
					ToastUtils.show(getApplicationContext(), collect.getMessage());
				}
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			refreshTitle();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing until a first page has created the adapter; otherwise it flips between a
	 * "cancel" text button and the delete icon.
	 */
	private void refreshTitle(){
		if (adapter != null) {
			if (isDel) {
				adapter.setDel(true);
				isDel = false;
				ViewGroup button = (ViewGroup) getRightButton(R.string.cancle, 0);
				TextView mTextView = (TextView) button.getChildAt(0);
				mTextView.setTextColor(getResources().getColor(R.color.jetblack));
				adapter.notifyDataSetChanged();
			}else {
				adapter.setDel(false);
				isDel = true;
				getRightButton(null, R.drawable.del_top);
				adapter.notifyDataSetChanged();
			}
			isRefreshDel = !isDel;
		}
	}
	
	@Override
	public void onViewClick(View v, final int position) {
		switch (v.getId()) {
		case R.id.collect_del:
			delDialog(position);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The position is captured when the dialog is built, so the item deleted is the one at that
	 * index when the user confirms.
	 */
	private void delDialog(final int position){
		OptionDialog dialog = new OptionDialog.Builder(this)
				.setMessage(R.string.del_collect_str)
				.setSecondButton(R.string.cancle,
						null)
				.setFirstButtonBG(R.drawable.icon_end)
				.setFristButton(R.string.download_del_btn_str,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelmyCollect(userCode, String.valueOf(adapter.getList().get(position).getContentId()), 
										String.valueOf(adapter.getList().get(position).getType()),position);
							}
						}).create(R.style.Dialog);
		dialog.show();
	}
	
	private void cancelmyCollect(String muserCode,String contentID,String type,final int position){
		ProtocolService.getCollectDetele(muserCode, contentID, type, new AbsHttpResponseHandler(this){
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseEntity>() {
				}.getType();
				BaseEntity entity = gson.fromJson(response.result, type);
				if (entity != null) {
					if (entity.isSuccess()) {
						// Decrements the cached favourite count on the user info, which is assumed
						// to be non-null while the user is signed in.
						collectNum = UserMgr.getInstance().getUserInfo().getCollectNum() - 1;
						UserMgr.getInstance().getUserInfo().setCollectNum(collectNum);
						adapter.getList().remove(position);
						adapter.notifyDataSetChanged();
						// The list stays in delete mode after a removal so the user can keep
						// deleting.
						adapter.setDel(true);
						ToastUtils.show(MyCollectActivity.this, R.string.delete_success);
						//当前请求已经无数据，则再次刷新
						if (adapter.getList().size() <= 0 && collectNum > 0) {
							getMyCollet(userCode, adapter.getCount(), 10,true);
						}else if(adapter.getList().size() <= 0 && collectNum <= 0){
							mPagingView.setNoData(R.string.no_collection_tips);
							getRightButton(null, R.drawable.del_top_unable).setEnabled(false);
						}
					}else {
						if (entity.getError() != 2) {
							ToastUtils.show(getApplicationContext(), entity.getMessage());
						}
					}
				}else {
					ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				}
				// The base handler's onSuccess runs last, after the list has already been updated.
				super.onSuccess(response);
			}
		});
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		if (adapter == null) {
			return;
		}
		Intent intent = new Intent();
		// The index is shifted by the two header views, so list position 2 maps to item 0 and
		// position 5 to item 3.
		if (adapter.getList().get(position-2).getType() == 1) {
			intent.setClass(this, LivingActivity.class);
		}else {
			intent.setClass(this, LivingDetailActivity.class);
		}
		intent.putExtra("id", String.valueOf(adapter.getList().get(position-2).getContentId()));
		intent.putExtra("userCode", adapter.getList().get(position-2).getUserCode());
		intent.putExtra("title", adapter.getList().get(position-2).getTitle());
		intent.putExtra("type", String.valueOf(adapter.getList().get(position-2).getType()));
		startActivity(intent);
	}

	public static class UpdateHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 100 only raises the flag; the reload waits for the next onResume.
			case 100:
				isUpdate = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isUpdate) {
			// The adapter is nulled right after the asynchronous request starts, before its
			// response arrives, so fillData treats the response as a first load and builds a new
			// adapter.
			getMyCollet(userCode, 0, 10, false);
			adapter = null;
			isUpdate = false;
			isDel = true;
			isRefreshDel = false;
			// Delete mode is reset together with its two flags so the title button and the adapter
			// state stay in step.
			getRightButton(null, R.drawable.del_top);
		}
	}
}
