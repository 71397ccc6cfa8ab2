// Stand-in for the app's backend and the sign-in providers' HTTP APIs: an in-memory test server (JDK only).
package com.oblalio.stubserver;

/*
 * Listens on the address server.example resolves to (the JVM's hosts file, -Djdk.net.hosts.file),
 * 443 (TLS, key from stubserver.p12, which is also the runs' trust store) and 80 (plain HTTP).
 * The Host header picks the site: server.example (dispatch.php, apk/, upload, files/, img/),
 * www.licence.example, api.weixin.qq.com, graph.qq.com, api.weibo.com.
 *
 * Sign-in scheme (what the sign-in SDK stand-ins hand out and the providers' endpoints accept):
 *   a code C names the account N = the text after "-code-" in C (e.g. "wx-code-alice" -> "alice"),
 *   or C itself when it holds no "-code-". Provider P is "wx" (WeChat), "qq" (QQ) or "wb" (Weibo).
 *   access_token "P-token-N", refresh_token "P-refresh-N", openid / uid / idstr "P-N", unionid
 *   "union-N", nickname N, avatar http://server.example/1.0.0/img/P-N.png, gender from N.
 *   The same N always gives the same openid, so 100/100 (account "P-N", type 1/2/3) finds the same
 *   user again. The seed data holds accounts for some names (e.g. "wx-lily", a camgirl).
 *
 * State lives in one map kept in the system properties, so every class loader (Robolectric
 * sandboxes) sees the same server and data: StubServer.db().
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static final String KEY = "com.oblalio.stubserver.db";
	public static final String HOST = "http://server.example/1.0.0/";

	/** Starts both listeners once per JVM; later calls (from any class loader) return at once. */
	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) != null) return;
			try {
				System.setProperty("java.awt.headless", "true");
				File ks = new File(System.getProperty("javax.net.ssl.trustStore", "stubs/com/oblalio/stubserver/stubserver.p12"));
				char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
				Map<String, Object> db = Backend.seed(new String(Files.readAllBytes(new File(ks.getParentFile(), "seed.json").toPath()), StandardCharsets.UTF_8));
				InetAddress ip;
				try {
					ip = InetAddress.getByName("server.example");
				} catch (Exception e) {
					ip = InetAddress.getLoopbackAddress();
				}
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(ks)) {
					store.load(in, pw);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, pw);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
				for (HttpServer s : new HttpServer[] {https, http}) {
					s.createContext("/", StubServer::handle);
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}));
					s.start();
				}
				System.getProperties().put(KEY, db);
			} catch (Exception e) {
				// a BindException here means another run holds that address: pass -Dhosts.file with another 127.x
				throw new IllegalStateException("stub server failed to start", e);
			}
		}
	}

	/** The server's whole state (users, calls, trades, orders, requests log, ...). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> db() {
		ensureStarted();
		return (Map<String, Object>) System.getProperties().get(KEY);
	}

	/** Dispatch requests received so far, each {v_class, v_cmd, params}, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> requests() {
		Map<String, Object> db = db();
		synchronized (db) {
			return new ArrayList<>((List<Map<String, Object>>) db.get("requests"));
		}
	}

	/** The payment provider's notice for an order: the only way an order becomes paid. */
	public static boolean markPaid(String orderUuid) {
		Map<String, Object> db = db();
		synchronized (db) {
			return Backend.pay(db, orderUuid);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("stub server listening on 443 and 80 of server.example");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) {
		try {
			Map<String, Object> db = db();
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			// Checked before the host, so a multipart post to a path ending in /upload is taken as
			// the app's upload, whatever site the Host header names.
			if (path.endsWith("/upload") && type.startsWith("multipart/")) {
				byte[] file = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), "name_uploaded_file");
				Object reply;
				synchronized (db) {
					reply = Backend.upload(db, file, q);
				}
				send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8), false);
				return;
			}
			if (!(host.endsWith("server.example") || host.equals("localhost") || host.startsWith("127."))) {
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				String text;
				synchronized (db) {
					text = Providers.answer(host, path, q);
				}
				if (text == null) send(ex, 404, "text/plain", new byte[0], false);
				// Weibo answers an error (error_code) with an error status; WeChat and QQ answer 200
				else send(ex, text.contains("\"error_code\"") ? 400 : 200, text.startsWith("<") ? "text/html" : "application/json", text.getBytes(StandardCharsets.UTF_8), false);
				return;
			}
			if (path.endsWith("/dispatch.php")) {
				Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
				if (p.containsKey("string")) {
					// calls made with a context send all params as one JSON field
					for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(p.remove("string"))).entrySet()) {
						p.put(e.getKey(), String.valueOf(e.getValue()));
					}
				}
				Object reply;
				synchronized (db) {
					Map<String, Object> log = new LinkedHashMap<>();
					log.put("v_class", q.get("v_class"));
					log.put("v_cmd", q.get("v_cmd"));
					log.put("params", Collections.unmodifiableMap(new HashMap<>(p)));
					((List<Object>) db.get("requests")).add(log);
					reply = Backend.dispatch(db, q.get("v_class") + "/" + q.get("v_cmd"), p);
				}
				send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8), true);
				return;
			}
			byte[] out = null;
			String ct = "application/octet-stream";
			synchronized (db) {
				if (path.endsWith("/apk/version.txt")) {
					out = String.valueOf(((Map<?, ?>) db.get("version")).get("app_version_inner")).getBytes(StandardCharsets.UTF_8);
					ct = "text/plain";
				} else if (path.contains("/files/")) {
					out = (byte[]) ((Map<?, ?>) db.get("files")).get(path.substring(path.lastIndexOf('/') + 1));
				} else if (path.endsWith(".apk")) {
					out = ("stub apk " + path).getBytes(StandardCharsets.UTF_8);
				} else if (path.endsWith(".html") || path.endsWith(".php")) {
					out = ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
					ct = "text/html";
				}
			}
			if (out == null && path.contains("/img/") && path.endsWith(".png")) {
				out = png(path.substring(path.lastIndexOf('/') + 1));
				ct = "image/png";
			}
			send(ex, out == null ? 404 : 200, ct, out == null ? new byte[0] : out, false);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8), false);
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out, boolean gzip) throws Exception {
		if (gzip) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(b)) {
				z.write(out);
			}
			out = b.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** The bytes of the named part of a multipart/form-data body, or null. */
	private static byte[] multipart(byte[] body, String boundary, String name) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (int at = s.indexOf(sep); at >= 0; ) {
			int next = s.indexOf(sep, at + sep.length());
			if (next < 0) break;
			String part = s.substring(at + sep.length(), next);
			int h = part.indexOf("\r\n\r\n");
			if (h > 0 && part.substring(0, h).contains("name=\"" + name + "\"")) {
				return part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
			at = next;
		}
		return null;
	}

	/** A plain placeholder picture: one solid square whose colour follows the name. */
	private static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
