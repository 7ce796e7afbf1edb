// Stand-in for the game's server (not rebuilt), reached through the JVM proxy setting.
package com.caldedor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game's server, on 127.0.0.1 and a free port. The app's HTTP reaches it through
 * the JVM's proxy setting (http.proxyHost / http.proxyPort), and it answers by the request's path
 * from what it holds: the server list, each player's settings, the price of each point package,
 * the files it offers for download, and the device reports and requests it has received.
 */
public class GameServer implements HttpHandler {
	private final HttpServer server;
	/** id, serverName, serverHost of each game server. */
	public final List<String[]> servers = new ArrayList<String[]>();
	/** udid to {sound_effect, animation_enabled}; an unknown udid has both on ("1"). */
	public final Map<String, String[]> settings = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	/** point package id to price in yuan; an unknown package gives a failed order. */
	public final Map<String, Integer> prices = new LinkedHashMap<String, Integer>();
	/** download path to file content. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** bodies posted to /Players/collectInfo. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** "METHOD host path Range" of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** bytes of a file's body sent before the connection closes early; -1 sends it whole. */
	public volatile int breakAfter = -1;
	private int orders = 0;

	public GameServer() throws IOException {
		servers.add(new String[] { "1", "桃园结义", "app.sample-server.example" });
		servers.add(new String[] { "2", "逐鹿中原", "guo.sample-server.example" });
		prices.put("1", 6);
		prices.put("2", 30);
		prices.put("3", 98);
		byte[] apk = new byte[100000];
		new Random(5).nextBytes(apk);
		files.put("/download/sanguo.apk", apk);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's HTTP at this server. */
	public GameServer asProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(exchange.getRequestMethod() + " " + host + " " + path + (range == null ? "" : " " + range));
		String[] parts = path.split("/");
		try {
			if (path.equals("/configs/getServerInfo")) {
				StringBuilder json = new StringBuilder("[");
				for (String[] s : servers) {
					json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(s[0]).append("\",\"serverName\":\"")
							.append(s[1]).append("\",\"serverHost\":\"").append(s[2]).append("\"}");
				}
				send(exchange, 200, json.append("]").toString());
			} else if (path.startsWith("/players/getPlayerSetting/") && parts.length == 4) {
				String[] s = settings.get(parts[3]);
				if (s == null) {
					s = new String[] { "1", "1" };
				}
				send(exchange, 200, "{\"sound_effect\":\"" + s[0] + "\",\"animation_enabled\":\"" + s[1] + "\"}");
			} else if (path.equals("/Players/collectInfo") && exchange.getRequestMethod().equals("POST")) {
				reports.add(read(exchange.getRequestBody()));
				send(exchange, 200, "{\"status\":\"success\"}");
			} else if (path.startsWith("/orders/alipayOrderCreate/") && parts.length == 5) {
				Integer price = prices.get(parts[4]);
				if (price == null) {
					send(exchange, 200, "{\"status\":\"fail\"}");
				} else {
					String orderNo = "SG" + (++orders);
					send(exchange, 200, "{\"status\":\"success\",\"orderInfo\":\"out_trade_no=" + orderNo + "&player=" + parts[3]
							+ "&point=" + parts[4] + "&total_amount=" + price + "\"}");
				}
			} else if (files.containsKey(path)) {
				sendFile(exchange, files.get(path), range);
			} else {
				send(exchange, 404, "not found");
			}
		} finally {
			exchange.close();
		}
	}

	private void sendFile(HttpExchange exchange, byte[] file, String range) throws IOException {
		int start = 0, end = file.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			start = Integer.parseInt(r[0]);
			if (r.length > 1 && !r[1].isEmpty()) {
				end = Math.min(end, Integer.parseInt(r[1]));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		int length = end - start + 1;
		exchange.sendResponseHeaders(range == null ? 200 : 206, length);
		OutputStream out = exchange.getResponseBody();
		out.write(file, start, breakAfter < 0 ? length : Math.min(length, breakAfter));
		out.close();
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) != -1) {
			buffer.write(b, 0, len);
		}
		return buffer.toString("UTF-8");
	}
}
