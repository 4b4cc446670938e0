/*
 * Binds a list of publish items to rows of three layouts: reports with one picture or a horizontal
 * picture strip plus latest comments, live items with a cover and like button, and promotions with
 * a cover and an angled tag. getView picks the layout from each item's content type, reuses the
 * holder kept in the row's tag, then hands off to the matching bind method. Every clickable child
 * is tagged with its row position and sent to the single click listener given at construction. The
 * adapter also listens to each picture strip's scrolling, centers the nearest picture once
 * scrolling stops, and stores that index back on the item. onEvent refreshes one item's comments
 * in place when they change elsewhere.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.CommentEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.listener.CommentChanged;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.CommentTextView;
import com.zalvono.androidclient.tdtuku.widget.FansView;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.RotateTextView;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;
import it.sephiroth.android.library.widget.HeaderViewListAdapter;
import it.sephiroth.android.library.widget.OnTouchUpedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * description:我的发布适配器
 */
public class PublishAdapter extends BBaseAdapter<PublishItemEntity> implements AbsHListView.OnScrollListener,
		OnTouchUpedListener {

	/**
	 * Row view type ids; Android requires them to run from 0 to getViewTypeCount() - 1, which
	 * TYPE_MAX_COUNT keeps true.
	 */
	private final static int TYPE_REPORT = 0;
	private final static int TYPE_LIVE = 1;
	private final static int TYPE_PROMOTION = 2;
	private final static int TYPE_MAX_COUNT = TYPE_PROMOTION + 1;
	/**
	 * Both listeners come from the same constructor argument, and either may stay null when that
	 * argument does not implement the interface.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;
	private View.OnClickListener mClickListener;
	/** 标记 0：我的发布，1：我的关注,2:热门 */
	private int mFlag = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private String mUserIcon;
	private String mUserName;
	/**
	 * Pixel spacing between pictures in a strip; it is passed to ItemPublishItemAdapter and half
	 * of it is used as the left offset when restoring a strip's selection.
	 */
	private int mItemPicMarginRight;
	/**
	 * Shared by every row's picture strip. Binding a report row or lifting a finger sets it, and
	 * the next idle scroll state clears it, so only one centering pass runs per touch or bind. The
	 * smooth scroll that pass starts does not trigger another one.
	 */
	private boolean isAdjustItem;
	/**
	 * Screen width in pixels, taken once from the application; centering math aims a picture's
	 * center at half of it.
	 */
	private int scrennWidth;
	/**
	 * Rounded avatar options chosen by the item's sex: value 1 uses the male set and any other
	 * value uses the female set.
	 */
	private DisplayImageOptions mMaleOptions;
	private DisplayImageOptions mFemalOptions;
	/**
	 * Plain options with white placeholders, used for every cover and content picture.
	 */
	private DisplayImageOptions options;
	/** 旧版"我的发表"(UserPublishFragment)：刚发布报道的本地封面、删除键的监听、删除模式 */
	private String mCoverPath;
	/**
	 * Set only through addMutlClickListener; while null, setMutlDelete does nothing and delete
	 * buttons keep the click listener from setListener.
	 */
	private MutlClickAdapter.onMutlClickListener mMutlClickListener;
	/**
	 * Delete mode flag; it is read only while binding, so callers need to refresh the list after
	 * changing it.
	 */
	private boolean mIsDel;

	/**
	 * Construct a new instance of PublishAdapter
	 * 
	 * @param context
	 * @param entities
	 */
	public PublishAdapter(Context context, List<PublishItemEntity> entities, int flag, Object listener) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mFlag = flag;
		// Each interface is checked on its own, so one object that implements both fills both
		// fields, and a null listener fills neither.
		if (listener instanceof AdapterView.OnItemClickListener) {
			this.mItemClickListener = (AdapterView.OnItemClickListener) listener;
		}
		if (listener instanceof View.OnClickListener) {
			this.mClickListener = (View.OnClickListener) listener;
		}
		setDatas(entities);
		// Resource lookups use the given context, so it must be valid while the adapter is built.
		mItemPicMarginRight = context.getResources().getDimensionPixelSize(R.dimen.item_dynamic_itempic_margin_right);
		// The two rounded option sets differ only in their last argument; the avatar code picks
		// between them by sex.
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 1);
		mFemalOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(), 1, 0);
		options = DisplayImageOptionsUtils.getDisplayImageOptions(R.color.white, R.color.white);
		scrennWidth = MyApplication.getInstance().screenWidth;
	}

	/**
	 * 旧版"我的发表"：flag 是内容类型（1 直播，2 报道），行的样式已按每项的 contentType 定，
	 * 这里按"我的发布"(0) 显示；删除键只在删除模式下出现，点击交给 addMutlClickListener 的监听。
	 */
	public PublishAdapter(Context context, List<PublishItemEntity> entities, int flag) {
		// The flag argument is not passed on. The row style comes from each item's contentType,
		// rows bind with flag 0, and the listener is null, so the position-tagged click listeners
		// are null.
		this(context, entities, 0, null);
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	public void addMutlClickListener(MutlClickAdapter.onMutlClickListener listener) {
		this.mMutlClickListener = listener;
	}

	/**
	 * Both add methods delegate to the base adapter; a refresh, if any, depends on that base
	 * class.
	 */
	public void addData(List<PublishItemEntity> datas) {
		addDatas(datas);
	}

	public void addDataToFrist(List<PublishItemEntity> datas) {
		addDatasToFirst(datas);
	}

	public List<PublishItemEntity> getList() {
		return getDatas();
	}

	public boolean ismIsDel() {
		return mIsDel;
	}

	public void setmIsDel(boolean isDel) {
		this.mIsDel = isDel;
	}

	/**
	 * 有 onMutlClickListener 时（旧版"我的发表"）：按"我的发布"规则可删的行只在删除模式下显示删除键，
	 * 它以 R.id.publish_del 报给监听。
	 */
	private void setMutlDelete(ImageView deleteBtn, final int position) {
		// Runs after the flag rules have set the button's visibility. When a multi-click listener
		// exists, a button those rules made visible stays visible only in delete mode, and a
		// hidden one stays hidden.
		if (mMutlClickListener != null) {
			deleteBtn.setVisibility(mIsDel && deleteBtn.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
			// The new id lets the listener tell a delete click apart from other views that share
			// its callback; the holder keeps its own reference to the button, so a later bind
			// still reaches it.
			deleteBtn.setId(R.id.publish_del);
			// This replaces the position-tagged mClickListener set earlier in the bind, so delete
			// clicks go only to the multi-click listener.
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMutlClickListener.onViewClick(v, position);
				}
			});
		}
	}

	@Override
	public void setDatas(List<PublishItemEntity> datas) {
		setListDatas(datas);
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public void setUserIcon(String userIcon) {
		this.mUserIcon = userIcon;
	}

	@Override
	public int getItemViewType(int position) {
		// Content type 1 is live, 2 is report, and 5 or 6 is promotion. Any other value falls back
		// to the live layout.
		int type = TYPE_LIVE;
		int contentType = getItem(position).getContentType();
		switch (contentType) {
		case 1:
			type = TYPE_LIVE;
			break;
		case 2:
			type = TYPE_REPORT;
			break;
		case 5:
		case 6:
			type = TYPE_PROMOTION;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		ViewHolder1 mViewHolder1 = null;
		ViewHolder2 mViewHolder2 = null;
		int type = getItemViewType(position);
		// ListView passes back only a recycled view of the same type, so the tag cast in the else
		// branch matches the holder class built here.
		if (view == null) {
			switch (type) {
			case TYPE_REPORT:
				mViewHolder = new ViewHolder();
				// Inflated with no parent, so the layout's root parameters are not applied from a
				// parent.
				view = mInflater.inflate(R.layout.item_dynamic_report, null);
				mViewHolder.mUserHeadIc = (UILImageView) view.findViewById(R.id.item_publish_head_icon);
				mViewHolder.mUserName = (TextView) view.findViewById(R.id.item_publish_username);
				mViewHolder.mFocusButton = (FocusButton) view.findViewById(R.id.item_publish_focusbttton);
				mViewHolder.mPublishTime = (TextView) view.findViewById(R.id.item_publish_time);
				mViewHolder.mRecommendStatus = (TextView) view.findViewById(R.id.item_publish_livestatus);
				mViewHolder.mRecommendStatus.setText(R.string.dynamic_recommend);
				mViewHolder.mDeleteBtn = (ImageView) view.findViewById(R.id.item_publish_delete);
				mViewHolder.mHlistLayout = (FrameLayout) view.findViewById(R.id.item_dynamic_hlistview_layout);
				mViewHolder.mHListView = (HListView) view.findViewById(R.id.item_dynamic_hlistview);
				// The adapter listens for touch-up and scroll-state events on every strip; this
				// drives centering in onScrollStateChanged.
				mViewHolder.mHListView.setOnTouchUpedListener(this);
				mViewHolder.mHListView.setOnScrollListener(this);
				mViewHolder.mHListView.setHeaderDividersEnabled(true);
				mViewHolder.mHListView.setFooterDividersEnabled(true);
				// An empty header and an empty footer wrap the strip's adapter, so picture index n
				// sits at list position n + 1. initHListView and the selection restore rely on
				// this.
				mViewHolder.mHListView.addHeaderView(new View(mContext));
				mViewHolder.mHListView.addFooterView(new View(mContext));
				mViewHolder.mHlistSoundIc = (ImageView) view.findViewById(R.id.item_hlist_sound_icon);
				mViewHolder.mHlistShopCart = (ImageView) view.findViewById(R.id.item_hlist_shop_cart);
				mViewHolder.mOperateLayout = (LinearLayout) view.findViewById(R.id.item_publish_operate_layout);
				mViewHolder.mPicLayout = (FrameLayout) view.findViewById(R.id.item_dynamic_piclayout);
				mViewHolder.mPublishPic = (UILImageView) view.findViewById(R.id.item_dynamic_pic);
				mViewHolder.mPicSoundIc = (ImageView) view.findViewById(R.id.item_pic_sound_icon);
				mViewHolder.mPicShopCart = (ImageView) view.findViewById(R.id.item_pic_shop_cart);
				mViewHolder.mDescription = (TextView) view.findViewById(R.id.item_dynamic_desc);
				mViewHolder.mPraiseView = (RelativeLayout) view.findViewById(R.id.like_btn_view);
				mViewHolder.mCommentBtn = (TextView) view.findViewById(R.id.comment_tv_btn);
				mViewHolder.mCollectBtn = (TextView) view.findViewById(R.id.collect_tv_btn);
				mViewHolder.mRetransmissionBtn = (TextView) view.findViewById(R.id.retransmission_tv_btn);
				mViewHolder.mDetailBtn = (TextView) view.findViewById(R.id.detail_tv_btn);
				mViewHolder.mFansView = (FansView) view.findViewById(R.id.item_dynamic_fansvview);
				mViewHolder.mLatestReportLayout = (LinearLayout) view.findViewById(R.id.item_dynamic_latest_report);
				view.setTag(mViewHolder);
				break;
			case TYPE_LIVE:
				mViewHolder1 = new ViewHolder1();
				view = mInflater.inflate(R.layout.item_dynamic_live, null);
				mViewHolder1.mUserHeadIc = (UILImageView) view.findViewById(R.id.item_publish_head_icon);
				mViewHolder1.mUserName = (TextView) view.findViewById(R.id.item_publish_username);
				mViewHolder1.mFocusButton = (FocusButton) view.findViewById(R.id.item_publish_focusbttton);
				mViewHolder1.mPublishTime = (TextView) view.findViewById(R.id.item_publish_time);
				mViewHolder1.mLiveStatus = (TextView) view.findViewById(R.id.item_publish_livestatus);
				mViewHolder1.mLiveStatus.setText(R.string.live);
				mViewHolder1.mRecommendStatus = (TextView) view.findViewById(R.id.item_recommend);
				mViewHolder1.mRecommendStatus.setText(R.string.dynamic_recommend);
				mViewHolder1.mDeleteBtn = (ImageView) view.findViewById(R.id.item_publish_delete);
				mViewHolder1.mPublishPic = (UILImageView) view.findViewById(R.id.item_dynamic_pic);
				mViewHolder1.mSoundIc = (ImageView) view.findViewById(R.id.item_pic_sound_icon);
				mViewHolder1.mShopCartIc = (ImageView) view.findViewById(R.id.item_shop_cart);
				mViewHolder1.mDescription = (TextView) view.findViewById(R.id.item_dynamic_desc);
				mViewHolder1.mLikeBtn = view.findViewById(R.id.like_btn_view_dynamic);
				mViewHolder1.fansView = (FansView) view.findViewById(R.id.item_dynamic_live_fansvview);
				mViewHolder1.hotNum = (TextView) view.findViewById(R.id.hot_num);
				mViewHolder1.selectorView = view.findViewById(R.id.selectorview);
				view.setTag(mViewHolder1);
				break;
			case TYPE_PROMOTION:
				mViewHolder2 = new ViewHolder2();
				view = mInflater.inflate(R.layout.item_dynamic_promotion, null);
				mViewHolder2.mPublishPic = (UILImageView) view.findViewById(R.id.item_dynamic_pic);
				mViewHolder2.mTag = (RotateTextView) view.findViewById(R.id.typeTag);
				mViewHolder2.mTag.setRotate(45);
				view.setTag(mViewHolder2);
				break;
			}

		} else {
			switch (type) {
			case TYPE_REPORT:
				mViewHolder = (ViewHolder) view.getTag();
				break;
			case TYPE_LIVE:
				mViewHolder1 = (ViewHolder1) view.getTag();
				break;
			case TYPE_PROMOTION:
				mViewHolder2 = (ViewHolder2) view.getTag();
				break;
			}
		}
		// Binding always reads the entity by position from the backing list, never from the
		// recycled view.
		PublishItemEntity publishItemEntity = mEntities.get(position);
		switch (type) {
		case TYPE_REPORT:
			setViewHoler(parent, mViewHolder, publishItemEntity, position);
			break;
		case TYPE_LIVE:
			setViewHoler1(parent, mViewHolder1, publishItemEntity, position);
			break;
		case TYPE_PROMOTION:
			setViewHoler2(parent, mViewHolder2, publishItemEntity, position);
			break;

		}
		return view;
	}

	/** 加载报道界面 */
	private void setViewHoler(ViewGroup parent, ViewHolder mViewHolder, final PublishItemEntity publishItemEntity,
			int position) {
		// Only the no-picture branch passes this width on; setSinglePicParams reads neither size.
		int width = parent.getWidth(), height = 0;
		// A missing or empty picture list shows the single-picture frame with forwarding hidden.
		// One picture shows its image in that frame, and two or more switch to the horizontal
		// strip.
		if (publishItemEntity.getPics() == null || publishItemEntity.getPics().isEmpty()) {
			mViewHolder.mRetransmissionBtn.setVisibility(View.GONE);
			setSinglePicParams(mViewHolder, publishItemEntity, width, height);
			// 刚发布的报道（最新一条）图片还没传到服务器时，显示本地封面
			mViewHolder.mPublishPic.displayImage(position == 0 && mCoverPath != null ? "file://" + mCoverPath : "", options);
		} else if (publishItemEntity.getPics().size() == 1) {
			mViewHolder.mRetransmissionBtn.setVisibility(View.VISIBLE);
			setSinglePicParams(mViewHolder, publishItemEntity, 0, 0);
			mViewHolder.mPublishPic.displayImage(publishItemEntity.getPics().get(0).getPicUrlA(), options);
		} else if (publishItemEntity.getPics().size() > 1) {
			// A hasRadio value of 0 hides the sound badge; any other value shows it.
			if (publishItemEntity.getHasRadio() == 0)
				mViewHolder.mHlistSoundIc.setVisibility(View.GONE);
			else
				mViewHolder.mHlistSoundIc.setVisibility(View.VISIBLE);
			mViewHolder.mHlistShopCart.setVisibility(publishItemEntity.isSaled() ? View.VISIBLE : View.GONE);
			mViewHolder.mRetransmissionBtn.setVisibility(View.VISIBLE);
			mViewHolder.mHListView.setVisibility(View.VISIBLE);
			mViewHolder.mHlistLayout.setVisibility(View.VISIBLE);
			mViewHolder.mPicLayout.setVisibility(View.GONE);
			initHListView(mViewHolder.mHListView, publishItemEntity);
			int selectionPosition = publishItemEntity.getSelectionPosition();
			// The stored selection is a picture index, so 1 is added to skip the header. For
			// example, index 2 restores to list position 3, inset by half the picture margin.
			mViewHolder.mHListView.setSelectionFromLeft(selectionPosition + 1, mItemPicMarginRight / 2);
		}
		// The strip carries its row position so onScrollStateChanged can find which entity to
		// update after centering.
		mViewHolder.mHListView.setTag(position);
		// Arms one centering pass for the next time a strip goes idle.
		isAdjustItem = true;
		setListener(mViewHolder, position);
		setOperateBtnStatus(mViewHolder, publishItemEntity);
		// Flag 2 shows a follow button only for authors not yet followed. Flag 0 shows delete only
		// on items that are not recommended, and any other flag hides both.
		if (mFlag == 2) {
			mViewHolder.mFocusButton.setVisibility(View.VISIBLE);
			mViewHolder.mDeleteBtn.setVisibility(View.GONE);
			if (publishItemEntity.isFollow())
				mViewHolder.mFocusButton.setVisibility(View.GONE);
			else
				mViewHolder.mFocusButton.setVisibility(View.VISIBLE);
			// The follow button is given this adapter and a fixed source name before the target
			// user code.
			mViewHolder.mFocusButton.setDatas(this, "DynamicFragment");
			mViewHolder.mFocusButton.setTargetUserCoder(publishItemEntity.getUserCode());
		} else if (mFlag == 0) {
			mViewHolder.mDeleteBtn.setVisibility(publishItemEntity.isRecommend() ? View.GONE : View.VISIBLE);
			mViewHolder.mFocusButton.setVisibility(View.GONE);
		} else {
			mViewHolder.mFocusButton.setVisibility(View.GONE);
			mViewHolder.mDeleteBtn.setVisibility(View.GONE);
		}
		// Must run after the flag rules, because it reads the visibility they set.
		setMutlDelete(mViewHolder.mDeleteBtn, position);
		mViewHolder.mRecommendStatus.setVisibility(publishItemEntity.isRecommend() ? View.VISIBLE : View.GONE);
		if (publishItemEntity.isV())
			mViewHolder.mUserHeadIc.setV(true);
		else
			mViewHolder.mUserHeadIc.setV(false);
		// Only sex value 1 gets the male avatar style; every other value, including unset ones,
		// gets the female style.
		if (publishItemEntity.getSex() != 1)
			mViewHolder.mUserHeadIc.displayImage(publishItemEntity.getUserIcon(), mFemalOptions);
		else
			mViewHolder.mUserHeadIc.displayImage(publishItemEntity.getUserIcon(), mMaleOptions);
		mViewHolder.mUserName.setText(publishItemEntity.getNickName());
		mViewHolder.mPublishTime.setText(publishItemEntity.getPublishFormatTime());
		mViewHolder.mDescription.setText(publishItemEntity.getTitle());
		// assembly comments
		mViewHolder.mLatestReportLayout.setTag(publishItemEntity.getContentId());
		setComments(mViewHolder.mLatestReportLayout, publishItemEntity, position);
	}

	/**
	 * 
	 * @param commentLayout 评论模块
	 * @param publishItemEntity
	 * @param position
	 */
	private void setComments(final LinearLayout commentLayout, final PublishItemEntity publishItemEntity, int position) {
		// Rebinds the comment block from the item's stored comments. Rows are filled in order,
		// unused rows are hidden, and the show-all link depends on the total count rather than on
		// the list size.
		final List<CommentEntity.PersonEntity> comments = publishItemEntity.getCommentsData();
		// With no comments, the whole block is hidden and its rows and link keep what they last
		// showed.
		if (comments == null || comments.isEmpty()) {
			commentLayout.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.VISIBLE);
			int i = 0;
			// The comment layout's children 0 to 2 are comment rows and child 3 is the "all
			// comments" link. The first 3 comments at most fill the rows.
			for (; i < 3 && i < comments.size(); i++) {
				LinearLayout itemCommentLayout = (LinearLayout) commentLayout.getChildAt(i);
				TextView commentUserName = (TextView) itemCommentLayout.getChildAt(0);
				CommentTextView commentContent = (CommentTextView) itemCommentLayout.getChildAt(1);
				if (itemCommentLayout != null) {
					itemCommentLayout.setTag(position);
					itemCommentLayout.setOnClickListener(mClickListener);
					CommentEntity.PersonEntity comment = comments.get(i);
					itemCommentLayout.setVisibility(View.VISIBLE);
					String name = comment.getNickName();
					// An empty nickname falls back to the commenter's numeric user code as text.
					if (StringUtils.isEmpty(name))
						name = String.valueOf(comment.getUserCode());
					String replyerName = comment.getReplyerName();
					// Two format strings are used: one for a plain comment and one that also names
					// the user being replied to. Both are parsed as HTML.
					if (StringUtils.isEmpty(comment.getReplyerName())) {
						commentUserName.setText(Html.fromHtml(String.format(
								mContext.getString(R.string.dy_latest_reply_nikname), name)));
					} else {
						commentUserName.setText(Html.fromHtml(String.format(
								mContext.getString(R.string.dy_latest_replyed_nikname),
								name, replyerName)));
					}
					// Smiley codes become image spans sized to the view's current text size, so
					// emoticons match the surrounding text.
					commentContent.obtainSpanList(SmileyParser.getInstance().addSmileySpansSameSize(
							comment.getContent(), (int) commentContent.getTextSize()));
				}
			}
			// Hides the rows past the comment count and clears their click listeners. For example,
			// with one comment, j goes 2 then 1, hiding rows 2 and 1. With three or more comments
			// the loop does not run.
			for (int j = 2; j >= comments.size(); j--) {
				LinearLayout itemCommentLL = (LinearLayout) commentLayout.getChildAt(j);
				if (itemCommentLL != null) {
					itemCommentLL.setVisibility(View.GONE);
					itemCommentLL.setOnClickListener(null);
				}
			}
			// Child 3 is always tagged and wired, even when it ends up hidden.
			TextView allComment = (TextView) commentLayout.getChildAt(3);
			allComment.setTag(position);
			allComment.setOnClickListener(mClickListener);
			// The link appears only when the server total is more than 3. For example, 2 loaded
			// comments with a total of 5 fill rows 0 and 1, hide row 2 and show the link with 5.
			if (publishItemEntity.getCommentTotal() > 3) {
				allComment.setVisibility(View.VISIBLE);
				allComment.setText(
						String.format(mContext.getString(R.string.show_all_comments), publishItemEntity.getCommentTotal()));
			} else {
				allComment.setVisibility(View.GONE);
			}
		}
	}

	/** 加载直播界面 */
	private void setViewHoler1(ViewGroup parent, ViewHolder1 viewHolder, PublishItemEntity publishItemEntity,
			int position) {
		// A live row shows only its first picture, or the placeholder from an empty URI when there
		// are none.
		if (publishItemEntity.getPics() != null && publishItemEntity.getPics().size() > 0) {
			viewHolder.mPublishPic.displayImage(publishItemEntity.getPics().get(0).getPicUrlA(), options);
		} else {
			viewHolder.mPublishPic.displayImage("", options);
		}
		// Each clickable view carries the row position so the shared click listener can find the
		// entity.
		viewHolder.mDeleteBtn.setTag(position);
		viewHolder.mDeleteBtn.setOnClickListener(mClickListener);
		viewHolder.mUserHeadIc.setTag(position);
		viewHolder.mUserHeadIc.setOnClickListener(mClickListener);
		viewHolder.mLikeBtn.setTag(position);
		viewHolder.mLikeBtn.setOnClickListener(mClickListener);
		viewHolder.selectorView.setTag(position);
		viewHolder.selectorView.setOnClickListener(mClickListener);
		// Unlike report rows, flag 0 shows delete on every live item whatever its recommend state.
		// Flag 1 hides both buttons, and other flags except 2 leave them as the recycled view had
		// them.
		if (this.mFlag == 0) {
			viewHolder.mDeleteBtn.setVisibility(View.VISIBLE);
			viewHolder.mFocusButton.setVisibility(View.GONE);
		} else if (this.mFlag == 1) {
			viewHolder.mDeleteBtn.setVisibility(View.GONE);
			viewHolder.mFocusButton.setVisibility(View.GONE);
		} else if (mFlag == 2) {
			viewHolder.mFocusButton.setVisibility(View.VISIBLE);
			viewHolder.mDeleteBtn.setVisibility(View.GONE);
			if (publishItemEntity.isFollow())
				viewHolder.mFocusButton.setVisibility(View.GONE);
			else
				viewHolder.mFocusButton.setVisibility(View.VISIBLE);
			viewHolder.mFocusButton.setDatas(this, "DynamicFragment");
			viewHolder.mFocusButton.setTargetUserCoder(publishItemEntity.getUserCode());
		}
		setMutlDelete(viewHolder.mDeleteBtn, position);
		if (publishItemEntity.getHasRadio() == 0)
			viewHolder.mSoundIc.setVisibility(View.GONE);
		else
			viewHolder.mSoundIc.setVisibility(View.VISIBLE);
		// An item already liked shows a selected, disabled like button, so it cannot be liked
		// twice from this row.
		if (publishItemEntity.isSupport()) {
			viewHolder.mLikeBtn.setSelected(true);
			viewHolder.mLikeBtn.setEnabled(false);
		} else {
			viewHolder.mLikeBtn.setSelected(false);
			viewHolder.mLikeBtn.setEnabled(true);
		}

		viewHolder.mShopCartIc.setVisibility(publishItemEntity.isSaled() ? View.VISIBLE : View.GONE);
		if (publishItemEntity.isV())
			viewHolder.mUserHeadIc.setV(true);
		else
			viewHolder.mUserHeadIc.setV(false);
		if (publishItemEntity.getSex() != 1)
			viewHolder.mUserHeadIc.displayImage(publishItemEntity.getUserIcon(), mFemalOptions);
		else
			viewHolder.mUserHeadIc.displayImage(publishItemEntity.getUserIcon(), mMaleOptions);
		viewHolder.mUserName.setText(publishItemEntity.getNickName());
		viewHolder.mPublishTime.setText(publishItemEntity.getPublishFormatTime());
		viewHolder.mLiveStatus.setVisibility(View.VISIBLE);
		viewHolder.mRecommendStatus.setVisibility(publishItemEntity.isRecommend() ? View.VISIBLE : View.GONE);
		viewHolder.mDescription.setText(publishItemEntity.getTitle());
		// The supporter avatar row is shown only when at least one support user exists.
		if (publishItemEntity.getSupportUsers() == null || publishItemEntity.getSupportUsers().size() == 0) {
			viewHolder.fansView.setVisibility(View.GONE);
		} else {
			viewHolder.fansView.setVisibility(View.VISIBLE);
			initFansView(viewHolder.fansView, publishItemEntity);
		}
		viewHolder.hotNum.setText(String.valueOf(publishItemEntity.getHotNum()));
	}

	/**
	 * A promotion row shows only the cover URL and the type name on the rotated tag; it wires no
	 * click listeners.
	 */
	private void setViewHoler2(ViewGroup parent, ViewHolder2 viewHolder, PublishItemEntity publishItemEntity,
			int position) {
		viewHolder.mPublishPic.displayImage(publishItemEntity.getCoverUrl(), options);
		viewHolder.mTag.setText(publishItemEntity.getTypeName());
	}
	
	/**
	 * Sets the report row's supporter avatars, collect state and praise state. Like live rows, an
	 * already-praised item gets a selected, disabled praise view.
	 */
	private void setOperateBtnStatus(ViewHolder viewHolder, PublishItemEntity entity) {

		if (entity.getSupportUsers() == null || entity.getSupportUsers().isEmpty()) {
			viewHolder.mFansView.setVisibility(View.GONE);
		} else {
			viewHolder.mFansView.setVisibility(View.VISIBLE);
			initFansView(viewHolder.mFansView, entity);
		}
		if (entity.isCollect()) {
			viewHolder.mCollectBtn.setSelected(true);
		} else {
			viewHolder.mCollectBtn.setSelected(false);
		}
		if (entity.isSupport()) {
			viewHolder.mPraiseView.setSelected(true);
			viewHolder.mPraiseView.setEnabled(false);
		} else {
			viewHolder.mPraiseView.setSelected(false);
			viewHolder.mPraiseView.setEnabled(true);
		}
	}

	/**
	 * Copies each support user into a FansView.Struct and gives the view the list along with the
	 * item's support total, content id and content type.
	 */
	private void initFansView(FansView fansView, PublishItemEntity entity) {
		List<SupportUser> fansItems = entity.getSupportUsers();
		if (fansItems != null) {
			String urls[][] = new String[fansItems.size()][5];
			
			// Sized to the support list; null entries are skipped, so the list can end up shorter.
			ArrayList<FansView.Struct> mFans = new ArrayList<FansView.Struct>(urls.length);
			for (int i = 0; i < fansItems.size(); i++) {
				FansView.Struct fans = new FansView.Struct();
				SupportUser item = fansItems.get(i);
				if (item != null) {
					fans.url = item.getIconUrl();
					fans.nickName = item.getNickName();
					fans.userCode = item.getUserCode();
					fans.sex = item.getSex();
					// The view expects a numeric verified flag: 1 when verified, 0 otherwise.
					if (item.isV()) {
						fans.v = 1;
					} else {
						fans.v = 0;
					}
					mFans.add(fans);

				}

			}
			fansView.setImageUrls(mFans, entity.getSupportTotal(), entity.getContentId(), entity.getContentType());
		} 
	}

	/**
	 * Every clickable report child is tagged with the row position and shares mClickListener,
	 * which tells them apart by view. Picture-strip item clicks go to mItemClickListener.
	 */
	private void setListener(ViewHolder viewHolder, int position) {
		viewHolder.mHListView.setOnItemClickListener(mItemClickListener);
		viewHolder.mDeleteBtn.setTag(position);
		viewHolder.mDeleteBtn.setOnClickListener(mClickListener);
		viewHolder.mPraiseView.setTag(position);
		viewHolder.mPraiseView.setOnClickListener(mClickListener);
		viewHolder.mCommentBtn.setTag(position);
		viewHolder.mCommentBtn.setOnClickListener(mClickListener);
		viewHolder.mCollectBtn.setTag(position);
		viewHolder.mCollectBtn.setOnClickListener(mClickListener);
		viewHolder.mRetransmissionBtn.setTag(position);
		viewHolder.mRetransmissionBtn.setOnClickListener(mClickListener);
		viewHolder.mDetailBtn.setTag(position);
		viewHolder.mDetailBtn.setOnClickListener(mClickListener);
		viewHolder.mPublishPic.setTag(position);
		viewHolder.mPublishPic.setOnClickListener(mClickListener);
		viewHolder.mUserHeadIc.setTag(position);
		viewHolder.mUserHeadIc.setOnClickListener(mClickListener);
	}

	/** 加载图片列表 */
	private void initHListView(HListView mHListView, PublishItemEntity publishItemEntity) {
		// addHeaderView made the strip wrap its adapter, so the wrapper is unwrapped to reach the
		// picture adapter.
		ListAdapter listAdapter = mHListView.getAdapter();
		if (listAdapter instanceof HeaderViewListAdapter) {
			listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
		}
		// A recycled strip keeps its adapter and only swaps the picture list, which avoids a new
		// adapter on every bind.
		if (listAdapter instanceof ItemPublishItemAdapter) {
			((ItemPublishItemAdapter) listAdapter).setDatas(publishItemEntity.getPics());
			((ItemPublishItemAdapter) listAdapter).notifyDataSetChanged();
		} else {
			// First bind of this strip: create the picture adapter with the shared margin.
			mHListView.setAdapter(new ItemPublishItemAdapter(mContext, publishItemEntity.getPics(), mItemPicMarginRight));
		}
	}

	/**
	 * Set the single pic's params of item report.
	 * 
	 * @param mViewHolder
	 * @param publishItemEntity
	 * @param width
	 * @param height
	 */
	private void setSinglePicParams(ViewHolder mViewHolder, PublishItemEntity publishItemEntity, int width, int height) {
		// Switches the report row to the single-picture frame and sets its sound and shop-cart
		// badges from the item; the width and height arguments are not read.
		mViewHolder.mHlistLayout.setVisibility(View.GONE);
		mViewHolder.mPicLayout.setVisibility(View.VISIBLE);
		if (publishItemEntity.getHasRadio() == 0)
			mViewHolder.mPicSoundIc.setVisibility(View.GONE);
		else
			mViewHolder.mPicSoundIc.setVisibility(View.VISIBLE);
		mViewHolder.mPicShopCart.setVisibility(publishItemEntity.isSaled() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Holder for report rows, kept in the row's tag. The picture frame and the strip frame share a
	 * row, and only one is visible at a time.
	 */
	class ViewHolder {
		ImageView mDeleteBtn;
		LinearLayout mOperateLayout;
		UILImageView mUserHeadIc;
		TextView mUserName;
		FocusButton mFocusButton;
		TextView mPublishTime;
		TextView mRecommendStatus;
		FrameLayout mHlistLayout;
		HListView mHListView;
		ImageView mHlistSoundIc;
		ImageView mHlistShopCart;
		FrameLayout mPicLayout;
		UILImageView mPublishPic;
		ImageView mPicSoundIc;
		ImageView mPicShopCart;
		TextView mDescription;
		RelativeLayout mPraiseView;
		TextView mCommentBtn;
		TextView mCollectBtn;
		TextView mRetransmissionBtn;
		TextView mDetailBtn;
		FansView mFansView;
		LinearLayout mLatestReportLayout;
	}

	/**
	 * Holder for live rows, kept in the row's tag.
	 */
	class ViewHolder1 {
		ImageView mDeleteBtn;
		UILImageView mUserHeadIc;
		TextView mUserName;
		FocusButton mFocusButton;
		TextView mPublishTime;
		TextView mLiveStatus;
		TextView mRecommendStatus;
		UILImageView mPublishPic;
		ImageView mSoundIc;
		ImageView mShopCartIc;
		TextView mDescription;
		View mLikeBtn;
		TextView mLikeNum;
		FansView fansView;
		TextView hotNum;
		View selectorView;

	}

	/**
	 * Holder for promotion rows, kept in the row's tag.
	 */
	class ViewHolder2 {
		UILImageView mPublishPic;
		RotateTextView mTag;
		View selectorView;
	}

	@Override
	public void onScrollStateChanged(final AbsHListView view, int scrollState) {
		// Only the change to idle matters, and the pass runs only while isAdjustItem is armed. The
		// first child's size and position are captured before posting, so the runnable uses
		// pre-layout values.
		if (AbsHListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
			final View v = view.getChildAt(0);
			final int width = v.getWidth();
			final int left = v.getLeft();
			// Clearing the flag first keeps the idle state after the smooth scroll from starting
			// another pass.
			if (isAdjustItem) {
				isAdjustItem = false;
				// center the nearest picture and remember it as the item's selection
				view.post(new Runnable() {

					@Override
					public void run() {
						// Stays 0 when the strip has one child or the chosen child's tag is not a
						// picture holder, such as the header view.
						int selectionPosition = 0;
						if (view.getChildCount() > 1) {
							// Tests whether more than half of the first child is visible. For
							// example, width 400 and left -100 leave 300 px visible, which is more
							// than 200, so that child is centered.
							if (width + left > width / 2) {
								// The distance from the child's center to the screen center. With
								// a screen of 1080, width 400 and left -100, the center is at 100
								// and the offset is 440, and scrolling by -440 moves it to 540.
								int byCenterOffset = scrennWidth / 2 - (width / 2 + left);
								view.smoothScrollBy(-byCenterOffset, 300);
								Object tag = v.getTag();
								if (tag instanceof ItemPublishItemAdapter.ItemViewHolde) {
									selectionPosition = ((ItemPublishItemAdapter.ItemViewHolde) tag).mPosition;
								}
							} else {
								// Most of the first child is off screen, so the second child is
								// centered instead. For example, right 500 and width 400 put its
								// center at 300, giving an offset of 240 for a 1080 screen.
								View v2 = view.getChildAt(1);
								int width2 = v2.getWidth();
								int right = v2.getRight();
								int byCenterOffset = scrennWidth / 2 - (right - width2 / 2);
								view.smoothScrollBy(-byCenterOffset, 300);
								Object tag = v2.getTag();
								if (tag instanceof ItemPublishItemAdapter.ItemViewHolde) {
									selectionPosition = ((ItemPublishItemAdapter.ItemViewHolde) tag).mPosition;
								}
							}
						}
						// The strip's tag holds the row position set in setViewHoler, so the
						// chosen index is saved on that entity and restored the next time it is
						// bound.
						PublishItemEntity itemEntity = mEntities.get((Integer) view.getTag());
						itemEntity.setSelectionPosition(selectionPosition);
					}
				});
			}
		}
	}

	@Override
	public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onTouchUped() {
		// Called by the strip when a finger lifts; re-arms centering for the idle state that
		// follows.
		isAdjustItem = true;
	}

	public void remove(int position) {
		// Removes the entity at that index and redraws, so positions already tagged on visible
		// views shift for every later row.
		this.mEntities.remove(position);
		this.notifyDataSetChanged();
	}

	public void onEvent(CommentChanged commentChanged, ListView listView) {
		try {
			List<CommentEntity.PersonEntity> comments = commentChanged.getComments();
			String contentId = commentChanged.getContentId();
			// indexOf uses equals, so the lookup finds an item only if PublishItemEntity equality
			// matches this probe built from the content id.
			int position = this.mEntities.indexOf(new PublishItemEntity(commentChanged.getContentId()));
			if (position >= 0) {
				PublishItemEntity publishItemEntity = this.mEntities.get(position);
				publishItemEntity.setCommentsData(comments);
				publishItemEntity.setCommentTotal(commentChanged.getmTotalCount());
				// Finds the comment block tagged with this content id; it is null when that row is
				// not attached, and the updated entity is then shown on its next bind.
				LinearLayout layout = (LinearLayout) listView.findViewWithTag(contentId);
				if (layout != null)
					setComments(layout, publishItemEntity, position);
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so a bad event leaves the list as it was.
			e.printStackTrace();
		}
	}
}
