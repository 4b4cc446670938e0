/*
 * Lists personal message notices, one PersonMessageData per row. Each row shows an unread mark,
 * the sender's avatar and name, a time, the message as text or as a voice clip, the quoted message
 * it replies to when there is one, and a reply icon. Rows are read directly from mData, which is
 * the caller's list, and addData grows it in place. getItem always returns null, so callers reach
 * a row's data through getList() or through the tags on clickable views. The listener passed to
 * the constructor is attached to every avatar, and each avatar carries its row's PersonMessageData
 * as its tag.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity.PersonMessageData;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.AlwaysMarqueeTextView;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.util.ArrayList;

public class ChatRemindAdapter extends MutlClickAdapter {

    private Context context;

    /**
     * This is the caller's list, used directly; getCount treats null as empty.
     */
    private ArrayList<PersonMessageData> mData;
    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptions;

    private View.OnClickListener mListener;

    public ChatRemindAdapter(Context context, ArrayList<PersonMessageData> data, View.OnClickListener listener) {
        this.context = context;

        this.mData = data;

        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 1);
        mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(context.getResources(), 1, 0);
        mListener = listener;
    }

    public void addData(ArrayList<PersonMessageData> data) {
        // Appends in place to the shared list and refreshes, so the new messages appear after the
        // existing rows.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<PersonMessageData> getList() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This always returns null; getView takes rows from mData by index instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row builds its ViewHolder once and stores it as its tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PersonMessageData data = mData.get(position);

        if(data.isUnread()){
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // once a message is read.
            holder.unread.setVisibility(View.VISIBLE);
        }else {
            holder.unread.setVisibility(View.INVISIBLE);
        }

        holder.avter.setV(data.isV());
        if(data.getSex()!=1){
            holder.avter.displayImage(data.getIconUrl(), mFemaleOptions);
        }else{
            holder.avter.displayImage(data.getIconUrl(), mMaleOptions);
        }
        // The row's message is stored on the avatar so the shared listener can tell which sender
        // was tapped.
        holder.avter.setTag(data);
        holder.avter.setOnClickListener(mListener);

        // These views are reset to VISIBLE on each bind because a recycled row may have had
        // commentContent hidden by the voice branch below.
        holder.username.setVisibility(View.VISIBLE);
        holder.commentContent.setVisibility(View.VISIBLE);

        holder.username.setText(data.getSenderName());
        holder.comment_time.setText(MethodUtils.formatTime(mData.get(position).getCurrentTime(),mData.get(position).getSendTime()));


        // For a voice message, getContent() holds the clip URL, and the clip is cached in a file
        // named after the comment id (the radio id it is downloaded under) plus ".amr". This
        // branch overrides the visible content set just above.
        if (data.getContentRadioTime() > 0) {
            holder.soundLayer.setVisibility(View.VISIBLE);
            File f2 = Utils.getFile(context, data.getCommentId() + ".amr");
            holder.soundLayer.setSoundFile(f2);
            holder.soundLayer.setSoundLength(String.valueOf(data.getContentRadioTime()));
            holder.soundLayer.setRadioId(data.getCommentId());
            holder.soundLayer.setRadioUrl(data.getContent());
            holder.soundLayer.downloadRadioFile();
            holder.commentContent.setVisibility(View.GONE);
        } else {
            holder.soundLayer.setVisibility(View.GONE);
            holder.commentContent.setVisibility(View.VISIBLE);
            holder.commentContent.setText(SmileyParser.getInstance().addSmileySpansSameSize(data.getContent(), (int) holder.commentContent.getTextSize()));
        }


        // The quoted block shows only when the referenced content is non-empty, and its name line
        // reads "@" + replier name + ":".
        if(StringUtils.isEmpty(data.getRefererceContent())){
            holder.replyLayer.setVisibility(View.GONE);
        }else{
            holder.replyLayer.setVisibility(View.VISIBLE);
            holder.msgUserName.setText("@" + data.getReplyerName() + ":");

            // Referenced voice messages follow the same pattern, keyed by the referenced id. For
            // example, a radio time of 5 shows the player with length "5" and a cached file named
            // after that id plus ".amr", and it hides the quoted text.
            if (data.getRefererceRadioTime() > 0) {
                holder.replySoundLayer.setVisibility(View.VISIBLE);
                File f1 = Utils.getFile(context, data.getRefererceId() + ".amr");
                holder.replySoundLayer.setSoundFile(f1);
                holder.replySoundLayer.setSoundLength(String.valueOf(data.getRefererceRadioTime()));
                holder.replySoundLayer.setRadioId(data.getRefererceId());
                holder.replySoundLayer.setRadioUrl(data.getRefererceContent());
                holder.replySoundLayer.downloadRadioFile();
                holder.replyContent.setVisibility(View.GONE);
            } else {
                holder.replySoundLayer.setVisibility(View.GONE);
                holder.replyContent.setVisibility(View.VISIBLE);
                holder.replyContent.setText(SmileyParser.getInstance().addSmileySpansSameSize(data.getRefererceContent(), (int) holder.replyContent.getTextSize()));
            }

        }
        // The icon's background is set on every bind, and its visibility follows isAllowComment(),
        // so the icon is hidden on messages that do not allow replies.
        holder.commentIcon.setBackgroundResource(R.drawable.reply_comment);
        if (data.isAllowComment()) {
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commentIcon.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Finds all child views once per inflated row. commentLayer's visibility and both players'
     * style 2 are set only here, while getView decides replyLayer's visibility again for each row.
     */
    public class ViewHolder{
        ImageView unread;
        UILImageView avter;
        AlwaysMarqueeTextView username;
        View replyLayer;//回复
        TextView msgUserName;
        RecordPlayerLayout replySoundLayer;
        TextView replyContent;
        View commentLayer;
        RecordPlayerLayout soundLayer;
        TextView commentContent;
        TextView comment_time;
        ImageView commentIcon;

        public ViewHolder(View view){

            unread = (ImageView) view.findViewById(R.id.unread);
            avter = (UILImageView) view.findViewById(R.id.item_comment_avter);
            username = (AlwaysMarqueeTextView) view.findViewById(R.id.username);

            replyLayer = view.findViewById(R.id.replylayer);
            replyLayer.setVisibility(View.VISIBLE);
            msgUserName = (TextView) view.findViewById(R.id.msg_user_name);
            replySoundLayer = (RecordPlayerLayout) view.findViewById(R.id.msg_sound_bg);
            replyContent = (TextView) view.findViewById(R.id.item_reply_content);
            commentLayer = view.findViewById(R.id.comment_layer);
            commentLayer.setVisibility(View.VISIBLE);
            soundLayer = (RecordPlayerLayout) view.findViewById(R.id.comment_sound_bg);
            commentContent = (TextView) view.findViewById(R.id.item_comment_content);
            comment_time = (TextView) view.findViewById(R.id.item_comment_time);
            commentIcon = (ImageView) view.findViewById(R.id.comment_icon);

            replySoundLayer.setStyle(2);
            soundLayer.setStyle(2);

        }
    }


}
