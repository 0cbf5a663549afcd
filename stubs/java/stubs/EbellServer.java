/*
 * Stand-in for the ebell server (brand WG_EBELL) that EbellUtilCheck.RestAPI talks to. It is not the
 * server rebuilt: it answers each REST call the app makes (EbellUtilCheck.RetrofitExService) with the
 * fields the app reads, from its own state in memory: users, stores, the recorders (devices) of each
 * store, signals (events) and the guard state.
 *
 * Login: req-nonce hands out a nonce per devicekey; signin checks
 * password == base64(sha256(nonce + base64(sha256(plain)))), the password being kept as
 * base64(sha256(plain)), as the app sends it when it adds a user. Access tokens answer 401 once expired
 * (expireTokens()); tokens/refresh takes the refresh token and issues a new pair. Role "3004" is a
 * store's own user; any other role an installer/administrator, who sees every store.
 *
 * Served on 127.0.0.1, at / and at /api/ alike: the app's base address (system property ebell.url) is
 * http://127.0.0.1:<port>/.
 * Run: mvn -q test-compile exec:exec@stub -Dstub=EbellServer -Dargs="<port> [recorderPort]"
 *      (sample data, see sample(); the store's recorder is a stubs.Recorder on recorderPort, default 9000)
 * In-process: EbellServer s = new EbellServer(); s.sample(recorderPort); s.start(0); s.port(); ... s.stop();
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EbellServer {

	/** Users by id: userid, password (base64 sha256), username, phone_number, position, admin_auth, admin_compony_code, conv_code, admin_check, sms_check, video_check. */
	public final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	/** Stores by conv_code: the fields of get-store-info, plus conv_guard ("true"/"false"). */
	public final Map<String, Map<String, String>> stores = new LinkedHashMap<String, Map<String, String>>();
	/**
	 * Recorders by DVR code (the code a store's dvr_code1..3 name): the fields of users/{conv}/list. The server keeps a
	 * recorder's password as the brand's app sends it in the recorder login: base64(MD5(pw)) in dvr_passwd1, which the
	 * app uses without TLS (stubs.Recorder's default digest is MD5), base64(SHA-256(pw)) in dvr_passwd2, used with TLS.
	 */
	public final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	/** Signals (events): conv_code, name, occur_time ("yyyy-MM-dd HH:mm:ss"). */
	public final List<Map<String, String>> signals = new ArrayList<Map<String, String>>();
	/** Every request: "METHOD path" (path after the base address). */
	public final List<String> received = new CopyOnWriteArrayList<String>();

	private final Map<String, String> nonces = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Map<String, String> refreshTokens = new HashMap<String, String>();
	private int serial = 0;
	private HttpServer server;

	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes every access token given so far answer 401, as after its expiry. */
	public synchronized void expireTokens() {
		accessTokens.clear();
	}

	public static String hash(String s) {
		return hash("SHA-256", s);
	}

	static String hash(String algorithm, String s) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized Map<String, String> user(String userid, String password, String role, String convCode) {
		Map<String, String> u = record("userid", userid, "password", hash(password), "username", userid, "phone_number", "010-1234-5678",
				"position", "", "admin_auth", role, "admin_compony_code", "C100", "conv_code", convCode,
				"admin_check", "true", "sms_check", "true", "video_check", "true");
		users.put(userid, u);
		return u;
	}

	public synchronized Map<String, String> store(String code, String name, String... dvrCodes) {
		Map<String, String> s = record("conv_code", code, "dvr_code1", "", "dvr_code2", "", "dvr_code3", "", "conv_name", name,
				"conv_phone", "02-123-4567", "conv_address", "1 Main St", "master_name", "Owner " + code, "master_phone", "010-2222-3333",
				"conv_nickname", "", "policy_sms_phone", "010-1120-1120", "policy_sms_check", "true", "admin_name", "admin",
				"admin_company_name", "Installer", "admin_phone", "010-9999-0000", "setup_time", "2024-01-02",
				"service_start_time", "2024-01-03", "conv_guard", "false");
		for (int i = 0; i < dvrCodes.length; i++) s.put("dvr_code" + (i + 1), dvrCodes[i]);
		stores.put(code, s);
		return s;
	}

	public synchronized Map<String, String> device(String code, String serial, String ip, int port, String id, String pw) {
		Map<String, String> d = record("mac_addr", "00:1A:2B:3C:4D:5E", "serial", serial, "external_ip", ip, "internal_ip", ip,
				"port", String.valueOf(port), "device_name", "DVR " + code, "model", "SR-0400", "oem", "", "last_update", "",
				"reg_date", "", "dvr_tls", "false", "dvr_uid", id, "dvr_passwd1", hash("MD5", pw), "dvr_passwd2", hash(pw));
		devices.put(code, d);
		return d;
	}

	public synchronized void signal(String convCode, String name, String occurTime) {
		signals.add(record("conv_code", convCode, "name", name, "occur_time", occurTime));
	}

	/**
	 * Sample data: installer "admin" / "admin1234!" (role 3001), store S0001 "Store One" with its user
	 * "store1" / "store1234!" (role 3004) and its recorder (DVR code D0001, 127.0.0.1:recorderPort, admin/1234,
	 * serial SR04000000001, as stubs.Recorder's defaults), store S0002 "Store Two" (DVR code D0002, no recorder known),
	 * and two signals a day for the last 3 days.
	 */
	public synchronized void sample(int recorderPort) {
		user("admin", "admin1234!", "3001", "");
		store("S0001", "Store One", "D0001");
		store("S0002", "Store Two", "D0002");
		user("store1", "store1234!", "3004", "S0001");
		device("D0001", "SR04000000001", "127.0.0.1", recorderPort, "admin", "1234");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		for (int d = 0; d < 3; d++) {
			String day = f.format(new java.util.Date(System.currentTimeMillis() - d * 86400000L));
			signal("S0001", "Emergency bell", day + " 09:15:00");
			signal("S0001", "Guard alarm", day + " 21:40:00");
		}
	}

	private static Map<String, String> record(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath().replaceFirst("^/(api/)?", "");
		received.add(method + " " + path);
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth == null ? "" : auth.substring(auth.indexOf(' ') + 1);
		String[] p = path.split("/");
		Object answer;
		int code = 200;
		if (path.equals("users/req-nonce")) {
			String nonce = "n" + (++serial) + System.nanoTime();
			nonces.put(str(body, "devicekey"), nonce);
			answer = record("result", nonce);
		} else if (path.equals("users/signin")) {
			Map<String, String> u = users.get(str(body, "userid"));
			String nonce = nonces.remove(str(body, "devicekey"));
			if (u == null || nonce == null || !hash(nonce + u.get("password")).equals(str(body, "password"))) {
				code = 400;
				answer = record("code", "400");
			} else {
				Map<String, String> r = tokens(u.get("userid"));
				r.put("admin_auth", u.get("admin_auth"));
				r.put("admin_compony_code", u.get("admin_compony_code"));
				r.put("admin_check", u.get("admin_check"));
				r.put("conv_code", u.get("conv_code"));
				r.put("video_check", u.get("video_check"));
				answer = r;
			}
		} else if (path.equals("tokens/refresh")) {
			String userid = refreshTokens.remove(token);
			if (userid == null) {
				code = 400;
				answer = record("code", "400");
			} else {
				answer = tokens(userid);
			}
		} else if (path.equals("users/signout")) {
			refreshTokens.remove(token);
			answer = record("code", "200");
		} else if (!accessTokens.containsKey(token)) {
			code = 401;
			answer = record("code", "401");
		} else if (p.length == 3 && p[2].equals("get-store-codename")) {
			Map<String, String> u = users.get(p[1]);
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : stores.values()) {
				if (!u.get("admin_auth").equals("3004") || s.get("conv_code").equals(u.get("conv_code"))) {
					l.add(record("conv_code", s.get("conv_code"), "conv_name", s.get("conv_name"), "conv_owner", s.get("master_name")));
				}
			}
			answer = list("stores", l);
		} else if (p.length == 3 && p[2].equals("list")) {
			answer = list("devices", storeDevices(p[1]));
		} else if (p.length == 3 && p[2].equals("get-store-info")) {
			answer = stores.get(p[1]);
			if (answer == null) code = 400;
		} else if (p.length == 3 && p[2].equals("get-store-appuser")) {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : users.values()) {
				if (u.get("conv_code").equals(p[1])) l.add(u);
			}
			answer = list("users", l);
		} else if (p.length == 4 && p[2].equals("get-store-appuser")) {
			answer = users.get(p[3]);
			if (answer == null) code = 400;
		} else if (p.length == 5 && p[2].equals("get-store-signal")) {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : signals) {
				String day = s.get("occur_time").substring(0, 10);
				if (s.get("conv_code").equals(p[1]) && day.compareTo(p[3]) >= 0 && day.compareTo(p[4]) <= 0) l.add(s);
			}
			answer = list("signals", l);
		} else if (p.length == 3 && p[2].equals("get-store-guard")) {
			Map<String, String> s = stores.get(p[1]);
			List<Map<String, String>> d = s == null ? new ArrayList<Map<String, String>>() : storeDevices(p[1]);
			if (d.isEmpty()) {
				code = 400;
				answer = record("code", "400");
			} else {
				Map<String, String> dv = d.get(0);
				answer = list("store", record("serial", dv.get("serial"), "conv_guard", s.get("conv_guard"), "dvr_ip", dv.get("external_ip"),
						"dvr_port", dv.get("port"), "dvr_id", dv.get("dvr_uid"), "dvr_pw", dv.get(dv.get("dvr_tls").equals("true") ? "dvr_passwd2" : "dvr_passwd1"),
						"dvr_tls", dv.get("dvr_tls")));
			}
		} else if (path.equals("users/add-store")) {
			code = stores.containsKey(str(body, "conv_code")) ? 400 : 200;
			if (code == 200) fill(store(str(body, "conv_code"), ""), body);
			answer = record("code", String.valueOf(code));
		} else if (path.equals("users/update-store-info")) {
			code = stores.containsKey(str(body, "conv_code")) ? 200 : 400;
			if (code == 200) fill(stores.get(str(body, "conv_code")), body);
			answer = record("code", String.valueOf(code));
		} else if (path.equals("users/add-store-appuser")) {
			code = users.containsKey(str(body, "userid")) ? 417 : 200;
			if (code == 200) fill(user(str(body, "userid"), "", "3004", str(body, "conv_code")), body);
			answer = record("code", String.valueOf(code));
		} else if (path.equals("users/update-store-appuser") || path.equals("users/update-store-appuser-pw")) {
			code = users.containsKey(str(body, "userid")) ? 200 : 400;
			if (code == 200) fill(users.get(str(body, "userid")), body);
			answer = record("code", String.valueOf(code));
		} else if (path.equals("users/delete-store-appuser")) {
			code = users.remove(str(body, "userid")) != null ? 200 : 400;
			answer = record("code", String.valueOf(code));
		} else if (path.equals("users/update-unit-name")) {
			code = 400;
			for (Map<String, String> d : devices.values()) {
				if (d.get("serial").equals(str(body, "serial"))) {
					d.put("device_name", str(body, "unit_name"));
					code = 200;
				}
			}
			answer = record("code", String.valueOf(code));
		} else {
			code = 404;
			answer = record("code", "404");
		}
		byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Map<String, String> tokens(String userid) {
		String access = "a" + (++serial) + System.nanoTime();
		String refresh = "r" + (++serial) + System.nanoTime();
		accessTokens.put(access, userid);
		refreshTokens.put(refresh, userid);
		return record("access_token", access, "token_type", "Bearer", "expires_in", "3600", "refresh_token", refresh);
	}

	private List<Map<String, String>> storeDevices(String convCode) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		Map<String, String> s = stores.get(convCode);
		for (int i = 1; s != null && i <= 3; i++) {
			Map<String, String> d = devices.get(s.get("dvr_code" + i));
			if (d != null) l.add(d);
		}
		return l;
	}

	private static Map<String, String> fill(Map<String, String> m, JsonObject body) {
		for (Map.Entry<String, JsonElement> e : body.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
		return m;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private static Map<String, Object> list(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	public static void main(String[] args) throws Exception {
		EbellServer s = new EbellServer();
		s.sample(args.length > 1 ? Integer.parseInt(args[1]) : 9000);
		s.start(Integer.parseInt(args[0]));
		System.out.println("ebell server on http://127.0.0.1:" + s.port() + "/");
	}
}
