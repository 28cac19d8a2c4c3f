/*
 * Stands in for the app's backend (KChartAPIClient.BASE_URL, http://api.example) and for httpbin.org's /get:
 * a small replacement server with its state in memory, started in-process by tests.
 */
package com.quavivel.kchartapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement backend: {@link #start()} serves on 127.0.0.1, port from the system property
 * kchart.server.port (default 80). Signature key parts: kchart.server.key1 / kchart.server.key2.
 */
public class KChartServer {
	private static final String LIVE = "kchart.server.live";
	private static HttpServer server;
	private static volatile Store store;
	private static volatile String garbled;

	/**
	 * Starts the server with fresh seed data; does nothing while it runs. A server that a copy of this class
	 * in another class loader (another Robolectric sandbox) started is stopped first, as the port is one.
	 */
	public static synchronized void start() {
		Object live = System.getProperties().get(LIVE);
		if (server != null && live == server) {
			return;
		}
		if (live instanceof HttpServer) {
			((HttpServer) live).stop(0);
		}
		try {
			store = new Store();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("kchart.server.port", 80)), 0);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", KChartServer::handle);
		server.start();
		System.getProperties().put(LIVE, server);
	}

	/** Stops the server (if running). */
	public static synchronized void stop() {
		if (server != null && System.getProperties().remove(LIVE, server)) {
			server.stop(0);
		}
		server = null;
	}

	/** Until the next reset, answers each request whose path starts with the prefix with a body that is no JSON. */
	public static void garble(String prefix) {
		garbled = prefix;
	}

	/** Reloads the seed state (votes, users, profiles and uploads made so far are dropped). */
	public static synchronized void reset() {
		garbled = null;
		if (server != null && System.getProperties().get(LIVE) != server) {
			server = null;
			start();
			return;
		}
		try {
			store = new Store();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Object ans;
		int status = 200;
		try {
			Req r = new Req(ex);
			Store s = store;
			synchronized (s) {
				if (garbled != null && r.path.startsWith(garbled)) {
					ans = "<html>busy</html>";
				} else if (r.path.startsWith("/media/")) {
					ans = s.media.get(r.path.substring(7));
				} else if (r.path.equals("/get")) {
					ans = httpbin(r, ex);
				} else if (!signed(r)) {
					status = 403;
					ans = new JSONObject().put("success", "false").put("message", "bad signature");
				} else {
					r.user = s.auth(r.header("Authorization"));
					ans = s.answer(r);
				}
			}
			if (ans == null) {
				status = 404;
				ans = new JSONObject().put("success", "false").put("message", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			ans = "{\"success\":\"false\",\"message\":\"server error\"}";
		}
		byte[] out = ans instanceof byte[] ? (byte[]) ans : ans.toString().getBytes(StandardCharsets.UTF_8);
		String type = !(ans instanceof byte[]) ? "application/json; charset=utf-8"
				: out.length > 1 && out[0] == (byte) 0xff && out[1] == (byte) 0xd8 ? "image/jpeg"
				: out.length > 1 && out[0] == (byte) 0x89 && out[1] == 'P' ? "image/png" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The x-app-signature check: lowercase hex MD5 of key part 1 + x-app-timestamp + key part 2 (no time window). */
	private static boolean signed(Req r) throws Exception {
		String ts = r.header("x-app-timestamp"), sig = r.header("x-app-signature");
		if (ts == null || sig == null) {
			return false;
		}
		String key = System.getProperty("kchart.server.key1", "KEY_PART_1") + ts + System.getProperty("kchart.server.key2", "KEY_PART_2");
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString().equals(sig);
	}

	/** httpbin.org/get: the request echoed back. */
	private static JSONObject httpbin(Req r, HttpExchange ex) throws JSONException {
		JSONObject headers = new JSONObject();
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
			StringBuilder name = new StringBuilder();
			for (String w : e.getKey().split("-")) {
				name.append(name.length() > 0 ? "-" : "").append(w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1).toLowerCase());
			}
			headers.put(name.toString(), String.join(",", e.getValue()));
		}
		// args holds one string per name, with the last value winning when a name repeats, and for
		// a POST it also carries the body's form fields; httpbin.org gives repeated query values
		// as an array.
		return new JSONObject().put("args", new JSONObject(r.params)).put("headers", headers)
				.put("origin", ex.getRemoteAddress().getAddress().getHostAddress())
				.put("url", "http://" + r.host + r.rawPath + (r.rawQuery.isEmpty() ? "" : "?" + r.rawQuery));
	}

	/** One request: its path (without a trailing slash), query and body parameters, uploaded files and user. */
	static class Req {
		final String path, rawPath, rawQuery, host;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final HttpExchange ex;
		Store.User user;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			URI uri = ex.getRequestURI();
			String p = uri.getPath();
			path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
			rawPath = uri.getRawPath();
			rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			host = header("Host") == null ? "api.example" : header("Host");
			form(rawQuery);
			if ("POST".equals(ex.getRequestMethod())) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				String type = header("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					multipart(bos.toByteArray(), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
				} else {
					form(new String(bos.toByteArray(), StandardCharsets.UTF_8));
				}
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** A parameter, "" when absent. */
		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		private void form(String s) throws IOException {
			for (String pair : s.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			for (String part : all.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (part.startsWith("--") || h < 0) {
					continue;
				}
				String head = part.substring(0, h), data = part.substring(h + 4);
				data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
				Matcher m = name.matcher(head);
				if (m.find()) {
					byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
					if (head.contains("filename=")) {
						files.put(m.group(1), bytes);
					} else {
						params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
					}
				}
			}
		}
	}
}
