/*
 * Backs a chat-room list view. Messages sit in one ArrayList in display order: addItem appends
 * live messages, addMoreItems puts a fetched batch in front, and getView binds each row from that
 * list. Every row holds both a friend bubble and an owner bubble and shows one of them according
 * to isMyMsg, with a time header above it when the gap to the previous message is more than five
 * minutes. Clicks on avatars and on the resend view all go to the one listener given at
 * construction, with the row's message set as the clicked view's tag.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ChatRoomAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the constructor reads the window's
     * display metrics. It also serves layout inflation and string lookups.
     */
    private Activity mContext;
    private View.OnClickListener mListener;
    /**
     * Rows are drawn in this list's order, top row first. addMoreItems swaps this reference for
     * the caller's list.
     */
    private ArrayList<MsgEntity> mMsgListEntity;
    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptions;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Widest a message bubble may get, in pixels. It is applied once to both text views when a
     * row's ViewHolder is built.
     */
    private int maxWidth;

    /**
     * 5 * 60 * 1000 = 300000 ms. getView shows a time header only when a message was sent more
     * than this long after the one before it.
     */
    private static final long NOTICE_TIME_OFFSET = 5 * 60 * 1000;

    public ChatRoomAdapter(Activity context, ArrayList<MsgEntity> arrayList, View.OnClickListener listener) {
        mContext = context;
        mMsgListEntity = arrayList;
        mListener = listener;
        // Both option sets come from the same helper and differ only in the last argument. getView
        // uses this one only when the sex value is exactly 1.
        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
        mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
        mDisplayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Screen width minus whatever DensityUtil.dip2px returns for 120. For example, if it
        // returns 360 on a 1080-pixel-wide screen, bubbles are capped at 720 pixels.
        maxWidth = mDisplayMetrics.widthPixels - DensityUtil.dip2px(context, 120f);

    }

    public void addItem(MsgEntity entity) {
        // An empty list takes the entity unconditionally, with no duplicate or icon handling.
        if (mMsgListEntity.size() == 0) {
            mMsgListEntity.add(entity);
            notifyDataSetChanged();
        } else {
            //跳过已在列表中的自己发送的消息
            if (entity.isMyMsg() != 0) {
                // A listed message counts as the same one only when both receiverId and createTime
                // match. A match suppresses the add, but the list is still redrawn below.
                boolean isUpdate = false;
                for (MsgEntity msgEntity : mMsgListEntity) {
                    if (msgEntity.getReceiverId().equals(entity.getReceiverId()) && entity.getCreateTime() == msgEntity.getCreateTime()) {
                        isUpdate = true;
                        break;
                    }
                }
                if (!isUpdate) {
                    mMsgListEntity.add(entity);
                }
            } else {
                // Only a message that carries a sender icon starts this pass. It walks up to the
                // last ten entries, or all of them when there are fewer (4 entries gives 4
                // passes), and overwrites each entry's sender icon with the new one wherever they
                // differ, whatever that entry's own sender.
                if (!StringUtils.isEmpty(entity.getSenderIcon())) {
                    int loopLength = 0;
                    if (getCount() > 10) {
                        loopLength = 10;
                    } else {
                        loopLength = getCount();
                    }
                    for (int i = 0; i < loopLength; i++) {
                        // count - i - 1 walks backwards from the newest entry. Nothing is added
                        // inside the loop, so the count stays fixed while it runs.
                        MsgEntity tempEntity = mMsgListEntity.get(getCount() - i - 1);
                        if (StringUtils.isEmpty(entity.getSenderIcon()) && !StringUtils.isEmpty(tempEntity.getSenderIcon())) {
                            tempEntity.setSenderIcon(entity.getSenderIcon());
                        } else if (!StringUtils.isEmpty(entity.getSenderIcon()) && !entity.getSenderIcon().equals(tempEntity.getSenderIcon())) {
                            tempEntity.setSenderIcon(entity.getSenderIcon());
                        }
                    }
                }
                // Messages from others are appended with no duplicate check; only the own-message
                // branch above looks for an existing entry.
                mMsgListEntity.add(entity);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * The given batch ends up before every existing entry. The adapter then holds the caller's own
     * list object, so later changes to results show up in the rows and the reverse.
     */
    public void addMoreItems(ArrayList<MsgEntity> results) {
        results.addAll(mMsgListEntity);
        mMsgListEntity = results;
        notifyDataSetChanged();
    }

    /**
     * Changes no entry itself. It redraws only when some listed message has the same createTime,
     * so any new state must already be in the listed object for the redraw to show it.
     */
    public void updateItem(MsgEntity entity) {
        Iterator<MsgEntity> iterator = mMsgListEntity.iterator();
        while (iterator.hasNext()) {
            MsgEntity msgEntity = iterator.next();
            if (msgEntity.getCreateTime() == entity.getCreateTime()) {
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the first entry, in list order, that has a non-empty messageId. Returns null when no
     * entry has one, including on an empty list.
     */
    public MsgEntity getFirstItem() {
        Iterator<MsgEntity> iterator = mMsgListEntity.iterator();
        while (iterator.hasNext()) {
            MsgEntity msgEntity = iterator.next();
            if (!StringUtils.isEmpty(msgEntity.getMessageId())) {
                return msgEntity;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mMsgListEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgListEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so every id shifts when addMoreItems puts entries in front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.room_msg_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        MsgEntity msgEntity = mMsgListEntity.get(position);
        // Example: if the previous message was sent at 10:00:00, one at 10:06:00 is 360000 ms
        // later, which exceeds 300000, so the header shows. One at exactly 10:05:00 is not greater
        // than 300000, so the header stays hidden.
        if (position == 0 || (position > 0 && msgEntity.getSendTime() - mMsgListEntity.get(position - 1).getSendTime() > NOTICE_TIME_OFFSET)) {
            holder.timeView.setVisibility(View.VISIBLE);
            // A new formatter is built on every bind, from the pattern in the format_data_time
            // string resource.
            SimpleDateFormat formatter = new SimpleDateFormat(mContext.getString(R.string.format_data_time));
            Date curDate = new Date(msgEntity.getSendTime());
            String timeStr = formatter.format(curDate);
            holder.timeView.setText(timeStr);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // Only 0 means someone else's message. Any other value takes the owner branch.
        if (msgEntity.isMyMsg() == 0) {
            holder.friendLayout.setVisibility(View.VISIBLE);
            holder.ownerLayout.setVisibility(View.GONE);
            // The shared listener can recover the message from this tag, since one listener serves
            // every row.
            holder.friendIcon.setTag(msgEntity);
            holder.friendIcon.setOnClickListener(mListener);
            if (msgEntity.isSenderVip()) {
                holder.friendIcon.setV(true);
            } else {
                holder.friendIcon.setV(false);
            }
            // Any sex value other than 1 gets the other rounded options, including unset or
            // unknown values.
            if (msgEntity.getSenderSex() != 1) {
                holder.friendIcon.displayImage(msgEntity.getSenderIcon(), mFemaleOptions);
            } else {
                holder.friendIcon.displayImage(msgEntity.getSenderIcon(), mMaleOptions);
            }
            // Smiley spans are sized to the view's current text size so that images match the text
            // height.
            holder.friendMsg.setText(SmileyParser.getInstance().addSmileySpansSameSize(msgEntity.getContent(), (int) holder.friendMsg.getTextSize()));
        } else {
            holder.ownerLayout.setVisibility(View.VISIBLE);
            holder.friendLayout.setVisibility(View.GONE);
            holder.ownerMsg.setText(SmileyParser.getInstance().addSmileySpansSameSize(msgEntity.getContent(), (int) holder.ownerMsg.getTextSize()));
            holder.ownerIcon.setTag(msgEntity);
            holder.ownerIcon.setOnClickListener(mListener);
            // The owner's VIP mark and avatar come from UserConfig's user info, not from the
            // message, so every owner row shows the same avatar.
            if (UserConfig.getInstanse().getUserInfo().getV()) {
                holder.ownerIcon.setV(true);
            } else {
                holder.ownerIcon.setV(false);
            }
            if (UserConfig.getInstanse(mContext).getUserInfo().getSex() != 1) {
                holder.ownerIcon.displayImage(UserConfig.getInstanse(mContext).getUserInfo().getIconUrl(), mFemaleOptions);
            } else {
                holder.ownerIcon.displayImage(UserConfig.getInstanse(mContext).getUserInfo().getIconUrl(), mMaleOptions);
            }

            // 0: sending, 1: sent, 2: failed
            if (msgEntity.getSendState() == 0) {
                holder.sendProgress.setVisibility(View.VISIBLE);
                holder.resendView.setVisibility(View.INVISIBLE);
            } else if (msgEntity.getSendState() == 1) {
                holder.sendProgress.setVisibility(View.INVISIBLE);
                holder.resendView.setVisibility(View.INVISIBLE);
            } else if (msgEntity.getSendState() == 2) {
                holder.sendProgress.setVisibility(View.INVISIBLE);
                holder.resendView.setVisibility(View.VISIBLE);
                // The tag and listener are set only in the failed state. A recycled row keeps its
                // earlier tag otherwise, but the view stays invisible then.
                holder.resendView.setTag(msgEntity);
                holder.resendView.setOnClickListener(mListener);
            }
        }

        return convertView;
    }

    /**
     * Built once per inflated row. Everything set here, such as the width cap and long-click copy,
     * stays on the row through recycling.
     */
    class ViewHolder {
        public TextView timeView;
        public TextView friendMsg;
        public TextView ownerMsg;
        public UILImageView friendIcon;
        public UILImageView ownerIcon;
        public View friendLayout;
        public View ownerLayout;
        public View resendView;
        public View sendProgress;

        public ViewHolder(View view) {
            this.timeView = (TextView) view.findViewById(R.id.msg_send_time);
            this.friendMsg = (TextView) view.findViewById(R.id.msg_content_friend);
            this.ownerMsg = (TextView) view.findViewById(R.id.msg_content_owner);
            this.friendIcon = (UILImageView) view.findViewById(R.id.icon_friend);
            this.ownerIcon = (UILImageView) view.findViewById(R.id.icon_owner);
            this.friendLayout = view.findViewById(R.id.layout_msg_friend);
            this.ownerLayout = view.findViewById(R.id.layout_msg_owner);
            this.resendView = view.findViewById(R.id.msg_right_resend);
            this.sendProgress = view.findViewById(R.id.msg_send_progress);

            friendMsg.setMaxWidth(maxWidth);
            ownerMsg.setMaxWidth(maxWidth);
            // The listener is bound to the TextView, not to a message, so it copies whatever text
            // the recycled row shows at the moment of the long press.
            friendMsg.setOnLongClickListener(new CopyListener(mContext, friendMsg));
            ownerMsg.setOnLongClickListener(new CopyListener(mContext, ownerMsg));
        }
    }

    class CopyListener implements View.OnLongClickListener {

        private Context context;
        private TextView textView;

        public CopyListener(Context context, TextView textView) {
            this.context = context;
            this.textView = textView;
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the android.text ClipboardManager, whose setText puts plain text on the
            // clipboard. The service is looked up from the adapter's Activity.
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(textView.getText().toString());
            ToastUtils.show(context, R.string.copy_board);
            // Returning true consumes the long press, so no further long-click handling runs after
            // the copy and toast.
            return true;
        }
    }
}
