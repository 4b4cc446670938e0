/*
 * Adapts a list of RecommendData to tiles in a MultiColumnListView. Each tile's height follows the
 * item's picture ratio, and the tile shows the image, text, counts, a live-status badge and a
 * sound icon.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.PLA_AbsListView;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnListView;

import java.util.ArrayList;

/**
 * 分类列表适配器
 */
public class CategoryListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so addAll and getList share it with the caller.
     */
    private ArrayList<RecommendData> mData;
    private Context mContext;
    private LayoutInflater mInflater;

    public CategoryListAdapter(Context context, ArrayList<RecommendData> data) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Appends to the shared list and redraws the view.
     */
    public void addAll(ArrayList<RecommendData> data) {
         mData.addAll(data);
        notifyDataSetChanged();
    }
    
    public ArrayList<RecommendData> getList(){
    	return mData;
    }

    public RecommendData getLastItem() {
        // An empty list makes this get(-1) and throw.
        return mData.get(mData.size() - 1);
    }

    /**
     * Reuses the recycled view's holder when one exists and otherwise inflates a new row and
     * stores its holder in the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.category_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendData data = mData.get(position);
        // Casts the parent, so the adapter works only inside a MultiColumnListView.
        int width = ((MultiColumnListView) parent).getColumnWidth();
        int height = 0;
        // Height is column width times the picture ratio, falling back to 0.5 when the ratio is 0
        // or less. For example, width 300 with ratio 1.5 gives 450, and with ratio 0 gives 150.
        height = (int) (width * (data.getPicRatio() > 0 ? data.getPicRatio() : 0.5f));
        convertView.setLayoutParams(new PLA_AbsListView.LayoutParams(width, height));
        ImageLoader.getInstance().displayImage(data.getPicUrl(), holder.conver,
                new ImageLoadingListenerImpl());
        holder.descript.setText(data.getTitle());
        holder.name.setText(data.getNickName());
        holder.time.setText(MethodUtils.formatTime(mContext, data.getCreateTime(), data.getReleaseTime()));
        holder.zan.setText(String.valueOf(data.getSupportNum()));
        holder.comment.setText(String.valueOf(data.getCommentNum()));
        setLivingState(holder.livingState, data.getLiveStatus());
        // The sound icon is made invisible, not gone, so the layout keeps its space when the item
        // has no audio URL.
        if (StringUtils.isEmpty(data.getRadioUrl())) {
            holder.sound.setVisibility(View.INVISIBLE);
        } else {
            holder.sound.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RecommendData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }
    
    /**
     * 设置直播状态
     * 
     * @param livStatus	直播状态
     */
    private void setLivingState(TextView textView, int livStatus) {
        // Status 1 (preview) and 2 (live) share white text on the same background; 3 (ended) uses
        // black text on another color. Any other value hides the badge.
        switch (livStatus) {
        case 1:// 预告
            textView.setVisibility(View.VISIBLE);
            setLivingState(textView, mContext.getString(R.string.forenotice), mContext.getResources()
                    .getColor(R.color.activity_collect_start), 0xffffffff);
            break;
        case 2:// 直播中
            textView.setVisibility(View.VISIBLE);
            setLivingState(textView, mContext.getString(R.string.living), mContext.getResources()
                    .getColor(R.color.activity_collect_start), 0xffffffff);
            break;
        case 3:// 已结束
            textView.setVisibility(View.VISIBLE);
            setLivingState(textView, mContext.getString(R.string.living_stoped), mContext.getResources()
                    .getColor(R.color.activity_collect), 0xff000000);
            break;
        default:
            textView.setVisibility(View.INVISIBLE);
            break;
        }
    }
    /**
     * 设置直播状态
     * 
     * @param huoTitle	text
     * @param backgroundColor 背景颜色
     * @param textColoe 字体颜色
     */
    private void setLivingState(TextView textView, String huoTitle, int backgroundColor, int textColoe) {
        // Applies the label, background and text color to the badge as one style.
        textView.setText(huoTitle);
        textView.setBackgroundColor(backgroundColor);
        textView.setTextColor(textColoe);

    }

    static class ViewHolder {
        ImageView conver;
        ImageView sound;
        TextView descript;
        TextView name;
        TextView time;
        TextView zan;
        TextView comment;
        TextView livingState;

        public ViewHolder(View v) {
            conver = (ImageView) v.findViewById(R.id.item_recommend_imageview);
            sound = (ImageView) v.findViewById(R.id.item_sound);
            descript = (TextView) v.findViewById(R.id.item_title);
            name = (TextView) v.findViewById(R.id.item_name);
            time = (TextView) v.findViewById(R.id.item_date);
            zan = (TextView) v.findViewById(R.id.item_zan);
            comment = (TextView) v.findViewById(R.id.item_comment);
            livingState = (TextView) v.findViewById(R.id.living_state);
        }
    }

}
