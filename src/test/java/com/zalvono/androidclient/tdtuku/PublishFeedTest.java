package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.service.MsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.DSeed;

/**
 * P6 and P8: the feed shows a publishing row; a publish deleted from the Me tab meanwhile makes the row fail,
 * and the row is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFeedTest {

	/** The text of the feed's publishing row. */
	private static String row(View feed) {
		return ((TextView) feed.findViewById(R.id.item_publishing_text)).getText().toString();
	}

	@Test
	public void deletedPublishFailsItsRowWhichIsCancelled() throws Exception {
		String userCode = PublishFlow.login();
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		PublishFlow.publish(mainCtl, PublishFlow.cameraReport(main), "删掉的");
		View feed = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
		assertEquals(main.getString(R.string.Publishing_reporte), row(feed));

		main.findViewById(R.id.me).performClick();
		Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalFragment") != null);
		View me = main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
		Backend.waitFor(() -> PublishFlow.listed(me, "删掉的"));
		ListView mine = PublishFlow.shown(me, "删掉的");
		PublishFlow.row(mine, 0).findViewById(R.id.item_publish_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> !PublishFlow.listed(me, "删掉的"));
		assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(DSeed.contents(Backend.start(), userCode).isEmpty());

		main.findViewById(R.id.home).performClick();
		PublishFlow.runStartedService(MsgService.class);
		Backend.waitFor(() -> main.getString(R.string.Publishing_reporte_failed).equals(row(feed)));
		feed.findViewById(R.id.item_publishing_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		assertEquals(null, feed.findViewById(R.id.item_publishing_text));
	}
}
