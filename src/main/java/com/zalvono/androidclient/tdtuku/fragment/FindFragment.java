/*
 * Shows a discovery screen: a pull-to-refresh list of organizations whose header holds a paged
 * category grid and a horizontal strip of users. All data comes from one paged request,
 * ProtocolService.getCategory2, and dueSuccessData either rebuilds every adapter (first load) or
 * appends a page (load more). The organization list is held twice in step: mOrganizationData keeps
 * entities for click lookup, mAdapterData keeps display maps, and the size of mAdapterData is the
 * next request offset. The header is inflated in onCreateView so that onViewCreated can find the
 * pager and strip inside it.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.OrganizationActivity;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SearchActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.CompatibleAdapter;
import com.zalvono.androidclient.tdtuku.adapter.DarenAdapter;
import com.zalvono.androidclient.tdtuku.entity.CategoryDatas;
import com.zalvono.androidclient.tdtuku.entity.FindHomeEntity;
import com.zalvono.androidclient.tdtuku.entity.OrganizationDetailEntity.OrganizationDetail;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity.UserInfo;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.widget.CategoryView;
import com.zalvono.androidclient.tdtuku.widget.CirclePageIndicator;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String CACHE_TAG = "FindFragment";
	/** 首次加载（使用缓存） */
	private static final int CACHE_REFRESH = 65281;
	/** 加载更多 */
	private static final int LOAD_MORE = 65283;
	private PullToRefreshListView mOrganizationListView;
	private HListView mDarenListView;
	private ViewPager mCategoryViewPager;
	private View mHeaderView;
	private Activity mActivity;
	/**
	 * Display maps for organization rows, one per entry of mOrganizationData at the same index;
	 * its size is the offset for the next page.
	 */
	private List<Map<String, Object>> mAdapterData;
	/**
	 * Users behind the strip; stays null until a response carries a non-empty list, which the
	 * click handler checks.
	 */
	private List<UserInfo> mDarenData;
	private List<OrganizationDetail> mOrganizationData;
	private CategoryAdapter mCategoryAdapter;
	private BaseAdapter mOrganizationAdapter;

	@Override
	public void onAttach(Activity activity) {
		// Kept for intents, spacer views and adapters built later in callbacks.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent so it can be added as a list header below; it must exist before
		// onViewCreated looks up its children.
		mHeaderView = inflater.inflate(R.layout.category_header_view, null,
				false);
		return inflater.inflate(R.layout.fragment_find, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mOrganizationListView = (PullToRefreshListView) view
				.findViewById(R.id.category_list);
		mOrganizationListView.setOnRefreshListener(this);
		mCategoryViewPager = (ViewPager) mHeaderView
				.findViewById(R.id.head_pager);
		mDarenListView = (HListView) mHeaderView.findViewById(R.id.daren_listview);
		// Blank spacers at both ends of the strip; the header shifts item positions, so the click
		// handler subtracts the header count.
		mDarenListView.addHeaderView(generateHeaderView());
		mDarenListView.addFooterView(generateHeaderView());
		mDarenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View arg1, int position, long arg3) {
                // Example: with one header, a tap at position 3 maps to user index 2; the footer
                // maps to index size and is rejected by the bound check.
                int headCount = ((HListView) parent).getHeaderViewsCount();
                int actualPosition = position - headCount;
                if (mDarenData == null || actualPosition < 0 || actualPosition >= mDarenData.size()) {
                    return;
                }
                // Only a logged-in user may open a profile; otherwise MainActivity starts login
                // instead.
                if(UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null) {
                    Intent intent = new Intent(mActivity, PersonalActivity.class);
                    UserInfo info = mDarenData.get(actualPosition);
                    intent.putExtra("userCode", info.getUserCode());
                    intent.putExtra("name", info.getNickName());
                    startActivity(intent);
                } else {
                    ((MainActivity)mActivity).startLoginActivity();
                }
            }
        });

		// Added here, before any adapter is set in dueSuccessData.
		mOrganizationListView.getRefreshableView().addHeaderView(mHeaderView);
		if (isAdded()) {
			// First request starts at offset 0 in first-load mode.
			requestCategoryData(0, CACHE_REFRESH);
			mOrganizationListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(android.widget.AdapterView<?>parent, View arg1, int position,
								long arg3) {
							// Example: if the list reports one header, position 1 maps to
							// organization index 0.
							int headCount = ((ListView) parent).getHeaderViewsCount();
							int actualPosition = position - headCount;
							if(actualPosition >= 0 && mOrganizationAdapter.getCount() > actualPosition){
							String organId = mOrganizationData.get(actualPosition).getOrganId();
							Intent in = new Intent(mActivity, OrganizationActivity.class);
							in.putExtra("organId", organId);
							startActivity(in);
							}
						}
					});
		}
	}

	/**
	 * Offset is the number of organizations already loaded; invokeBy selects caching and
	 * loading-view behaviour and how dueSuccessData merges the result.
	 */
	private void requestCategoryData(int offset, final int invokeBy) {
		ProtocolService.getCategory2(offset,
				new SimpleRequestCallBack<FindHomeEntity>(getView()) {
					@Override
					public void onSuccess(FindHomeEntity entity) {
						// The response may arrive after the fragment is detached; building rows
						// needs resources, so it is dropped then.
						if (isAdded()) {
							dueSuccessData(entity, invokeBy);
						}
					}

					@Override
					public void onFailure(HttpException error) {
					}

					@Override
					protected void failureRefresh() {
						if (isAdded()) {
							requestCategoryData(0, CACHE_REFRESH);
						}
					}

					@Override
					protected String getCacheTag() {
						// Only first-page responses use the cache key; load-more pages are not
						// cached under it.
						return invokeBy == CACHE_REFRESH ? CACHE_TAG : null;
					}

					@Override
					protected boolean showLoadingView() {
						// Load more relies on the list's own pull footer instead of a loading
						// view.
						return invokeBy == CACHE_REFRESH;
					}

					@Override
					public void onLoadingCompleted() {
						// Ends the pull indicator in both modes, on success or failure.
						mOrganizationListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the title's right button is handled, opening search; other ids do nothing.
		switch (v.getId()) {
		case R.id.title_btn_right:
			startActivity(new Intent(mActivity, SearchActivity.class));
			break;

		default:
			break;
		}
	}

	private void dueSuccessData(FindHomeEntity entity, int invokeBy) {
		// LOAD_MORE is only requested once mAdapterData is non-empty, so both lists and the
		// adapter already exist here.
		if (invokeBy == LOAD_MORE) {
			List<OrganizationDetail> list = entity.getOrganizationEntities();
			if (list != null && list.size() > 0) {
				// Both lists grow by the same page in the same order, keeping indices aligned for
				// the click handler.
				mAdapterData.addAll(encapsulateOrganizationData(list));
				mOrganizationData.addAll(list);
				mOrganizationAdapter.notifyDataSetChanged();
				// A short page marks the end: 7 items disables further pulling, while 10 keeps it
				// on for another page.
				if (list.size() < 10) {
					mOrganizationListView.setMode(Mode.DISABLED);
				}
			} else {
				mOrganizationListView.setMode(Mode.DISABLED);
			}
		} else {
			// A fresh load re-enables pulling from the end, even if an earlier short page disabled
			// it.
			mOrganizationListView.setMode(Mode.PULL_FROM_END);
			// A null category list keeps whatever pager adapter was set before.
			if (entity.getCategorys() != null) {
				mCategoryAdapter = new CategoryAdapter(entity.getCategorys());
				mCategoryViewPager.setAdapter(mCategoryAdapter);
				CirclePageIndicator indicator = (CirclePageIndicator) mHeaderView
						.findViewById(R.id.head_pager_indicator);
				indicator.setViewPager(mCategoryViewPager);
			}
			
			List<UserInfo> userInfos = entity.getDarens();
			// An empty or null user list leaves the previous strip and mDarenData untouched.
			if (userInfos != null && userInfos.size() > 0) {
				mDarenData = userInfos;
				ListAdapter adapter = generateDarenAdapter(userInfos);
				mDarenListView.setAdapter(adapter);
			}
			
			List<OrganizationDetail> organizationEntities = entity.getOrganizationEntities();
			// Null becomes an empty list so encapsulation works and a later pull sees zero rows
			// and reloads the first page.
			if (organizationEntities == null) {
				organizationEntities = new ArrayList<OrganizationDetail>();
			}
			mOrganizationData = organizationEntities;
			// Also replaces mAdapterData, discarding any appended pages.
			mOrganizationAdapter = generateOrganizationAdapter(organizationEntities);
			mOrganizationListView.setAdapter(mOrganizationAdapter);
		}
	}
	
	private ListAdapter generateDarenAdapter(List<UserInfo> userInfos){
	    DarenAdapter adapter = new DarenAdapter(mActivity, userInfos);
	    return adapter; 
	}

	/**
	 * CompatibleAdapter pairs the keys with the view ids by position: avatar to avatar_icon,
	 * nickName to nick_name, and so on; both arrays must keep the same length and order.
	 */
	private BaseAdapter generateOrganizationAdapter(
			List<OrganizationDetail> organizationEntities) {
		mAdapterData = encapsulateOrganizationData(organizationEntities);
		CompatibleAdapter adapter = new CompatibleAdapter(mActivity,
				mAdapterData, R.layout.item_organization, new String[] {
						"avatar", "nickName", "memberCount", "production", "images" },
				new int[] { R.id.avatar_icon, R.id.nick_name, R.id.member_count,
						R.id.production, R.id.several_imageview });
		return adapter;
	}

	/**
	 * Each entity becomes a map with the five adapter keys; the counts are formatted through
	 * string resources, so the fragment must be attached, which the isAdded check in onSuccess
	 * ensures.
	 */
	private List<Map<String, Object>> encapsulateOrganizationData(
			List<OrganizationDetail> data) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(
				data.size());
		for (OrganizationDetail entity : data) {
			Map<String, Object> map = new HashMap<String, Object>(5);
			map.put("avatar", entity.getOrganIcon());
			map.put("nickName", entity.getName());
			map.put(
					"memberCount",
					getString(R.string.organization_member_count,
							entity.getMemberNum()));
			map.put("production",
					getString(R.string.organization_production,
							entity.getReleaseNum()));
			map.put("images", entity.getThumbnail());
			result.add(map);
		}
		return result;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list only pulls from the end, so a pull means the next page: with 20 rows loaded it
		// requests offset 20; with none it reloads the first page.
		if (mAdapterData != null && mAdapterData.size() > 0) {
			requestCategoryData(mAdapterData.size(), LOAD_MORE);
		} else {
			requestCategoryData(0, CACHE_REFRESH);
		}
	}
	
	/**
	 * A new view per call, since one view cannot serve as both header and footer; its width comes
	 * from a dimension and it fills the strip's height.
	 */
	private View generateHeaderView(){
		View view = new View(mActivity);
		int width = getResources().getDimensionPixelSize(R.dimen.find_daren_headerview_width);
		AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Pages the categories in groups of at most six, one CategoryView per page.
	 */
	private class CategoryAdapter extends PagerAdapter {

		private final static int PAGE_SIZE = 6;
		private List<CategoryDatas> mData;

		public CategoryAdapter(List<CategoryDatas> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// Ceiling division: 13 categories give 3 pages (6, 6, 1), 12 give 2, and none give 0.
			return mData.size() % PAGE_SIZE == 0 ? mData.size() / PAGE_SIZE
					: (mData.size() / PAGE_SIZE + 1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CategoryView convertView = null;
			if (0 == 0) {
				// A new view is built every time the pager asks for a page, filled with that
				// page's slice.
				convertView = new CategoryView(mActivity);
				convertView.setImageUrls(getPageData(position));
			}
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Returns one row per category on the page, each holding icon, id and name in that order.
		 */
		private String[][] getPageData(int position) {
			int start = position * PAGE_SIZE;
			// The last page is clipped: position 2 with 13 categories gives start 12, end 13, so
			// one row.
			int end = Math.min(start + PAGE_SIZE, mData.size());
			List<CategoryDatas> list = mData.subList(start, end);
			String[][] data = new String[list.size()][3];
			for (int i = 0; i < data.length; i++) {
				CategoryDatas categoryDatas = list.get(i);
				data[i][0] = categoryDatas.getIcon();
				data[i][1] = categoryDatas.getId();
				data[i][2] = categoryDatas.getName();
			}
			return data;
		}
	}

}
