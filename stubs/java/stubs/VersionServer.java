/*
 * Stand-in for the vendor's version server that VersionDialog asks for the latest app version:
 * GET /NOTIFICATION/check_version.php?product=<name>&platform=Android, answered with the version
 * string alone as the body. The answer is this server's own setting `version`; the last query is
 * kept for a test to read. Point the app at it with the system property version.url =
 * "http://127.0.0.1:<port>".
 *
 * Run: java stubs.VersionServer <port> [version]
 * In-process: VersionServer s = new VersionServer(0, "2.0"); s.start(); s.port(); ... s.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
	public volatile String version;
	public volatile String lastQuery;

	private final HttpServer server;

	public VersionServer(int port, String version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/NOTIFICATION/check_version.php", exchange -> {
			lastQuery = exchange.getRequestURI().getQuery();
			byte[] body = this.version.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	public void start() {
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		VersionServer s = new VersionServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1.0");
		s.start();
		System.out.println("version server on http://127.0.0.1:" + s.port() + " answering " + s.version);
	}
}
