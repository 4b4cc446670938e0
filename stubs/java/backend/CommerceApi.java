// Backend stand-in for the app's server: prints, orders, coupons, sales, income (area F).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

final class CommerceApi {

	static void register(BackendServer server) {
	}
}
