/*
 * Stand-in for the app's own backend: it serves the feeds, images, media and live config from a
 * folder of sample content, keeps the session log, checks logins, takes posted messages, and
 * serves the adupon ad, all at http://localhost:18765 by default.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Small HTTP server on the JDK's HttpServer. GET /feeds/, /images/, /media/ and /config/ serve the
 * files under the content root; GET /analytics/log_application_new_user and
 * /analytics/log_application_session record each hit; POST /login checks the form's username and
 * password against users.properties; POST /messages keeps the form's message; GET /ads/adupon/j/...
 * answers the ad as a script, /ads/adupon/f/... as a page. Anything else answers 404.
 */
public class BackendServer {

	private static final String[] FILE_ROOTS = { "/feeds/", "/images/", "/media/", "/config/" };
	private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();

	static {
		CONTENT_TYPES.put("xml", "text/xml; charset=utf-8");
		CONTENT_TYPES.put("json", "application/json; charset=utf-8");
		CONTENT_TYPES.put("png", "image/png");
		CONTENT_TYPES.put("jpg", "image/jpeg");
		CONTENT_TYPES.put("wav", "audio/wav");
		CONTENT_TYPES.put("mp3", "audio/mpeg");
		CONTENT_TYPES.put("mp4", "video/mp4");
	}

	private final File contentRoot;
	private final int port;
	private final List<String> sessionHits = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public BackendServer(File contentRoot, int port) {
		this.contentRoot = contentRoot;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The session hits in arrival order, each as its request path with query.
	 */
	public List<String> getSessionHits() {
		return new ArrayList<String>(sessionHits);
	}

	/**
	 * The posted messages in arrival order.
	 */
	public List<String> getMessages() {
		return new ArrayList<String>(messages);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		try {
			if (method.equals("POST") && path.equals("/login")) {
				Map<String, String> form = readForm(exchange);
				Properties users = new Properties();
				try (InputStream in = new FileInputStream(new File(contentRoot, "users.properties"))) {
					users.load(in);
				}
				String password = users.getProperty(String.valueOf(form.get("username")));
				boolean authenticated = password != null && password.equals(form.get("password"));
				System.out.println("Login of [" + form.get("username") + "]: " + authenticated);
				send(exchange, 200, "application/json", "{\"authenticated\": " + authenticated + "}");
			} else if (method.equals("POST") && path.equals("/messages")) {
				String message = readForm(exchange).get("message");
				if (message == null || message.trim().length() == 0) {
					send(exchange, 400, "application/json", "{\"success\": false}");
				} else {
					messages.add(message);
					System.out.println("Message: " + message);
					send(exchange, 200, "application/json", "{\"success\": true}");
				}
			} else if (method.equals("GET") && (path.equals("/analytics/log_application_new_user")
					|| path.equals("/analytics/log_application_session"))) {
				String hit = exchange.getRequestURI().getRawPath()
						+ (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
				sessionHits.add(hit);
				System.out.println("Session hit: " + hit);
				send(exchange, 200, "text/plain", "OK");
			} else if (method.equals("GET") && path.startsWith("/ads/adupon/")) {
				String ad = new String(Files.readAllBytes(new File(contentRoot, "ads/adupon.html").toPath()),
						StandardCharsets.UTF_8).trim();
				if (path.startsWith("/ads/adupon/j/")) {
					// the ad view puts this URL in a script tag, so the script writes the banner
					send(exchange, 200, "application/javascript", "document.write('"
							+ ad.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "');");
				} else {
					send(exchange, 200, "text/html; charset=utf-8",
							"<html><body style=\"margin:0px;padding:0px\">" + ad + "</body></html>");
				}
			} else if (method.equals("GET") && isFile(path)) {
				File file = new File(contentRoot, path.substring(1));
				String extension = path.substring(path.lastIndexOf('.') + 1);
				String type = CONTENT_TYPES.get(extension);
				send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * True for a path to a file under one of the served folders.
	 */
	private boolean isFile(String path) {
		if (path.contains("..")) {
			return false;
		}
		for (String root : FILE_ROOTS) {
			if (path.startsWith(root)) {
				return new File(contentRoot, path.substring(1)).isFile();
			}
		}
		return false;
	}

	/**
	 * Reads an application/x-www-form-urlencoded body, in the charset its content type names
	 * (ISO-8859-1, the app's HTTP client default, when it names none).
	 */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String charset = contentType.contains("charset=")
				? contentType.substring(contentType.indexOf("charset=") + 8).trim() : "ISO-8859-1";
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), charset),
						URLDecoder.decode(pair.substring(equals + 1), charset));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Answers with the whole body and its Content-Length; an empty body is sent as none, since
	 * length 0 would make it chunked.
	 */
	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Runs the server until the process ends. Arguments: port (18765) and content root
	 * (stubs/backend/content).
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		File root = new File(args.length > 1 ? args[1] : "stubs/backend/content");
		new BackendServer(root, port).start();
		System.out.println("Backend stand-in at http://localhost:" + port + " serving " + root.getAbsolutePath());
	}
}
