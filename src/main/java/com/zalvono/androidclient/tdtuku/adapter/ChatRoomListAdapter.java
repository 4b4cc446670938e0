/*
 * Backs the conversation list: one RoomEntity per row, showing avatar, VIP mark, unread count,
 * nickname and the last message with its send status. addItem and update re-sort the whole list
 * with ChatRoomListFragment.RoomEntityCompare before redrawing, while addItems and removeItem only
 * redraw, so after those two the order is whatever the callers produced. getAllItems hands out the
 * live list, so outside edits show on the next redraw.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.RoomEntity;
import com.zalvono.androidclient.tdtuku.fragment.ChatRoomListFragment;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ChatRoomListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RoomEntity> mRoomEntity;
    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptions;

    public ChatRoomListAdapter(Context context, ArrayList<RoomEntity> RoomEntity) {
        mContext = context;
        mRoomEntity = RoomEntity;
        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
        mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
    }

    /**
     * Builds a new list with the entity first and the old entries after it, then sorts. The
     * entity's final row is therefore decided by the comparator, and the list handed to the
     * constructor is no longer the one in use.
     */
    public void addItem(RoomEntity entity) {
        ArrayList<RoomEntity> arrayList = new ArrayList<RoomEntity>();
        arrayList.add(entity);
        arrayList.addAll(mRoomEntity);
        mRoomEntity = arrayList;
        update();
    }

    /**
     * Sorts in place. Callers that change a RoomEntity's fields can call this to restore the
     * comparator's order and redraw.
     */
    public void update() {
        Collections.sort(mRoomEntity, new ChatRoomListFragment.RoomEntityCompare());
        notifyDataSetChanged();
    }

    /**
     * Appends without sorting, so the new rooms stay in the order given until update or addItem
     * runs.
     */
    public void addItems(ArrayList<RoomEntity> entity) {
        mRoomEntity.addAll(entity);
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry that equals the given one under RoomEntity.equals. When nothing
     * matches, it still redraws.
     */
    public void removeItem(RoomEntity entity) {
        mRoomEntity.remove(entity);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<RoomEntity> getAllItems() {
        return mRoomEntity;
    }

    @Override
    public int getCount() {
        return mRoomEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoomEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.room_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RoomEntity roomEntity = mRoomEntity.get(position);
        if (roomEntity.isV()) {
            holder.friendIcon.setV(true);
        } else {
            holder.friendIcon.setV(false);
        }
        // Any sex value other than 1 gets the other rounded options.
        if (roomEntity.getSex() != 1) {
            holder.friendIcon.displayImage(roomEntity.getIconUrl(), mFemaleOptions);
        } else {
            holder.friendIcon.displayImage(roomEntity.getIconUrl(), mMaleOptions);
        }
        // A zero or negative count hides the badge. INVISIBLE keeps its space, so the row layout
        // does not shift.
        if (roomEntity.getUnread() > 0) {
            holder.tipsNum.setText(roomEntity.getUnread() + "");
            holder.tipsNum.setVisibility(View.VISIBLE);
        } else {
            holder.tipsNum.setVisibility(View.INVISIBLE);
        }
        holder.friendName.setText(roomEntity.getNickName());
        // A last message is shown only when it exists and has either a sender icon or a
        // receiverId. Otherwise the row falls to the branch that clears the text.
        if (roomEntity.getLast() != null && (!StringUtils.isEmpty(roomEntity.getLast().getSenderIcon()) || !StringUtils.isEmpty(roomEntity.getLast().getReceiverId()))) {
            holder.lastMsg.setText(SmileyParser.getInstance().addSmileySpansSameSize(roomEntity.getLast().getContent(), (int) holder.lastMsg.getTextSize()));
            // The formatter is built per bind from the format_data_month pattern.
            SimpleDateFormat formatter = new SimpleDateFormat(mContext.getString(R.string.format_data_month));
            Date curDate = new Date(roomEntity.getLast().getSendTime());
            String timeStr = formatter.format(curDate);
            holder.lastTime.setText(timeStr);
            // Send-status icons apply only to the user's own last message. Others always hide both
            // icons.
            if (roomEntity.getLast().isMyMsg() != 0) {
                // 0: sending, 2: failed
                if (roomEntity.getLast().getSendState() == 0) {
                    holder.failIcon.setVisibility(View.GONE);
                    holder.progressIcon.setVisibility(View.VISIBLE);
                } else if (roomEntity.getLast().getSendState() == 2) {
                    holder.failIcon.setVisibility(View.VISIBLE);
                    holder.progressIcon.setVisibility(View.GONE);
                } else {
                    holder.failIcon.setVisibility(View.GONE);
                    holder.progressIcon.setVisibility(View.GONE);
                }
            } else {
                holder.failIcon.setVisibility(View.GONE);
                holder.progressIcon.setVisibility(View.GONE);
            }
        } else {
            // Clearing here matters because rows are recycled. Without it, a room with no shown
            // last message would keep another room's text, time and icons.
            holder.lastMsg.setText(null);
            holder.lastTime.setText(null);
            holder.failIcon.setVisibility(View.GONE);
            holder.progressIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public UILImageView friendIcon;
        public TextView tipsNum;
        public TextView friendName;
        public TextView lastTime;
        public TextView lastMsg;
        public ImageView failIcon;
        public ProgressBar progressIcon;

        public ViewHolder(View view) {
            this.friendIcon = (UILImageView) view.findViewById(R.id.chat_friend_icon);
            this.tipsNum = (TextView) view.findViewById(R.id.tips_num);
            this.friendName = (TextView) view.findViewById(R.id.chat_friend_name);
            this.lastTime = (TextView) view.findViewById(R.id.chat_last_time);
            this.lastMsg = (TextView) view.findViewById(R.id.chat_last_msg);
            this.failIcon = (ImageView) view.findViewById(R.id.send_fail_icon);
            this.progressIcon = (ProgressBar) view.findViewById(R.id.send_progress_icon);
        }
    }
}
