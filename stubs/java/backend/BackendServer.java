// Backend stand-in for the app's server (tdApi/..., sinopush/..., ckapi/...): not the real service.
// A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps its state in memory
// (Store) and answers the app's form posts with JSON {"error":0,"message":"...","data":...}.
// Each area's endpoints live in their own class (AccountApi, StartupApi, ...), registered in registerApis().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

	/** One endpoint: reads the request, works on the store, returns the reply (a Map or any Gson-able object). */
	public interface Endpoint {
		Object handle(Request request, Store store) throws Exception;
	}

	private static volatile BackendServer sLast;

	private final Store store = new Store();
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;

	private BackendServer() {
		registerApis();
	}

	/** 各模块的接口在这里登记 */
	private void registerApis() {
		AccountApi.register(this);
		StartupApi.register(this);
		FeedApi.register(this);
		ViewApi.register(this);
		PublishApi.register(this);
		ChatApi.register(this);
		CommerceApi.register(this);
		SocialApi.register(this);
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static BackendServer start(int port) throws IOException {
		BackendServer backend = new BackendServer();
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		backend.server.setExecutor(executor);
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		sLast = backend;
		return backend;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The address the app loads a stored file from. */
	public String fileUrl(String name) {
		return baseUrl() + "files/" + name;
	}

	public Store store() {
		return store;
	}

	/** The verification code last given to this phone by the most recently started server (no SMS is sent). */
	public static String lastCode(String cellphone) {
		BackendServer backend = sLast;
		return backend == null ? null : backend.store.lastCode(cellphone);
	}

	/** Registers an endpoint under a ProtocolConst path (no leading "/"). */
	void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	static Map<String, Object> ok(String message, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", 0);
		reply.put("message", message);
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	static Map<String, Object> error(int code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", code);
		reply.put("message", message);
		return reply;
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		try {
			Request request = Request.parse(exchange);
			Endpoint endpoint = routes.get(request.path);
			if (request.path.startsWith("files/")) {
				byte[] file;
				synchronized (store) {
					file = store.files.get(request.path.substring(6));
				}
				exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
				try (OutputStream out = exchange.getResponseBody()) {
					if (file != null) {
						out.write(file);
					}
				}
				return;
			}
			if (endpoint == null) {
				status = 404;
				reply = error(404, "unknown path");
			} else {
				// One request at a time works on the store.
				synchronized (store) {
					reply = endpoint.handle(request, store);
				}
			}
		} catch (Exception e) {
			status = 500;
			reply = error(500, e.toString());
		}
		// a String reply is a web page, anything else is JSON
		boolean page = reply instanceof String;
		byte[] body = (page ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
