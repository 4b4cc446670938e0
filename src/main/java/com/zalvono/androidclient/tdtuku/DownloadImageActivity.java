/*
 * Shows the image files found directly in the directory passed as the "dir" extra, in a grid with
 * a header row, and opens an image when it is tapped. getImages fills imageList once in onCreate,
 * and onItemClick maps grid positions back into that list past the header.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.DownLoadImageAdapter;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.widget.HeaderGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Path of the directory to scan; it is also used as the title.
     */
    private String dir;

    private HeaderGridView downloadView;

    /**
     * Image paths in the order listFiles returned them; both the adapter and onItemClick index
     * into this list.
     */
    List<String> imageList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_image);
        View v = getRightButton(null, getResources().getColor(R.color.transparent));
        v.setBackgroundColor(getResources().getColor(R.color.transparent));
        downloadView = (HeaderGridView) findViewById(R.id.downloadimage);
        downloadView.setOnItemClickListener(this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_first_header_view, null);
        downloadView.addHeaderView(headerView);
        dir = getIntent().getStringExtra("dir");
        setBackButton();
        setTitle(dir);
        getImages();
    }

    private void getImages() {
        File f = new File(dir);
        // A missing directory leaves the grid without an adapter and shows no empty-state message.
        if (f != null && f.exists()) {
            File[] files = f.listFiles();
            for (File file : files) {
                // Keeps only the files that ImgTool accepts as images; the scan does not go into
                // subdirectories.
                if (ImgTool.isImage(file)) {
                    imageList.add(file.getPath());
                }
            }
            downloadView.setAdapter(new DownLoadImageAdapter(this, imageList));
            // With no images the grid is hidden and the no_upload_layer view shows the picture tip
            // instead.
            if (imageList.size() <= 0) {
                downloadView.setVisibility(View.GONE);
                View v = findViewById(R.id.no_upload_layer);
                v.setVisibility(View.VISIBLE);
                TextView tv = (TextView) v.findViewById(R.id.no_data);
                tv.setText(getResources().getString(R.string.picture_tips));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the header row takes up the first three grid positions
        if (position < 3) {
            return;
        }
        // Grid position 3 maps to imageList.get(0).
        File f = new File(imageList.get(position - 3));
        ActivityUtils.openImg(getApplicationContext(), f);
    }
}
