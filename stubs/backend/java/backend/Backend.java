// Backend replacement: the app's HTTP server can't be had, so this small in-process server
// (JDK HttpServer + gson) stands in for it. Paths are registered by the area classes (see README).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the Store, calls each listed area class's static register() to fill a path-to-handler map
 * keyed in lower case, then serves HTTP on port 80 and HTTPS on 443 at the address api.example
 * resolves to, or loopback if it does not resolve, skipping any port that already accepts a
 * connection. A request uses its exact path's handler, else the longest matching "*" prefix key. A
 * plain result is wrapped as {"status":0,"data":{"BIZDATA":{"result":…}}}, a Raw is sent as it is,
 * an ApiError becomes status 1 with its own HTTP code, and any other throwable becomes a 500.
 * start() does its work only once per JVM.
 */
public class Backend {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String[] AREAS = { "CorePaths", "StartPaths", "AccountPaths", "ChatPaths", "ConsultPaths",
			"PregnantPaths", "MorePaths", "OldMainPaths", "OldConsultPaths", "OldMyPaths", "RecordPaths" };

	/** lower-case path → handler; a key ending in "*" matches by prefix. */
	private static final Map<String, Handler> sHandlers = new ConcurrentHashMap<>();
	private static boolean sStarted;

	/** Registers a handler for a URL path ("/doctor/login"), matched case-insensitively, whatever the host.
	 *  A path ending in "*" ("/upgrade/*") matches every path that starts with the part before it. */
	public static void on(String path, Handler h) {
		sHandlers.put(path.toLowerCase(), h);
	}

	/** The handler registered so far for exactly this path, or null (an area can wrap another's). */
	static Handler handler(String path) {
		return sHandlers.get(path.toLowerCase());
	}

	public static synchronized void start() {
		if (sStarted) {
			return;
		}
		sStarted = true;
		Store.load();
		for (String area : AREAS) {
			try {
				Class.forName("backend." + area).getMethod("register").invoke(null);
			} catch (ClassNotFoundException e) {
				// area not written yet
			} catch (Exception e) {
				System.err.println("backend: " + area + ".register failed: " + e);
			}
		}
		InetAddress addr;
		try {
			addr = InetAddress.getByName("api.example");
		} catch (Exception e) {
			addr = InetAddress.getLoopbackAddress();
			System.err.println("backend: api.example does not resolve (no -Djdk.net.hosts.file?), using " + addr);
		}
		final InetAddress lAddr = addr;
		// servers started from a daemon thread get daemon dispatcher threads
		Thread t = new Thread(() -> {
			try {
				bind(lAddr, 80, false);
				bind(lAddr, 443, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "backend-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void bind(InetAddress addr, int port, boolean https) throws Exception {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(addr, port), 300);
			System.err.println("backend: " + addr.getHostAddress() + ":" + port + " already answers, not binding");
			return;
		} catch (Exception e) {
			// free: bind it
		}
		HttpServer server;
		if (https) {
			HttpsServer hs = HttpsServer.create(new InetSocketAddress(addr, port), 0);
			hs.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server = hs;
		} else {
			server = HttpServer.create(new InetSocketAddress(addr, port), 0);
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread th = new Thread(r, "backend-" + port);
			th.setDaemon(true);
			return th;
		});
		server.setExecutor(pool);
		server.createContext("/", Backend::serve);
		server.start();
		System.err.println("backend: listening on " + addr.getHostAddress() + ":" + port);
	}

	private static SSLContext sslContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(Store.baseDir(), "keystore.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static Handler find(String path) {
		String p = path.toLowerCase();
		Handler h = sHandlers.get(p);
		if (h != null) {
			return h;
		}
		String best = null;
		for (String k : sHandlers.keySet()) {
			if (k.endsWith("*") && p.startsWith(k.substring(0, k.length() - 1))
					&& (best == null || k.length() > best.length())) {
				best = k;
			}
		}
		return best == null ? null : sHandlers.get(best);
	}

	private static void serve(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			Request r = new Request(ex);
			try {
				Handler h = find(path);
				if (h == null) {
					throw new ApiError(404, "404", "接口不存在: " + path);
				}
				Object result = h.handle(r);
				if (result instanceof Raw) {
					Raw raw = (Raw) result;
					code = raw.status;
					type = raw.type;
					body = raw.body;
				} else {
					JsonObject biz = new JsonObject();
					biz.add("result", GSON.toJsonTree(result));
					JsonObject data = new JsonObject();
					data.add("BIZDATA", biz);
					body = envelope(0, data);
				}
			} catch (ApiError e) {
				code = e.http;
				JsonObject err = new JsonObject();
				err.addProperty("error_code", e.code);
				err.addProperty("error_info", e.info);
				JsonObject data = new JsonObject();
				data.add("ERROR", err);
				body = envelope(1, data);
			}
			for (Map.Entry<String, List<String>> e : r.responseHeaders().entrySet()) {
				ex.getResponseHeaders().put(e.getKey(), e.getValue());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			code = 500;
			JsonObject err = new JsonObject();
			err.addProperty("error_code", "500");
			err.addProperty("error_info", "服务器错误: " + e);
			JsonObject data = new JsonObject();
			data.add("ERROR", err);
			body = envelope(1, data);
		}
		System.err.println("backend: " + ex.getRequestMethod() + " " + path + " " + code);
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			System.err.println("backend: write failed for " + path + ": " + e);
		} finally {
			ex.close();
		}
	}

	private static byte[] envelope(int status, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.add("data", data);
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.err.println("backend: running, Ctrl-C to stop");
		Thread.currentThread().join();
	}
}
