/*
 * Shows the reports stored locally with status 204, read through DBReportEntityUtil, in a list.
 * Each one opens the edit screen and can be deleted. The title-bar right button toggles a delete
 * mode held both in isDel and in the adapter's flag. A delete removes the database row first, then
 * the image files, then the list item. The empty state takes over when the last one goes. The list
 * reloads from the database whenever an activity started from here returns. Delete mode survives
 * recreation through the saved instance state when drafts exist.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.DraftAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 草稿箱界面
 */
public class DraftActivity extends BaseActivity implements PLA_AdapterView.OnItemClickListener,
        MutlClickAdapter.onMutlClickListener {

    private MultiPagingView mPagingView;
    private MultiColumnPullToRefreshListView mListView;
    private DraftAdapter adapter;
    private View button;
    private String userCode;
    /**
     * True while delete mode is off, so the button offers to enter it; the click handler keeps it
     * opposite to the adapter's delete flag.
     */
    private boolean isDel = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        setBackButton();
        System.out.println(" onCreate==================");
        button = getRightButton(null, R.drawable.del_top_selector);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing until initData has built an adapter.
                if (adapter != null) {
                    // Entering delete mode swaps the button for a cancel label and leaving it
                    // restores the delete icon. Each change redraws the rows with the new flag.
                    if (isDel) {
                        adapter.setmIsDel(true);
                        isDel = false;
                        ViewGroup button = (ViewGroup) getRightButton(R.string.cancle, 0);
                        ((TextView) button.getChildAt(0)).setTextColor(getResources().getColor(R.color.jetblack));
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setmIsDel(false);
                        isDel = true;
                        getRightButton(null, R.drawable.del_top);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        mPagingView = (MultiPagingView) findViewById(R.id.publish_pagingview);
        mListView = mPagingView.initTargetView(false);
        mListView.addFirstHeaderView(45, -1);
        userCode = UserMgr.getInstance().getUserID();
        mListView.setOnItemClickListener(this);
        // Drafts are read all at once from the database, so the paging footer is hidden and the
        // page is marked loaded without any request.
        mPagingView.getLoadView().setVisibility(View.GONE);
        setRequestSuccess();
        initData();
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PublishRecordEditActivity.class);
        // Subtracts one for the single header added in onCreate, so list position 1 opens the
        // first draft.
        intent.putExtra("ReportEntity", (Serializable) adapter.getList().get(position - 1));
        intent.putExtra("isfromdraft", true);
        // The request code is 100, but onActivityResult reloads for any code and result.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("---------111111------");
        // Reloads the drafts from the database after any returning activity so the list matches
        // what is stored.
        initData();
        super.onActivityResult(requestCode, resultCode, intent);
    }
    private void initData() {
        ArrayList<ReportEntity> entity = (ArrayList<ReportEntity>) DBReportEntityUtil.getInstance(this).queryByStatus(
                204);
        if (entity != null && entity.size() > 0) {
            // The title carries the count; three drafts give the title followed by " (3)".
            setTitle(getResources().getString(R.string.my_publish_title) + " (" + entity.size() + ")");
            fillData(entity);
            
        } else {
            setTitle(getResources().getString(R.string.my_publish_title));
            // With no drafts the right button becomes a disabled delete icon with its label
            // hidden, and the empty-state tip is shown.
            if (button != null) {
                ViewGroup button = (ViewGroup) getRightButton(R.string.cancle, 0);
                ((TextView) button.getChildAt(0)).setTextColor(getResources().getColor(R.color.jetblack));
                ((ImageView) button.getChildAt(1)).setImageResource(R.drawable.del_top_selector);
                ((ImageView) button.getChildAt(1)).setEnabled(false);
                ((TextView) button.getChildAt(0)).setVisibility(View.GONE);
                ((ImageView) button.getChildAt(1)).setVisibility(View.VISIBLE);
            }
            mPagingView.setNoData(R.string.no_draft_tips);
        }
    }

    private void fillData(ArrayList<ReportEntity> entity) {
        if (entity != null) {
            // A new adapter is built on every reload, and this activity is registered on it so row
            // delete taps reach onViewClick.
            adapter = new DraftAdapter(this, entity);
            mListView.setAdapter(adapter);
            adapter.addMutlClickListener(this);
        }
    }

    @Override
    public void onViewClick(View v, final int position) {
        // Only a row's publish_del control is handled, and it asks for confirmation before
        // deleting.
        switch (v.getId()) {
            case R.id.publish_del:
                delDialog(position);
                break;
            default:
                break;
        }
    }

    private void delDialog(final int position) {
        // Only the first button deletes; the second has no listener attached.
        OptionDialog dialog = new OptionDialog.Builder(this).setMessage(R.string.dowload_del_publish_str)
                .setSecondButton(R.string.cancle, null).setFirstButtonBG(R.drawable.icon_end)
                .setFristButton(R.string.download_del_btn_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delMyPublish(position);
                    }
                }).create(R.style.Dialog);
        dialog.show();
    }

    /**
     * 删除草稿
     */
    private void delMyPublish(int position) {
        // Acts only on drafts the database still holds; for any other draft the tap does nothing.
        if (DBReportEntityUtil.getInstance(this).contains(adapter.getList().get(position))) {
            ReportEntity entity = adapter.getList().get(position);
            if (entity != null) {
                int id = DBReportEntityUtil.getInstance(this).remove(entity.getPersistentId());
                // A positive return from remove counts as success. Only then are the image files
                // and the list row removed, so a failed delete keeps both.
                if (id > 0) {
                    deleteImageFile(entity.getUploadFiles());
                    adapter.getList().remove(position);
                    adapter.notifyDataSetChanged();
                    ToastUtils.show(this, R.string.delete_success);
                } else {
                    ToastUtils.show(this, R.string.delete_fail);
                }
                // Runs after success or failure. Once the list is empty, the title loses its
                // count, the right button is disabled and the empty-state tip appears.
                if (adapter.getList().size() <= 0) {
                    setTitle(getResources().getString(R.string.my_publish_title));
                    if (button != null) {
                        ViewGroup button = (ViewGroup) getRightButton(R.string.cancle, 0);
                        ((TextView) button.getChildAt(0)).setTextColor(getResources().getColor(R.color.jetblack));
                        ((ImageView) button.getChildAt(1)).setImageResource(R.drawable.del_top_selector);
                        ((ImageView) button.getChildAt(1)).setEnabled(false);
                        this.button.setEnabled(false);
                        ((TextView) button.getChildAt(0)).setVisibility(View.GONE);
                        ((ImageView) button.getChildAt(1)).setVisibility(View.VISIBLE);
                    }
                    mPagingView.setNoData(R.string.no_draft_tips);
                }
            }
        }
    }

    private void deleteImageFile(ArrayList<UploadFileEntity> uploadFiles) {
        // Deletes each image file of the draft that still exists, skipping null or missing files;
        // the result of each delete is not checked.
        if (uploadFiles != null) {
            for (UploadFileEntity UploadFileEntity : uploadFiles) {
                if (UploadFileEntity.getImgFile() != null && UploadFileEntity.getImgFile().exists()) {
                    UploadFileEntity.getImgFile().delete();
                }
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (adapter != null) {
            // Saves the adapter's delete flag only when an adapter exists.
            outState.putBoolean("isDel", adapter.ismIsDel());
        }
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // Applies the saved flag to the adapter built during onCreate; with no drafts there is
            // no adapter and the flag is dropped.
            if (adapter != null) {
                boolean del = savedInstanceState.getBoolean("isDel");
                adapter.setmIsDel(del);
                if (del) {
                    isDel = false;
                    ViewGroup button = (ViewGroup) getRightButton(R.string.cancle, 0);
                    ((TextView) button.getChildAt(0)).setTextColor(getResources().getColor(R.color.jetblack));
                }
            }
        }
    }
}
