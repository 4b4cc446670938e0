// Backend stand-in for the app's server: what the app asks at start-up. No splash image, no red-packet
// action, no newer client version; behaviour-feedback batches are kept in the store.
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.util.LinkedHashMap;
import java.util.Map;

final class StartupApi {

	static void register(BackendServer server) {
		server.route(ProtocolConst.LOADING_GET, (req, store) -> BackendServer.ok("", null));
		server.route(ProtocolConst.RED_PACKET_ACTION_GET, StartupApi::redPacketAction);
		server.route(ProtocolConst.USER_BEHAVIOR_FEEDBACK, StartupApi::behaviourFeedback);
		server.route(ProtocolConst.CHECK_NEWCLIENT, (req, store) -> BackendServer.ok("已是最新版本", null));
	}

	/** RedPacketActionEntity: data {flag, url} */
	static Object redPacketAction(Request req, Store store) {
		Map<String, Object> action = new LinkedHashMap<String, Object>();
		action.put("flag", false);
		action.put("url", "");
		return BackendServer.ok("", action);
	}

	/** datas (JSON array of {action,target,param,result}) plus the device params */
	static Object behaviourFeedback(Request req, Store store) {
		store.behaviour.add(req.params());
		return BackendServer.ok("", null);
	}
}
