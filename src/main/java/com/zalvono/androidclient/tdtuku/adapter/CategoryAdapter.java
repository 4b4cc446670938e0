/*
 * Renders PublishItemEntity posts as feed rows with the author's avatar, name and time, up to
 * three picture thumbnails, a title, a like count, a like button and a follow button. The caller's
 * ArrayList is kept as mData and also passed to the base class through setDatas. getCount,
 * getItem, getView and the paging helpers all read or change mData, so the caller and this adapter
 * share one list. Clicks on the avatar, the like button and the selector area go to a
 * LiveHistoryItemClickListener that is built for each bound row with the item and this adapter.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.listener.LiveHistoryItemClickListener;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.SeveralImageView;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BBaseAdapter<PublishItemEntity> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * This is the caller's own list reference, so addAll appends to it in place and the caller's
     * list grows as well.
     */
    private ArrayList<PublishItemEntity> mData;
    private String mAdapterTag;

    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptions;

    public CategoryAdapter(Context context, ArrayList<PublishItemEntity> data, String mAdapterTag) {

        this.context = context;
        this.mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mAdapterTag = mAdapterTag;

        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(),
                1, 1);

        mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(),
                1, 0);
        setDatas(data);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PublishItemEntity getItem(int position) {
        // Out-of-range positions, including -1, return null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends a batch of posts after the existing rows in the shared list, then refreshes the
     * view.
     */
    public void addAll(ArrayList<PublishItemEntity> datas){
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; edits made through it show on the screen after the next
     * notifyDataSetChanged.
     */
    public ArrayList<PublishItemEntity> getList(){
        return mData;
    }


    public PublishItemEntity getLastItem(){
        // On an empty mData this reads index size() - 1 = -1 and throws IndexOutOfBoundsException.
        return mData.get(mData.size() - 1);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against parent without attaching it applies the parent's layout params to
            // the row's root, while the ListView attaches the view itself.
            convertView = mInflater.inflate(R.layout.staggered_item_category, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PublishItemEntity item = mData.get(position);


        if (item.isV()) {
            holder.avatar.setSize(1);
            holder.avatar.setV(true);
        } else {
            holder.avatar.setV(false);
        }
        // Only sex 1 picks mMaleOptions; 0 and every other value use mFemaleOptions.
        if (item.getSex() != 1) {
            holder.avatar.displayImage(item.getUserIcon(), mFemaleOptions);
        } else {
            holder.avatar.displayImage(item.getUserIcon(), mMaleOptions);
        }
        holder.name.setText(item.getNickName());
        holder.time.setText(item.getPublishFormatTime());

        if (item.getPics() != null && item.getPics().size() > 0) {
            // Only the first three pictures are used, each through getPicUrlB(): 5 pictures give 3
            // URLs and 2 give 2, and a null or empty list hides the image strip.
            int length = Math.min(3, item.getPics().size());
            String[] images = new String[length];

            for (int i =0; i< length; i++) {
                PictureListEntity pic = item.getPics().get(i);
                images[i] = pic.getPicUrlB();
            }
            holder.severalImageView.setImageUrls(images);
            holder.severalImageView.setVisibility(View.VISIBLE);
        } else {
            holder.severalImageView.setVisibility(View.GONE);
        }

        holder.descript.setText(item.getTitle());
        holder.like.setText(String.valueOf(item.getSupportTotal()));
        // Once the post is liked, the button stays selected and disabled, so this row cannot send
        // a second like.
        holder.zanBtn.setSelected(item.isSupport());
        holder.zanBtn.setEnabled(!item.isSupport());
        String userCoder = UserConfig.getInstanse(context).getUserCode();
        // The follow button is set up only for other users' posts and is GONE on the current
        // user's own post. For other users it is INVISIBLE once followed, which keeps its space,
        // and VISIBLE otherwise.
        if (!item.getUserCode().equals(userCoder)) {
            holder.focusButton.setTargetUserCoder(item.getUserCode());
            holder.focusButton.setDatas(this, mAdapterTag);
            holder.focusButton.setVisibility( item.isFollow() ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.focusButton.setVisibility( View.GONE);
        }

        // The first row hides its divider, and every later row shows it.
        if (position == 0){
            holder.divider.setVisibility(View.GONE);
        } else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is built on each bind, so clicks on a recycled view always refer to the
        // item it shows now and not the one it held before.
        LiveHistoryItemClickListener listener = new LiveHistoryItemClickListener(context, item, this);
        holder.avatar.setOnClickListener(listener);
        holder.zanBtn.setOnClickListener(listener);
        holder.selectorView.setOnClickListener(listener);

        return convertView;
    }

    /**
     * The constructor calls this with the same list it stores in mData, so the base class and this
     * adapter start from one list.
     */
    @Override
    protected void setDatas(List<PublishItemEntity> datas) {
        setListDatas(datas);
    }

    /**
     * Looks up all child views once when a row is inflated; getView then gets the holder back
     * through the row's tag.
     */
    static class ViewHolder {

        UILImageView avatar;
        SeveralImageView severalImageView;
        TextView name;
        TextView time;
        TextView descript;
        TextView like;
        FocusButton focusButton;
        View divider;
        View zanBtn;
        View selectorView;

        public ViewHolder(View v) {
            avatar = (UILImageView) v.findViewById(R.id.item_publish_head_icon);
            descript = (TextView) v.findViewById(R.id.item_recommend_descript);
            time = (TextView) v.findViewById(R.id.item_publish_time);
            name = (TextView) v.findViewById(R.id.item_publish_username);
            like = (TextView) v.findViewById(R.id.item_recommend_like);
            severalImageView = (SeveralImageView) v.findViewById((R.id.several_imageview));
            focusButton = (FocusButton) v.findViewById(R.id.item_publish_focusbttton);
            divider = v.findViewById(R.id.divider);
            zanBtn = v.findViewById(R.id.item_zan);
            selectorView = v.findViewById(R.id.selector_view);
        }
    }
}
