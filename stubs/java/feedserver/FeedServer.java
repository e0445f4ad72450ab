/*
 * Stand-in for the publisher's feed server, which can't be had here. GET
 * /GetFeed.aspx?ShortCode=X answers with the file X.xml of the data folder (404 for an unknown
 * code), with "${base}" in it replaced by this server's own address, so that a thumburl can point
 * back here; any other path serves that file of the folder as it is.
 *
 * Run: java -cp target/classes feedserver.FeedServer PORT FOLDER
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeedServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, folder));
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean feed = path.equalsIgnoreCase("/GetFeed.aspx");
		File file = new File(folder, feed ? shortCode(exchange.getRequestURI().getQuery()) + ".xml" : path);
		byte[] body;
		int status = 200;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			if (feed) {
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
			}
		}
		else {
			status = 404;
			body = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		// Other files go out as plain bytes, which the client reads as a stream.
		exchange.getResponseHeaders().set("Content-Type", feed ? "text/xml; charset=utf-8" : "application/octet-stream");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String shortCode(String query) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.regionMatches(true, 0, "ShortCode=", 0, 10))
					return pair.substring(10);
		return "";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Feed server: http://127.0.0.1:" + server.getAddress().getPort() + "/GetFeed.aspx?ShortCode=");
	}
}
