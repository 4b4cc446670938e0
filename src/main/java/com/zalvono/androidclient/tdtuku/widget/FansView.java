/*
 * Shows a row of supporter avatars followed by one tile with the total support count, and opens
 * the full supporter list when that tile is clicked. The caller passes a list of Struct entries to
 * setImageUrls, which copies each entry's url, sex and verified flag into an InnerInfo of parallel
 * arrays and hands the urls to SeveralImageView. getChildView and showChildView then build and
 * fill each slot by its position. Clicking the count tile fetches the supporters through
 * ProtocolService, converts the reply with InnerStruct.getStructs and starts AvatarActivity with
 * that list.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.AvatarActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FansView extends SeveralImageView implements View.OnClickListener {
	public static final int TYPE_ORGANIZATION = 9;
	
	private static final int MAX_ZAN_COUNT = 99;
	
	/**
	 * Total support count shown on the last tile; setImageUrls sets it together with mType and
	 * mContentId, and onClick reuses those two for the request.
	 */
	private int mTotalCount;
	private int mType;
	private String mContentId;
	private ArrayList<Struct> mData;
	
	private int mOptionType;
	private String mAvatarTitle;
	
	/**
	 * Parallel arrays indexed by slot position; it stays null until setImageUrls(data, ...) runs,
	 * and showChildView reads it without a check.
	 */
	private InnerInfo infos;
	
	private DisplayImageOptions mMaleOptions;
	private DisplayImageOptions mFemaleOptions;
	
	public FansView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeveralImageView);
		// Attribute index 2 picks the rounded-image option style and index 3 is the title passed
		// on to AvatarActivity.
		mOptionType = typedArray.getInt(2, 0);
		mAvatarTitle = typedArray.getString(3);
		
		// Male options are built with 1 and female options with 0; showChildView uses the male set
		// only when sex is 1.
		mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), mOptionType, 1);
		mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), mOptionType, 0);
		
		typedArray.recycle();
	}

	/**
	 * Every slot except the last becomes an avatar, and the last becomes the count tile, the only
	 * child given this click listener. The id is set to the position so that onClick and
	 * showChildView can identify the slot later.
	 */
	@Override
	protected View getChildView(int position) {
		View v = null;
		if(isClickAvatar(position)){
			v = new AvatarImageView(getContext());
			v.setBackgroundResource(R.drawable.favicon_default);
		}else{
			//点赞数
			TextView tv = new TextView(getContext());
			tv.setBackgroundResource(R.drawable.dynamic_zan_bg);
			tv.setTextColor(getResources().getColor(R.color.rgb_7a7a7a));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_24));
			tv.setGravity(Gravity.CENTER);
			tv.setText(formatCount(mTotalCount));
			v = tv;
			v.setOnClickListener(this);
		}
		
		v.setId(position);
		
		return v;
	}

	@Override
	protected void showChildView(View v, int position, String url) {
		if(isClickAvatar(position)){
			AvatarImageView imageView = (AvatarImageView) v;
			imageView.setSize(3);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (infos.isV[position] == 1) {
				imageView.setV(true);
			} else {
				imageView.setV(false);
			}
			// Any sex value other than 1, including 0, gets the female options.
			if(infos.sex[position] != 1){
				imageView.displayImage(url, mFemaleOptions);
			}else{
				imageView.displayImage(url, mMaleOptions);
			}
			// v.getId() equals position because getChildView set it, so mData and the infos arrays
			// are read at the same index.
			imageView.setUserCode(mData.get(v.getId()).userCode);
		}else{
			TextView tv = (TextView) v;
			tv.setText(formatCount(mTotalCount));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the count tile has this listener, and its id is getMax() - 1.
		if(v.getId() == getMax() - 1){
			requestMembers(mContentId, mType);
		}
	}
	
	/**
	 * Example: with getMax() of 5, positions 0 to 3 are avatars and position 4 is the count tile.
	 */
	private boolean isClickAvatar(int position){
		return position < getMax() - 1;
	}
	
	/**
	 * 
	 * <b>方法：</b>：setImageUrls<br><b>功能：</b>：设置图片地址<br>
	 * <b>参数：</b><br>@param data
	 * <b>参数：</b><br>@param supportCount
	 * <b>参数：</b><br>@param contentId
	 * <b>参数：</b><br>@param type
	 */
	public void setImageUrls(ArrayList<Struct> data, int supportCount, String contentId, int type){
		// data must not be null. The list itself is kept in mData, so showChildView reads user
		// codes from the caller's list.
		this.mTotalCount = supportCount;
		this.mType = type;
		this.mContentId = contentId;
		
		infos = new InnerInfo(data.size());
		for(int i = 0; i < data.size(); i++){
			infos.urls[i] = data.get(i).url;
			infos.sex[i] = data.get(i).sex;
			infos.isV[i] = data.get(i).v;
		}
		
		mData = data;
		
		super.setImageUrls(infos.getUrls());
	}
	
	@Override
	@Deprecated
	public void setImageUrls(String[] urlArys) {
		// A plain url array carries no sex, verified flag or user code, so only the Struct
		// overload can be used here.
		throw new IllegalArgumentException("这个类中不能调用这个方法");
	}
	
	/**
	 * 
	 * <b>方法：</b>：requestMembers<br><b>功能：</b>：请求数据<br>
	 * <b>参数：</b><br>@param contentId
	 * <b>参数：</b><br>@param type
	 */
	private void requestMembers(String contentId, int type){
		// On success the reply is converted and AvatarActivity is opened; on failure only a toast
		// is shown.
		ProtocolService.getAllSupportUsers(contentId, type, 0, new SimpleRequestCallBack<InnerStruct>(getContext()) {

			@Override
			public void onSuccess(InnerStruct entity) {
				goAvatar(entity.getStructs());
			}

			@Override
			public void onFailure(HttpException error) {
				ToastUtils.show(FansView.this.getContext(), R.string.load_more_fail);
			}
		});
	}
	
	/**
	 * 
	 * <b>方法：</b>：goAvatar<br><b>功能：</b>：跳转到头像界面<br>
	 * <b>参数：</b><br>@param data
	 */
	private void goAvatar(ArrayList<Struct> data){
		// The list from getStructs can be null and is put into the extra as is. The context must
		// be an Activity, because it is cast for the transition.
		Intent in = new Intent(getContext(), AvatarActivity.class);
		in.putExtra("data", data);
		in.putExtra("title", mAvatarTitle);
		getContext().startActivity(in);
		((Activity)getContext()).overridePendingTransition(R.anim.record_dialog_scale_in_long, 0);
	}
	
	/**
	 * 
	 *@description: 计数数字转换，超过99时显示为99+
	 *@param: @param count
	 *@return: String
	 */
	private String formatCount(int count){
		String sCount;
		// Example: 99 gives "99" and 100 gives "99+".
		if(count > MAX_ZAN_COUNT){
			sCount = "99+";
		}else{
			sCount = String.valueOf(count);
		}
		
		return sCount;
	}
	
	/**
	 * All three arrays have the length given to the constructor, and index i holds the url,
	 * verified flag and sex of the same supporter.
	 */
	public static class InnerInfo{
		public String[] urls;
		public int[] isV;
		public int[] sex;
		public int length;
		
		public InnerInfo(int length) {
			urls = new String[length];
			isV = new int[length];
			sex = new int[length];
			this.length = length;
		}

		public String[] getUrls() {
			return urls;
		}

		public void setUrls(String[] urls) {
			this.urls = urls;
		}

		public int[] getIsV() {
			return isV;
		}

		public void setIsV(int[] isV) {
			this.isV = isV;
		}

		public int[] getSex() {
			return sex;
		}

		public void setSex(int[] sex) {
			this.sex = sex;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}

	/**
	 * 
	 * <b>类名称：</b> Struct<br>
	 * <b>类描述：</b><br>
	 * 点赞对象
	 */
	public static class Struct implements Parcelable{
		public String url;
		public String userCode;
		public String nickName;
		/**
		 * 1 for a verified user and 0 otherwise, as InnerStruct.getStructs sets it; showChildView
		 * treats only 1 as verified.
		 */
		public int v;
		public int sex;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in the order the Parcel constructor reads them (url, userCode,
			// nickName, v, sex), so changing one side means changing the other.
			dest.writeString(url);
			dest.writeString(userCode);
			dest.writeString(nickName);
			dest.writeInt(v);
			dest.writeInt(sex);
		}

		public static final Parcelable.Creator<Struct> CREATOR = new Parcelable.Creator<Struct>() {
			public Struct createFromParcel(Parcel source) {
				return new Struct(source);
			}

			public Struct[] newArray(int size) {
				return new Struct[size];
			}
		};

		public Struct(Parcel in) {
			url = in.readString();
			userCode = in.readString();
			nickName = in.readString();
			v = in.readInt();
			sex = in.readInt();
		}

		public Struct() {

		}
	}
	
	/**
	 * Reply type for the supporter request; it holds SupportUser items and turns them into Struct
	 * entries for AvatarActivity.
	 */
	private class InnerStruct extends BaseEntity{

		private static final long serialVersionUID = 1984941894953518681L;
		private List<SupportUser> datas;
		
		public List<SupportUser> getDatas() {
			return datas;
		}


		public void setDatas(List<SupportUser> datas) {
			this.datas = datas;
		}


		public ArrayList<Struct> getStructs() {
			ArrayList<Struct> list = null;
			// Returns null, not an empty list, when datas is null or empty or its first entry is
			// null; later null entries are not checked.
			if (datas != null && datas.size() > 0 && datas.get(0) != null) {
				list = new ArrayList<Struct>(datas.size());
				Struct struct;
				for (SupportUser user : datas) {
					struct = new Struct();
					struct.nickName = user.getNickName();
					struct.url = user.getIconUrl();
					struct.userCode = user.getUserCode();
					struct.sex = user.getSex();
					if (user.isV()) {
						struct.v = 1;
					} else {
						struct.v = 0;
					}
					list.add(struct);
				}
			}
			return list;
		}
	}
}
