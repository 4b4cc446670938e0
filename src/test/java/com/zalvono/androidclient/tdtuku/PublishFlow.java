package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.telephony.TelephonyManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.login.AbsLoginTask;
import com.zalvono.androidclient.tdtuku.service.HandleImageService;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;
import com.zalvono.androidclient.tdtuku.service.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.DSeed;

/** Test helper for the publishing tests: an account, photos on "disk", Wi-Fi, and services run as Android would. */
final class PublishFlow {
	private static int sPhone;

	private PublishFlow() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new account (in a fresh app), logged in through the app's login task; returns its userCode. */
	static String login() {
		restartUploads();
		BackendServer server = Backend.start();
		String phone = "1390000" + String.format("%04d", ++sPhone + new Random().nextInt(5000));
		String userCode = DSeed.user(server, phone, "pw123456", "摄影师" + sPhone);
		final boolean[] done = new boolean[1];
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
	 * Robolectric hands bindService a null binder: bind the chat service and the image service (ServiceHelper's
	 * action) to the real services' binders, the way Android would.
	 */
	static void bindServices() {
		Intent chat = new Intent(app(), MessageService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(chat, chat.getComponent(),
				Robolectric.buildService(MessageService.class, chat).create().get().onBind(chat));
		Intent image = new Intent("com.zalvono.androidclient.tdtuku.handle_image").setPackage(app().getPackageName());
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(image,
				new ComponentName(app(), HandleImageService.class),
				Robolectric.buildService(HandleImageService.class, image).create().get().onBind(image));
	}

	/** The main screen, started as the launcher flow starts it (services bindable). */
	static ActivityController<MainActivity> main() {
		PublishMediaStore.install();
		bindServices();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The device is on Wi-Fi (originals go over FTP only on Wi-Fi). */
	static void wifi() {
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The device's connection: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE (4G). */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
	}

	/** The app's process ends and starts again: the upload queue (a singleton) and its service are gone. */
	static void restartUploads() {
		UploadTaskMgr.getInstance().gc();
		sRunning.remove(UploadService.class);
	}

	/** Writes a noisy JPEG of this size (well over 100 KB), as a camera would. */
	static File photo(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(file.getName().hashCode());
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, r.nextInt(0xffffff));
			}
		}
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** The system camera answers the app's capture intent: it writes a photo to EXTRA_OUTPUT. */
	static File takePhoto(Activity activity) throws Exception {
		Intent capture = shadowOf(activity).getNextStartedActivity();
		while (capture != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
			System.out.println("skipped " + capture);
			capture = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(capture);
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = photo(PublishMediaStore.fileOf(out), 1600, 1200);
		ContentValues size = new ContentValues();
		size.put(MediaStore.Images.Media.SIZE, file.length());
		app().getContentResolver().update(out, size, null, null);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		return file;
	}

	private static final Map<Class<?>, ServiceController<?>> sRunning = new HashMap<Class<?>, ServiceController<?>>();
	private static Application sApp;

	/**
	 * Delivers the next startService intent the system resolves to this service, as Android would: to the running
	 * instance, or to a new one (created) when none runs. Returns the service, or null when no such intent came.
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
			if (info == null || !info.serviceInfo.name.equals(type.getName())) {
				continue;
			}
			ServiceController<T> running = (ServiceController<T>) sRunning.get(type);
			if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
				running = Robolectric.buildService(type, intent).create();
				sRunning.put(type, running);
			} else {
				running.withIntent(intent);
			}
			return running.startCommand(0, 1).get();
		}
		return null;
	}

	/** Item i of a list or grid (header rows not counted) as the app's adapter binds it, buttons wired as on screen. */
	static View row(AdapterView<?> list, int i) {
		return adapter(list).getView(i, null, (ViewGroup) list);
	}

	/** The app's own adapter of a list or grid (without the header wrapper). */
	static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	/** Starts the activity the last one asked for (startActivity/ForResult), checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull(intent);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished activity's result back to the one that started it. */
	static void result(Activity from, Activity done) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** Whether a shown list under this view holds an item with this title (feed, Me tab, drafts). */
	static boolean listed(View v, String title) {
		return shown(v, title) != null;
	}

	/** The shown list under this view that holds a publish item or draft with this title, or null. */
	@SuppressWarnings("unchecked")
	static <T extends AdapterView<?>> T shown(View v, String title) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				Object it = a.getItem(i);
				if (title.equals(it instanceof PublishItemEntity ? ((PublishItemEntity) it).getTitle()
						: it instanceof ReportEntity ? ((ReportEntity) it).getTitle() : null)) {
					return (T) v;
				}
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
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
		assertNotNull(button, b);
		b.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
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

	/** Runs the upload service as Android would until the backend holds this content line (DSeed.contents). */
	static void uploaded(String userCode, String content) {
		Backend.waitFor(() -> {
			runStartedService(UploadService.class);
			return DSeed.contents(Backend.start(), userCode).contains(content);
		});
	}

	/** Titles and publishes the report (confirming) and returns to the main screen, which starts the publishing service. */
	static void publish(ActivityController<MainActivity> main, ReportEditActivity report, String title) {
		((EditText) report.findViewById(R.id.record_edit_title)).setText(title);
		report.findViewById(R.id.title_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> report.isFinishing());
		main.newIntent(shadowOf(report).getNextStartedActivity());
	}
}
