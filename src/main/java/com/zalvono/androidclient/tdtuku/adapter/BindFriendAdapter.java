/*
 * Binds a list of BindFriedUser rows into list items that offer either a follow toggle or an
 * invite button, chosen per row by the user's type. The constructor stores the caller's listeners,
 * tag and flag, hands the list to the base class through setDatas, and builds two rounded image
 * option sets. getView then reads each row from the base class's mEntities. Rows of type 1 show an
 * avatar and a follow button, and rows of type -1 show an invite button. isEnabled makes only rows
 * whose type is not -1 selectable as list items.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.BindFriedUser;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.List;

public class BindFriendAdapter extends BBaseAdapter<BindFriedUser> {

    private FocusButton.OnFocusLinstener mFocusLinstener;

    private Context mContext;
    private String mAdapterTag;

    private LayoutInflater mInflater;

    private DisplayImageOptions mMaleOptions;
    private DisplayImageOptions mFemaleOptiosn;

    /**
     * Only the type -1 branch of getView reads this flag: 0 hides the avatar on invite rows, and
     * any other value shows it.
     */
    private int mFlag;//绑定的端

    /**
     * Every invite button shares this one listener; each button carries its row's BindFriedUser as
     * its tag, so the listener can tell which user was tapped.
     */
    private View.OnClickListener onClickListener;

    public BindFriendAdapter(Context context, List<BindFriedUser> supportUsers,
                             String userCode, int flag,
                             FocusButton.OnFocusLinstener focusLinstener,
                             View.OnClickListener onClickListener,
                             String tag) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mFocusLinstener = focusLinstener;
        mFlag = flag;
        mAdapterTag = tag;
        setDatas(supportUsers);


        // Both option sets come from the same helper and differ only in the last argument, 1 or 0;
        // getView picks one of them per row from the user's sex value.
        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(),
                1, 1);

        mFemaleOptiosn = DisplayImageOptionsUtils.getRoundedOptions(mContext.getResources(),
                1, 0);
        this.onClickListener = onClickListener;

    }

    @Override
    public void setDatas(List<BindFriedUser> datas) {
        setListDatas(datas);
    }

    @Override
    public boolean isEnabled(int position) {
        // Invite rows (type -1) return false, so the list does not treat them as clickable items
        // and taps reach only their invite button.
        if(getItem(position).getType() != -1){
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled through the ViewHolder stored as the view's tag, so the findViewById
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_bind_friend, null);

            viewHolder.mHeadImg = (UILImageView) convertView.findViewById(R.id.search_friend_head_ic);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.search_friend_username);
            viewHolder.mFocusButton = (FocusButton) convertView.findViewById(R.id.search_friend_focusbttton);
            viewHolder.mInvateBtn = (TextView) convertView.findViewById(R.id.search_friend_invite);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows come from mEntities in the base class, which setDatas filled, not from a list held
        // here.
        BindFriedUser bindFriedUser = mEntities.get(position);
        switch (bindFriedUser.getType()) {
            case 1:
                //视图设置
                viewHolder.mHeadImg.setVisibility(View.VISIBLE);
                if(bindFriedUser.isV()){
                    viewHolder.mHeadImg.setV(true);
                }else{
                    viewHolder.mHeadImg.setV(false);
                }
                // Only sex 0 uses the female options in this branch; any other value, for example
                // 2, renders with mMaleOptions.
                if (bindFriedUser.getSex() == 0) {
                    viewHolder.mHeadImg.displayImage(bindFriedUser.getIconUrl(), mFemaleOptiosn);
                } else {
                    viewHolder.mHeadImg.displayImage(bindFriedUser.getIconUrl(), mMaleOptions);
                }

                viewHolder.mFocusButton.setVisibility(View.VISIBLE);
                viewHolder.mInvateBtn.setVisibility(View.GONE);

                //关注关系设置
                viewHolder.mFocusButton.setDatas(this, mAdapterTag);
                viewHolder.mFocusButton.setTargetUserCoder(bindFriedUser.getUserCode());
                viewHolder.mFocusButton.setChecked(bindFriedUser.isFollow());
                //自己的id不出现关注按钮
                if (UserConfig.getInstanse(mContext.getApplicationContext()).getUserCode().equals(bindFriedUser.getUserCode())) {
                    viewHolder.mFocusButton.setVisibility(View.GONE);
                    break;
                }
                break;
            case -1:
                //视图设置
                if (mFlag == 0) {
                    // With mFlag 0 the avatar is collapsed, so an invite row shows only the
                    // nickname and the invite button.
                    viewHolder.mHeadImg.setVisibility(View.GONE);
                } else {
                    viewHolder.mHeadImg.setVisibility(View.VISIBLE);
                    if(bindFriedUser.isV()){
                        viewHolder.mHeadImg.setV(true);
                    }else{
                        viewHolder.mHeadImg.setV(false);
                    }
                    // This branch tests for 1 rather than 0: sex 1 gets mMaleOptions and every
                    // other value, including 2, gets mFemaleOptiosn.
                    if (bindFriedUser.getSex() != 1) {
                        viewHolder.mHeadImg.displayImage(bindFriedUser.getIconUrl(), mFemaleOptiosn);
                    } else {
                        viewHolder.mHeadImg.displayImage(bindFriedUser.getIconUrl(), mMaleOptions);
                    }

                }
                viewHolder.mFocusButton.setVisibility(View.GONE);
                viewHolder.mInvateBtn.setVisibility(View.VISIBLE);
                // The row's user is stored on the button so the shared onClickListener can read it
                // back from the clicked view.
                viewHolder.mInvateBtn.setTag(bindFriedUser);
                viewHolder.mInvateBtn.setOnClickListener(onClickListener);
                break;
            // For any other type value no visibility is changed; only the nickname below is
            // written.
            default:
                break;
        }

        // This runs after the switch for every type, so each row's nickname is refreshed whichever
        // branch was taken.
        viewHolder.mUserName.setText(bindFriedUser.getNickName());
        return convertView;
    }

    private class ViewHolder {
        UILImageView mHeadImg;
        TextView mUserName;
        TextView mInvateBtn;
        FocusButton mFocusButton;
    }
}
