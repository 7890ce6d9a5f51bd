package com.galsaria.stubs.newsletter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the newsletter's subscription script, whose host cannot be reached here: an HTTP
 * server on this machine that takes game and email, records "game email" lines in a file and
 * answers 0; an address it cannot record (empty, or without @) is answered 1 and not recorded.
 * The game is pointed at it with -Dsubscribe.url=http://127.0.0.1:PORT/subscribefromgame.php.
 */
public class SubscriptionScript {
	private final HttpServer server;
	private final Path records;
	private volatile int answered;

	public SubscriptionScript(int port, Path records) throws IOException {
		this.records = records;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/subscribefromgame.php", exchange -> {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String game = query.getOrDefault("game", ""), email = query.getOrDefault("email", "");
			int code = 1;
			if (!game.isEmpty() && email.indexOf('@') > 0) {
				Files.write(records, (game + " " + email + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				code = 0;
			}
			byte[] reply = (code + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
			answered++;
		});
		server.start();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/subscribefromgame.php";
	}

	// how many requests have been answered so far
	public int answered() {
		return answered;
	}

	public void stop() {
		server.stop(0);
	}

	// arguments: the port (8080 by default) and the file of records (subscriptions.txt)
	public static void main(String[] args) throws IOException {
		SubscriptionScript script = new SubscriptionScript(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "subscriptions.txt"));
		System.out.println("subscription script at " + script.url());
	}
}
