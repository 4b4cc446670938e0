/*
 * A base fragment that shows or hides a progressing indicator and a refresh view in its layout for
 * the three request states of ILoadingPage. Init shows only the indicator and success hides both.
 * Failure shows only the refresh view and makes a tap on it call the given RefreshListener. Once
 * the view exists, it also registers itself with the title bar, if the layout has one.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.ILoadingPage;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

public class BaseFragment extends Fragment implements ILoadingPage{

	protected final String TAG = getClass().getSimpleName();
	protected TitleBarLayout mTitleBar;

	/**
	 * Does nothing when getView() is null (before the view is created or after it is destroyed) or
	 * when the layout lacks this child.
	 */
	private void setLoading(int flag) {
		if (getView() != null) {
			View v = getView().findViewById(R.id.progressing);
			if (v != null) {
				v.setVisibility(flag);
			}
		}
	}

	private void setRefresh(int flag) {
		if (getView() != null) {
			View view = getView().findViewById(R.id.refresh);
			if (view != null) {
				view.setVisibility(flag);
			}
		}
	}

	@Override
	public void setRequestInit() {
		setLoading(View.VISIBLE);
		setRefresh(View.GONE);
	}

	@Override
	public void setRequestSuccess() {
		setLoading(View.GONE);
		setRefresh(View.GONE);
	}

	@Override
	public void setRequestFailure(final RefreshListener l) {
		setLoading(View.GONE);
		setRefresh(View.VISIBLE);
		if (getView() != null) {
			View view = getView().findViewById(R.id.refresh);
			if (view != null) {
				// Each failure replaces the previous click listener, so a tap calls the listener
				// from the latest failure. A null listener leaves taps doing nothing.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l != null)
							l.onRefresh();
					}
				});
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleBar = (TitleBarLayout) view.findViewById(R.id.titlebar);
		if(mTitleBar!=null){
			mTitleBar.registerOnClickListener(this);
		}
	}
	
	public void onUpdate(){
		
	}
}
