/*
 * Binds a list of live-feed entries to four row layouts: a large picture, a message from the user
 * whose code matches mBologerCode, a message from anyone else, and a location card.
 * getItemViewType picks the layout from each entry's type fields, and getView inflates or recycles
 * the row, then calls one bind method per layout. The blogger's icon URL, sex and VIP flag are set
 * through setters and are shared by the picture and location rows, while message rows use each
 * entry's own profile data. When isEnd is set, each bind also runs chenkIsShowEnd, which stores an
 * end mark on one entry and shows or hides the row's end view from that mark.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.LiveDitailMsg;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseAdapter {

	/**
	 * Row layout ids; they must match the values getItemViewType returns and stay below
	 * TYPE_MAX_COUNT, which getViewTypeCount reports.
	 */
	private static final int TYPE_PIC = 0;
	private static final int TYPE_OWN_MSG = 1;
	private static final int TYPE_OTHER_MSG = 2;
	private static final int TYPE_LOCATION_MSG = 3;
	private static final int TYPE_MAX_COUNT = 4;
	private List<LiveDitailMsg> mLiveDitailMsgs;
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options;
	private DisplayImageOptions locationOptions;
	private DisplayImageOptions mMaleOptions;
	private DisplayImageOptions mFemaleOptions;
	private View.OnClickListener mClickListener;
	private View.OnLongClickListener mOnLongClickListener;
	/**
	 * Only the picture row reads this, to show or hide the blogger's head icon.
	 */
	private boolean isShowBologerIcon;
	private String mBologerCode;
	/**
	 * Defaults to 1, so picture and location rows use mMaleOptions until setBologerSex supplies
	 * another value.
	 */
	private int mBologerSex = 1;
	private String mBologerIconUrl;
	private long mEndTime;
	/**
	 * Set once chenkIsShowEnd has marked an entry; afterwards that method marks no further
	 * entries.
	 */
	private boolean isSetShowingEnd;
	private boolean isEnd;
	private int screenW;
	/**
	 * Pixel width available to a message bubble, computed once in setMsgLayoutWidth from the
	 * screen width at construction.
	 */
	private int msgLayoutWidth;
	private boolean mBologerVip;
	private boolean isComplete;
	private int soundLayoutMinWidth;

	private int offset;

	public LiveListAdapter(Context context, List<LiveDitailMsg> liveDitailMsgs,
			String userCode, View.OnClickListener clickListener) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mBologerCode = userCode;
		this.mClickListener = clickListener;
		this.soundLayoutMinWidth = context.getResources().getDimensionPixelSize(R.dimen.live_list_msg_sound_layout_minwidth);
		// The click listener doubles as the long-click listener only if it also implements that
		// interface; otherwise mOnLongClickListener stays null and icons get no long-click
		// handler.
		if (clickListener instanceof View.OnLongClickListener) {
			mOnLongClickListener = (View.OnLongClickListener)clickListener;
		}
		setLiveDetailMsgs(liveDitailMsgs);
		setMsgLayoutWidth();

		this.options = DisplayImageOptionsUtils.getDisplayImageOptions();
		this.locationOptions = DisplayImageOptionsUtils.getDisplayImageOptions();

		this.mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(),
				1, 1);
		this.mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(),
				1, 0);

		this.isShowBologerIcon = false;
		isSetShowingEnd = false;
		
		// Five density-independent pixels in screen pixels, for example 15 px at density 3; it is
		// taken off the voice bubble's fixed width for other users' messages.
		offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
	}

	public void setUserCode(String userCode) {
		this.mBologerCode = userCode;
	}

	private void setMsgLayoutWidth(){
		this.screenW = mContext.getResources().getDisplayMetrics().widthPixels;
		int headIconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_msg_head_iocn);
		int layoutMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_msg_layout_margin);
		int layoutMarginLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
		int layoutMarginRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, mContext.getResources().getDisplayMetrics());
		int smileImgW = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mContext.getResources().getDisplayMetrics());
		// Example at density 3 with a 1080 px screen, a 120 px icon and a 30 px margin: 1080 - 120
		// - 30 - 45 - 75 - 18 = 792 px.
		this.msgLayoutWidth = screenW - headIconWidth - layoutMargin - layoutMarginLeft - layoutMarginRight - smileImgW;
	}

	/**
	 * Keeps the caller's list by reference, so the add methods and getList all work on that same
	 * list; a null list becomes an empty ArrayList. This does not call notifyDataSetChanged.
	 */
	public void setLiveDetailMsgs(List<LiveDitailMsg> liveDitailMsgs) {
		if (liveDitailMsgs == null) {
			mLiveDitailMsgs = new ArrayList<LiveDitailMsg>();
		} else {
			mLiveDitailMsgs = liveDitailMsgs;
		}
	}

	public boolean ismBologerVip() {
		return mBologerVip;
	}

	public void setmBologerVip(boolean mBologerVip) {
		this.mBologerVip = mBologerVip;
	}

	public int getBologerSex() {
		return mBologerSex;
	}

	public void setBologerSex(int mBologerSex) {
		this.mBologerSex = mBologerSex;
	}

	public void setBologerUserIconUrl(String iconUrl) {
		this.mBologerIconUrl = iconUrl;
	}

	public void setIsShowBologerIcon(boolean isShowIcon) {
		this.isShowBologerIcon = isShowIcon;
	}

	public boolean isShowBologerIcon() {
		return this.isShowBologerIcon;
	}

	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public void isEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	/**
	 * Each add method changes the shared list and then refreshes the view.
	 */
	public void addItemInLast(LiveDitailMsg liveDitailMsg) {
		mLiveDitailMsgs.add(liveDitailMsg);
		notifyDataSetChanged();
	}
	
	public void addItemsInLast(List<LiveDitailMsg> liveDitailMsgs) {
		mLiveDitailMsgs.addAll(liveDitailMsgs);
		notifyDataSetChanged();
	}

	public void addItemInFirst(LiveDitailMsg liveDitailMsg) {
		mLiveDitailMsgs.add(0, liveDitailMsg);
		notifyDataSetChanged();
	}

	/**
	 * Inserts the whole batch at index 0 in its given order, so the batch's first element becomes
	 * the new first row.
	 */
	public void addItemsInFirst(List<LiveDitailMsg> liveDitailMsgs) {
		mLiveDitailMsgs.addAll(0, liveDitailMsgs);
		notifyDataSetChanged();
	}
	
	public List<LiveDitailMsg> getList() {
		return mLiveDitailMsgs;
	}

	public void setLoadComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	/**
	 * Type 3 maps to the picture row when use type is 1 and to the location row when it is 2; any
	 * other use type falls out of the switch and returns 1. Type 4 compares the entry's user code
	 * with mBologerCode to choose own (1) or other (2); every other type returns 1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = mLiveDitailMsgs.get(position).getType();
		
		switch (type) {
		case 3:
			if (mLiveDitailMsgs.get(position).getUseType() == 1) {
				return 0;
			} else if (mLiveDitailMsgs.get(position).getUseType() == 2) {
				return 3;
			}
			break;
		case 4:
			if (mLiveDitailMsgs.get(position).getUserCode().equals(mBologerCode)) {
				return 1;
			} else {
				return 2;
			}
		default:
			return 1;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mLiveDitailMsgs.size();
	}

	@Override
	public LiveDitailMsg getItem(int position) {
		return mLiveDitailMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		ViewHolder4 holder4 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_PIC:// 大图
				holder1 = new ViewHolder1();
				convertView = mInflater.inflate(R.layout.item_live_pic_msg,
						null);
				holder1.livePic = (UILImageView) convertView
						.findViewById(R.id.live_msg_pic);
				holder1.userIcon = (UILImageView) convertView
						.findViewById(R.id.live_msg_head_icon_pic);
				holder1.soundLayout = (RecordPlayerLayout) convertView
						.findViewById(R.id.live_msg_sound_layout);
				holder1.soundLayout.setStyle(0);
				holder1.selectorView = convertView
						.findViewById(R.id.selector_view);
				holder1.picDescraption = (TextView) convertView
						.findViewById(R.id.live_msg_pic_des);
				holder1.mEndTime = (TextView)convertView.findViewById(R.id.live_complete_);
				convertView.setTag(holder1);
				break;
			case TYPE_OWN_MSG:// 博主消息
				holder2 = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.item_live_own_msg,
						null);
				holder2.msgLayout = (RelativeLayout) convertView
						.findViewById(R.id.live_msg_layout);
				holder2.userIcon = (UILImageView) convertView
						.findViewById(R.id.live_msg_head_icon);
				holder2.userName = (TextView) convertView
						.findViewById(R.id.live_msg_user_name);
				holder2.centent = (TextView) convertView
						.findViewById(R.id.live_msg_text);
				
				holder2.soundBg = (RecordPlayerLayout) convertView
						.findViewById(R.id.live_msg_sound_bg);
				holder2.soundBg.setStyle(2);
				holder2.conmented = (TextView) convertView.findViewById(R.id.live_msg_commented);
				holder2.mEndTime = (TextView)convertView.findViewById(R.id.live_complete_);
				convertView.setTag(holder2);
				break;
			case TYPE_OTHER_MSG:// 其他用户消息
				holder3 = new ViewHolder3();
				convertView = mInflater.inflate(R.layout.item_live_other_msg,
						null);
				holder3.msgLayout = (RelativeLayout) convertView
						.findViewById(R.id.live_msg_layout);
				holder3.userIcon = (UILImageView) convertView
						.findViewById(R.id.live_msg_head_icon);
				holder3.userName = (TextView) convertView
						.findViewById(R.id.live_msg_user_name);
				holder3.centent = (TextView) convertView
						.findViewById(R.id.live_msg_text);
				holder3.soundBg = (RecordPlayerLayout) convertView
						.findViewById(R.id.live_msg_sound_bg);
				holder3.soundBg.setStyle(3);
				holder3.conmented = (TextView) convertView.findViewById(R.id.live_msg_commented);
				holder3.mEndTime = (TextView)convertView.findViewById(R.id.live_complete_);
				convertView.setTag(holder3);
				break;
			// After tagging, the location case runs on into default, which only breaks.
			case TYPE_LOCATION_MSG:// 位置信息
				holder4 = new ViewHolder4();
				convertView = mInflater.inflate(R.layout.item_live_location_msg, null);
				holder4.userIcon = (UILImageView) convertView.findViewById(R.id.live_msg_head_icon);
				holder4.locationImg = (UILImageView) convertView.findViewById(R.id.live_msg_location_pic);
				holder4.locationName = (TextView) convertView.findViewById(R.id.live_msg_location_name);
				holder4.mEndTime = (TextView)convertView.findViewById(R.id.live_complete_);
				convertView.setTag(holder4);
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_PIC:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_OWN_MSG:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_OTHER_MSG:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			case TYPE_LOCATION_MSG:
				holder4 = (ViewHolder4) convertView.getTag();
			}
		}
		// Binding runs on every call, for new and recycled rows alike, so every bind method must
		// set each view it touches.
		LiveDitailMsg ditailMsg = mLiveDitailMsgs.get(position);
		switch (type) {
		case TYPE_PIC:
			setViewHoler1(parent, holder1, ditailMsg, position);
			break;
		case TYPE_OWN_MSG:
			setViewHoler(parent, holder2, ditailMsg, position, false);
			break;
		case TYPE_OTHER_MSG:
			setViewHoler(parent, holder3, ditailMsg, position, true);
			break;
		case TYPE_LOCATION_MSG:
			setViewHoler4(parent, holder4, ditailMsg, position);
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Binds the location row using the blogger's icon and VIP flag rather than the entry's. The
	 * map image's height is half of msgLayoutWidth, for example 792 / 2 = 396 px.
	 */
	private void setViewHoler4(ViewGroup parent, ViewHolder4 holder4,
			LiveDitailMsg ditailMsg, int position){
		if (mBologerVip) {
			holder4.userIcon.setV(true);
		} else {
			holder4.userIcon.setV(false);
		}

		if (mBologerSex != 1) {
			holder4.userIcon.displayImage(mBologerIconUrl, mFemaleOptions);
		} else {
			holder4.userIcon.displayImage(mBologerIconUrl, mMaleOptions);
		}
		// The entry is stored as the icon's tag so the shared click listener can tell which entry
		// was tapped.
		holder4.userIcon.setTag(ditailMsg);
		holder4.userIcon.setOnClickListener(mClickListener);
		holder4.userIcon.setOnLongClickListener(mOnLongClickListener);
		holder4.locationImg.getLayoutParams().height = msgLayoutWidth/2;
		holder4.locationImg.displayImage(ditailMsg.getPicUrlB(), locationOptions);
		holder4.locationName.setText(ditailMsg.getDescription());
		
		if (isEnd) {
			chenkIsShowEnd(holder4.mEndTime, position);
		}
	}
	/**
	 * Binds own and other users' message rows from the entry's own icon, sex, VIP flag and
	 * nickname. Comment type 1 shows text with smileys, type 2 shows a voice bubble; isOther only
	 * changes the bubble width.
	 */
	private void setViewHoler(ViewGroup parent, ViewHolder holder,
			final LiveDitailMsg ditailMsg, int position, boolean isOther) {
		if (ditailMsg.isV()) {
			holder.userIcon.setV(true);
		} else {
			holder.userIcon.setV(false);
		}
		if (ditailMsg.getSex() != 1) {
			holder.userIcon.displayImage(ditailMsg.getIconUrl(), mFemaleOptions);
		} else {
			holder.userIcon.displayImage(ditailMsg.getIconUrl(), mMaleOptions);
		}

		holder.userIcon.setTag(ditailMsg);
		holder.userIcon.setOnClickListener(mClickListener);
		holder.userIcon.setOnLongClickListener(mOnLongClickListener);
		holder.userName.setText(ditailMsg.getNickName());

		// Hidden first because a recycled row may still show the reply label from an earlier voice
		// entry.
		holder.conmented.setVisibility(View.GONE);
		if (ditailMsg.getCommentType() == 1) {//文本
			holder.soundBg.setVisibility(View.GONE);
			holder.centent.setVisibility(View.VISIBLE);
			// With a replyer name "Ann" and content "hi" the text becomes "@Ann: hi"; with an
			// empty replyer name it is just the content.
			String s = StringUtils.isEmpty(ditailMsg.getReplyerName()) ? ditailMsg.getContent() : "@" +ditailMsg.getReplyerName()+ ": "+ ditailMsg.getContent();
			holder.centent.setText(SmileyParser.getInstance()
					.addSmileySpansSameSize(s, (int)holder.centent.getTextSize()));
		} else if (ditailMsg.getCommentType() == 2){//语音
			if (!TextUtils.isEmpty(ditailMsg.getCommented())) {
				holder.conmented.setVisibility(View.VISIBLE); 
				holder.conmented.setText("@"+ditailMsg.getReplyerName()+": ");
			} else {
				holder.conmented.setVisibility(View.GONE);
			}
			View soundBg = holder.soundBg.getCommentBg();
			holder.soundBg.setVisibility(View.VISIBLE);
			holder.centent.setVisibility(View.GONE);
			holder.soundBg.setSoundLength(String.valueOf(ditailMsg.getRadioTime()));
			holder.soundBg.getTimeView().measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
			// The bubble's fixed part is the measured duration label plus 30 px; measuring with
			// UNSPECIFIED gives the label's natural width before layout.
			int w = holder.soundBg.getTimeView().getMeasuredWidth() + 30;
			if (isOther) {
				w-= offset;
			}
			// bubble width grows with the recording length, scaled over 90 seconds
			int soundWidth = (int) ((msgLayoutWidth - w)/90f * ditailMsg.getRadioTime());
			if (soundWidth < soundLayoutMinWidth){
				soundWidth = soundLayoutMinWidth;
			}
			soundBg.getLayoutParams().width = soundWidth;

			// For voice entries the audio is stored as "<id>.amr" (for example "42.amr"), and the
			// entry's content holds the URL that downloadRadioFile fetches from.
			String soundFileName = new StringBuilder().append(ditailMsg.getId()).append(".amr").toString();
			File soundFile = Utils.getFile(mContext, soundFileName);
			holder.soundBg.setSoundFile(soundFile);
			holder.soundBg.setRadioId(ditailMsg.getId());
			holder.soundBg.setRadioUrl(ditailMsg.getContent());
			holder.soundBg.downloadRadioFile();
		}
		if (isEnd) {
			chenkIsShowEnd(holder.mEndTime, position);
		}
	}

	/**
	 * True when the entry is not the first row and was released at least 3,600,000 time units
	 * after the entry above it.
	 */
	private boolean checkIsShowTime(LiveDitailMsg ditailMsg, int position) {
		if (position != 0
				&& ditailMsg.getReleaseTime()
						- mLiveDitailMsgs.get(position - 1).getReleaseTime() >= 3600 * 1000) {
			return true;
		}
		return false;
	}

	/**
	 * Binds the picture row: the image height is the parent's current width times a ratio.
	 * Example: width 720 gives 1080 with the default 1.5, or 540 with a picture ratio of 0.75. The
	 * entry's ratio is used only when getPicUrlC is non-null and the ratio is positive.
	 */
	private void setViewHoler1(ViewGroup parent, ViewHolder1 holder1,
			LiveDitailMsg ditailMsg, int position) {
		int width = parent.getWidth();
		float defaultRatio = 1.5f;
		int height = (int) (width * defaultRatio);
		if (ditailMsg.getPicUrlC() != null) {
			float imageRatio = ditailMsg.getPicRatio() > 0 ? ditailMsg
					.getPicRatio() : defaultRatio;
			height = (int) (width * imageRatio);
		}
		holder1.livePic.getLayoutParams().height = height;
		// The position tag lets the shared click listener find the entry behind the selector
		// overlay, which is sized to cover the picture.
		holder1.selectorView.setTag(position);
		holder1.selectorView.getLayoutParams().height = height;
		holder1.selectorView.getLayoutParams().width = width;
		holder1.livePic.displayImage(ditailMsg.getPicUrlB(), options);
		if (mBologerVip) {
			holder1.userIcon.setV(true);
		} else {
			holder1.userIcon.setV(false);
		}

		if (mBologerSex != 1) {
			holder1.userIcon.displayImage(mBologerIconUrl, mFemaleOptions);
		} else {
			holder1.userIcon.displayImage(mBologerIconUrl, mMaleOptions);
		}
		if (isShowBologerIcon) {
			holder1.userIcon.setVisibility(View.VISIBLE);
		} else {
			holder1.userIcon.setVisibility(View.GONE);
		}

		holder1.userIcon.setTag(ditailMsg);
		holder1.userIcon.setOnClickListener(mClickListener);
		holder1.userIcon.setOnLongClickListener(mOnLongClickListener);
		holder1.selectorView.setOnClickListener(mClickListener);

		holder1.picDescraption.setText(SmileyParser.getInstance()
				.addSmileySpansSameSize(ditailMsg.getDescription(), (int)holder1.picDescraption.getTextSize()));

		// The sound bar is shown only when a radio URL is present and getIsDelRadio returns 1; the
		// file, id and URL below are set and the download is requested either way.
		if (!StringUtils.isEmpty(ditailMsg.getRadioUrl())
				&& ditailMsg.getIsDelRadio() == 1) {
			holder1.soundLayout.setVisibility(View.VISIBLE);
			holder1.soundLayout.setSoundLength(String.valueOf(ditailMsg.getRadioTime()));
		} else {
			holder1.soundLayout.setVisibility(View.GONE);
		}

		String soundFileName = new StringBuilder().append(ditailMsg.getId()).append(".amr").toString();
		File soundFile = Utils.getFile(mContext, soundFileName);
		holder1.soundLayout.setSoundFile(soundFile);
		holder1.soundLayout.setRadioId(ditailMsg.getId());
		holder1.soundLayout.setRadioUrl(ditailMsg.getRadioUrl());
		holder1.soundLayout.downloadRadioFile();
		
		if (isEnd) {
			chenkIsShowEnd(holder1.mEndTime, position);
		}
	}
	// marks the first item released after the end time (or the last item once loading is complete) as the end marker
	private void chenkIsShowEnd(View view ,int position) {
		// Math.min keeps the lookahead in range: with 5 entries at position 4 it compares the last
		// entry with itself. An entry is marked when the next one was released after mEndTime, or,
		// once loading is complete, when it is the last row.
		if (getItem(Math.min(position+1, getCount()-1)).getReleaseTime() > mEndTime && !isSetShowingEnd) {
			getItem(position).setEnd(true);
			isSetShowingEnd = true;
		} else if (isComplete && position == getCount() - 1 && !isSetShowingEnd) {
			getItem(position).setEnd(true);
			isSetShowingEnd = true;
		}
		
		// The mark is stored on the entry itself, so a recycled row shows the end view exactly for
		// the marked entry no matter which row did the marking.
		if (getItem(position).isEnd()) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder1 {
		public UILImageView livePic;
		public UILImageView userIcon;
		public RecordPlayerLayout soundLayout;
		public TextView picDescraption;
		public View selectorView;
		public TextView mEndTime;
	}

	/**
	 * Shared by own and other message rows; ViewHolder2 and ViewHolder3 add nothing, so
	 * setViewHoler takes either.
	 */
	private static class ViewHolder {
		public RelativeLayout msgLayout;
		public UILImageView userIcon;
		public TextView userName;
		public TextView centent;
		public RecordPlayerLayout soundBg;
		public TextView conmented;
		public TextView mEndTime;
	}

	private static class ViewHolder4 {
		private UILImageView userIcon;
		public UILImageView locationImg;
		public TextView locationName;
		public TextView mEndTime;
	}
	private static class ViewHolder2 extends ViewHolder {

	}

	private static class ViewHolder3 extends ViewHolder {

	}

}
