/*
 * Stand-in for the app's outside servers, for development and tests: the speed-test server
 * (server lookup with the data-notice config, download, upload, ping, and result upload with a
 * comparison against the results received so far) and the About page list (about.txt) with a page
 * it points at. JDK only, bound to 127.0.0.1.
 *
 * Run:   mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.arguments=8080
 *        (port 0 picks a free one; -Dexec.args would also replace the arguments of the pom's aapt step)
 * Point the app at it with the settings (system properties or Settings):
 *   app.speedtest.server.url = http://127.0.0.1:8080/   (10.0.2.2 instead of 127.0.0.1 from an emulator)
 *   app.server.url           = http://127.0.0.1:8080    (About page list)
 *   app.speedtest.feedback.enabled = true               (comparison step)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	/** Largest download served, in bytes. */
	private static final long MAX_DOWNLOAD = 200L * 1024 * 1024;
	/** The data-notice config sent with the server lookup (message 2000 in the app). */
	private static final String NOTIFICATION_CONFIG = "{\"speedtest_data_notif\":[{\"mcc\":0,"
			+ "\"notification_all\":{\"enabled\":1,\"en\":\"A speed test transfers several megabytes of data.\","
			+ "\"default\":\"en\"},\"dont_ask_again_enabled\":1}]}";

	private final HttpServer server;
	private final ExecutorService executor;
	private final List<long[]> results = new ArrayList<>();
	private volatile String[] aboutEntries;

	private StubServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
		this.aboutEntries = new String[] { ";;;;en;" + baseUrl() + "about.html" };
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free one. */
	public static StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		StubServer stub = new StubServer(http, executor);
		http.createContext("/", stub::handle);
		http.setExecutor(executor);
		http.start();
		return stub;
	}

	/** "http://127.0.0.1:PORT/", with the trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Entries of the About list, each "minMain;maxMain;minSub;maxSub;language;url". */
	public void setAboutEntries(String... entries) {
		aboutEntries = entries.clone();
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(stub.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String method = ex.getRequestMethod();
			if (path.endsWith("about.txt")) {
				StringBuilder json = new StringBuilder("{\"vf.netperform.about.urls\":[");
				String[] entries = aboutEntries;
				for (int i = 0; i < entries.length; i++) {
					json.append(i > 0 ? "," : "").append(quote(entries[i]));
				}
				json.append("]}");
				send(ex, 200, "text/plain", Base64.getUrlEncoder().encode(json.toString().getBytes(StandardCharsets.UTF_8)));
			} else if (path.endsWith("/about.html")) {
				send(ex, 200, "text/html", "<html><body><h1>About</h1><p>Served by the stub server.</p></body></html>");
			} else if (path.equals("/servers")) {
				send(ex, 200, "application/json", "{\"servers\":[{\"url\":" + quote(baseUrl()) + "}],\"config\":"
						+ NOTIFICATION_CONFIG + "}");
			} else if (path.equals("/download")) {
				download(ex, uri.getQuery());
			} else if (path.equals("/upload") && method.equals("POST")) {
				long bytes = drain(ex.getRequestBody());
				send(ex, 200, "application/json", "{\"bytes\":" + bytes + "}");
			} else if (path.equals("/ping")) {
				send(ex, 200, "text/plain", "pong");
			} else if (path.equals("/result") && method.equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "application/json", feedback(body));
			} else {
				drain(ex.getRequestBody());
				send(ex, 404, "text/plain", "not found");
			}
		} finally {
			ex.close();
		}
	}

	/** Stores the result and answers with the mean of all results received so far. */
	private String feedback(String body) {
		long[] result = { number(body, "download"), number(body, "upload"), number(body, "ping") };
		long[] sum = new long[3];
		int count;
		synchronized (results) {
			results.add(result);
			count = results.size();
			for (long[] r : results) {
				for (int i = 0; i < 3; i++) {
					sum[i] += r[i];
				}
			}
		}
		return "{\"id\":\"" + count + "\",\"valid\":true,\"download\":" + sum[0] / count + ",\"upload\":"
				+ sum[1] / count + ",\"ping\":" + sum[2] / count + "}";
	}

	private static long number(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
		return m.find() ? Math.round(Double.parseDouble(m.group(1))) : 0;
	}

	private static void download(HttpExchange ex, String query) throws IOException {
		long bytes = 0;
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("bytes=")) {
					try {
						bytes = Math.min(MAX_DOWNLOAD, Long.parseLong(param.substring(6)));
					} catch (NumberFormatException e) {
						bytes = 0;
					}
				}
			}
		}
		if (bytes <= 0) {
			send(ex, 400, "text/plain", "bytes missing");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(200, bytes);
		byte[] filler = new byte[64 * 1024];
		try (OutputStream out = ex.getResponseBody()) {
			for (long left = bytes; left > 0; left -= filler.length) {
				out.write(filler, 0, (int) Math.min(filler.length, left));
			}
		} catch (IOException e) {
			// the client stopped reading
		}
	}

	private static long drain(InputStream in) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) > 0) {
			total += n;
		}
		return total;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
