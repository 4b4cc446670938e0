package com.zalvono.androidclient.tdtuku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README), not part of the test run: backend stand-in up, the manifest's launcher activity
 * launched and run into MainActivity, its visible texts printed and a screenshot saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		// Robolectric hands bindService a null binder: bind the chat service the way Android would
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// and it lists no running task: the app is the one in the foreground
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(app, MainActivity.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
		Intent chat = new Intent(app, com.zalvono.androidclient.tdtuku.service.MessageService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(chat, chat.getComponent(),
				Robolectric.buildService(com.zalvono.androidclient.tdtuku.service.MessageService.class, chat).create().get().onBind(chat));
		Activity guide = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		System.out.println("launched " + guide.getClass().getSimpleName());
		Intent next = shadowOf(guide).getNextStartedActivity();
		if (next == null) {
			// the guide's last page has the Enter button: page to it as a user swipes
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_page_view);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			guide.findViewById(R.id.enter).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Backend.waitFor(() -> true);
		View root = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		printTexts(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
