/*
 * Stand-in for the KPS account server that the WG_KPS brand talks to (kpsmodule/KpsUtilCheck.RestAPI).
 * It is not the server rebuilt: it answers the REST calls as the app's code sends and reads them, and keeps
 * its users, units, tokens and SMS codes in memory. No SMS is sent: each code is kept (lastSmsCode()) and
 * printed on stdout.
 *
 * Rules it applies:
 * - password: the account keeps B64(SHA256(pw)); signin must send B64(SHA256(nonce + that)), where nonce is
 *   the last one req-nonce gave this devicekey. Wrong id or password: 401.
 * - signin from a devicekey the account has not used asks for an SMS check (400), unless the account has
 *   no device yet; confirm-signin-authcode adds the devicekey.
 * - signup needs a confirmed signup code for the same id and phone (else 400); change-password needs a
 *   confirmed changepw code (else 400).
 * - calls with an access token answer 401 when the token is unknown or expired (expireTokens());
 *   tokens/refresh takes the refresh token and gives a new access token.
 * - users/{id}/qrcode adds a unit from the stock (stockUnit) when serial and mac match; 403 when it already
 *   belongs to a user.
 *
 * Run: java stubs.KpsServer <port> [userid password [recorderPort]]   (loopback only; base address
 *      http://127.0.0.1:<port>/). With userid and password it adds that account; with recorderPort also a
 *      unit at 127.0.0.1:recorderPort (id admin, password 1234 as stubs.Recorder's run default, in the app's form).
 * In-process: KpsServer s = new KpsServer(0); s.start(); s.port(); s.lastSmsCode(); s.stop();
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class KpsServer {

	/** An account. */
	public static class User {
		public final String userid;
		public String passwordHash;
		public String username, email, phone;
		public final Set<String> devicekeys = new HashSet<>();
		public final List<Unit> units = new ArrayList<>();
		public String adminid = "admin01", adminname = "Installer", adminphone = "0212345678";
		public String restrictedAccess = "false";

		User(String userid) {
			this.userid = userid;
		}
	}

	/** A recorder as the device list gives it. */
	public static class Unit {
		public String mac_addr, serial, external_ip = "127.0.0.1", internal_ip = "127.0.0.1", port = "9000";
		public String device_name = "", model = "SR-0400", oem = "KPS", last_update = "2024-01-01 00:00:00";
		public String reg_date = "2024-01-01 00:00:00", dvr_tls = "false", dvr_uid = "admin";
		// the password as the brand's app sends it in the recorder login: base64(MD5(pw)) without TLS, base64(SHA-256(pw)) with it
		public String dvr_passwd1 = EbellServer.hash("MD5", "1234"), dvr_passwd2 = hash("1234");

		public Unit(String serial, String mac, String name) {
			this.serial = serial;
			this.mac_addr = mac;
			this.device_name = name;
		}
	}

	private final int wantedPort;
	private HttpServer server;
	private final Gson gson = new Gson();
	private final Random random = new Random();

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Unit> stock = new HashMap<>();
	private final Set<String> installed = new HashSet<>();
	private final Map<String, String> nonces = new HashMap<>();          // devicekey -> nonce
	private final Map<String, String> accessTokens = new HashMap<>();    // token -> userid
	private final Map<String, String> refreshTokens = new HashMap<>();   // token -> userid
	private final Map<String, String> codes = new HashMap<>();           // kind|userid|phone -> code
	private final Map<String, String> confirmed = new HashMap<>();       // kind|userid|phone -> devicekey
	private volatile String lastSmsCode;
	private int requests401;

	public KpsServer(int port) {
		this.wantedPort = port;
	}

	public static void main(String[] args) throws Exception {
		KpsServer s = new KpsServer(Integer.parseInt(args[0]));
		if (args.length >= 3) {
			s.addUser(args[1], args[2], args[1], "01012345678");
			if (args.length >= 4) {
				Unit u = s.addUnit(args[1], "SR04000000001", "00:1a:2b:3c:4d:5e", "Stand-in");
				u.port = args[3];
			}
		}
		s.start();
		System.out.println("KPS stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The code of the last SMS the server would have sent. */
	public String lastSmsCode() {
		return lastSmsCode;
	}

	public synchronized User addUser(String userid, String password, String username, String phone, String... devicekeys) {
		User u = new User(userid);
		u.passwordHash = hash(password);
		u.username = username;
		u.email = userid + "@example.com";
		u.phone = phone;
		u.devicekeys.addAll(List.of(devicekeys));
		users.put(userid, u);
		return u;
	}

	public synchronized User user(String userid) {
		return users.get(userid);
	}

	public synchronized Unit addUnit(String userid, String serial, String mac, String name) {
		Unit unit = new Unit(serial, mac, name);
		users.get(userid).units.add(unit);
		return unit;
	}

	/** A unit not yet registered to anyone, that users/{id}/qrcode can add. */
	public synchronized Unit stockUnit(String serial, String mac, String name) {
		Unit unit = new Unit(serial, mac, name);
		stock.put(serial, unit);
		return unit;
	}

	/** Makes every access token given so far invalid (as when they expire). */
	public synchronized void expireTokens() {
		accessTokens.clear();
	}

	/** How many requests were answered 401 for a bad access token. */
	public synchronized int unauthorized() {
		return requests401;
	}

	public static String hash(String s) {
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status;
		Object body;
		try {
			JsonObject in = null;
			if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("DELETE")) {
				in = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
			}
			if (in == null) in = new JsonObject();
			String[] p = ex.getRequestURI().getPath().replaceFirst("^/(api/)?", "").split("/");
			Object[] r;
			synchronized (this) {
				r = route(ex.getRequestMethod(), p, in, ex.getRequestHeaders().getFirst("Authorization"));
			}
			status = (Integer) r[0];
			body = r[1];
		} catch (RuntimeException e) {
			status = 400;
			body = new JsonObject();
		}
		byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Object[] answer(int status, Object body) {
		return new Object[] { status, body };
	}

	private static Object[] ok() {
		return answer(200, new JsonObject());
	}

	private static Object[] fail(int status) {
		return answer(status, new JsonObject());
	}

	private static String str(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
	}

	private static Map<String, String> one(String k, String v) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put(k, v);
		return m;
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private String sendSms(String kind, String userid, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(kind + "|" + userid + "|" + phone, code);
		lastSmsCode = code;
		System.out.println("KPS stand-in SMS to " + phone + ": " + code);
		return code;
	}

	/** Checks a code; returns 200, 400 (none asked) or 401 (wrong code). */
	private int confirm(String kind, JsonObject in) {
		String key = kind + "|" + str(in, "userid") + "|" + str(in, "phone");
		if (!codes.containsKey(key)) return 400;
		if (!codes.get(key).equals(str(in, "authcode"))) return 401;
		codes.remove(key);
		confirmed.put(key, str(in, "devicekey"));
		return 200;
	}

	/** The user the access token in the Authorization header belongs to, or null. */
	private String tokenUser(String auth, Map<String, String> tokens) {
		if (auth == null) return null;
		String[] parts = auth.trim().split(" ");
		return tokens.get(parts[parts.length - 1]);
	}

	private Object[] route(String method, String[] p, JsonObject in, String auth) {
		String path = String.join("/", p);
		User u;
		switch (method + " " + path) {
			case "POST users/check-installation":
				if (str(in, "devicekey").isEmpty()) return fail(400);
				installed.add(str(in, "devicekey"));
				return ok();
			case "POST users/req-nonce": {
				String nonce = newToken();
				nonces.put(str(in, "devicekey"), nonce);
				return answer(200, one("result", nonce));
			}
			case "POST users/signin": {
				u = users.get(str(in, "userid"));
				String nonce = nonces.get(str(in, "devicekey"));
				if (u == null || nonce == null || !hash(nonce + u.passwordHash).equals(str(in, "password"))) return fail(401);
				if (!u.devicekeys.isEmpty() && !u.devicekeys.contains(str(in, "devicekey"))) return fail(400);
				u.devicekeys.add(str(in, "devicekey"));
				String access = newToken(), refresh = newToken();
				accessTokens.put(access, u.userid);
				refreshTokens.put(refresh, u.userid);
				Map<String, String> m = one("access_token", access);
				m.put("token_type", "Bearer");
				m.put("expires_in", "3600");
				m.put("refresh_token", refresh);
				return answer(200, m);
			}
			case "POST tokens/refresh": {
				String userid = tokenUser(auth, refreshTokens);
				if (userid == null || !userid.equals(str(in, "userid"))) return fail(401);
				String access = newToken();
				accessTokens.put(access, userid);
				Map<String, String> m = one("access_token", access);
				m.put("token_type", "Bearer");
				m.put("expires_in", "3600");
				return answer(200, m);
			}
			case "POST users/req-signin-authcode":
			case "POST users/req-changepw-authcode":
				u = users.get(str(in, "userid"));
				if (u == null || !u.phone.equals(str(in, "phone"))) return fail(400);
				sendSms(path.contains("signin") ? "signin" : "changepw", u.userid, u.phone);
				return ok();
			case "POST users/confirm-signin-authcode": {
				int st = confirm("signin", in);
				if (st == 200) users.get(str(in, "userid")).devicekeys.add(str(in, "devicekey"));
				return fail(st);
			}
			case "POST users/req-signup-authcode":
				if (users.containsKey(str(in, "userid")) || str(in, "phone").length() < 10) return fail(400);
				sendSms("signup", str(in, "userid"), str(in, "phone"));
				return ok();
			case "POST users/confirm-signup-authcode":
				return fail(confirm("signup", in));
			case "POST users/signup": {
				String key = "signup|" + str(in, "userid") + "|" + str(in, "phone");
				if (!confirmed.containsKey(key)) return fail(400);
				if (users.containsKey(str(in, "userid")) || str(in, "password").isEmpty() || str(in, "username").isEmpty()) return fail(401);
				u = new User(str(in, "userid"));
				u.passwordHash = str(in, "password");
				u.username = str(in, "username");
				u.email = str(in, "email");
				u.phone = str(in, "phone");
				u.devicekeys.add(confirmed.remove(key));
				users.put(u.userid, u);
				return ok();
			}
			case "POST users/confirm-changepw-authcode":
				return fail(confirm("changepw", in));
			case "POST users/change-password": {
				u = users.get(str(in, "userid"));
				if (u == null || confirmed.remove("changepw|" + u.userid + "|" + u.phone) == null || str(in, "new_password").isEmpty()) return fail(400);
				u.passwordHash = str(in, "new_password");
				return ok();
			}
		}
		if (p.length == 3 && method.equals("GET") && p[0].equals("users") && p[2].equals("duplication")) {
			return answer(200, one("result", String.valueOf(users.containsKey(p[1]))));
		}
		// the rest need an access token
		String userid = tokenUser(auth, accessTokens);
		if (userid == null) {
			requests401++;
			return fail(401);
		}
		u = users.get(userid);
		switch (method + " " + (p.length == 3 ? "users/{id}/" + p[2] : path)) {
			case "GET users/{id}/devices": {
				if (!p[1].equals(userid)) return fail(403);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("devices", u.units);
				return answer(200, m);
			}
			case "POST users/{id}/qrcode": {
				if (!p[1].equals(userid)) return fail(403);
				for (User other : users.values()) {
					for (Unit x : other.units) if (x.serial.equals(str(in, "serial"))) return fail(403);
				}
				Unit unit = stock.get(str(in, "serial"));
				if (unit == null || !unit.mac_addr.equalsIgnoreCase(str(in, "mac"))) return fail(400);
				u.units.add(stock.remove(unit.serial));
				return ok();
			}
			case "PUT users/change-devicename":
				for (Unit x : u.units) {
					if (x.serial.equals(str(in, "serial"))) {
						x.device_name = str(in, "device_name");
						return ok();
					}
				}
				return fail(400);
			case "POST users/admin-connection":
				u.restrictedAccess = str(in, "adminconn");
				return ok();
			case "POST users/check-admin-registration": {
				Map<String, String> m = one("adminid", u.adminid);
				m.put("adminname", u.adminname);
				m.put("adminphone", u.adminphone);
				m.put("restricted_access", u.restrictedAccess);
				return answer(200, m);
			}
		}
		if (p.length == 4 && method.equals("DELETE") && p[0].equals("users") && p[2].equals("devices")) {
			if (!p[1].equals(userid)) return fail(403);
			for (Unit x : u.units) {
				if (x.serial.equals(p[3])) {
					u.units.remove(x);
					return ok();
				}
			}
			return fail(404);
		}
		return fail(404);
	}
}
