// Backend stand-in for the app's server: reports, pictures, FTP account, lives (area D).
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

final class PublishApi {

	static void register(BackendServer server) {
	}
}
