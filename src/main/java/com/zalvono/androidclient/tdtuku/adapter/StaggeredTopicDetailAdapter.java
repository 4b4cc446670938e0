/*
 * Feeds TopicDetailData items into a MultiColumnListView grid and sizes each cell's picture from
 * the column width and the item's ratio. getView reuses cells through a ViewHolder kept in the
 * view tag. It then picks a bare picture mode or a captioned mode from the isShow flag, which is
 * fixed at construction. The list passed in is held by reference and extended in place by addAll,
 * so getList returns that same shared list and any change a caller makes shows up in the grid.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.TopicDetailData;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnListView;

import java.util.ArrayList;

public class StaggeredTopicDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TopicDetailData> items;
    /**
     * A value of 1 hides the name, time, description and sound icon; any other value shows the
     * captions.
     */
    private int isShow = 0;

    public StaggeredTopicDetailAdapter(Context context, ArrayList<TopicDetailData> items, int isShow) {
        this.context = context;
        this.isShow = isShow;
        // The list is kept, not copied, so later addAll calls grow the caller's list too.
        this.items = items;
    }

    public void addAll(ArrayList<TopicDetailData> items) {
        // Appends to the shared list, then notifies so the grid rebinds the visible cells.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 返回当前数据源的引用
     *
     */
    public ArrayList<TopicDetailData> getList() {
        return items;
    }

    /**
     * 得到图片id的集合
     */
    public ArrayList<CharSequence> getCharSequenceList() {
        // Builds picture ids in the same order as items, so index i here matches item i; an empty
        // source gives an empty list.
        ArrayList<CharSequence> data = new ArrayList<CharSequence>();
        for (int i = 0, len = items.size(); i < len; i++) {
            data.add(i, items.get(i).getPicId());
        }
        return data;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.staggered_item_topic_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicDetailData item = items.get(position);
        // The parent must be a MultiColumnListView, or this cast throws.
        int pictureWidth = ((MultiColumnListView) parent).getColumnWidth();
        // Height is ratio times column width, and the ratio falls back to 0.5 when it is zero or
        // negative: width 300 with ratio 1.5 gives 450, and with ratio 0 gives 150.
        int pictureHeight = (int) (((item.getPicRatio() > 0 ? item.getPicRatio() : 0.5f) * pictureWidth));

        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(pictureWidth, pictureHeight));
        // The overlay gets the same size as the picture so the two line up.
        holder.topic_detial_id.setLayoutParams(new RelativeLayout.LayoutParams(pictureWidth, pictureHeight));

        if (StringUtils.isEmpty(item.getRadioUrl())) {
            holder.sound.setVisibility(View.INVISIBLE);
        } else {
            holder.sound.setVisibility(View.VISIBLE);
        }

        if (isShow == 1) {
            holder.name.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.descript.setVisibility(View.GONE);
            // This overrides the sound visibility set above, so picture-only mode never shows the
            // icon.
            holder.sound.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.imageView);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.descript.setVisibility(View.VISIBLE);
            holder.time.setText(MethodUtils.formatTime(context, item.getCreateTime(), item.getReleaseTime()));
            holder.descript.setText(item.getTitle());
            holder.name.setText(item.getNickName());
            // Only captioned mode passes detaillayer to the loading listener; picture-only mode
            // loads with no listener.
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.imageView, new ImageLoadingListenerImpl(holder.detaillayer));

        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when items shift.
        return position;
    }

    static class ViewHolder {
        ImageView imageView;
        View detaillayer;
        ImageView sound;
        View topic_detial_id;
        TextView name;
        TextView descript;
        TextView time;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.item_recommend_imageview);
            sound = (ImageView) view.findViewById(R.id.item_recommend_sound);
            name = (TextView) view.findViewById(R.id.item_recommend_name);
            descript = (TextView) view.findViewById(R.id.item_recommend_descript);
            time = (TextView) view.findViewById(R.id.item_recommend_time);
            topic_detial_id = view.findViewById(R.id.topic_detial_id);
            detaillayer = view.findViewById(R.id.detaillayer);
        }
    }
}
