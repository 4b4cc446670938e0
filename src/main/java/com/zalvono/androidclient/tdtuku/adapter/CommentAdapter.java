/*
 * Binds a list of comment entries to list rows, each showing avatar, name, an optional reply
 * quote, time, content with smiley spans and an action icon. The list given to the constructor is
 * held by reference, so addData and removeItem change the caller's list, while addItem swaps in a
 * new list that getList then returns. Every mutator ends with notifyDataSetChanged, and getView
 * reads the selected index, the viewer's user code and the comment mode each time a row is drawn.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.CommentEntity.PersonEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.AvatarImageView;
import com.zalvono.androidclient.tdtuku.widget.CommentContentTextView;

import java.util.ArrayList;

/**
 * 评论适配器
 */
public class CommentAdapter extends MutlClickAdapter {

	/**
	 * Row whose name is drawn selected; it starts at 0, so the first row is highlighted until
	 * setIndex is called.
	 */
	private int index;
	private Context context;
	private ArrayList<PersonEntity> mList;
	/**
	 * Viewer's user code, compared with each entry's code in getView; it must be non-null, because
	 * equals is called on it.
	 */
	private String mUserCode;
	/**
	 * When true, other users' rows show the reply icon unless their addit status is 3; when false,
	 * those rows show the alternate reply icon.
	 */
	private boolean mIsComment;

	/**
	 * Rounded avatar options, built once here so every row reuses them; getView picks one by sex.
	 */
	private DisplayImageOptions mMaleOptions;
	private DisplayImageOptions mFemaleOptions;

	public CommentAdapter(Context context, ArrayList<PersonEntity> list, String userCode, boolean iscomment) {
		this.context = context;
		this.mList = list;
		this.mUserCode = userCode;
		this.mIsComment = iscomment;

		Resources resources = context.getResources();
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(resources, 1, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(resources, 1, 0);
	}

	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
	}

	public void updateItem(PersonEntity entity) {
		for (PersonEntity personEntity : mList) {
			if (personEntity.getCreateTime() == entity.getCreateTime()) {
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds a fresh list with the new entry first, so the entry appears at the top and the list
	 * passed to the constructor is left unchanged.
	 */
	public void addItem(PersonEntity entity) {
		ArrayList<PersonEntity> list = new ArrayList<PersonEntity>();
		list.add(entity);
		list.addAll(mList);
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * 往适配器里填充数据
	 * 
	 * @param commentList
	 */
	public void addData(ArrayList<PersonEntity> commentList, boolean isRefresh) {
		// A refresh puts the new entries before the current ones; otherwise they are appended, as
		// when paging further.
		if (isRefresh) {
			this.mList.addAll(0, commentList);
		} else {
			this.mList.addAll(commentList);
		}
		notifyDataSetChanged();
	}

	public void removeItem(int pos) {
		mList.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * Matches by creation time, not identity, and removes only the first match; breaking right
	 * after the removal keeps the for-each iterator from failing on the changed list.
	 */
	public void removeItem(PersonEntity entity) {
		for (PersonEntity personEntity : mList) {
			if (personEntity.getCreateTime() == entity.getCreateTime()) {
				mList.remove(personEntity);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public ArrayList<PersonEntity> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the state because recycled rows would otherwise keep a stale
		// selection.
		if (index == position) {
			holder.username.setSelected(true);
		} else {
			holder.username.setSelected(false);
		}

		PersonEntity entity = mList.get(position);
		if (entity.isV()) {
			holder.avter.setV(true);
		} else {
			holder.avter.setV(false);
		}
		// Any sex value other than 1 uses the female options.
		if (entity.getSex() != 1) {
			holder.avter.displayImage(entity.getIconUrl(), mFemaleOptions);
		} else {
			holder.avter.displayImage(entity.getIconUrl(), mMaleOptions);
		}

		int userCode = entity.getUserCode();
		holder.avter.setUserCode(String.valueOf(userCode));
		String name = entity.getNickName();
		// Falls back to the numeric user code when the nickname is empty, so code 1024 shows
		// "1024".
		if (StringUtils.isEmpty(name)) {
			name = String.valueOf(entity.getUserCode());
		}
		holder.username.setText(name);

		// Without a replier name the whole quote area is hidden; otherwise the quote reads "@name"
		// or "@name:text", with smileys drawn at the view's own text size.
		if (StringUtils.isEmpty(entity.getReplyerName())) {
			holder.replylayer.setVisibility(View.GONE);
			holder.replyusername.setVisibility(View.GONE);
		} else {
			String replayName = entity.getReplyerName();
			String replayComment = entity.getCommented();
			// 被回复的内容为空时只显示@用户名，否则显示@用户名:内容
			if (StringUtils.isEmpty(replayComment)) {
				holder.replyusername.setText(SmileyParser.getInstance().addSmileySpansSameSize("@" + replayName, (int) holder.replyusername.getTextSize()));
			} else {
				holder.replyusername.setText(SmileyParser.getInstance().addSmileySpansSameSize("@" + replayName + ":" + replayComment, (int) holder.replyusername.getTextSize()));
			}
			holder.replyusername.setVisibility(View.VISIBLE);
			holder.replylayer.setVisibility(View.VISIBLE);// 显示评论框
		}

		holder.time.setText(MethodUtils.formatTime(entity.getCreateTime(), entity.getReleaseTime()));
		holder.content.fillObjectList(SmileyParser.getInstance().addSmileySpansSameSize(entity.getContent(), (int) holder.content.getTextSize()));

		// The viewer's own comments get the delete icon; this string comparison works only if
		// mUserCode has the same decimal form as the entity's int code.
		if (mUserCode.equals(String.valueOf(entity.getUserCode()))) {
			holder.deleteIcon.setBackgroundResource(R.drawable.selector_dy_delete);
		} else {
			if (mIsComment) {
				holder.deleteIcon.setBackgroundResource(R.drawable.reply_comment);
				switch (entity.getAdditStatus()) {
				case 3:
					holder.deleteIcon.setBackgroundResource(R.drawable.reply_comment_u);
					break;
				}
			} else {
				holder.deleteIcon.setBackgroundResource(R.drawable.reply_comment_u);
			}
		}
		// A new listener on each bind carries the current position, since a recycled row would
		// otherwise report an old one.
		holder.act.setOnClickListener(new MutlClick(position));
		return convertView;
	}

	public class ViewHolder {
		View replylayer;
		AvatarImageView avter;
		TextView username;
		TextView replyusername;
		CommentContentTextView content;
		TextView time;
		View act;
		ImageView deleteIcon;

		/**
		 * Looks up each child once per inflated row, so later binds skip findViewById.
		 */
		public ViewHolder(View view) {
			replylayer = view.findViewById(R.id.replycun);
			// 图片链接，名字、内容。时间
			avter = (AvatarImageView) view.findViewById(R.id.item_comment_avter);
			username = (TextView) view.findViewById(R.id.username);
			replyusername = (TextView) view.findViewById(R.id.replyusername);
			content = (CommentContentTextView) view.findViewById(R.id.item_comment_content);
			time = (TextView) view.findViewById(R.id.item_comment_time);
			act = view.findViewById(R.id.act);
			deleteIcon = (ImageView) view.findViewById(R.id.comment_id);
		}
	}

}
