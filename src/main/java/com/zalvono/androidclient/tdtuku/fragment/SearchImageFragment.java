/*
 * Shows image/report search results in the shared search-result list. Pulling is enabled at both
 * ends, and extra pages are appended to the existing adapter. A tap opens LivingActivity for
 * entries of type 1 and ReportDetailActivity for all others. The id, the type as a string and the
 * cover path are passed as extras.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportDetailActivity;
import com.zalvono.androidclient.tdtuku.adapter.SearchResultAdapterImage;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;

import java.util.List;

public class SearchImageFragment extends SearchResultFragment<List<DetailEntity>> implements AdapterView.OnItemClickListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super, because the base class's onViewCreated is what assigns mListView.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected ListAdapter getAdapter(List<DetailEntity> results) {
        return new SearchResultAdapterImage(getActivity(), results);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // BOTH allows pull-up loading of more results. The base class narrows the mode to
        // PULL_FROM_START once every result in the total has been loaded.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected int getDividerHeight() {
        // Returns a dimension resource id, not pixels. The base class converts it with
        // getDimensionPixelSize.
        return R.dimen.avater_padding_none;
    }

    @Override
    protected int getDivider() {
        return R.drawable.transparent_shape;
    }

    /**
     * Appends a further page (state 148) to the current adapter. The cast holds because getAdapter
     * here always builds a SearchResultAdapterImage. A state 145 result must have created mAdapter
     * first.
     */
    @Override
    protected void addMoreData(List<DetailEntity> results) {
        ((SearchResultAdapterImage)mAdapter).addAll(results);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Removes the list's header rows from the clicked index. A negative result means a header
        // was tapped, and it is ignored.
        final int position = i - ((ListView) adapterView).getHeaderViewsCount();
        if (position < 0) {
            return;
        }

        Intent intent = new Intent();

        DetailEntity entity = (DetailEntity)mAdapter.getItem(position);
        // Only type 1 goes to LivingActivity; every other type value opens the report detail
        // screen.
        if (entity.getType() == 1) {
            intent.setClass(getActivity(), LivingActivity.class);
        } else {
            intent.setClass(getActivity(), ReportDetailActivity.class);
        }
        intent.putExtra("id", entity.getId());
        // The type is sent as a String, while the id and cover path keep the types returned by the
        // entity getters.
        intent.putExtra("type", String.valueOf(entity.getType()));
        intent.putExtra("coverPath", entity.getCoverImage());

        startActivity(intent);
    }
}
