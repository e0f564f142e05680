/*
 * Stand-in for the news server that NewsReader reads (http://www.csms.example/CSMS/g2u.php?f=NAME),
 * which can't be had here: a small HTTP server on 127.0.0.1 that answers GET /CSMS/g2u.php?f=NAME
 * with the file NAME from a folder of news pages, as UTF-8 text/html, or 404 when there is none.
 * Start: java -cp target/csms-stubs.jar stubs.NewsServer PORT [FOLDER], FOLDER by default
 * stubs/news, PORT 0 for a free one; the emulator reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public final class NewsServer {

	public static HttpServer start(int port, final File pages) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/CSMS/g2u.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			File page = null;
			for (String parameter : (query == null ? "" : query).split("&")) {
				if (parameter.startsWith("f=")) {
					page = new File(pages, parameter.substring(2));
				}
			}
			if (page == null || !page.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(page.toPath());
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/news"));
		System.out.println("News server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
