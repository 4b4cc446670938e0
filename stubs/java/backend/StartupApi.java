// Backend stand-in for the app's server: what the app asks at start-up. The splash image is server data
// (none until one is set in StartupState: then LOADING_GET answers its address, served under files/); so is the
// red-packet page's address (no action until one is set); behaviour-feedback batches are kept in the store.
// (The client-version check is AccountApi's.)
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.util.LinkedHashMap;
import java.util.Map;

final class StartupApi {

	/** Server data of these endpoints: the current splash image's file name, the red-packet page's address; null: none. */
	static final class StartupState {
		String splashFile;
		String redPacketUrl;
	}

	static void register(BackendServer server) {
		server.route(ProtocolConst.LOADING_GET, (req, store) -> loading(store, server));
		server.route(ProtocolConst.RED_PACKET_ACTION_GET, StartupApi::redPacketAction);
		server.route(ProtocolConst.USER_BEHAVIOR_FEEDBACK, StartupApi::behaviourFeedback);
	}

	/** SplashEntity: data = the splash image's address, none without one */
	static Object loading(Store store, BackendServer server) {
		String file = store.area(StartupState.class).splashFile;
		return BackendServer.ok("", file == null ? null : server.fileUrl(file));
	}

	/** RedPacketActionEntity: data {flag, url}, flag true with the page's address when one is set */
	static Object redPacketAction(Request req, Store store) {
		String url = store.area(StartupState.class).redPacketUrl;
		Map<String, Object> action = new LinkedHashMap<String, Object>();
		action.put("flag", url != null);
		action.put("url", url == null ? "" : url);
		return BackendServer.ok("", action);
	}

	/** datas (JSON array of {action,target,param,result}) plus the device params */
	static Object behaviourFeedback(Request req, Store store) {
		store.behaviour.add(req.params());
		return BackendServer.ok("", null);
	}
}
