/*
 * Stand-in for the app's backend server and its MQTT broker, which cannot be had here.
 * An HTTP server on 127.0.0.1:18080 answers the form POSTs of the app's URL strings
 * (http://127.0.0.1:18080/jmt/<string name>) from records loaded from seed.txt at start;
 * changes live for the run; GET /files/<name> serves the picture files of stubs/files.
 * A Moquette broker listens on 127.0.0.1:61613 (admin / password).
 */
package cn.callaren.jmt.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

	public static final int HTTP_PORT = 18080;
	public static final int MQTT_PORT = 61613;

	/** One endpoint: the decoded form parameters in, the JSON answer out. */
	public interface Endpoint {
		JSONObject answer(Map<String, String> params, HttpExchange exchange) throws Exception;
	}

	private static StandInServer running = null;

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private HttpServer http;
	private Server broker;

	/** Starts the stand-in once; a second call gives the running one. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			StandInServer server = new StandInServer();
			server.load();
			UserEndpoints.register(server);
			ServiceEndpoints.register(server);
			NewsEndpoints.register(server);
			InteractionEndpoints.register(server);
			BookingEndpoints.register(server);
			SupervisionEndpoints.register(server);
			PushEndpoints.register(server);
			ReportEndpoints.register(server);
			server.listen();
			running = server;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.broker.stopServer();
			running = null;
		}
	}

	public void register(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public Endpoint endpoint(String name) {
		return endpoints.get(name);
	}

	/** The records of a table, in seed order; the list is live. */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = Collections.synchronizedList(new ArrayList<Map<String, String>>());
			tables.put(name, rows);
		}
		return rows;
	}

	/** The records of a table whose fields hold the given values (pairs of field, value). */
	public List<Map<String, String>> find(String name, String... fieldValues) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (table(name)) {
			for (Map<String, String> row : table(name)) {
				boolean match = true;
				for (int i = 0; i < fieldValues.length; i += 2) {
					match &= fieldValues[i + 1] != null && fieldValues[i + 1].equals(row.get(fieldValues[i]));
				}
				if (match) {
					found.add(row);
				}
			}
		}
		return found;
	}

	/** The first record that matches, or null. */
	public Map<String, String> first(String name, String... fieldValues) {
		List<Map<String, String>> found = find(name, fieldValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a record with the next free "id" of its table and gives it back. */
	public Map<String, String> insert(String name, Map<String, String> record) {
		synchronized (table(name)) {
			int max = 0;
			for (Map<String, String> row : table(name)) {
				try {
					max = Math.max(max, Integer.parseInt(row.get("id")));
				} catch (NumberFormatException e) {
					// an id that is no number takes no part in the count
				}
			}
			record.put("id", String.valueOf(max + 1));
			table(name).add(record);
		}
		return record;
	}

	/** The page that PAGECOUNT (from 1) and PAGESIZE ask for. */
	public static <T> List<T> page(List<T> rows, Map<String, String> params) {
		int count = Integer.parseInt(params.get("PAGECOUNT"));
		int size = Integer.parseInt(params.get("PAGESIZE"));
		int from = Math.min(rows.size(), Math.max(0, (count - 1) * size));
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("flat", true);
	}

	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("flat", false).put("msg", msg);
	}

	/** flat true with listParam holding the given fields of each record. */
	public static JSONObject list(List<Map<String, String>> rows, String... fields) throws Exception {
		JSONArray array = new JSONArray();
		for (Map<String, String> row : rows) {
			array.put(fields(row, fields));
		}
		return ok().put("listParam", array);
	}

	/** flat true with objParam holding the given fields of the record; flat false when there is none. */
	public static JSONObject object(Map<String, String> row, String... fields) throws Exception {
		return row == null ? fail("没有找到数据") : ok().put("objParam", fields(row, fields));
	}

	public static JSONObject fields(Map<String, String> row, String... fields) throws Exception {
		JSONObject obj = new JSONObject();
		for (String field : fields) {
			obj.put(field, row.containsKey(field) ? row.get(field) : JSONObject.NULL);
		}
		return obj;
	}

	/** Loads seed.txt: one record a line, "table", then tab-separated field=value pairs. */
	private void load() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/seed.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\t");
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			table(parts[0]).add(record);
		}
		reader.close();
	}

	private void listen() throws IOException {
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", String.valueOf(MQTT_PORT));
		props.setProperty("websocket_port", "disabled");
		props.setProperty("allow_anonymous", "false");
		props.setProperty("persistence_enabled", "false");
		props.setProperty("telemetry_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(props), null, null, new IAuthenticator() {
			@Override
			public boolean checkValid(String clientId, String username, byte[] password) {
				return "admin".equals(username) && password != null
						&& "password".equals(new String(password, StandardCharsets.UTF_8));
			}
		}, null);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		http.createContext("/jmt/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/jmt/".length());
			Endpoint endpoint = endpoints.get(name);
			byte[] body;
			int status = 200;
			try {
				if (endpoint == null) {
					status = 404;
					body = fail("no endpoint " + name).toString().getBytes(StandardCharsets.UTF_8);
				} else {
					body = endpoint.answer(form(exchange), exchange).toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = ("{\"flat\":false,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		http.createContext("/files/", exchange -> {
			InputStream in = StandInServer.class.getResourceAsStream(exchange.getRequestURI().getPath());
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			exchange.sendResponseHeaders(in == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	/** The request body as raw bytes. */
	public static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Form fields of a urlencoded POST, each name and value decoded once. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
			return params;
		}
		String text = new String(body(exchange), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
