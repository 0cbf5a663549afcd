/*
 * Stand-in for the recorder device: one client connection. Reads WESP10 messages (12-byte
 * big-endian header: 0xA0|transmitType, category, u16 command, i32 error, i32 body size, then the
 * body), checks them as a recorder would, and answers from the Recorder's state.
 *
 * Served (category: commands):
 *  any:  1 login (REQ -> challenge SVR: u8 0, u8 digest 1 MD5 / 2 SHA-256, i32 len, nonce;
 *          CLI user+base64(H(nonce ":" base64(H(password)))) -> RES 18 bytes, or error 2 and close),
 *        2 disconnect, 3 keep-alive (no reply), 0x1003 open site (WindVRS sub-unit, RES 18 bytes)
 *  1 monitor: 4 content info, 6 start (video JPEG/H.264, audio G.711, mic) / CLI 6 ack /
 *        SVR 6 mic uplink, 7 stop, 8 alive, 10 stream list, 12 resolution map,
 *        0x1001 site list, 0x1002 site info (WindVRS)
 *  2 event: 4 system info, 5 current status, 7 relay set, 0x13 guard; SVR 6 event push
 *  3 config: 0x20 discovery, 0x2001 cloud registration (no login), 0x0213 system log,
 *        0x0214 system log range
 *  4 playback: 4 content info, 5 event map, 6 HDD status, 7 play request (frames SVR 7, status
 *        SVR2 7), 8 event log (RES total, SVR batches; CLI stop), 25 month map
 *  5 PTZ: 4 take control, 5 info (presets, aux, model), 6 action, 8 get position, 9 set position
 *  11 control: 4 mouse event
 * Unknown commands get an error reply (0x08000000), requests before login are dropped, a header
 * that is not WESP10 closes the connection; each is noted in Recorder.protocolErrors.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;

final class RecorderConn implements Runnable {
	static final int REQ = 0, RES = 1, SVR = 2, CLI = 3, SVR2 = 4;
	static final int ERR_UNAUTH_USER = 2, ERR_INVALID_DATA = 3, ERR_INVALID_CONTENT = 0x00010001,
			ERR_NO_VIDEO = 0x00011001, ERR_DISABLED_CHANNEL = 0x00011002, ERR_INVALID_CAT = 0x04000000,
			ERR_INVALID_CMD = 0x08000000, ERR_NO_PTZ = 327681, ERR_INVALID_PRESET = 327686;
	static final String[] TYPES = { "REQ", "RES", "SVR", "CLI", "SVR2" };

	private final Recorder r;
	private final Socket sock;
	private DataOutputStream out;
	private final Object outLock = new Object();
	private volatile boolean closed;
	private String nonce;
	private boolean authed;
	private volatile boolean eventConn;
	private boolean micOn;
	private int ptzChannel;

	/** A live stream on this connection: content 0 video, 1 audio. */
	private static final class Live {
		int content, channel, cat, enc, res, fps, mode;
		boolean waitAck;
		long next, frames;
	}

	/** The playback session of this connection; positions in recorder epoch milliseconds. */
	private static final class Playback {
		int[] channels;
		boolean sub, multi, audio, playing, reverse;
		int speed = 1;
		long pos, next, frames;
	}

	private final List<Live> live = new ArrayList<Live>();
	private Playback pb;
	private Thread pump;

	RecorderConn(Recorder r, Socket sock) {
		this.r = r;
		this.sock = sock;
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			byte[] h = new byte[12];
			while (!closed) {
				int b0 = in.read();
				if (b0 < 0) break;
				h[0] = (byte) b0;
				in.readFully(h, 1, 11);
				DataInputStream hd = new DataInputStream(new ByteArrayInputStream(h));
				hd.readByte();
				int cat = hd.readUnsignedByte();
				int cmd = hd.readUnsignedShort();
				hd.readInt();
				int len = hd.readInt();
				int type = b0 & 0x0F;
				if ((b0 & 0xF0) != 0xA0 || type > SVR2 || len < 0 || len > (1 << 20)) {
					error("not a WESP10 header: " + hex(h) + " (connection closed)");
					break;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				r.received.add("c" + cat + " " + TYPES[type] + " cmd 0x" + Integer.toHexString(cmd) + " len " + len);
				handle(type, cat, cmd, body);
			}
		} catch (IOException e) {
		} finally {
			close();
		}
	}

	void close() {
		closed = true;
		try {
			sock.close();
		} catch (IOException e) {
		}
		r.conns.remove(this);
		synchronized (this) {
			notifyAll();
		}
	}

	private void error(String what) {
		r.protocolErrors.add(what);
	}

	private void send(int type, int cat, int cmd, int err, byte[] body) {
		if (closed) return;
		try {
			synchronized (outLock) {
				out.writeByte(0xA0 | type);
				out.writeByte(cat);
				out.writeShort(cmd);
				out.writeInt(err);
				out.writeInt(body.length);
				out.write(body);
				out.flush();
			}
		} catch (IOException e) {
			close();
		}
	}

	private void reply(int cat, int cmd, int err, byte[] body) {
		send(RES, cat, cmd, err, body);
	}

	private static final byte[] NONE = new byte[0];

	private void handle(int type, int cat, int cmd, byte[] body) throws IOException {
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
		if (cmd == 1) {
			login(type, cat, d, body.length);
			return;
		}
		if (cmd == 2) {
			close();
			return;
		}
		if (cmd == 3) return;
		if (cat == 3 && cmd == 0x20) {
			reply(cat, cmd, 0, discovery());
			return;
		}
		if (cat == 3 && cmd == 0x2001) {
			r.cloudRegistered = true;
			reply(cat, cmd, 0, NONE);
			return;
		}
		if (!authed) {
			error("c" + cat + " cmd 0x" + Integer.toHexString(cmd) + " before login: dropped");
			return;
		}
		if (cmd == 0x1003) {
			openSite(cat, body);
			return;
		}
		switch (cat) {
		case 1: monitor(type, cat, cmd, d, body); break;
		case 2: event(cat, cmd, body); break;
		case 3: config(cat, cmd); break;
		case 4: playback(type, cat, cmd, d, body); break;
		case 5: ptz(cat, cmd, body); break;
		case 11: control(cat, cmd, body); break;
		default: reply(cat, cmd, ERR_INVALID_CAT, NONE); break;
		}
	}

	// ---------------------------------------------------------------- login

	private void login(int type, int cat, DataInputStream d, int len) throws IOException {
		if (type == REQ) {
			byte[] n = new byte[16];
			SecureRandom rnd = new SecureRandom();
			String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
			for (int i = 0; i < n.length; i++) n[i] = (byte) abc.charAt(rnd.nextInt(abc.length()));
			nonce = new String(n, "US-ASCII");
			Body b = new Body();
			b.u8(0).u8(r.digestType).i32(n.length).bytes(n);
			send(SVR, cat, 1, 0, b.get());
			return;
		}
		if (type != CLI || nonce == null || len < 8) {
			error("c" + cat + " login " + TYPES[type] + " without a challenge or too short");
			reply(cat, 1, ERR_INVALID_DATA, NONE);
			return;
		}
		int ul = d.readInt();
		if (ul < 0 || ul > len - 8) {
			error("c" + cat + " login: user length " + ul + " in a body of " + len);
			reply(cat, 1, ERR_INVALID_DATA, NONE);
			return;
		}
		byte[] u = new byte[ul];
		d.readFully(u);
		int rl = d.readInt();
		if (rl < 0 || rl != len - 8 - ul) {
			error("c" + cat + " login: response length " + rl + " in a body of " + len);
			reply(cat, 1, ERR_INVALID_DATA, NONE);
			return;
		}
		byte[] resp = new byte[rl];
		d.readFully(resp);
		String user = new String(u, "UTF-8");
		boolean ok = user.equals(r.user) && new String(resp, "US-ASCII").equals(digest(nonce, r.password, r.digestType));
		nonce = null;
		if (!ok) {
			long t = r.now();
			r.systemLog.add(new Recorder.LogRecord((int) (t / 1000), (int) (t % 1000), 3, 0, 0x302,
					user + "    " + sock.getInetAddress().getHostAddress()));
			reply(cat, 1, ERR_UNAUTH_USER, NONE);
			close();
			return;
		}
		authed = true;
		if (cat == 2) eventConn = true;
		reply(cat, 1, 0, loginBody());
	}

	static String digest(String nonce, String password, int type) {
		try {
			MessageDigest md = MessageDigest.getInstance(type == 2 ? "SHA-256" : "MD5");
			String inner = Base64.getEncoder().encodeToString(md.digest(password.getBytes("UTF-8")));
			return Base64.getEncoder().encodeToString(md.digest((nonce + ":" + inner).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Login reply, also the open-site reply: 18 bytes. */
	private byte[] loginBody() {
		Body b = new Body();
		b.u8(1).u8(0).u16(0).i32(r.timeoutSec).u8(0).u16(r.timezone);
		b.u16(0).u8(r.dst ? 1 : 0).i32((int) r.addedFunction);
		return b.get();
	}

	private void openSite(int cat, byte[] body) {
		if (r.sites.isEmpty()) {
			reply(cat, 0x1003, ERR_INVALID_CMD, NONE);
			return;
		}
		Recorder.Site s = body.length == 24 ? r.site(cstr(body, 0, 24)) : null;
		if (s == null || !s.online) {
			reply(cat, 0x1003, ERR_INVALID_DATA, NONE);
			return;
		}
		reply(cat, 0x1003, 0, loginBody());
	}

	// ---------------------------------------------------------------- discovery / site list

	private byte[] discovery() {
		Body b = new Body();
		b.u16(0x0001).u16(r.sites.isEmpty() ? 0x0C : 0x05).u16(0).u16(0);
		b.str(r.model, 24).str(r.name, 24, "EUC-KR").str("Linux", 16).str(r.mac.replace(":", ""), 16);
		b.str(r.serial, 24).i32((int) (r.now() / 1000)).str(r.swVersion, 48).str("", 48).str("", 20);
		b.u16(r.channels.size()).u16(0).i32(r.channelMask()).zero(41).u16(0).u8(0).u8(0);
		return b.get();
	}

	private byte[] siteInfo(Recorder.Site s) {
		Body b = new Body();
		b.u8(s.online ? 2 : 1).u16(0).u8(0).u16(0x0001).u16(0x0C).u16(0).u16(0);
		b.str(r.model, 24).str(s.alias, 24, "EUC-KR").zero(16).zero(16).str(s.serial, 24).str("127.0.0.1", 24);
		b.zero(48).str(s.alias, 48, "EUC-KR").zero(6).u16(sock.getLocalPort()).zero(12);
		b.u16(r.channels.size()).u16(0).i32(r.channelMask()).zero(40).i32(0);
		return b.get();
	}

	// ---------------------------------------------------------------- monitor (category 1)

	private void monitor(int type, int cat, int cmd, DataInputStream d, byte[] body) throws IOException {
		if (cmd == 6 && type == CLI) {
			ack(body);
			return;
		}
		if (cmd == 6 && type == SVR) {
			micData(body);
			return;
		}
		switch (cmd) {
		case 4:
			reply(cat, cmd, 0, liveContentInfo());
			break;
		case 6:
			start(cat, d, body);
			break;
		case 7:
			stop(cat, d, body.length);
			break;
		case 8: {
			long t = r.now();
			reply(cat, cmd, 0, new Body().i32((int) (t / 1000)).u16((int) (t % 1000)).u8(r.dst ? 1 : 0).u16(r.timezone).get());
			break;
		}
		case 10: {
			Recorder.Channel c = body.length == 1 ? r.channel(body[0] & 0xFF) : null;
			if (c == null || !c.enabled) {
				reply(cat, cmd, ERR_DISABLED_CHANNEL, NONE);
				break;
			}
			Body b = new Body().u8(c.number).u8(3).u8(0).u8(0);
			streamEntry(b, 1, RecorderMedia.ENC_H264, 5, RecorderMedia.RES_CIF, 1);
			streamEntry(b, 2, RecorderMedia.ENC_H264, 5, RecorderMedia.RES_QCIF, 0);
			streamEntry(b, 3, RecorderMedia.ENC_JPEG, 2, RecorderMedia.RES_CIF, 0);
			reply(cat, cmd, 0, b.get());
			break;
		}
		case 12: {
			Body b = new Body().u8(2).zero(3);
			b.str("CIF", 16).u16(4).u16(3).u16(RecorderMedia.RES_CIF).u8(0).zero(5);
			b.str("QCIF", 16).u16(4).u16(3).u16(RecorderMedia.RES_QCIF).u8(0).zero(5);
			reply(cat, cmd, 0, b.get());
			break;
		}
		case 0x1001: {
			if (r.sites.isEmpty()) {
				reply(cat, cmd, ERR_INVALID_CMD, NONE);
				break;
			}
			Body b = new Body().i32(r.sites.size());
			for (Recorder.Site s : r.sites) b.str(s.serial, 24);
			reply(cat, cmd, 0, b.get());
			break;
		}
		case 0x1002: {
			Recorder.Site s = body.length >= 24 ? r.site(cstr(body, 0, 24)) : null;
			if (r.sites.isEmpty()) reply(cat, cmd, ERR_INVALID_CMD, NONE);
			else if (s == null) reply(cat, cmd, ERR_INVALID_DATA, NONE);
			else reply(cat, cmd, 0, siteInfo(s));
			break;
		}
		default:
			reply(cat, cmd, ERR_INVALID_CMD, NONE);
		}
	}

	/** Stream list entry, laid out as StreamInfo: no, enc, fps<<24, res, quality, alarm copy, flags. */
	private static void streamEntry(Body b, int no, int enc, int fps, int res, int forRecording) {
		b.u8(no).u8(enc).i32(fps << 24).u8(res).u8(3);
		b.u8(enc).i32(fps << 24).u8(res).u8(3).u8(0).u8(forRecording).zero(3);
	}

	private byte[] liveContentInfo() {
		Body e = new Body();
		int n = 0;
		for (Recorder.Channel c : r.enabledChannels()) {
			byte[] name = c.name.getBytes(Charset.forName("UTF-8"));
			e.u8(0).u8(0).u8(0).u8(c.number).i32(name.length).bytes(name);
			n++;
		}
		for (Recorder.Channel c : r.enabledChannels()) {
			if (!c.audio) continue;
			e.u8(1).u8(6).u8(0).u8(c.number).i32(8).u16(8).u16(1).u16(8000).u16(800);
			n++;
		}
		e.u8(4).u8(6).u8(0).u8(0).i32(8).u16(8).u16(1).u16(8000).u16(2048);
		n++;
		return new Body().i32(n).bytes(e.get()).get();
	}

	private void start(int cat, DataInputStream d, byte[] body) throws IOException {
		if (body.length < 4) {
			error("c1 start: body of " + body.length + " bytes");
			reply(cat, 6, ERR_INVALID_DATA, NONE);
			return;
		}
		int count = d.readInt();
		int pos = 4, err = 0;
		boolean mic = false;
		List<Live> add = new ArrayList<Live>();
		for (int i = 0; i < count && err == 0; i++) {
			if (body.length - pos < 4) {
				error("c1 start: entry " + (i + 1) + " of " + count + " missing (body " + body.length + " bytes)");
				err = ERR_INVALID_DATA;
				break;
			}
			int content = body[pos] & 0xFF, ch = body[pos + 3] & 0xFF;
			Live l = new Live();
			l.content = content;
			l.channel = ch;
			l.cat = cat;
			l.mode = body[pos + 2] & 0xFF;
			if (content == 0) {
				int rest = body.length - pos >= 8 ? int32(body, pos + 4) : -1;
				if (rest < 28 || pos + 8 + rest > body.length) {
					error("c1 video start: entry needs " + (8 + rest) + " bytes, body has " + (body.length - pos) + " left");
					err = ERR_INVALID_DATA;
					break;
				}
				Recorder.Channel c = r.channel(ch);
				int fps = int32(body, pos + 14) >>> 24;
				l.res = body[pos + 18] & 0xFF;
				l.enc = body[pos + 1] & 0xFF;
				if (fps == 0) error("c1 video start ch" + ch + ": frame rate 0 in the top byte of its i32 (stream default used)");
				int max = l.enc == RecorderMedia.ENC_JPEG ? 2 : 5;
				if (c == null || !c.enabled) err = ERR_DISABLED_CHANNEL;
				else if (l.enc != RecorderMedia.ENC_JPEG && l.enc != RecorderMedia.ENC_H264) err = ERR_INVALID_CONTENT;
				if (l.enc == RecorderMedia.ENC_JPEG || l.res != RecorderMedia.RES_QCIF) l.res = RecorderMedia.RES_CIF;
				l.fps = fps >= 1 && fps <= max ? fps : max;
				add.add(l);
				pos += 8 + rest;
			} else if (content == 1 || content == 4) {
				if (body.length - pos < 8) {
					error("c1 " + (content == 1 ? "audio" : "mic") + " start: entry of 8 bytes cut to " + (body.length - pos)
							+ " by the header's body size " + body.length);
				}
				Recorder.Channel c = r.channel(ch);
				if (content == 1 && (c == null || !c.enabled || !c.audio)) err = ERR_INVALID_CONTENT;
				if (content == 1) {
					l.fps = 10;
					add.add(l);
				} else mic = true;
				pos += 8;
			} else {
				err = ERR_INVALID_CONTENT;
			}
		}
		if (err != 0) {
			reply(cat, 6, err, NONE);
			return;
		}
		if (mic) {
			micOn = true;
			reply(cat, 6, 0, NONE);
		}
		if (add.isEmpty()) return;
		Live f = add.get(0);
		Body b = new Body().u8(0).u8(f.mode).u8(f.content == 0 ? streamNo(f) : 0).u8(0).u8(0);
		b.u8(f.content == 0 ? f.enc : 0).i32(f.content == 0 ? f.fps << 24 : 0).u8(f.content == 0 ? f.res : 0);
		b.u8(f.content == 0 ? 3 : 0).zero(12);
		reply(cat, 6, 0, b.get());
		synchronized (this) {
			for (Live l : add) {
				removeLive(l.content, l.channel);
				l.next = System.currentTimeMillis();
				live.add(l);
			}
			startPump();
		}
	}

	private static int streamNo(Live l) {
		return l.enc == RecorderMedia.ENC_JPEG ? 3 : l.res == RecorderMedia.RES_QCIF ? 2 : 1;
	}

	private void removeLive(int content, int channel) {
		for (int i = live.size() - 1; i >= 0; i--) {
			if (live.get(i).content == content && live.get(i).channel == channel) live.remove(i);
		}
	}

	private void stop(int cat, DataInputStream d, int len) throws IOException {
		int count = len >= 4 ? d.readInt() : -1;
		if (count < 0 || len != 4 + count * 4) {
			error("c1 stop: body of " + len + " bytes for " + count + " entries");
			reply(cat, 7, ERR_INVALID_DATA, NONE);
			return;
		}
		synchronized (this) {
			for (int i = 0; i < count; i++) {
				int content = d.readUnsignedByte();
				d.readUnsignedShort();
				int ch = d.readUnsignedByte();
				if (content == 4) micOn = false;
				else removeLive(content, ch);
			}
		}
		reply(cat, 7, 0, NONE);
	}

	private void ack(byte[] body) {
		int content, ch;
		if (body.length == 7) {
			content = body[4] & 0xFF;
			ch = body[6] & 0xFF;
		} else if (body.length == 4) {
			content = body[0] & 0xFF;
			ch = body[3] & 0xFF;
		} else {
			error("c1 ack: body of " + body.length + " bytes");
			return;
		}
		synchronized (this) {
			for (Live l : live) {
				if (l.content == content && l.channel == ch) l.waitAck = false;
			}
			notifyAll();
		}
	}

	private void micData(byte[] body) {
		int n = body.length >= 31 ? int32(body, 27) : -1;
		if (n < 0 || body.length != 31 + n) {
			error("c1 mic data: body of " + body.length + " bytes, data size " + n);
			return;
		}
		if (!micOn) {
			error("c1 mic data without a mic start: dropped");
			return;
		}
		r.micPackets.incrementAndGet();
		r.micBytes.addAndGet(n);
	}

	// ---------------------------------------------------------------- streaming

	private synchronized void startPump() {
		notifyAll();
		if (pump != null) return;
		pump = new Thread(new Runnable() {
			public void run() {
				pumpLoop();
			}
		}, "Recorder-stream-" + sock.getPort());
		pump.setDaemon(true);
		pump.start();
	}

	private static final class Msg {
		final int type, cat, cmd;
		final byte[] body;

		Msg(int type, int cat, int cmd, byte[] body) {
			this.type = type;
			this.cat = cat;
			this.cmd = cmd;
			this.body = body;
		}
	}

	private void pumpLoop() {
		List<Msg> msgs = new ArrayList<Msg>();
		while (!closed) {
			long now = System.currentTimeMillis(), wake = now + 500;
			synchronized (this) {
				for (Live l : live) {
					if (l.waitAck) continue;
					if (now >= l.next) {
						msgs.add(new Msg(SVR, l.cat, 6, l.content == 0 ? liveFrame(l) : liveAudio(l)));
						l.frames++;
						l.next = Math.max(l.next + 1000 / l.fps, now);
						if (l.mode == 1) l.waitAck = true;
					}
					if (!l.waitAck) wake = Math.min(wake, l.next);
				}
				if (pb != null && pb.playing) {
					if (now >= pb.next) playTick(msgs);
					if (pb.playing) wake = Math.min(wake, pb.next);
				}
			}
			for (Msg m : msgs) send(m.type, m.cat, m.cmd, m.body);
			msgs.clear();
			synchronized (this) {
				long w = wake - System.currentTimeMillis();
				if (w > 0 && !closed) {
					try {
						wait(w);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	private void send(int type, int cat, int cmd, byte[] body) {
		send(type, cat, cmd, 0, body);
	}

	/** Frame header of 63 bytes (43 stream header + 20 frame info) as MonitorNetCtrl/PlaybackNetCtrl read it. */
	private void frameHeader(Body b, int ch, int err, int enc, int res, int flags, long ms, boolean key, long index) {
		Recorder.Channel c = r.channel(ch);
		byte[] h = new byte[63];
		h[0] = (byte) ch;
		put32(h, 1, err);
		h[23] = (byte) enc;
		h[39] = (byte) res;
		h[40] = (byte) flags;
		int sec = (int) (ms / 1000), msec = (int) (ms % 1000);
		h[51] = (byte) sec;
		h[52] = (byte) (sec >> 8);
		h[53] = (byte) (sec >> 16);
		h[54] = (byte) (sec >> 24);
		h[55] = (byte) msec;
		h[56] = (byte) (msec >> 8);
		h[57] = (byte) (c != null && c.ptz ? 0x40 : 0);
		h[59] = (byte) (key ? 0 : 0x40);
		h[60] = 1;
		h[61] = (byte) index;
		h[62] = (byte) (index >> 8);
		b.bytes(h);
	}

	private byte[] liveFrame(Live l) {
		Recorder.Channel c = r.channel(l.channel);
		Body b = new Body().u8(0).u8(2).u16(0);
		boolean key = l.frames % 2 == 0;
		int flags = l.enc == RecorderMedia.ENC_JPEG ? 0x04 : 0;
		if (c == null || !c.enabled || c.videoLoss) {
			frameHeader(b, l.channel, ERR_NO_VIDEO, l.enc, l.res, flags, r.now(), key, l.frames);
			return b.get();
		}
		frameHeader(b, l.channel, 0, l.enc, l.res, flags, r.now(), key, l.frames);
		return b.bytes(r.media.frame(l.channel, l.enc, l.res, key)).get();
	}

	private byte[] liveAudio(Live l) {
		long t = r.now();
		byte[] data = r.media.tone;
		Body b = new Body().u8(1).u8(0).u16(8000).u8(1).i32(0).zero(9);
		b.i32((int) (t / 1000)).u16((int) (t % 1000)).u8(r.dst ? 1 : 0).u16(r.timezone).i32(data.length);
		return b.bytes(data).get();
	}

	// ---------------------------------------------------------------- event (category 2)

	private void event(int cat, int cmd, byte[] body) {
		switch (cmd) {
		case 4: {
			Body b = new Body();
			b.str(r.model, 24).str(r.hwVersion, 16).str(r.swVersion, 16).str(r.serial, 24).str(r.mac, 18).u8(1).u8(0);
			int audioMask = 0, audioCount = 0;
			for (Recorder.Channel c : r.channels) {
				if (c.audio) {
					audioCount++;
					if (c.number <= 32) audioMask |= 1 << (c.number - 1);
				}
			}
			b.u16(r.channels.size()).u16(0).i32(r.channelMask());
			b.u16(r.sensors).u16(0).i32((1 << r.sensors) - 1);
			b.u16(r.relays.length).u16(0).i32((1 << r.relays.length) - 1);
			b.u16(audioCount).u16(0).i32(audioMask);
			b.u16(1).u16(0).i32(1);
			b.u16(0).u16(0).i32(0);
			reply(cat, cmd, 0, b.get());
			break;
		}
		case 5: {
			List<int[]> st = new ArrayList<int[]>();
			synchronized (r.relays) {
				for (int i = 0; i < r.relays.length; i++) st.add(new int[] { 4, (r.relays[i] ? 0x1400 : 0x1500) | (i + 1) });
			}
			for (Recorder.Channel c : r.channels) st.add(new int[] { 1, (c.videoLoss ? 0x3000 : 0x3200) | c.number });
			reply(cat, cmd, 0, status(st));
			break;
		}
		case 7: {
			int no = body.length == 2 ? body[0] & 0xFF : 0;
			if (no < 1 || no > r.relays.length) {
				error("c2 relay set: body of " + body.length + " bytes, relay " + no);
				reply(cat, cmd, ERR_INVALID_DATA, NONE);
				break;
			}
			synchronized (r.relays) {
				r.relays[no - 1] = body[1] != 0;
			}
			reply(cat, cmd, 0, NONE);
			r.setRelay(no, body[1] != 0);
			break;
		}
		case 0x13:
			if (body.length != 4) {
				error("c2 guard: body of " + body.length + " bytes");
				reply(cat, cmd, ERR_INVALID_DATA, NONE);
				break;
			}
			r.guard = body[0] == 1;
			reply(cat, cmd, 0, NONE);
			break;
		default:
			reply(cat, cmd, ERR_INVALID_CMD, NONE);
		}
	}

	private byte[] status(List<int[]> events) {
		long t = r.now();
		Body b = new Body().i32((int) (t / 1000)).u16((int) (t % 1000)).u8(r.dst ? 1 : 0).u16(r.timezone).i32(events.size());
		for (int[] e : events) b.u8(e[0]).i32(e[1]).u8(0);
		return b.get();
	}

	/** Unsolicited event (SVR cmd 6) on an event connection. */
	void pushEvent(int category, int code) {
		if (!eventConn || closed) return;
		List<int[]> l = new ArrayList<int[]>();
		l.add(new int[] { category, code });
		send(SVR, 2, 6, 0, status(l));
	}

	// ---------------------------------------------------------------- config (category 3)

	private void config(int cat, int cmd) {
		if (cmd == 0x0213) {
			Body b = new Body().i32(r.systemLog.size());
			for (Recorder.LogRecord l : r.systemLog) logRecord(b, l);
			reply(cat, cmd, 0, b.get());
		} else if (cmd == 0x0214) {
			int first = 0, last = 0;
			for (Recorder.LogRecord l : r.systemLog) {
				if (first == 0 || l.time < first) first = l.time;
				last = Math.max(last, l.time);
			}
			reply(cat, cmd, 0, new Body().i32(first).i32(last).get());
		} else {
			reply(cat, cmd, ERR_INVALID_CMD, NONE);
		}
	}

	private static void logRecord(Body b, Recorder.LogRecord l) {
		byte[] p = l.msg == null ? NONE : l.msg.getBytes(Charset.forName("UTF-8"));
		b.i32(l.time).u16(l.msec).u16(p.length).u8(0).u8(l.category).u16(l.channel).i32(l.code).bytes(p);
	}

	// ---------------------------------------------------------------- playback (category 4)

	private void playback(int type, int cat, int cmd, DataInputStream d, byte[] body) throws IOException {
		if (cmd == 8 && type == CLI) return;   // stop of the log: every batch is already sent
		switch (cmd) {
		case 4: {
			Body e = new Body();
			int n = 0;
			for (Recorder.Channel c : r.enabledChannels()) {
				byte[] name = c.name.getBytes(Charset.forName("UTF-8"));
				e.u8(0).u8(0).u8(0).u8(c.number).i32(name.length).bytes(name);
				n++;
			}
			for (Recorder.Channel c : r.enabledChannels()) {
				if (!c.audio) continue;
				e.u8(1).u8(6).u8(0).u8(c.number).i32(8).u16(8).u16(1).u16(8000).u16(800);
				n++;
			}
			reply(cat, cmd, 0, new Body().i32((int) (r.now() / 1000)).i32(n).bytes(e.get()).get());
			break;
		}
		case 5:
			reply(cat, cmd, 0, new Body().i32(0).i32(0).get());
			break;
		case 6: {
			Body b = new Body().i32(0).i32(0);
			b.i32((int) r.recordStart()).u16(0).u16(r.timezone);
			b.i32((int) r.recordEnd()).u16(0).u16(r.timezone).zero(12);
			reply(cat, cmd, 0, b.get());
			break;
		}
		case 25: {
			if (body.length != 8) {
				error("c4 month map: body of " + body.length + " bytes");
				reply(cat, cmd, ERR_INVALID_DATA, NONE);
				break;
			}
			int year = d.readInt(), month = d.readUnsignedByte();
			reply(cat, cmd, 0, new Body().i32(year).u8(month).zero(3).i32(monthBits(year, month)).zero(4).get());
			break;
		}
		case 7:
			play(cat, d, body);
			break;
		case 8:
			eventLog(cat, d, body.length);
			break;
		default:
			reply(cat, cmd, ERR_INVALID_CMD, NONE);
		}
	}

	/** Bit d-1 set when any channel has recordings on day d (recorder's local time) of month 1..12. */
	private int monthBits(int year, int month) {
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(r.timezone * 60000, "REC"));
		int bits = 0;
		for (int day = 1; day <= 31; day++) {
			cal.clear();
			cal.set(year, month - 1, day);
			if (cal.get(Calendar.MONTH) != month - 1) break;
			long from = cal.getTimeInMillis() / 1000, to = from + 86399;
			for (Recorder.Recording rec : r.recordings) {
				long end = rec.end == 0 ? r.now() / 1000 : rec.end;
				if (rec.start <= to && end >= from) bits |= 1 << (day - 1);
			}
		}
		return bits;
	}

	private void play(int cat, DataInputStream d, byte[] body) throws IOException {
		int n = body.length >= 28 ? ((body[26] & 0xFF) << 8) | (body[27] & 0xFF) : -1;
		if (n < 0 || body.length != 28 + 2 * n) {
			error("c4 play request: body of " + body.length + " bytes for " + n + " contents");
			reply(cat, 7, ERR_INVALID_DATA, NONE);
			return;
		}
		int t = d.readInt(), ms = d.readUnsignedShort(), flags = d.readUnsignedByte();
		d.readUnsignedByte();
		d.readDouble();
		int ptype = d.readUnsignedByte(), speed = d.readUnsignedByte();
		d.readInt();
		d.readInt();
		d.readUnsignedShort();
		List<Integer> chs = new ArrayList<Integer>();
		boolean audio = false, sub = (flags & 0x02) != 0;
		for (int i = 0; i < n; i++) {
			int cid = d.readUnsignedByte(), ch = d.readUnsignedByte();
			if (cid == 1) {
				audio = true;
				continue;
			}
			if (cid != 0) continue;
			if (ch > 32) {
				ch -= 32;
				sub = true;
			}
			Recorder.Channel c = r.channel(ch);
			if (c != null && c.enabled) chs.add(ch);
		}
		if (chs.isEmpty()) {
			error("c4 play request without a valid video channel");
			reply(cat, 7, ERR_INVALID_CONTENT, NONE);
			return;
		}
		reply(cat, 7, 0, NONE);
		List<Msg> msgs = new ArrayList<Msg>();
		synchronized (this) {
			if (pb == null) {
				pb = new Playback();
				pb.pos = (r.recordEnd() - 600) * 1000;
			}
			pb.channels = new int[chs.size()];
			for (int i = 0; i < chs.size(); i++) pb.channels[i] = chs.get(i);
			pb.sub = sub;
			pb.multi = (flags & 0x04) != 0;
			if (t != 0) pb.pos = t * 1000L + ms;
			pb.frames = 0;
			int base = ptype & ~0x20;
			if (base == 0x01 || base == 0x11) {
				pb.playing = true;
				pb.reverse = base == 0x11;
				pb.speed = Math.max(1, speed);
				pb.audio = audio && !pb.reverse && pb.speed == 1;
				pb.next = System.currentTimeMillis();
				startPump();
			} else if (base == 0x40 || base == 0x02 || base == 0x12) {
				pb.playing = false;
				if (base != 0x40 || t != 0) {
					for (int ch : pb.channels) {
						if (r.recorded(ch, pb.pos / 1000)) msgs.add(new Msg(SVR, 4, 7, pbFrame(ch, pb.pos, true)));
					}
					msgs.add(new Msg(SVR2, 4, 7, pbStatus(0, pb.pos)));
				}
			} else {
				error("c4 play request: play type 0x" + Integer.toHexString(ptype));
				pb.playing = false;
			}
		}
		for (Msg m : msgs) send(m.type, m.cat, m.cmd, m.body);
	}

	/** One frame interval of playback: a frame per recorded channel, or a skip over a gap, or the end. */
	private void playTick(List<Msg> msgs) {
		long sec = pb.pos / 1000;
		boolean any = false;
		for (int ch : pb.channels) {
			if (r.recorded(ch, sec)) {
				msgs.add(new Msg(SVR, 4, 7, pbFrame(ch, pb.pos, pb.frames % 2 == 0)));
				any = true;
			}
		}
		if (!any) {
			long nxt = nextRecorded(sec);
			if (nxt < 0) {
				msgs.add(new Msg(SVR2, 4, 7, pbStatus(pb.reverse ? 1 : 2, pb.pos)));
				pb.playing = false;
			} else {
				pb.pos = nxt * 1000 + (pb.reverse ? 999 : 0);
			}
			return;
		}
		int interval = 1000 / Recorder.REC_FPS;
		if (pb.audio) {
			for (int i = 0; i < interval / 100; i++) msgs.add(new Msg(SVR, 4, 7, pbAudio(pb.channels[0], pb.pos + i * 100)));
		}
		pb.frames++;
		pb.pos += (pb.reverse ? -1L : 1L) * interval * pb.speed;
		pb.next += interval;
	}

	/** Nearest recorded second after (forward) or before (reverse) sec on the played channels, or -1. */
	private long nextRecorded(long sec) {
		long best = -1;
		for (Recorder.Recording rec : r.recordings) {
			boolean ours = false;
			for (int ch : pb.channels) ours |= ch == rec.channel;
			if (!ours) continue;
			long end = rec.end == 0 ? r.now() / 1000 : rec.end;
			if (!pb.reverse && rec.start > sec && (best < 0 || rec.start < best)) best = rec.start;
			if (pb.reverse && end < sec && end > best) best = end;
		}
		return best;
	}

	private byte[] pbFrame(int ch, long ms, boolean key) {
		int res = pb.sub ? RecorderMedia.RES_QCIF : RecorderMedia.RES_CIF;
		Body b = new Body().i32(0).u8(0).u8(0).u8(2).u8(0).u16(0);
		frameHeader(b, ch, 0, RecorderMedia.ENC_H264, res, pb.multi ? 0x04 : 0, ms, key, pb.frames);
		return b.bytes(r.media.frame(ch, RecorderMedia.ENC_H264, res, key)).get();
	}

	private byte[] pbAudio(int ch, long ms) {
		byte[] data = r.media.tone;
		Body b = new Body().i32(0).u8(0).u8(1).u8(0).u8(0).u16(0);
		b.u8(ch).i32(0).zero(9).i32((int) (ms / 1000)).u16((int) (ms % 1000)).u8(r.dst ? 1 : 0).u16(r.timezone);
		return b.i32(data.length).bytes(data).get();
	}

	/** SVR2 status: type 0 seek done, 1 beginning of data, 2 end of data. */
	private static byte[] pbStatus(int type, long ms) {
		return new Body().u8(0).u8(type).u16(0).i32((int) (ms / 1000)).u16((int) (ms % 1000)).get();
	}

	private void eventLog(int cat, DataInputStream d, int len) throws IOException {
		if (len != 20) {
			error("c4 event log request: body of " + len + " bytes");
			reply(cat, 8, ERR_INVALID_DATA, NONE);
			return;
		}
		d.readInt();
		int from = d.readInt();
		d.readInt();
		int to = d.readInt(), max = d.readUnsignedShort();
		List<Recorder.LogRecord> hits = new ArrayList<Recorder.LogRecord>();
		for (Recorder.LogRecord l : r.events) {
			if (l.time >= from && l.time <= to) hits.add(l);
		}
		hits.sort((a, b) -> Integer.compare(a.time, b.time));
		if (hits.size() > max) hits = hits.subList(0, max);
		reply(cat, 8, 0, new Body().i32(hits.size()).get());
		int i = 0;
		do {
			List<Recorder.LogRecord> batch = hits.subList(i, Math.min(i + 100, hits.size()));
			i += batch.size();
			Body recs = new Body();
			for (Recorder.LogRecord l : batch) logRecord(recs, l);
			byte[] data = recs.get();
			Body b = new Body().i32(batch.size()).u8(i >= hits.size() ? 1 : 0).u8(1).u8(0).u8(0).i32(data.length).bytes(data);
			send(SVR, cat, 8, 0, b.get());
		} while (i < hits.size());
	}

	// ---------------------------------------------------------------- PTZ (category 5)

	private void ptz(int cat, int cmd, byte[] body) {
		switch (cmd) {
		case 4: {
			Recorder.Channel c = body.length == 1 ? r.channel(body[0] & 0xFF) : null;
			if (c == null || !c.enabled || !c.ptz) {
				reply(cat, cmd, ERR_NO_PTZ, new Body().i32(ERR_NO_PTZ).get());
				break;
			}
			ptzChannel = c.number;
			reply(cat, cmd, 0, new Body().i32(0).get());
			break;
		}
		case 5: {
			Body b = new Body().i32(4);
			b.u8(1).u16(1).u8(0);
			b.u8(2).u16(1 + 25 * r.presets.size()).u8(r.presets.size());
			for (Recorder.Preset p : r.presets) b.u8(p.number).str(p.name, 24);
			b.u8(4).u16(1 + 25 * r.aux.size()).u8(r.aux.size());
			for (Recorder.Preset p : r.aux) b.u8(p.number).str(p.name, 24);
			b.u8(6).u16(16).str(r.model + "-PTZ", 16);
			reply(cat, cmd, 0, b.get());
			break;
		}
		case 6:
			ptzAction(cat, body);
			break;
		case 8:
			reply(cat, cmd, 0, new Body().i32(r.pan).u16(0).u16(0).u16(0).u16(0).get());
			break;
		case 9:
			if (body.length != 12) {
				error("c5 set position: body of " + body.length + " bytes");
				reply(cat, cmd, ERR_INVALID_DATA, NONE);
				break;
			}
			r.pan = int32(body, 0);
			r.tilt = int32(body, 4);
			r.zoom = int32(body, 8);
			reply(cat, cmd, 0, NONE);
			break;
		default:
			reply(cat, cmd, ERR_INVALID_CMD, NONE);
		}
	}

	private void ptzAction(int cat, byte[] body) {
		int len = body.length >= 3 ? ((body[1] & 0xFF) << 8) | (body[2] & 0xFF) : -1;
		if (len < 2 || body.length != 3 + len) {
			error("c5 PTZ action: body of " + body.length + " bytes, data length " + len);
			reply(cat, 6, ERR_INVALID_DATA, NONE);
			return;
		}
		int action = body[0] & 0xFF, op = body[3] & 0xFF;
		int v1 = body[4] & 0xFF, v2 = len > 2 ? body[5] & 0xFF : 0;
		r.ptzActions.add(new Recorder.PtzAction(ptzChannel, action, op, v1, v2));
		int err = 0;
		if (action == 1 && len != 3 || action != 1 && len != 2) {
			error("c5 PTZ action " + action + ": data length " + len);
		}
		if (action == 1 && op != 2) {
			r.pan += v1 - 64;
			r.tilt += v2 - 64;
		} else if (action == 2 && op != 2) {
			r.zoom += v1 - 64;
		} else if (action == 5) {
			Recorder.Preset p = find(r.presets, v1);
			if (op == 0 && p == null) err = ERR_INVALID_PRESET;
			else if (op == 0) {
				r.pan = p.pan;
				r.tilt = p.tilt;
				r.zoom = p.zoom;
			} else {
				if (p == null) r.presets.add(p = new Recorder.Preset(v1, "Preset" + v1));
				p.pan = r.pan;
				p.tilt = r.tilt;
				p.zoom = r.zoom;
			}
		} else if (action == 6) {
			Recorder.Preset a = find(r.aux, v1);
			if (a == null) err = ERR_INVALID_PRESET;
			else a.on = op == 1;
		}
		reply(cat, 6, 0, new Body().u8(action).u16(2).u8(op).u8(v1).i32(err).get());
	}

	private static Recorder.Preset find(List<Recorder.Preset> l, int number) {
		for (Recorder.Preset p : l) {
			if (p.number == number) return p;
		}
		return null;
	}

	// ---------------------------------------------------------------- control (category 11)

	private void control(int cat, int cmd, byte[] body) {
		if (cmd != 4) {
			reply(cat, cmd, ERR_INVALID_CMD, NONE);
			return;
		}
		if (body.length != 5) {
			error("c11 mouse event: body of " + body.length + " bytes");
			reply(cat, cmd, ERR_INVALID_DATA, NONE);
			return;
		}
		r.mouseEvents.add(new int[] { body[0], (short) (((body[1] & 0xFF) << 8) | (body[2] & 0xFF)),
				(short) (((body[3] & 0xFF) << 8) | (body[4] & 0xFF)) });
		reply(cat, cmd, 0, NONE);
	}

	// ---------------------------------------------------------------- helpers

	static int int32(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	static void put32(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	static String cstr(byte[] b, int off, int len) {
		int n = 0;
		while (n < len && b[off + n] != 0) n++;
		return new String(b, off, n, Charset.forName("ISO-8859-1"));
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x & 0xFF));
		return s.toString();
	}

	/** Big-endian body builder. */
	static final class Body {
		private final ByteArrayOutputStream bo = new ByteArrayOutputStream();
		private final DataOutputStream o = new DataOutputStream(bo);

		Body u8(int v) {
			bo.write(v);
			return this;
		}

		Body u16(int v) {
			bo.write(v >> 8);
			bo.write(v);
			return this;
		}

		Body i32(int v) {
			try {
				o.writeInt(v);
			} catch (IOException e) {
			}
			return this;
		}

		Body bytes(byte[] b) {
			bo.write(b, 0, b.length);
			return this;
		}

		Body zero(int n) {
			return bytes(new byte[n]);
		}

		Body str(String s, int n) {
			return str(s, n, "ISO-8859-1");
		}

		Body str(String s, int n, String charset) {
			byte[] f = new byte[n];
			byte[] b = s.getBytes(Charset.forName(charset));
			System.arraycopy(b, 0, f, 0, Math.min(b.length, n - 1));
			return bytes(f);
		}

		byte[] get() {
			return bo.toByteArray();
		}
	}
}
