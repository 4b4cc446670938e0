/*
 * Lets the user choose the directory where large images are saved by browsing folders, starting
 * from the currently configured path, which is created if it is missing. Each listing shows only
 * subdirectories and, when not at the external storage root, a first row that leads to the parent.
 * Tapping a row lists that directory, and the back key goes up a level until the root is reached.
 * The confirm button saves the path on screen and closes the screen.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.FileDirAdapter;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class StorageChangeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private TextView pathName;
    private ListView listView;

    /**
     * Parallel lists rebuilt on every listing: the same index holds a row's label and its absolute
     * path.
     */
    private ArrayList<String> items;
    private ArrayList<String> path;

    private String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_storagepath);
        initViews();
    }

    @Override
    public void initViews() {
        setTitle(R.string.storage_path_change);
        pathName = (TextView) findViewById(R.id.storagepath_pathname);
        listView = (ListView) findViewById(R.id.storagepath_list);

        setBackButton();
        getRightButton(null, R.drawable.top_comfirm).setOnClickListener(this);
        File tarFile = new File(MethodUtils.getLargeImagePath(this));
        if (!tarFile.exists()) {
            tarFile.mkdirs();
        }
        getFileDir(tarFile.getAbsolutePath());
        listView.setOnItemClickListener(this);

    }


    private void getFileDir(String filePath) {
        pathName.setText(filePath);
        items = new ArrayList<String>();
        path = new ArrayList<String>();

        File f = new File(filePath);
        File[] files = f.listFiles(filter);
        // Matched against the root by string equality; only below the root is the go-up row added,
        // at index 0.
        if (!filePath.equals(rootpath)) {
            items.add("返回上一层");
            path.add(f.getParent());
        }
        // listFiles returns null for an unreadable path, and then only the go-up row, if any, is
        // shown.
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
                items.add(file.getName());
                path.add(file.getAbsolutePath());
        }
        listView.setAdapter(new FileDirAdapter(this, items));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not directories are ignored; the filter lists only directories, and the
        // go-up row points to a parent directory.
        String pathString = path.get(position);
        File file = new File(pathString);
        if (file.isDirectory()) {
            getFileDir(pathString);
        }
    }

    static FileFilter filter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void onClick(View v) {

        // pathName always holds the last listed directory, so that is the path saved.
        MethodUtils.saveImageConfig(this, pathName.getText().toString());
        UserFeedBackTool.feedBackDelay(943, null);
        ToastUtils.show(this,R.string.setting_current_path );
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Away from the root, index 0 is the go-up row, so its path is the parent directory.
            if (!rootpath.equals(pathName.getText().toString())) {
                getFileDir(path.get(0));
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
