/*
 * Shows an organization's page: a pull-to-load list of published items under a header with the
 * organization's icon, name, description and members, fetched through ProtocolService. onCreate
 * wires the views and asks for the first page, and the request callback hands each response to
 * fillData. On the first page fillData builds the header and adapter; on later pages it appends to
 * the adapter. Pulling from the end calls onRefresh, which requests the next page using the last
 * item's release time. Scrolling fades in the title bar, and once the header icon has loaded, the
 * top strip of the header becomes the title bar background.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.zalvono.androidclient.tdtuku.adapter.CategoryAdapter;
import com.zalvono.androidclient.tdtuku.entity.OrganizationDetailEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.photoview.DescriptionPopupwindow;
import com.zalvono.androidclient.tdtuku.utils.BitmapHandleUtil;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.FansView;
import com.zalvono.androidclient.tdtuku.widget.GlassUILImageView;

import java.util.ArrayList;

public class OrganizationActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener,
		GlassUILImageView.OnGlassLoadingCompleted {
	/**
	 * Passed to CategoryAdapter as its tag.
	 */
	private static final String ADAPTER_TAG = OrganizationActivity.class.getSimpleName();
	private PullToRefreshListView mListView;
	private CategoryAdapter mAdapter;
	private String mOrganizationId;
	private LayoutInflater mInflater;
	private View headView;
	/**
	 * Pixel height of the header, used in onScroll to scale the scroll offset and in getScrollY as
	 * the header's share of the offset.
	 */
	private float mHeaderHeight;
	private int mTitleBarHeight;
	private FrameLayout mTitleBarLayout;
	private ImageView mBackBtn;
	private TextView mTitle;
	private String mOrganIcon;
	private DescriptionPopupwindow mDescriptionPopupwindow;
	private String mOrganizationDescription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (PullToRefreshListView) findViewById(R.id.organization_list);
		mListView.setOnRefreshListener(this);
		mOrganizationId = getIntent().getStringExtra("organId");

		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.personal_header_height);
		mTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		mTitleBarLayout = (FrameLayout) findViewById(R.id.titlebar_personal);
		mBackBtn = (ImageView) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView.getRefreshableView().setOnScrollListener(this);
		// 65281: initial load, 65283: load more
		requestData(mOrganizationId, 0, 65281);
	}

	/**
	 * The same callback serves both modes. Only the initial load (65281) shows the loading view,
	 * and onLoadingCompleted ends the pull-to-refresh spinner after every request.
	 */
	private void requestData(final String uid, long timestamp, final int invokeBy) {
		ProtocolService.getOrganizationDetail(uid, timestamp,
				new SimpleRequestCallBack<OrganizationDetailEntity>(getWindow().getDecorView()) {
					@Override
					public void onSuccess(OrganizationDetailEntity entity) {
						fillData(entity.getData(), invokeBy);
					}

					@Override
					public void onFailure(HttpException error) {
					}

					@Override
					protected boolean showLoadingView() {
						return invokeBy == 65281;
					}

					@Override
					protected void failureRefresh() {
						// A retry always restarts as an initial load with timestamp 0, even when a
						// load-more request failed.
						requestData(uid, 0, 65281);
					}

					@Override
					public void onLoadingCompleted() {
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * A null entity is ignored. If that happens on the initial load, mAdapter and the header are
	 * never created.
	 */
	private void fillData(OrganizationDetailEntity.OrganizationDetail entity, int invokeBy) {
		if (entity != null) {
			mOrganIcon = entity.getOrganIcon();
			PullToRefreshListView listView = mListView;
			// A load-more page with fewer than 10 items counts as the last one. For example, 7
			// appended items turn pulling off, and so does an empty or null page.
			if (invokeBy == 65283) {
				ArrayList<PublishItemEntity> moreData = entity.getDatas();
				if (moreData != null && moreData.size() > 0) {
					mAdapter.addAll(moreData);
					if (moreData.size() < 10) {
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			} else {
				// This is set first so the size check below can still override it with DISABLED.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

				// The header is inflated against the list for its layout params but not attached,
				// because addHeaderView attaches it further down.
				headView = mInflater.inflate(R.layout.activity_organization_head_view,
						listView.getRefreshableView(), false);

				GlassUILImageView organizationIcon = (GlassUILImageView) headView.findViewById(R.id.personal_head_ic);
				organizationIcon.setGlassId(R.id.glass_id);
				// When the icon finishes loading, onLoadingCompleted runs and copies the header
				// into the title bar.
				organizationIcon.setOnLoadingCompletedListener(this);
				organizationIcon.displayImage(entity.getOrganIcon(),
						DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, -1));
				organizationIcon.setOnClickListener(this);

				TextView nickName = (TextView) headView.findViewById(R.id.personal_username);
				nickName.setText(entity.getName());
				nickName.setOnClickListener(this);
				mTitle.setText(entity.getName());

				TextView slogan = (TextView) headView.findViewById(R.id.personal_slogan);
				mOrganizationDescription = entity.getDescription();
				slogan.setText(entity.getDescription());
				slogan.setClickable(true);
				slogan.setOnClickListener(this);

				if (entity.getMemberStructs() != null) {
					FansView fansView = (FansView) headView.findViewById(R.id.organization_fansvview);
					// The member list, the total member count, the organization id and the value 9
					// are handed to FansView as given.
					fansView.setImageUrls(entity.getMemberStructs(), entity.getMemberNum(), entity.getOrganId(), 9);
				}

				// The header is added before setAdapter, since older Android versions reject
				// addHeaderView after an adapter is set.
				listView.getRefreshableView().addHeaderView(headView);
				listView.getRefreshableView().setOnItemClickListener(this);
				ArrayList<PublishItemEntity> datas = entity.getDatas() != null ? entity.getDatas()
						: new ArrayList<PublishItemEntity>();
				mAdapter = new CategoryAdapter(this, datas, ADAPTER_TAG);
				// A null list is treated as empty; an empty first page also disables load-more,
				// so onRefresh never reads an empty adapter.
				if (datas.size() < 10) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				listView.getRefreshableView().setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions count header rows, so they are shifted to adapter indices. With one
		// header, position 3 becomes item 2, and a header click turns negative and is ignored.
		int headerCount = ((ListView) parent).getHeaderViewsCount();
		position = position - headerCount;
		if (position >= 0) {
			PublishItemEntity entity = mAdapter.getItem(position);
			Intent intent = new Intent();
			// Content type 1 opens LivingActivity and every other type opens ReportDetailActivity.
			// The type travels as a string extra.
			if (entity.getContentType() == 1) {
				intent.setClass(this, LivingActivity.class);
			} else {
				intent.setClass(this, ReportDetailActivity.class);
			}
			intent.putExtra("type", String.valueOf(entity.getContentType()));
			intent.putExtra("id", entity.getContentId());
			intent.putExtra("coverPath", entity.getCoverUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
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
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last loaded item's release time acts as the paging cursor, so the adapter must be
		// non-empty. fillData turns pulling off for first pages shorter than 10 items.
		requestData(mOrganizationId, mAdapter.getItem(mAdapter.getCount() - 1).getReleaseTime(), 65283);
	}

	private void showDescription() {
		String desc = mOrganizationDescription;
		if (mDescriptionPopupwindow == null) {
			mDescriptionPopupwindow = new DescriptionPopupwindow(this);
		}
		// Shows the icon URL and description that fillData saved from the first page.
		mDescriptionPopupwindow.showAtLocation(mListView, Gravity.TOP, 0, 0, mOrganIcon, desc);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int scrollY = this.getScrollY();
		// The title stays transparent until the ratio reaches 0.8 and is fully opaque at 1. For
		// example, with mHeaderHeight 400 and scrollY 360, the ratio is 0.9 and the alpha is 5 ×
		// 0.9 − 4 = 0.5.
		float ratio = clamp(scrollY / mHeaderHeight, 0.0f, 1.0f);
		float titleAlpha = clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F);
		setTitleAlpha(titleAlpha);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Estimates the scroll offset by assuming every row is as tall as the first visible child. For
	 * example, at position 3 with rows 200 tall, top −50 and header 400, the offset is 2 × 200 +
	 * 50 + 400 = 850.
	 */
	public int getScrollY() {
		View c = mListView.getRefreshableView().getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = mListView.getRefreshableView().getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 2) {
			headerHeight = (int) mHeaderHeight;
		}

		return (firstVisiblePosition == 1 ? 0 : (firstVisiblePosition - 1) * c.getHeight()) - top + headerHeight;
	}

	/**
	 * The second argument is the lower bound and the third the upper bound, so clamp(1.3, 0, 1)
	 * returns 1 and clamp(−0.2, 0, 1) returns 0.
	 */
	private float clamp(float value, float max, float min) {
		return Math.max(Math.min(value, min), max);
	}

	@SuppressLint("NewApi")
	private void setTitleAlpha(float alpha) {
		Drawable drawable = mTitleBarLayout.getBackground();
		if (drawable != null) {
			// Drawable alpha uses the range 0–255, so an alpha of 0.5 becomes 127.
			drawable.setAlpha((int) (255 * alpha));
		}
		// View.setAlpha only exists from Honeycomb on, so older versions go through the
		// nineoldandroids proxy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTitle.setAlpha(alpha);
		} else {
			AnimatorProxy.wrap(mTitle).setAlpha(alpha);
		}
	}

	@Override
	public void onLoadingCompleted(Bitmap result) {
		View headView = this.headView;
		// Snapshots the whole header and crops a strip at its top, screen-wide and title-bar high,
		// so the title bar shows the same image as the top of the header.
		Bitmap bitmap = BitmapHandleUtil.getViewCache(headView);
		Bitmap titleBatBg = BitmapHandleUtil.getCutBitmap(bitmap, 0, 0, MyApplication.getInstance().screenWidth,
				mTitleBarHeight);
		mTitleBarLayout.setBackgroundDrawable(new BitmapDrawable(titleBatBg));
	}
}
