/*
 * Shows SupportUser contacts as rows with a rounded avatar and a nickname, using a plain
 * BaseAdapter. getCount, getItem and getView all read the list reference given to the constructor
 * or to updateContacts, and getAllContacts returns that same list.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatContactsAdapter extends BaseAdapter {


    private Context mContext;
    private List<SupportUser> mUserEntities;

    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptiosns;

    public ChatContactsAdapter(Context context, ArrayList<SupportUser> entities) {
        this.mContext = context;
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show on the next refresh.
        this.mUserEntities = entities;

        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(),
                1, 1);

        mFemaleOptiosns = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(),
                1, 0);
    }

    public List<SupportUser> getAllContacts() {
        return mUserEntities;
    }

    public void updateContacts(List<SupportUser> entities) {
        // Swaps in a whole new list instead of merging it, then refreshes so every visible row is
        // rebound from the new list.
        this.mUserEntities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUserEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row builds its ViewHolder once and keeps it as its tag; recycled rows reuse it
        // without further lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_contacts_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SupportUser user = mUserEntities.get(position);
        viewHolder.name.setText(user.getNickName());
        if(user.isV()){
            viewHolder.icon.setV(true);
        }else{
            viewHolder.icon.setV(false);
        }
        // Sex 0 uses mFemaleOptiosns; any other value, such as 1 or 2, uses mMaleOptions.
        if(user.getSex() == 0){
            viewHolder.icon.displayImage(user.getIconUrl(), mFemaleOptiosns);
        }else{
            viewHolder.icon.displayImage(user.getIconUrl(), mMaleOptions);
        }

        return convertView;
    }

    /**
     * Holds the avatar and name views found once per inflated row.
     */
    class ViewHolder{
        public UILImageView icon;
        public TextView name;

        public ViewHolder(View view){
            icon = (UILImageView) view.findViewById(R.id.contacts_icon);
            name  = (TextView) view.findViewById(R.id.contacts_name);
        }

    }
}
