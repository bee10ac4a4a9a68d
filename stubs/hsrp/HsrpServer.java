/*
 * Stand-in for the HSRP registration server, which can't be had here. It answers
 * action=chk_reg_num by looking reg_no up in a data file of registered vehicles
 * (stubs/hsrp/vehicles.csv: reg_no,app_type,chasis_no,date a line, '#' lines are comments).
 * Run alone: java -cp target/test-classes hsrp.HsrpServer PORT stubs/hsrp/vehicles.csv
 */
package hsrp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class HsrpServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("HSRP stand-in at " + baseUrl(server));
	}

	/** The base_url that the app appends "action=..." to. */
	public static String baseUrl(HttpServer server) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/?";
	}

	/** Starts the server on the loopback interface; port 0 takes a free one. */
	public static HttpServer start(int port, Path data) throws IOException {
		Map<String, String[]> vehicles = new HashMap<>();
		for (String line : Files.readAllLines(data)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] row = line.split(",");
				vehicles.put(row[0].trim().toUpperCase(), row);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer(vehicles, query(exchange.getRequestURI().getRawQuery()))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String answer(Map<String, String[]> vehicles, Map<String, String> query) {
		String action = query.getOrDefault("action", "");
		if (!action.equals("chk_reg_num")) {
			return response("400", "Unknown action: " + action, null);
		}
		String regNo = query.getOrDefault("reg_no", "").trim().toUpperCase();
		String[] row = vehicles.get(regNo);
		if (row == null) {
			return response("404", "Vehicle " + regNo + " is not registered", null);
		}
		return response("200", "Vehicle found", "{\"reg_no\":" + json(row[0].trim()) + ",\"app_type\":"
				+ json(row[1].trim()) + ",\"chasis_no\":" + json(row[2].trim()) + ",\"date\":" + json(row[3].trim()) + "}");
	}

	static String response(String code, String message, String data) {
		return "{\"response\":{\"ResponseCode\":" + json(code) + ",\"ResponseMessage\":" + json(message) + "}"
				+ (data == null ? "" : ",\"data\":" + data) + "}";
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
