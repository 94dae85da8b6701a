/*
 * Stand-in for the shop's API server, written from the app's calls alone (see README). It is not
 * the real server: it keeps its state in memory, seeded from shop.json, and listens on 127.0.0.1.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The HTTP side of the stand-in: POST /api takes the app's form, checks apiId and token, and
 * answers {"isSuccess", "message", "record"} from Shop; GET /img/... serves the placeholder
 * pictures that the data names.
 */
public class ShopServer {

	private final HttpServer server;
	private final Shop shop;

	private ShopServer(int port) throws IOException {
		shop = new Shop(new JSONObject(read(ShopServer.class.getResourceAsStream("/shop.json"))));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", this::api);
		server.createContext("/img/", this::image);
		server.start();
		shop.setBaseUrl("http://127.0.0.1:" + getPort() + "/");
	}

	/** Starts a stand-in with fresh seed data; port 0 picks a free port. */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The live state, for a test to read what a call changed. */
	public JSONObject data() {
		return shop.data();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Shop API stand-in listening on http://127.0.0.1:" + server.getPort() + "/api");
	}

	private void api(HttpExchange exchange) throws IOException {
		JSONObject reply;
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply = Shop.fail("只接受POST请求");
		} else {
			Map<String, String> form = parseForm(read(exchange.getRequestBody()));
			reply = checkToken(form) ? shop.call(form) : Shop.fail("接口验证失败");
		}
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The token is the MD5 of "apiId=…&functioncode=…" followed by the shared secret. */
	private boolean checkToken(Map<String, String> form) {
		JSONObject api = shop.data().getJSONObject("api");
		if (!api.getString("apiId").equals(form.get("apiId")) || form.get("functioncode") == null) {
			return false;
		}
		Map<String, String> signed = new TreeMap<>();
		signed.put("apiId", form.get("apiId"));
		signed.put("functioncode", form.get("functioncode"));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : signed.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return md5(text + api.getString("secret")).equals(form.get("token"));
	}

	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		InputStream in = path.contains("..") ? null : ShopServer.class.getResourceAsStream(path);
		if (in == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		send(exchange, 200, "image/png", bytes.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
