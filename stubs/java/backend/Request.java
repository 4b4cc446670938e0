// Backend stand-in for the app's server: one parsed request. The query string and the form body
// (application/x-www-form-urlencoded or multipart/form-data, UTF-8) become parameters; file parts become uploads.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Request {

	/** An uploaded file part. */
	public static final class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** The path without its leading "/", e.g. "tdApi/loginApi/login.json". */
	public final String path;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, Upload> files = new HashMap<String, Upload>();

	private Request(String path) {
		this.path = path;
	}

	/** The parameter's value, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter's value, or "" when it was not sent. */
	public String text(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	public int intParam(String name, int defaultValue) {
		try {
			return Integer.parseInt(text(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public Upload file(String name) {
		return files.get(name);
	}

	public Map<String, String> params() {
		return new HashMap<String, String>(params);
	}

	static Request parse(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(path.startsWith("/") ? path.substring(1) : path);
		request.addForm(exchange.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			request.addMultipart(body, boundary(type));
		} else {
			request.addForm(new String(body, StandardCharsets.UTF_8));
		}
		return request;
	}

	private void addForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!name.isEmpty()) {
				params.put(decode(name), decode(value));
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new IllegalArgumentException("multipart without boundary");
	}

	private void addMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				return;
			}
			int split = indexOf(body, headerEnd, start);
			if (split > 0 && split < next) {
				String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, split + headerEnd.length, Math.max(split + headerEnd.length, next - 2));
				String name = attribute(headers, "name");
				String fileName = attribute(headers, "filename");
				if (name != null) {
					if (fileName != null) {
						files.put(name, new Upload(fileName, content));
					} else {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	/** name="..." or filename="..." of the Content-Disposition header. */
	private static String attribute(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					String v = part.substring(key.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
