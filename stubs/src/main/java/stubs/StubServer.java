// Part of the stand-ins: the HTTP server that each stub runs on, for local runs and tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * The HTTP server of a stub: serves the handler on every path of the port, on daemon threads.
 */
final class StubServer {

	private StubServer() {
	}

	static HttpServer start(int port, HttpHandler handler, String name) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.out.println(name + " listening on port " + server.getAddress().getPort());
		return server;
	}

	/** Answers the exchange with status 200 and the body. */
	static void reply(HttpExchange ex, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
