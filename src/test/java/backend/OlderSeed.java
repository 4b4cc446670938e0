package backend;

import java.util.Arrays;

/** Test seeds for the older screens: topics of the older tabbed home. */
public final class OlderSeed {
	private OlderSeed() {
	}

	/** A topic of the given contents, as the server's topic table holds it; returns its id. */
	public static int topic(BackendServer server, String title, String... contentIds) {
		synchronized (server.store()) {
			return ViewApi.addTopic(server.store(), title, Arrays.asList(contentIds));
		}
	}
}
