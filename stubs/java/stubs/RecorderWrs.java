/*
 * Stand-in for the recorder device's WRS registration server: the FTP-like search that
 * DiscoveryNetCtrl.WRSProcess/WrsFtpSearch speaks, on a port of its own (the app dials 21).
 * Dialogue: greeting 220; USER -> 331; PASS -> 230; PASV -> 227 "(127,0,0,1,p1,p2)" and a data
 * listener; RETR <base64 of 636 bytes XOR key> -> 150, the answer on the data connection, then 226.
 * The request (little-endian ints) carries the search type at 16 (0x1001 group, 0x10 serial) and the
 * text at 40 (group) or 508 (serial). The answer is a 40-byte header (total at 24, count at 32,
 * key in byte 13) and 580-byte unit records, all XORed with the key: name[68] model[16]
 * location[128] description[256] serial[32] mac[24] ip[24] port(i32) owner[16]. The units listed
 * are this recorder (group Recorder.wrsGroup) and its WindVRS sites, matched on group or serial.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class RecorderWrs {
	private final Recorder r;
	private final ServerSocket server;

	RecorderWrs(Recorder r, int port) throws IOException {
		this.r = r;
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "Recorder-wrs");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "Recorder-wrs-accept");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		ServerSocket data = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			OutputStream out = s.getOutputStream();
			line(out, "220 WRS ready");
			String l;
			while ((l = in.readLine()) != null) {
				String cmd = l.length() >= 4 ? l.substring(0, 4).toUpperCase() : l;
				if (cmd.equals("USER")) line(out, "331 Password required");
				else if (cmd.equals("PASS")) line(out, "230 Logged in");
				else if (cmd.equals("PASV")) {
					if (data != null) data.close();
					data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int p = data.getLocalPort();
					line(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xFF) + ")");
				} else if (cmd.equals("RETR") && data != null) {
					byte[] req = Base64.getDecoder().decode(l.substring(5).trim());
					if (req.length != 636) {
						r.protocolErrors.add("WRS RETR: request of " + req.length + " bytes");
						line(out, "501 Bad request");
						continue;
					}
					byte key = (byte) (req[0] ^ 0xFF);
					for (int i = 0; i < req.length; i++) req[i] ^= key;
					line(out, "150 Opening data connection");
					data.setSoTimeout(5000);
					Socket ds = data.accept();
					ds.getOutputStream().write(answer(req, key));
					ds.getOutputStream().flush();
					ds.close();
					data.close();
					data = null;
					line(out, "226 Transfer complete");
				} else if (cmd.equals("QUIT")) {
					line(out, "221 Bye");
					break;
				} else line(out, "502 Not implemented");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (data != null) data.close();
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void line(OutputStream out, String s) throws IOException {
		out.write((s + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}

	private byte[] answer(byte[] req, byte key) {
		int type = le32(req, 16);
		String text = RecorderConn.cstr(req, type == 0x10 ? 508 : 40, 100).trim();
		List<String[]> units = new ArrayList<String[]>();
		// name, model, serial, group
		units.add(new String[] { r.name, r.model, r.serial, r.wrsGroup });
		for (Recorder.Site s : r.sites) units.add(new String[] { s.alias, r.model, s.serial, r.wrsGroup });
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] u : units) {
			if (type == 0x10 ? u[2].equals(text) : u[3].equals(text)) hits.add(u);
		}
		byte[] out = new byte[40 + 580 * hits.size()];
		System.arraycopy(req, 0, out, 0, 13);
		out[13] = 0;
		putLe(out, 24, hits.size());
		putLe(out, 32, hits.size());
		for (int i = 0; i < hits.size(); i++) {
			String[] u = hits.get(i);
			int o = 40 + 580 * i;
			str(out, o, 68, u[0], "EUC-KR");
			str(out, o + 68, 16, u[1], "ISO-8859-1");
			str(out, o + 84, 128, "Stand-in", "ISO-8859-1");
			str(out, o + 212, 256, "", "ISO-8859-1");
			str(out, o + 468, 32, u[2], "ISO-8859-1");
			str(out, o + 500, 24, r.mac, "ISO-8859-1");
			str(out, o + 524, 24, "127.0.0.1", "ISO-8859-1");
			putLe(out, o + 548, r.port());
			str(out, o + 564, 16, u[3], "ISO-8859-1");
		}
		for (int i = 0; i < out.length; i++) out[i] ^= key;
		return out;
	}

	private static void str(byte[] b, int off, int n, String s, String cs) {
		byte[] x = s.getBytes(Charset.forName(cs));
		System.arraycopy(x, 0, b, off, Math.min(x.length, n - 1));
	}

	private static int le32(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void putLe(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
	}
}
