/*
 * Base class for a bottom share sheet: a grid of Share entries over a translucent backdrop, with a
 * cancel button. Tapping an entry calls the registered OnShareItemClickListener, or falls back to
 * the subclass's doShare with the view and Bundle recorded by the five-argument showAtLocation.
 * Opening and closing are animated: dismiss only starts the slide-out animation, and its end calls
 * doDismiss to close the window. getLinkUrl builds the share page URL from app, channel and OS
 * details.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.Share;
import com.zalvono.androidclient.tdtuku.network.ZalvonoHttpClient;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class SharePopupwindow extends PopupWindow {
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String DES = "des";
	public static final String LINK_URL = "linkurl";
	public static final String IMAGE_PATH = "imagePath";
	public static final String ICON = "icon";
	
	// 图片控件
	public static final String IS_SINGLE_PIC = "isSinglePic";	// 是否为单张图片，true：单张图片，false：图集
	public static final String IS_PIC_NET_URL = "isPicNetUrl";	// 图片路径是否为网络图片
	
	protected final String TAG = "SharePopupwindow";
	
	private Animation hideAnim;
	private Animation showAnim;
	protected Context mContext;
	
	private LayoutInflater mInflater;
	private GridView mShareGrid;
	private FrameLayout mCancel;
	/**
	 * Never null after construction; setSharevos replaces a null list with an empty one.
	 */
	private List<Share> mShareVos;
	private View mLayout;
	private LinearLayout mCententLayout;
	private OnShareItemClickListener mItemClickListener;
	
	public interface OnShareItemClickListener{
		
		void onItemClick(String plat,int i);
		
	}
	
	/**
	 * Set only by the five-argument showAtLocation and passed unchanged to doShare.
	 */
	protected Bundle mBundle;
	private int gridHeight;
	/**
	 * Also set only there; doShare receives null if the popup was opened another way.
	 */
	private View mRootView;
	
	/**
	 * 新建一个分享的popwindow
	 * 
	 * @param context
	 * @param vos
	 * @param ItemClickListener
	 */
	public SharePopupwindow(Context context, List<Share> vos,
			OnShareItemClickListener ItemClickListener) {
		super(context);
		mContext = context;
		setSharevos(vos);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemClickListener = ItemClickListener;
		mLayout = mInflater.inflate(R.layout.pictorial_share_dialog, null);
		mCententLayout= (LinearLayout) mLayout.findViewById(R.id.share_content_layout);
		mShareGrid = (GridView) mLayout.findViewById(R.id.pictorial_share_grid);
		mCancel = (FrameLayout) mLayout.findViewById(R.id.share_cancel_btn);
		mCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		mShareGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				if (mItemClickListener != null) {
					// A registered listener takes precedence and doShare is skipped.
					mItemClickListener.onItemClick(mShareVos.get(position).getName(), position);
				} else
					doShare(mRootView, mShareVos.get(position).getName(), position, mBundle);
			}
		});
		// The adapter reads mShareVos on every call, so the list must not change while the grid is
		// showing.
		mShareGrid.setAdapter(new ShareAdapter());
		setContentView(mLayout);
		setBackgroundDrawable(new ColorDrawable(mContext.getResources()
				.getColor(R.color.translucent_b)));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		mLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the content panel in the root layout's coordinates, which is also the
				// frame of event.getY().
				int height = mLayout.findViewById(R.id.share_content_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a lift above the panel dismisses. For example, with the panel top at
					// 1200 px, a lift at y=800 closes the sheet, while one at y=1300 does not.
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		setAnimationStyle(R.style.PopupAnimation);
		this.update();
		// Must run in the constructor: showAtLocation and dismiss use the animations it loads and
		// would fail if they were still null.
		setAnimation(mCententLayout);
	}
	
	
	
	public void showAtLocation(View parent, int gravity, int x, int y,Bundle bundle) {
		mBundle=bundle;
		mRootView=parent;
		// The gravity, x and y arguments are ignored; the sheet is always anchored at the bottom.
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		mCententLayout.clearAnimation();
		mCententLayout.startAnimation(showAnim);
	};
	
	public void setOnitemClickListener(
			OnShareItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	private void setSharevos(List<Share> vos) {
		if (vos != null)
			mShareVos = vos;
		else
			mShareVos = new ArrayList<Share>();
	}
	@Override
	public void dismiss() {
		mCententLayout.clearAnimation();
		// Closing is deferred: the window stays open until hideAnim ends and its listener calls
		// doDismiss.
		mCententLayout.startAnimation(hideAnim);
	};
	/**
	 * Closes the window immediately, with no slide-out animation.
	 */
	protected void doDismiss(){
		super.dismiss();
	}

	private void setAnimation(View v) {
		showAnim = AnimationUtils.loadAnimation(mContext, R.anim.share_slide_in_bottom);
		hideAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);
		hideAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the hide animation has a listener, so finishing the show animation does not
				// close anything.
				doDismiss();
				
			}
		});		
	}
	
	class ShareAdapter extends BaseAdapter {
		public int getCount() {
			return mShareVos.size();
		}

		public Object getItem(int arg0) {
			return mShareVos.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses the recycled row and its ViewHolder tag when present, and inflates a new row only
		 * when arg1 is null.
		 */
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.pictorial_share_item, null);
				holder.shareIcon = (ImageView) arg1
						.findViewById(R.id.share_icon);
				holder.shareName = (TextView) arg1
						.findViewById(R.id.share_name);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			holder.shareIcon.setImageResource(mShareVos.get(arg0).getIconId());
			holder.shareName.setText(mShareVos.get(arg0).getName());
			return arg1;
		}
	}
	
	class ViewHolder {
		ImageView shareIcon;
		TextView shareName;
	}
	
	/***
	 * 自己写的完成分享
	 * 
	 * @param parent
	 * @param name
	 * @param position
	 * @param bundle
	 */
	public abstract void doShare(View parent, String name, int position, Bundle bundle);
	
	/**
	 * Appends pkg, snum, type, os and id to the absolute share URL, each joined with "&". For
	 * example, sectionId "3" and articleId "42" end the URL with "&type=3&os=<os>&id=42".
	 */
	public static String getLinkUrl(String sectionId, String articleId) {
		String pkgname = PhoneInfoUtils.getPackName(MyApplication.getInstance());
		String snum = Utils.getChannel(MyApplication.getInstance());
		String os = PhoneInfoUtils.getOsType();
		StringBuilder builder = new StringBuilder(ZalvonoHttpClient.getAbsoluteUrl("tdApi/web/share.vhtml"));
		builder.append("&pkg=" + pkgname);
		builder.append("&snum=" + snum);
		builder.append("&type=" + sectionId);
		builder.append("&os=" + os);
		builder.append("&id=" + articleId);
		return builder.toString();
	}
}
