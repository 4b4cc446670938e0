// Backend stand-in for the app's server: pushlet chat, messages, notices, reminders (area E).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

final class ChatApi {

	static void register(BackendServer server) {
	}
}
