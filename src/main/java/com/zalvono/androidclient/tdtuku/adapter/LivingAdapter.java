/*
 * Supplies the cells of a horizontal list of published items, each showing a title, a cover image,
 * an online or offline marker and a sound icon when any of its pictures has an audio URL. Online
 * state comes in through updateOnline, which turns a userCode-to-"Y" map into a list for
 * setOnlineUsers; that method redraws only when the set of codes differs from the stored one and
 * there are items to show. getUserCodes builds the comma-joined codes that are polled for that
 * status. Cell width is fixed when a row is inflated, from the screen width and the item count,
 * and so is the optional height from setItemHeight, so both apply only to newly inflated rows.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;
import com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu.ScreenHelper;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LivingAdapter extends BaseAdapter{

    /**
     * Gap in pixels from a dimension resource, used as the margin on each outer side and as the
     * gap between two cells.
     */
    private int mDividerWidth;
    private int mScreenWidth;
    private List<PublishItemEntity> mData;
    private LayoutInflater mInflater;
    /**
     * Codes of users shown as online; it starts empty, so every marker is off until setOnlineUsers
     * replaces it, except for the signed-in user's own items.
     */
    private List<String> mOnlineUsers;
    /**
     * The signed-in user's code, read again on each notifyDataSetChanged; items by this user
     * always show as online.
     */
    private String mUserCode;

    private DisplayImageOptions mOptions;
    /** Row height set by LiveLayout; 0 keeps living_item's own height */
    private int mItemHeight;
    
    public LivingAdapter(Context context, List<PublishItemEntity> datas){
        this.mData = datas;
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mOnlineUsers = new ArrayList<String>(20);
        mDividerWidth = context.getResources().getDimensionPixelSize(R.dimen.find_rank_text_margin_left);
        mScreenWidth = ScreenHelper.getScreenWidth(context);
        mOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.living_no_pictures, R.drawable.living_no_pictures);
        mUserCode = UserConfig.getInstanse().getUserCode();
    }
    
    @Override
    public int getCount() {
        return mData==null ? 0 : mData.size();
    }

    @Override
    public PublishItemEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if(convertView==null){
            convertView =  mInflater.inflate(R.layout.living_item, parent, false);
            // Width is chosen only at inflation, so a recycled view keeps the width worked out for
            // the item count at that time. One item spans the screen minus both margins, e.g. 1080
            // - 2*20 = 1040 px; other counts keep the layout's own params.
            if(getCount()==1){
                int width = mScreenWidth - mDividerWidth*2;
                convertView.setLayoutParams(getLayoutParams(width));
            }else if(getCount()==2){
                // Two items share the screen minus both margins and the middle gap, e.g. (1080 -
                // 40 - 20) / 2 = 510 px each.
                int width = mScreenWidth - mDividerWidth*2-mDividerWidth;
                width = width/2;
                convertView.setLayoutParams(getLayoutParams(width));
            }
            // This runs after any width params are set, so the height override applies whatever
            // the item count.
            if(mItemHeight > 0){
                convertView.getLayoutParams().height = mItemHeight;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        PublishItemEntity item = mData.get(position);
        holder.title.setText(item.getTitle());
        holder.online.setImageResource(getOnlineDrawable(item.getUserCode()));
        holder.cover.displayImage(item.getCoverUrl(), mOptions);
        if(containAudio(item)){
            holder.sound.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // an item has audio.
            holder.sound.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    
    public void setOnlineUsers(List<String> onlineUsers){
        ChatMessageUtils.printLog("onOnlineChanged:setOnlineUsers"+ onlineUsers.size());
        // An unchanged result from a repeated poll causes no redraw.
        if(!sameList(onlineUsers, mOnlineUsers)){
            MLog.d("onOnlineChanged:not sameList");
            // Keeps the caller's list object itself, not a copy.
            this.mOnlineUsers = onlineUsers;
            if(getCount()>0){
                notifyDataSetChanged();
            }
        }
    }


    /** Row height in px for rows made from now on (the older LiveLayout sizes its list by the screen). */
    public void setItemHeight(int itemHeight){
        this.mItemHeight = itemHeight;
    }

    /** The items' user codes, comma separated, as ProtocolService.getOnline sends them. */
    public String getUserCodes(){
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < getCount(); i++) {
            // The separator goes before every code but the first: codes a, b, c give "a,b,c", and
            // no items give "".
            codes.append(i == 0 ? "" : ",").append(mData.get(i).getUserCode());
        }
        return codes.toString();
    }

    /** The online poll's answer, userCode -> "Y" online (else offline), passed on as setOnlineUsers' list. */
    public void updateOnline(Map<String, String> online){
        List<String> users = new ArrayList<String>();
        for (Map.Entry<String, String> e : online.entrySet()) {
            // Only the exact value "Y" counts; other or null values are treated as offline, e.g.
            // {a:"Y", b:"N"} gives [a].
            if ("Y".equals(e.getValue())) {
                users.add(e.getKey());
            }
        }
        setOnlineUsers(users);
    }

    private boolean containAudio(PublishItemEntity item){

        ArrayList<PictureListEntity> pics = item.getPics();
        // A null or empty picture list means no audio; the loop returns on the first picture with
        // a non-empty radio URL.
        if(pics!=null&&pics.size()>0){
            for(PictureListEntity pic : pics){
                if(pic!=null && !StringUtils.isEmpty(pic.getRadioUrl())){
                    return true;
                }
            }
        }
        return false;
    }
    
    
    private AbsHListView.LayoutParams getLayoutParams(int width){
        // Uses the horizontal list's own params type with a height that fills the parent, so only
        // the width differs between counts.
        AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(width, AbsHListView.LayoutParams.MATCH_PARENT);
        return params;
    }
    
    // Compares both lists as unordered collections of the same size
    private boolean sameList(List<String> list1, List<String> list2){
        if(list1==null && list2==null){
            return true;
        }
        if(list1==null || list2 ==null){
            return false;
        }
        if(list1.size()!=list2.size()){
            return false;
        }
        // The removals run on copies, so neither the incoming list nor the stored one is changed.
        List<String> templist1 = new ArrayList<String>(list1);
        List<String> templist2 = new ArrayList<String>(list1);
        List<String> templist3 = new ArrayList<String>(list2);
        
        for(String key : templist1){
            templist2.remove(key);
            templist3.remove(key);
        }
        if(templist2.size()==0 && templist3.size()==0){
            return true;
        }else{
            return false;
        }
        
    }

    private class ViewHolder{
        ImageView online;
        UILImageView cover;
        TextView title;
        ImageView sound;
        public ViewHolder(View v){
            this.online = (ImageView) v.findViewById(R.id.item_on_line);
            this.cover = (UILImageView) v.findViewById(R.id.item_icon);
            this.title = (TextView) v.findViewById(R.id.item_title);
            this.sound = (ImageView) v.findViewById(R.id.item_sound);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // The user code is refreshed before the redraw so that after a change of signed-in user
        // the markers follow the new user.
        mUserCode = UserConfig.getInstanse().getUserCode();
        super.notifyDataSetChanged();
    }


    private int getOnlineDrawable(String userCode){
        // An item is online if its owner is in the polled list or is the signed-in user.
        boolean online = mOnlineUsers.contains(userCode)||userCode.equals(mUserCode);
        return online ?  R.drawable.ower_online_on : R.drawable.ower_online_off;
    }
}
