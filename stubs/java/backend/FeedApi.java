// Backend stand-in for the app's server: home feed, live list, Find page, Me page (area A).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

final class FeedApi {

	static void register(BackendServer server) {
	}
}
