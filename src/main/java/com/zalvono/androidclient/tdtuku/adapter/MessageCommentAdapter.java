/*
 * Lists personal messages, comments and replies, in rows that can carry smiley text or a voice
 * clip, plus an optional quoted earlier message. getView binds each PersonMessageData from mData
 * into a recycled ViewHolder. For voice entries it calls setFile to sync the play animation with
 * SoundPlayer and initialiseSound to download the clip through CacheFileMgr, enabling the view
 * once that download reports success. A SoundClickListener on each sound view plays the local .amr
 * file through the shared SoundPlayer, or starts the download and shows a toast when the file is
 * missing. Clicks on the comment controls go to MutlClick with the row position.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity.PersonMessageData;
import com.zalvono.androidclient.tdtuku.task.download.CacheFileMgr;
import com.zalvono.androidclient.tdtuku.task.download.CacheFileMgr.FileCallBack;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.AlwaysMarqueeTextView;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class MessageCommentAdapter extends MutlClickAdapter {
	private Context context;
	/**
	 * Holds the caller's list itself, which addData later appends to. getCount treats null as
	 * empty, but addData and getView need it non-null.
	 */
	private ArrayList<PersonMessageData> mData;
	private int mType;

	public MessageCommentAdapter(Context context, int type,
			ArrayList<PersonMessageData> data) {
		this.context = context;
		this.mType = type;
		this.mData = data;
	}

	public void addData(ArrayList<PersonMessageData> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public ArrayList<PersonMessageData> getList() {
		return mData;
	}


	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	/**
	 * Always returns null; the backing rows are reachable through getList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		final PersonMessageData data = mData.get(position);
		
		//是否已读
		if(data.isUnread()){
			vh.unread.setVisibility(View.VISIBLE);
		}else{
			vh.unread.setVisibility(View.INVISIBLE);
		}

		ImageLoader.getInstance().displayImage(data.getIconUrl(),
				vh.avter, ImgTool.getAvaterDisplayOptions(context, 30),
				new ImageLoadingListenerImpl());
		vh.username.setVisibility(View.VISIBLE);
		vh.content.setVisibility(View.VISIBLE);

		vh.title.setText(data.getContentTitle());
		vh.username.setText(data.getSenderName());

		// A positive radio time marks a voice entry. Content then holds the clip URL, and the text
		// shows the duration followed by two apostrophes, so 12 becomes "12''". Both branches bind
		// the same way; only the empty-replyer test separates them.
		if(StringUtils.isEmpty(data.getReplyerName())) {
			if(data.getContentRadioTime()>0) {
            //为空是评论
				setFile(data.getCommentId(),vh.comment_sound_icon);
				initialiseSound(data.getCommentId(),vh.comment_sound_bg,vh.comment_sound_icon,data.getContent());
				vh.comment_sound_bg.setVisibility(View.VISIBLE);
                vh.content.setText(data.getContentRadioTime()+"''");
			}else{
            // Hiding the sound background is needed because a recycled row may have shown it for
            // an earlier voice entry.
            vh.comment_sound_bg.setVisibility(View.GONE);
			vh.content.setText(SmileyParser.getInstance().addSmileySpansSameSize(
					data.getContent(), (int)vh.content.getTextSize()));
            }
		}else {
			//不为空是回复
			if(data.getContentRadioTime()>0) {
		
			setFile(data.getCommentId(),vh.comment_sound_icon);
			initialiseSound(data.getCommentId(),vh.comment_sound_bg,vh.comment_sound_icon,data.getContent());
			vh.comment_sound_bg.setVisibility(View.VISIBLE);
			vh.content.setText(data.getContentRadioTime()+"''");
			}else{
				vh.comment_sound_bg.setVisibility(View.GONE);
			vh.content.setText(SmileyParser.getInstance().addSmileySpansSameSize(
					data.getContent(), (int)vh.content.getTextSize()));

			}
		}
		// The quoted block appears only when the reference content is non-empty, labeled
		// "@replyer:". A voice reference follows the same duration and download path, keyed by the
		// reference id.
		if (StringUtils.isEmpty(data.getRefererceContent()))
			vh.replylayer.setVisibility(View.GONE);
		else {
			vh.replylayer.setVisibility(View.VISIBLE);
			vh.msg_user_name.setText("@" + data.getReplyerName() + ":");
			if(data.getRefererceRadioTime()>0){
				setFile(data.getRefererceId(),vh.soundImage);
				initialiseSound(data.getRefererceId(),vh.soundlayer,vh.soundImage,data.getRefererceContent());
				vh.soundlayer.setVisibility(View.VISIBLE);
				vh.item_reply_content.setText(data.getRefererceRadioTime()+"''");
			}else{
				vh.soundlayer.setVisibility(View.GONE);
				vh.item_reply_content.setText(SmileyParser.getInstance().addSmileySpansSameSize(data.getRefererceContent(),
						(int) vh.item_reply_content.getTextSize()));
			}
		}
		// Both sound listeners are replaced on every bind, even when their views are hidden, so a
		// recycled row never plays the clip of its previous position.
		vh.soundlayer.setOnClickListener(new SoundClickListener(position,data.getRefererceId(),data.getRefererceContent(),vh.soundImage));
		vh.comment_sound_bg.setOnClickListener(new SoundClickListener(position,data.getCommentId(),data.getContent(),vh.comment_sound_icon));
		vh.time.setText(MethodUtils.formatTime(context, data.getCurrentTime(), data.getSendTime()));
		vh.comment_id.setBackgroundResource(R.drawable.reply_comment);
		// The act click target and comment icon are active only when commenting is allowed.
		// Clearing the listener stops a recycled row from keeping the previous row's handler;
		// toComment is wired in every case.
		if (data.isAllowComment()) {
			vh.act.setOnClickListener(new MutlClick(position));
			vh.comment_id.setVisibility(View.VISIBLE);
		}else {
			vh.act.setOnClickListener(null);
			vh.comment_id.setVisibility(View.GONE);
		}
		vh.toComment.setOnClickListener(new MutlClick(position));

		return convertView;
	}
	
	/**
	 * Looks up id + ".amr". Unless SoundPlayer reports that exact path as playing, it stops the
	 * icon's animation and shows frame 0, so recycled rows do not animate a clip that is not
	 * theirs. The icon's background must be an AnimationDrawable, or the cast throws
	 * ClassCastException.
	 */
	private void setFile(String id,ImageView iv){
		String soundFileName = id+".amr";
		File f = Utils.getFile(context, soundFileName);
		AnimationDrawable soundDrawable = (AnimationDrawable) iv.getBackground();
		if(f==null||!SoundPlayer.getInstance().isPalying(f.getAbsolutePath())){
			soundDrawable.stop();
			soundDrawable.selectDrawable(0);
		}else{
			soundDrawable.start();
		}
	}
	
	/**
	 * Does nothing for an empty URL. Otherwise it asks CacheFileMgr to download into the path from
	 * StorageUtil.getMp3SavePath. The success callback compares the reported file id with this id
	 * before enabling the sound view and selecting the icon, so the completion of a different file
	 * leaves these views unchanged.
	 */
	private void initialiseSound(final String id, View soundView,ImageView icon,String soundUrl) {
		MLog.e(id+"=========soundUrl = "+soundUrl);
		if(!StringUtils.isEmpty(soundUrl)) {
			//下载后显示可点击播放效果
			String filePath = StorageUtil.getMp3SavePath(context,id);
			final View mSoundView = soundView;
			final ImageView soundIcon = icon;
			CacheFileMgr.getInstance().downLoad(id, soundUrl, filePath, context, new FileCallBack() {
				
				@Override
				public void success(String fileID) {
					if (id != null && id.equals(fileID)) {
						mSoundView.setEnabled(true);
						//背景图设置可点击播放效果
						if(soundIcon!=null){
							soundIcon.setSelected(true);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Captures the position, clip id, URL and icon at bind time. The AnimationDrawable is kept
	 * only if the icon's background is one; otherwise the ImageView itself is handed to the
	 * player.
	 */
	class SoundClickListener implements OnClickListener{
		String id;
		String radioUrl;
		int position;
		ImageView image;
		private AnimationDrawable anim;
		
		public SoundClickListener(int position,String id, String radioUrl,ImageView view) {
			this.id = id;
			this.radioUrl = radioUrl;
			this.position = position;
			this.image = view;
			if(view.getBackground() instanceof AnimationDrawable){
				anim=(AnimationDrawable) view.getBackground();
			}
		}
		
		@Override
		public void onClick(View arg0) {
			UserFeedBackTool.feedBackDelay(924, null);
			File f = Utils.getFile(context, id+".amr");
			if(f!=null&&f.exists()) {
				SoundPlayer player = SoundPlayer.getInstance();
				// Stopping the shared player first ends any clip already playing before this one
				// starts with its animation attached.
				player.stoped();
				if(anim!=null){
					anim.start();
					player.setAnimationDrawable(anim);
				}else{
					player.setSoundImage(image);
				}
				
				player.playerSound(f.getAbsolutePath());
			}
			else {
				// A missing file starts a download whose callback does nothing, so playback needs
				// another tap after the file arrives; the toast reports that the file is not there
				// yet.
				String filePath = StorageUtil.getMp3SavePath(context,id);
				CacheFileMgr.getInstance().downLoad(id, radioUrl, filePath, context, new FileCallBack() {
					
					@Override
					public void success(String fileID) {
						
					}
				});
				ToastUtils.show(context, R.string.no_file);
			}
		}
	}

	/**
	 * Caches the row's child views, so findViewById runs only once for each inflated row.
	 */
	public class ViewHolder {

		ImageView comment_id;
		ImageView avter;
		AlwaysMarqueeTextView username;
		TextView time;
		TextView title;
		TextView content;
		TextView item_reply_content;
		View replylayer;
		View soundlayer;
		ImageView soundImage;
		View comment_sound_bg;
		ImageView comment_sound_icon;
		ImageView unread;
		View toComment, act ,item_messlist;
		TextView msg_user_name;

		public ViewHolder(View view) {
			item_reply_content = (TextView) view
					.findViewById(R.id.item_reply_content);
			replylayer = view.findViewById(R.id.replylayer);
			toComment = view.findViewById(R.id.toComment);
			unread = (ImageView) view.findViewById(R.id.unread);
			avter = (ImageView) view.findViewById(R.id.item_comment_avter);
			username = (AlwaysMarqueeTextView) view.findViewById(R.id.username);
			title = (TextView) view.findViewById(R.id.messagetitle);
			content = (TextView) view.findViewById(R.id.item_comment_content);
			time = (TextView) view.findViewById(R.id.item_comment_time);
			act = view.findViewById(R.id.act);
			comment_id = (ImageView) view.findViewById(R.id.comment_id);
			soundlayer = view.findViewById(R.id.msg_sound_bg);
			soundImage = (ImageView) view.findViewById(R.id.msg_sound_icon);
			msg_user_name = (TextView) view.findViewById(R.id.msg_user_name);
			comment_sound_bg =  view.findViewById(R.id.comment_sound_bg);
			comment_sound_icon  =(ImageView) view.findViewById(R.id.comment_sound_icon);
		}
	}

}
