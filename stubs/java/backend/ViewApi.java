// Backend stand-in for the app's server: report and live detail, praise, favourites, comments, large pictures, categories (area C).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

final class ViewApi {

	static void register(BackendServer server) {
	}
}
