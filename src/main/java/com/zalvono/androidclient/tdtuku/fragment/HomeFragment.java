/*
 * Shows a swipeable two-tab home screen whose first page is a DynamicFragment and second a
 * LiveFragment, with tab titles from the title_values string array, and slides its root layout
 * vertically to hide or reveal the title bar. The parent activity drives it from outside: it
 * switches tabs, asks the dynamic page to jump to its first entry, and hides or shows the bar.
 * Activity results and Observer updates are fanned out to both child pages, so each decides for
 * itself whether they apply.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SearchFriendActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.TabsPagerAdapter;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.widget.PagerSlidingTabStrip;
import com.zalvono.androidclient.tdtuku.widget.ScrollLayoutView;

import java.util.Observable;
import java.util.Observer;

public class HomeFragment extends BaseFragment implements View.OnClickListener,Observer{

	private ViewPager mViewPager;
	private PagerSlidingTabStrip mSlidingTabStrip;
	/**
	 * Created once per HomeFragment, and the order matters: index 0 must stay the DynamicFragment
	 * because the casts in setDynamicToFirst and scollDynamicToFirstPosition depend on it, and the
	 * titles pair with pages by position.
	 */
	private BaseFragment[] fragments =new BaseFragment[]{new DynamicFragment(),new LiveFragment()};
	/**
	 * Remembered so that a setCurrentItem call made before the views exist still takes effect in
	 * onViewCreated.
	 */
	private int mCurrentItem = 0;
	private ScrollLayoutView rootScrollView;
	/**
	 * Scroll offset at which the title bar is fully pushed out of view; read from the inherited
	 * mTitleBar once the view is created.
	 */
	private int titleBarHeight;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootScrollView =  (ScrollLayoutView)view.findViewById(R.id.rootScrollView);
		mSlidingTabStrip =(PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		
		String[] mTitles = getActivity().getResources().getStringArray(R.array.title_values);
		mViewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(),mTitles,fragments));
		mSlidingTabStrip.setViewPager(mViewPager);
		mViewPager.setCurrentItem(mCurrentItem);
		mSlidingTabStrip.setCurrentItem(mCurrentItem);
		
		titleBarHeight = mTitleBar.getTitleBarHeight();
		
        // The root is sized to the whole screen height rather than its container; the cast
        // requires its parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootScrollView.getLayoutParams();
        params.height = DensityUtil.getScreenHeight(getActivity());
        rootScrollView.requestLayout();
	}
	
	public void setDynamicToFirst() {
		mViewPager.setCurrentItem(0);
		((DynamicFragment)fragments[0]).setSelectionToFirst();
	}
	
	public void setCurrentItem(int item) {
	    this.mCurrentItem = item;
	    // Before onViewCreated both views are null, so the item is only stored and applied later.
	    if(mViewPager!=null&&mSlidingTabStrip!=null){
	    	mViewPager.setCurrentItem(mCurrentItem);
	    	mSlidingTabStrip.setCurrentItem(item);
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			// Without stored user info, the login screen opens instead of the friend search.
			if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() == null) {
				((MainActivity) getActivity()).startLoginActivity();
			} else {
				Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code goes to both children; the parent does no filtering.
		for (BaseFragment fragment : fragments) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		for (BaseFragment fragment : fragments) {
			fragment.onUpdate();
		}
	}
	public  void scollDynamicToFirstPosition(){
		((DynamicFragment)fragments[0]).selectFirstPosition();
	}

	public void HidenTitleBar() {
		// Compared with the scroller's final position, not the current one, so a scroll already
		// heading to the target is not restarted.
		if(rootScrollView.getFinalYPosition()!=titleBarHeight){
			rootScrollView.ScrollTo(0, titleBarHeight);
		}
	}

	public void ShowTitleBar() {
		if(rootScrollView.getFinalYPosition()!=0){
			rootScrollView.ScrollTo(0, 0);
		}
	}
}
