package com.zalvono.androidclient.tdtuku;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.service.UploadService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import backend.DSeed;

/**
 * P5: on mobile data the originals wait; the Me tab counts them and opens the upload list. On Wi-Fi an upload the
 * FTP account refuses pauses; after the app restarts the list's continue button sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishUploadsTest {

	/** The grid slot of the (one) file in the upload list; the grid puts a date header row before it. */
	private static int slot(GridView grid) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof UploadFile) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void originalsWaitAndContinueFromTheUploadList() throws Exception {
		String userCode = PublishFlow.login();
		PublishFlow.network(ConnectivityManager.TYPE_MOBILE);
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		ReportEditActivity report = PublishFlow.cameraReport(main);
		ListView photos = (ListView) report.findViewById(R.id.record_list);
		File taken = ((UploadFileEntity) photos.getAdapter().getItem(1)).getSourceImageFile();
		PublishFlow.publish(mainCtl, report, "地铁上");
		PublishFlow.runStartedService(MsgService.class);
		String sent = "2|地铁上|||0|:960x720:cover:";
		Backend.waitFor(() -> DSeed.contents(Backend.start(), userCode).contains(sent + 0));

		main.findViewById(R.id.me).performClick();
		Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalFragment") != null);
		View me = main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
		Backend.waitFor(() -> "1".contentEquals(((TextView) me.findViewById(R.id.pictrueCount_noUpload)).getText()));

		// Wi-Fi, but the stored password no longer opens the FTP account: the upload pauses
		PublishFlow.wifi();
		UserConfig.getInstanse(main).saveString(UserConfig.USER_PASSWORD, AesEncrypt.encrypt("AES_KEY_16_CHARS", "old"));
		((View) me.findViewById(R.id.picNum).getParent()).performClick();
		UploadFileListActivity list = PublishFlow.next(main, UploadFileListActivity.class);
		PublishFlow.runStartedService(MsgService.class);
		GridView grid = (GridView) list.findViewById(R.id.gridview);
		Backend.waitFor(() -> {
			PublishFlow.runStartedService(UploadService.class);
			return slot(grid) >= 0 && ((UploadFile) grid.getAdapter().getItem(slot(grid))).getResult() == UploadFile.Result.PAUSE;
		});

		// the app restarts with the right password: the list, read from the database, continues the upload
		UserConfig.getInstanse(main).saveString(UserConfig.USER_PASSWORD, AesEncrypt.encrypt("AES_KEY_16_CHARS", "pw123456"));
		PublishFlow.restartUploads();
		UploadFileListActivity again = PublishFlow.next(main, UploadFileListActivity.class);
		GridView rows = (GridView) again.findViewById(R.id.gridview);
		rows.getAdapter().getView(slot(rows), null, rows).findViewById(R.id.upfile_status_pause).performClick();
		PublishFlow.uploaded(userCode, sent + taken.length());
	}
}
