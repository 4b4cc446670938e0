/*
 * Shows a topic's pictures in two views held by a ViewFlipper, both built for the "topicId" extra
 * (-1 when absent). The right title button toggles viewByTypeOrPic between 1, with child 0
 * (PictureLayout) shown, and 0, with child 1 (PictureDetialLayout) shown. Each toggle swaps the
 * button icon and resets offset to 0.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.zalvono.androidclient.tdtuku.fragment.PictureDetialLayout;
import com.zalvono.androidclient.tdtuku.fragment.PictureLayout;

public class TopicDetailActivity extends BaseActivity {
    private ViewFlipper topic_pager;
    private int viewByTypeOrPic = 1;
    private int offset = 0;
    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_topic_detail);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        id = intent.getIntExtra("topicId",-1);
        setTitle(intent.getStringExtra("topicTitle"));
        setBackButton();
        getRightButton(null, R.drawable.viewbytype).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With exactly two children, showPrevious and showNext both switch to the
                        // other view; setRequestSuccess is called before each switch.
                        if (viewByTypeOrPic == 0) {
                            setRequestSuccess();
                            viewByTypeOrPic = 1;
                            offset = 0;
                            getRightButton(null, R.drawable.viewbytype);
                            topic_pager.showPrevious();
                        } else if (viewByTypeOrPic == 1) {
                            setRequestSuccess();
                            viewByTypeOrPic = 0;
                            offset = 0;
                            getRightButton(null, R.drawable.viewbypic);
                            topic_pager.showNext();
                        }
                    }
                });
        topic_pager = (ViewFlipper) findViewById(R.id.topic_pager);
        // Both views are created at once, with the same topic id.
        topic_pager.addView(new PictureLayout(this, 1, id),0);

        topic_pager.addView(new PictureDetialLayout(this, 0, id), 1);
        // addView at index 0 of an empty ViewFlipper moves the shown child to 1; start on child 0
        topic_pager.setDisplayedChild(0);
    }

}
