// Backend stand-in for the app's server: search, follows, fans, contacts, profiles, organizations (area G).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

final class SocialApi {

	static void register(BackendServer server) {
	}
}
