/*
 * Shows the signed-in user's upload list and keeps it current while uploads run. On create it
 * builds the screen, adds a non-selectable header spacer and starts a background loader keyed by
 * the user code. A non-empty result creates the adapter, schedules one refresh and registers a
 * receiver whose callbacks push each file's progress and state into the adapter by file ID. A null
 * or empty result shows the no-data layer instead. The adapter field is shared by the handler,
 * onResume, the receiver and checkHasData, and stays null until a non-empty load arrives.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.adapter.MyUploadAdapter;
import com.zalvono.androidclient.tdtuku.receiver.UploadStateReceiver;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFilesLoader;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import java.util.List;

public class MyUploadActivity extends BaseActivity {
	private ListView myUploadListView;
	private MyUploadAdapter myUploadAdapter;

	private View progressing;
	private View nodata;
	private UploadStateReceiver uploadReceiver;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 44 is the one posted 100 ms after the adapter is attached in onPostExecute;
			// the null check also covers a message handled before any adapter exists.
			if (msg.what == 44) {
				if (myUploadAdapter != null) {
					myUploadAdapter.notifyDataSetChanged();
				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_upload);
		UserFeedBackTool.feedBackDelay(937, null);
		initView();
		// Runs after initView, which looks up the list, and before the loader attaches the adapter
		// in onPostExecute.
		addFirstHeaderView(114);
		initData();
	}

	private View getHeaderView(int height) {
		View v = LayoutInflater.from(this).inflate(R.layout.include_header_view,
				null);
		// Width is the full screen width and height is in pixels, so the spacer here is 114 px
		// tall.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(PhoneInfoUtils.getWidth(), height);
		v.setLayoutParams(lp);
		return v;
	}

	public void addFirstHeaderView(int height) {
		// A null data object and isSelectable false keep the spacer from being clicked or
		// selected.
		myUploadListView.addHeaderView(getHeaderView(height), null, false);
	}

	private void initView() {
		setBackButton();
		setTitle(R.string.my_upload);
		getRightButton("", getResources().getColor(R.color.transparent));
		myUploadListView = (ListView) findViewById(R.id.listview_my_upload);

		progressing = findViewById(R.id.progressing);
		nodata = findViewById(R.id.no_upload_layer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myUploadAdapter != null)
			myUploadAdapter.notifyDataSetChanged();
	}

	private void initData() {
		new UploadFilesLoader() {
			// Runs on the UI thread before the background load, so the spinner replaces the list
			// while it loads.
			protected void onPreExecute() {
				myUploadListView.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
			};

			@Override
			protected void onPostExecute(List<UploadFile> datas) {
				super.onPostExecute(datas);
				progressing.setVisibility(View.GONE);
				// Null and empty results take the same path, showing the no-data layer.
				if (datas != null && datas.size() > 0) {
					myUploadListView.setVisibility(View.VISIBLE);
					myUploadAdapter = new MyUploadAdapter(datas,
							MyUploadActivity.this);
					myUploadListView.setAdapter(myUploadAdapter);
					handler.sendEmptyMessageDelayed(44, 100);

					// The receiver is created only here, after the adapter exists, so its
					// callbacks use the adapter without null checks.
					addUploadReceiver();
				} else {
					nodata.setVisibility(View.VISIBLE);
				}

			};
		}.execute(UserConfig.getInstanse(getApplicationContext()).getUserCode());

	}

	private void addUploadReceiver() {
		uploadReceiver = new UploadStateReceiver() {
			@Override
			protected void uploadPercent(String fileID, int pct,
					long uploadedSize) {
				myUploadAdapter.uploadPercent(fileID, pct, uploadedSize);

			}

			@Override
			protected void uploadFinish(String fileID) {
				MLog.d("上传页面中的上传完成动作 fileID=" + fileID);
				myUploadAdapter.updateItemState(fileID,
						UploadFile.Result.SUCCESS, UploadFile.Status.FINISHED);

				// A finished or failed upload can leave the adapter with no rows; checkHasData
				// then swaps the list for the no-data layer.
				checkHasData();

			}

			@Override
			protected void uploadFail(String fileID) {
				MLog.d("上传页面中的上传失败动作 fileID=" + fileID);
				myUploadAdapter.updateItemState(fileID,
						UploadFile.Result.CANCEL, UploadFile.Status.FINISHED);
				checkHasData();
			}

			@Override
			protected void pauseUpload(String fileID) {
				MLog.d("上传页面中的暂停动作 fileID=" + fileID);
				// A pause is recorded as result PAUSE with status FINISHED, not RUNNING.
				myUploadAdapter.updateItemState(fileID,
						UploadFile.Result.PAUSE, UploadFile.Status.FINISHED);
			}

			@Override
			protected void addUploadItem(UploadFile file) {
				MLog.d("上传页面中的添加对象动作 file=" + file);
				// A newly reported upload is marked by its file ID as result UPLOAD with status
				// RUNNING.
				myUploadAdapter.updateItemState(file.getFileID(),
						UploadFile.Result.UPLOAD, UploadFile.Status.RUNNING);
			}
		};
		uploadReceiver.register(MyUploadActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stays null when the load returned nothing, because no receiver is created in that case.
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
		}
	}

	private void checkHasData() {
		// A count of zero hides the list and shows the no-data layer; a non-zero count changes
		// nothing.
		if (myUploadAdapter.getCount() <= 0) {
			myUploadListView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}
	}
}
