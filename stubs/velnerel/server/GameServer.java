package velnerel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, which cannot be had here: a plain HTTP server on this machine,
 * where Wipi_Ranking.server points. It takes the game's form posts (key=value&...): "cash" reports
 * a charge made through the carrier's billing and is added to that phone's total; "buy" asks for
 * a purchase through the server, which no billing stands behind here, so every one is answered
 * unpaid. Anything else is refused (400).
 * Start: java -cp target/classes velnerel.server.GameServer [port]   (default 18642)
 */
public class GameServer implements HttpHandler {
	public static final int PORT = 18642;

	/** Reported charges per phone number. */
	public final Map<String, Integer> cash = new HashMap<String, Integer>();
	/** Each handled request and its answer. */
	public final List<String> log = new ArrayList<String>();
	public HttpServer http;

	public static GameServer start(int port) throws IOException {
		GameServer server = new GameServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("game server stand-in on " + server.http.getAddress());
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> req = new HashMap<String, String>();
		for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				req.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String phone = req.getOrDefault("phone", "");
		String answer;
		int code = 200;
		try {
			if (req.containsKey("cash")) {
				answer = "result=ok&total=" + cash.merge(phone, Integer.parseInt(req.get("cash")), Integer::sum);
			} else if (req.containsKey("buy")) {
				Integer.parseInt(req.get("buy"));
				answer = "result=unpaid";
			} else {
				code = 400;
				answer = "result=error";
			}
		} catch (NumberFormatException e) {
			code = 400;
			answer = "result=error";
		}
		log.add(req + " -> " + answer);
		System.out.println(ex.getRemoteAddress() + " " + req + " -> " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
