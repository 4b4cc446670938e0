package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.login.AbsLoginTask;
import com.zalvono.androidclient.tdtuku.service.HandleImageService;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.service.UploadService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.PublishSeed;

/** Publishing tests' helper: an account, photos, the network, and the camera and services as Android runs them. */
final class PublishFlow {
	private static final Map<Class<?>, ServiceController<?>> sRunning = new HashMap<Class<?>, ServiceController<?>>();
	private static Application sApp;

	private PublishFlow() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new account, logged in through the app's login task in a fresh app; returns its userCode. */
	static String login() {
		restartUploads();
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		String userCode = PublishSeed.user(Backend.start(), phone, "pw123456");
		boolean[] done = new boolean[1];
		new AbsLoginTask(false) {
			@Override
			public void success() {
				done[0] = true;
			}

			@Override
			public void fail(String msg) {
				throw new AssertionError(msg);
			}
		}.execute(phone, "pw123456", app());
		Backend.waitFor(() -> done[0]);
		return userCode;
	}

	/**
	 * The main screen as the launcher flow starts it. The gallery gets its media provider; bindService, which
	 * Robolectric answers with a null binder, gets the chat and image services' own binders, as on Android.
	 */
	static ActivityController<MainActivity> main() {
		PublishMediaStore.install();
		Intent chat = new Intent(app(), MessageService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(chat, chat.getComponent(),
				Robolectric.buildService(MessageService.class, chat).create().get().onBind(chat));
		Intent image = new Intent("com.zalvono.androidclient.tdtuku.handle_image").setPackage(app().getPackageName());
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(image,
				new ComponentName(app(), HandleImageService.class),
				Robolectric.buildService(HandleImageService.class, image).create().get().onBind(image));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The Me tab's content, after clicking the tab. */
	static View me(MainActivity main) {
		main.findViewById(R.id.me).performClick();
		Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalFragment") != null);
		return main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
	}

	/** The connection: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE (4G); originals go over FTP on Wi-Fi. */
	static void network(int type) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
						TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
	}

	/** The app's process ends and starts again: the upload queue (a singleton) and its service are gone. */
	static void restartUploads() {
		UploadTaskMgr.getInstance().gc();
		sRunning.remove(UploadService.class);
	}

	/** Writes a noisy JPEG of this size (well over 100 KB). */
	static File photo(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random r = new Random();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, r.nextInt(0xffffff));
			}
		}
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** The system camera answers the app's capture intent: it writes a photo through EXTRA_OUTPUT. */
	static File takePhoto(Activity activity) throws Exception {
		Intent capture = shadowOf(activity).getNextStartedActivity();
		File file = shoot(capture);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		return file;
	}

	/** The same, while the system ends the asking screen and makes it again before the camera answers. */
	static File takePhoto(ActivityController<? extends Activity> screen) throws Exception {
		IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
		File file = shoot(capture.intent);
		screen.recreate();
		shadowOf(screen.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		return file;
	}

	private static File shoot(Intent capture) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = photo(PublishMediaStore.fileOf(out), 1600, 1200);
		ContentValues size = new ContentValues();
		size.put(MediaStore.Images.Media.SIZE, file.length());
		app().getContentResolver().update(out, size, null, null);
		return file;
	}

	/**
	 * Delivers the next startService intent that resolves to this service, as Android would: to the running instance,
	 * or to a new (created) one. Returns the service, or null when no such intent came.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Service> T runStartedService(Class<T> type) {
		if (sApp != app()) {
			sRunning.clear();
			sApp = app();
		}
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			if (info != null && info.serviceInfo.name.equals(type.getName())) {
				ServiceController<T> running = (ServiceController<T>) sRunning.get(type);
				if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
					sRunning.put(type, running = Robolectric.buildService(type, intent).create());
				}
				return running.withIntent(intent).startCommand(0, 1).get();
			}
		}
		return null;
	}

	/** Item i of a list or grid (header rows not counted) as the app's adapter binds it, buttons wired. */
	static View row(AdapterView<?> list, int i) {
		Adapter a = list.getAdapter();
		a = a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
		return a.getView(i, null, (ViewGroup) list);
	}

	/** Starts the activity the last one asked for, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished activity's result back to the one that started it. */
	static void result(Activity from, Activity done) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** The shown list under this view holding a publish item or draft with this title, or null. */
	@SuppressWarnings("unchecked")
	static <T extends AdapterView<?>> T shown(View v, String title) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		for (int i = 0; v instanceof AdapterView && i < ((AdapterView<?>) v).getCount(); i++) {
			Object it = ((AdapterView<?>) v).getItemAtPosition(i);
			if (title.equals(it instanceof PublishItemEntity ? ((PublishItemEntity) it).getTitle()
					: it instanceof ReportEntity ? ((ReportEntity) it).getTitle() : null)) {
				return (T) v;
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = shown(((ViewGroup) v).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks one of the "+" menu's buttons (拍照, 相册, 直播). */
	static void plusMenu(MainActivity main, String button) {
		main.findViewById(R.id.button_menu).performClick();
		ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		while (!(menu.getChildAt(0) instanceof TextView)) {
			menu = (ViewGroup) menu.getChildAt(0);
		}
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (button.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
				menu.getChildAt(i).performClick();
			}
		}
	}

	/** "+" 拍照: the camera takes a photo, the photo editor (after trying 美化) sends it, the report editor opens. */
	static ReportEditActivity cameraReport(MainActivity main) throws Exception {
		plusMenu(main, "拍照");
		takePhoto(main);
		PhotoEditActivity edit = next(main, PhotoEditActivity.class);
		edit.findViewById(R.id.beautifyimage).performClick();
		edit.findViewById(R.id.save).performClick();
		result(main, edit);
		ReportEditActivity report = next(main, ReportEditActivity.class);
		ListView list = (ListView) report.findViewById(R.id.record_list);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return report;
	}

	/** Titles and publishes the report, confirming, and goes back to the main screen (which starts the publishing). */
	static void publish(ActivityController<MainActivity> main, ReportEditActivity report, String title) {
		((EditText) report.findViewById(R.id.record_edit_title)).setText(title);
		report.findViewById(R.id.title_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> report.isFinishing());
		main.newIntent(shadowOf(report).getNextStartedActivity());
	}

	/** Runs the upload service, as Android would, until the backend holds this content (a PublishSeed.contents line). */
	static void uploaded(String userCode, String content) {
		try {
			Backend.waitFor(() -> {
				runStartedService(UploadService.class);
				return PublishSeed.contents(Backend.start(), userCode).contains(content);
			});
		} catch (AssertionError e) {
			throw new AssertionError("backend holds " + PublishSeed.contents(Backend.start(), userCode), e);
		}
	}
}
