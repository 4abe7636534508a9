package promotionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the promotion server: on the loopback port that the system property
 * promotion.host names, it answers the list request (POST channel/promotion/list) with
 * promotions.json, its "{host}" put back as that address, and serves the pictures in pictures/.
 * The last request body is kept in lastRequest.
 */
public class PromotionServer {

	private static final File DIR = new File("stubs/promotionserver");

	public volatile String lastRequest;

	private final HttpServer _server;

	public PromotionServer() throws IOException {
		final String host = System.getProperty("promotion.host");
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				URI.create(host).getPort()), 0);
		_server.createContext("/channel/promotion/list", exchange -> {
			lastRequest = new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8);
			final String list = new String(Files.readAllBytes(new File(DIR,
					"promotions.json").toPath()), StandardCharsets.UTF_8);
			reply(exchange, 200, "application/json; charset=utf-8", list
					.replace("{host}", host).getBytes(StandardCharsets.UTF_8));
		});
		_server.createContext("/pictures/", exchange -> {
			final File picture = new File(DIR, exchange.getRequestURI().getPath());
			if (picture.isFile()) {
				reply(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
			} else {
				reply(exchange, 404, "text/plain", new byte[0]);
			}
		});
		_server.start();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		_server.stop(0);
	}
}
