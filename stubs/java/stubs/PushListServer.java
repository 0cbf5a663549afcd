/*
 * Stand-in for the vendor's notification server as the unit list (WebEye) uses it:
 * POST /NOTIFICATION/unitlist_receive.php with the unit list for push notices (a JSON array: {regID, FCM},
 * then one {ip, port, id, pass, serial, noti} per unit), kept in `received`; and
 * GET /NOTIFICATION/check_noti.php, the notice check, answered with `notice` (JSON {enable, ko, en, ja}).
 * Point the app at it with the system properties
 *   pushlist.url=http://127.0.0.1:<port>/NOTIFICATION/unitlist_receive.php
 *   notice.url=http://127.0.0.1:<port>/NOTIFICATION/check_noti.php
 *
 * Run: java stubs.PushListServer <port>
 * In-process: PushListServer s = new PushListServer(0); s.start(); s.port(); ... s.received; s.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushListServer {
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public volatile String notice = "{\"enable\":0}";

	private final HttpServer server;

	public PushListServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/NOTIFICATION/unitlist_receive.php", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/NOTIFICATION/check_noti.php", exchange -> {
			byte[] body = notice.getBytes(StandardCharsets.UTF_8);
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
		PushListServer s = new PushListServer(Integer.parseInt(args[0]));
		s.start();
		System.out.println("push-list server on http://127.0.0.1:" + s.port());
	}
}
