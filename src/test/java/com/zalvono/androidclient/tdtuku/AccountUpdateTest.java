package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.service.DownloadService;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import backend.AccountSeed;

/** The save-folder chooser, and the client update check, download and install. */
public class AccountUpdateTest extends AccountUi {
	private static final String DESC = "修复了上传失败的问题";

	/** A device with its shared storage (DCIM, downloads) mounted and room on it. */
	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void chooseImageSaveFolder() {
		File top = new File(MethodUtils.getLargeImagePath(app()));
		File travel = new File(top, "travel");
		travel.mkdirs();
		// nothing in the app starts it: opened by its class, as the manifest declares it
		StorageChangeActivity s = start(StorageChangeActivity.class);
		ListView list = (ListView) s.findViewById(R.id.storagepath_list);
		list.performItemClick(null, indexOf(list, "travel"), 0);
		assertEquals(travel.getAbsolutePath(), shown(s, R.id.storagepath_pathname));
		// back climbs one level, then down again and confirm
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(top, new File(shown(s, R.id.storagepath_pathname)));
		list.performItemClick(null, indexOf(list, "travel"), 0);
		click(s, R.id.title_btn_right);
		assertEquals(text(R.string.setting_current_path), toast());
		assertEquals(travel.getAbsolutePath(), MethodUtils.getLargeImagePath(app()));
		assertTrue(s.isFinishing());
	}

	@Test
	public void checkFromSettingsUpToDate() {
		loginAs("13944440001", "secret1", "更新用户");
		start(MainActivity.class);
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.setting_checkupdat_layout);
		waitToast(R.string.cur_is_new_version);
	}

	/** The shown dialog offering the new version, by its description. */
	private static Dialog offer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = (TextView) d.findViewById(R.id.dialog_message);
			if (msg != null && msg.getText().toString().trim().equals(DESC)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void newerClientOfferedAtStartDownloadsAndInstalls() throws Exception {
		byte[] apk = "PK-new-client-".repeat(2000).getBytes();
		AccountSeed.newerClient(server, 999, DESC, apk);
		try {
			MainActivity main = start(MainActivity.class);
			Backend.waitFor(() -> offer() != null);
			offer().findViewById(R.id.txt_frist).performClick();
			// the download service's intent, after the services MainActivity started
			Intent download;
			do {
				download = shadowOf(app()).getNextStartedService();
			} while (!DownloadService.CLIENT_DOWNLOAD_ACTION.equals(download.getAction()));
			// Robolectric starts no service by itself: run it as Android would
			Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
			Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			AccountSeed.newerClient(server, 0, null, null);
		}
	}
}
