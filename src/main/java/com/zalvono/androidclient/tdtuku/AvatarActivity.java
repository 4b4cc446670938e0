/*
 * Shows a grid of users, with avatar and nickname, from a parcelable Struct list passed in the
 * launching intent under "data", under a header taken from the "title" extra. InnerAdapter binds
 * each Struct to one grid cell. It sets the avatar's verified badge from v, picks rounded image
 * options from sex, attaches userCode, and shows nickName. Any click delivered to onClick finishes
 * the activity.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.AvatarImageView;
import com.zalvono.androidclient.tdtuku.widget.FansView.Struct;

import java.util.ArrayList;

public class AvatarActivity extends BaseActivity implements OnClickListener {

    /**
     * The same list that is handed to the adapter.
     */
    private ArrayList<Struct> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_popup_window);
        GridView gridview = (GridView) findViewById(R.id.fans_gridview);
        ArrayList<Struct> data = getIntent().getParcelableArrayListExtra("data");
        String title = getIntent().getStringExtra("title");
        TextView header_title = (TextView) findViewById(R.id.avatar_title);
        header_title.setText(title);
        mData = data;
        gridview.setAdapter(new InnerAdapter(getLayoutInflater(), data));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                finish();
        }
    }

    /**
     * Grid adapter over the Struct list; it prebuilds two image-option sets and picks one per row
     * by sex.
     */
    private class InnerAdapter extends BaseAdapter {

        private ArrayList<Struct> mInnerData;
        private LayoutInflater mInflater;
        private DisplayImageOptions mMaleOptions;
        private DisplayImageOptions mFemaleOptions;

        public InnerAdapter(LayoutInflater inflater, ArrayList<Struct> data) {
            mInflater = inflater;
            mInnerData = data;
            // Both option sets are built once per adapter, with last argument 1 and 0, rather than
            // on every getView call.
            mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 0, 1);
            mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 0, 0);
        }

        @Override
        public int getCount() {
            return mInnerData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Struct; callers needing the data must index
            // mInnerData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given. Every view field is set on each call, so recycled
            // cells never keep a previous user's data.
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.fans_gridview_item, parent, false);
            }
            AvatarImageView iv = (AvatarImageView) v.findViewById(R.id.avatar);
            String url = mInnerData.get(position).url;
            // The badge is on only when v is exactly 1.
            if (mInnerData.get(position).v == 1) {
                iv.setV(true);
            } else {
                iv.setV(false);
            }
            // Only sex exactly 1 uses the male options; 0 or any other value uses the female
            // options.
            if (mInnerData.get(position).sex != 1) {
                iv.displayImage(url, mFemaleOptions);
            } else {
                iv.displayImage(url, mMaleOptions);
            }
            iv.setUserCode(mInnerData.get(position).userCode);
            TextView tv = (TextView) v.findViewById(R.id.nick_name);
            tv.setText(mInnerData.get(position).nickName);
            return v;
        }
    }

}
