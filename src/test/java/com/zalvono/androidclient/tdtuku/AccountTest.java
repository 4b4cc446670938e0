/*
 * Checks that the Robolectric application comes up as MyApplication, with its adapter controller,
 * cache directory and share entries set up, once the backend is running for the class.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Application start against the backend stand-in (register and login: AccountLoginTest; auto-login: StartGuideTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void applicationStartsWhole() {
		assertTrue(ctx instanceof MyApplication);
		assertTrue(MyApplication.getInstance() == ctx);
		assertNotNull(MyApplication.getInstance().getAdaptersDataController());
		assertTrue(MyApplication.getInstance().getCacheFile().isDirectory());
		// Six share entries are expected to be registered at application start.
		assertEquals(6, MyApplication.getInstance().getShareVos().size());
	}
}
