/*
 * Hosts one friend-invitation fragment, built from the integer "flag" extra, and sets the title
 * bar's left text from the same flag. On a fresh start the fragment is added to the container.
 * After recreation, the fragment manager's restored copy is looked up instead.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvono.androidclient.tdtuku.fragment.InviteFriendfragment;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener{

    private TitleBarLayout mTitleBarLayout;
    private int mFlag;
    private InviteFriendfragment mFriendfragment;
    public static final String FLAG = "flag";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindthird_friend);
        Intent intent = getIntent();
        // A missing extra gives 0, the contact-friends case.
        mFlag = intent.getIntExtra(FLAG, 0);
        mFriendfragment = InviteFriendfragment.newInstance(mFlag);
        mTitleBarLayout = (TitleBarLayout)findViewById(R.id.titlebar);
        // Only flags 0 and 2 set a title; any other value leaves the layout's default text.
        switch (mFlag) {
        case 0:
            mTitleBarLayout.setTextLeft(getString(R.string.contact_friends));
            break;
        case 2:
            mTitleBarLayout.setTextLeft(getString(R.string.sina_friends));
            break;
        default:
            break;
        }
        // Adding again after recreation would stack a second fragment over the restored one. In
        // that case the freshly built instance from newInstance is dropped.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFriendfragment).commit();
        } else {
            mFriendfragment = (InviteFriendfragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn_left:
            finish();
            break;

        default:
            break;
        }
    }
}
