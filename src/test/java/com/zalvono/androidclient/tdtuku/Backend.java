package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper: one backend stand-in per test JVM, and a wait that runs the main looper. */
public final class Backend {
	private static BackendServer server;

	private Backend() {
	}

	/** Starts the backend stand-in once and points the app's server setting at it. */
	public static synchronized BackendServer start() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("tdtuku.base_url", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on it), for at most 15 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
