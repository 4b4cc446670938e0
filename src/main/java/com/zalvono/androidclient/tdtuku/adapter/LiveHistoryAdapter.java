/*
 * Binds a list of PublishItemEntity posts to rows inflated from staggered_item_live_history,
 * showing the cover, title, nickname, hot count, avatar, post time, a follow button and a strip of
 * supporter avatars. getView reuses recycled rows through a ViewHolder kept in the row's tag and
 * resets every view from the item at that position. Each row also gets one click listener shared
 * by the avatar, the like button and the selector area. The constructor's list is kept as the
 * backing data and also handed to setDatas; addAll appends to that same list and refreshes.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.listener.LiveHistoryItemClickListener;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.widget.FansView;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryAdapter extends BBaseAdapter<PublishItemEntity> {
    private static final String ADAPTER_TAG = "LiveHistoryAdapter";
    /**
     * Same list object the caller passed in, so appends through addAll also show up in the
     * caller's list.
     */
    private List<PublishItemEntity> datas;
    private LayoutInflater mInflater;
    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptions;
    private Context mContext;

    public LiveHistoryAdapter(Context context, List<PublishItemEntity> datas) {
        super();
        // Two avatar option sets are built once here rather than per row; getView picks one per
        // item by its sex value.
        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
        mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.datas = datas;
        this.mContext = context;
        // Runs after the fields are set, and passes the same list to the base class through
        // setListDatas.
        setDatas(datas);
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups; it is stored as
     * the row's tag in getView.
     */
    static class ViewHolder {
        public ViewHolder(View v) {
            image = (UILImageView) v.findViewById(R.id.item_live_imageview);
            avatar = (UILImageView) v.findViewById(R.id.item_publish_head_icon);
            descript = (TextView) v.findViewById(R.id.item_recommend_descript);
            name = (TextView) v.findViewById(R.id.item_publish_username);
            sound = (ImageView) v.findViewById(R.id.item_sound);
            focusButton = (FocusButton) v.findViewById(R.id.item_publish_focusbttton);
            date = (TextView) v.findViewById(R.id.item_publish_time);
            selectorView = v.findViewById(R.id.selector_view);
            mLikeBtn = v.findViewById(R.id.like_btn_view_dynamic);
            fansView = (FansView) v.findViewById(R.id.item_dynamic_live_fansvview);
            hotNum = (TextView) v.findViewById(R.id.hot_num);
        }

        UILImageView image;
        TextView descript;
        TextView name;
        TextView date;
        UILImageView avatar;
        ImageView sound;
        FocusButton focusButton;
        FansView fansView;
        View selectorView;
        View mLikeBtn;
        TextView hotNum;
    }

    /**
     * Null or empty input returns early, which also avoids a refresh that would change nothing.
     */
    public void addAll(List<PublishItemEntity> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public List<PublishItemEntity> getList() {
        return datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A fresh row gets a new holder stored in its tag; a recycled row gets its holder back
        // from the tag.
        ViewHolder viewHolder = null;
        if (v == null) {
            v = mInflater.inflate(R.layout.staggered_item_live_history, parent, false);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        PublishItemEntity data = datas.get(position);
        viewHolder.image.displayImage(data.getCoverUrl());
        viewHolder.descript.setText(data.getTitle());
        viewHolder.name.setText(data.getNickName());
        // Both branches set selected and enabled because a recycled row keeps the previous item's
        // state. An item that is already supported shows as selected and is disabled, so it can't
        // be tapped again.
        if (data.isSupport()) {
            viewHolder.mLikeBtn.setSelected(true);
            viewHolder.mLikeBtn.setEnabled(false);
        } else {
            viewHolder.mLikeBtn.setSelected(false);
            viewHolder.mLikeBtn.setEnabled(true);
        }
        viewHolder.hotNum.setText(String.valueOf(data.getHotNum()));
        // The supporter strip is shown only when there is at least one supporter and is otherwise
        // GONE, so it takes no space.
        if (data.getSupportUsers() != null && data.getSupportUsers().size() != 0) {
            viewHolder.fansView.setVisibility(View.VISIBLE);
            initFansView(viewHolder.fansView, data);
        } else {
            viewHolder.fansView.setVisibility(View.GONE);
        }

        // Set in both branches so a recycled row doesn't keep the previous item's flag.
        if(data.isV()){
            viewHolder.avatar.setV(true);
        }else{
            viewHolder.avatar.setV(false);
        }
        // sex 1 is male, anything else uses the female avatar options
        if(data.getSex() != 1){
            viewHolder.avatar.displayImage(data.getUserIcon(), mFemaleOptions);
        }else{
            viewHolder.avatar.displayImage(data.getUserIcon(), mMaleOptions);
        }
        viewHolder.focusButton.setTargetUserCoder(data.getUserCode());
        viewHolder.focusButton.setDatas(this, ADAPTER_TAG);
        // The button is hidden when the post belongs to the current user or that user is already
        // followed. INVISIBLE keeps its space, so rows keep the same layout.
        int focusButtonVisibility = (data.getUserCode().equals(UserConfig.getInstanse().getUserCode()) || data.isFollow()) ? View.INVISIBLE:View.VISIBLE;
        viewHolder.focusButton.setVisibility(focusButtonVisibility);
        viewHolder.date.setText(MethodUtils.formatTime(data.getCurrentTime(), data.getReleaseTime()));
        // A new listener is made on every bind, so a recycled row's clicks always refer to its
        // current item and not to the one it showed before.
        LiveHistoryItemClickListener listener = new LiveHistoryItemClickListener(mContext, data,this);
        viewHolder.avatar.setOnClickListener(listener);
        viewHolder.mLikeBtn.setOnClickListener(listener);
        viewHolder.selectorView.setOnClickListener(listener);
        return v;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public PublishItemEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't stay attached to an item when the list
        // changes.
        return position;
    }

    /**
     * Expects the tag of the loading view to be a ProgressBar and copies the loader's current and
     * total counts into it.
     */
    class UpdateProgress implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            ProgressBar mProgressBar = (ProgressBar) view.getTag();
            mProgressBar.setProgress(current);
            mProgressBar.setMax(total);
        }
    }

    @Override
    protected void setDatas(List<PublishItemEntity> datas) {
        setListDatas(datas);
    }


    private void initFansView(FansView v, PublishItemEntity data) {
        List<SupportUser> supportUsers = data.getSupportUsers();
        // Null entries in the list are skipped, so the strip can hold fewer users than the list
        // has. The total passed on comes from getSupportTotal, not from the size of this list.
        if (supportUsers != null) {
            String[][] urls = new String[supportUsers.size()][5];
            ArrayList<FansView.Struct> temp = new ArrayList<FansView.Struct>(urls.length);
            for (int i = 0; i < supportUsers.size(); i++) {
                FansView.Struct s = new FansView.Struct();
                SupportUser user = supportUsers.get(i);
                if (user != null) {
                    s.url = user.getIconUrl();
                    s.nickName = user.getNickName();
                    s.userCode = user.getUserCode();
                    s.sex = user.getSex();
                    // The boolean flag is stored as 1 or 0 in the Struct's int field.
                    if(user.isV()){
                        s.v = 1;
                    }else{
                        s.v = 0;
                    }
                    temp.add(s);
                }
            }
            v.setImageUrls(temp, data.getSupportTotal(), data.getContentId(), data.getContentType());
        }

    }
}
