/*
 * Stand-in for the recorder device (DVR/NVR, optionally a WindVRS site server) that the app's
 * network classes talk to. It is not the device rebuilt: it speaks the WESP10 protocol as the app's
 * code writes and reads it (BaseNetCtrl framing and login, MonitorNetCtrl, MonitorNetCtrl_Audio,
 * MonitorNetCtrl_Mic, PTZNetCtrl, ControlNetCtrl, DiscoveryNetCtrl, GetUnitListNetCtrl,
 * PlaybackNetCtrl, ConfigNetCtrl, JWespWebEyeConfigControl) and answers from its own state.
 *
 * One plain TCP listener on 127.0.0.1 serves every service; the category byte of each header picks
 * the service (1 monitor/audio/mic/site list, 2 event, 3 discovery/config, 4 playback, 5 PTZ,
 * 11 control). TLS (bSSL / SNI) is not served. The WRS search (FTP-like) runs on its own port,
 * see RecorderWrs. This class holds the state a test reads or changes; RecorderConn serves one
 * connection, RecorderMedia makes the pictures and the tone.
 *
 * Run: java stubs.Recorder <port> [user [password [wrsPort]]]
 * In-process: Recorder r = new Recorder(0, "admin", "1234"); r.start(); r.port(); ... r.stop();
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Recorder {

	/** One camera input. */
	public static class Channel {
		public final int number;
		public volatile String name;
		public volatile boolean enabled = true;
		public volatile boolean videoLoss = false;
		public volatile boolean audio = true;
		public volatile boolean ptz = true;

		Channel(int number) {
			this.number = number;
			this.name = "CAM" + number;
		}
	}

	/** A stretch of recorded video of one channel, in seconds; end 0 = still recording. */
	public static class Recording {
		public final int channel;
		public final long start;
		public final long end;

		public Recording(int channel, long start, long end) {
			this.channel = channel;
			this.start = start;
			this.end = end;
		}
	}

	/** An event-log or system-log record (code = WESPEVT << 8 | sub, or 0x300.. for the system log). */
	public static class LogRecord {
		public final int time;
		public final int msec;
		public final int category;
		public final int channel;
		public final int code;
		public final String msg;

		public LogRecord(int time, int msec, int category, int channel, int code, String msg) {
			this.time = time;
			this.msec = msec;
			this.category = category;
			this.channel = channel;
			this.code = code;
			this.msg = msg;
		}
	}

	/** A PTZ preset (or an aux output) of the PTZ camera. */
	public static class Preset {
		public final int number;
		public final String name;
		public volatile int pan, tilt, zoom;
		public volatile boolean on;

		public Preset(int number, String name) {
			this.number = number;
			this.name = name;
		}
	}

	/** One PTZ action as received (cmd 6): action 1 pan/tilt, 2 zoom, 3 focus, 5 preset, 6 aux. */
	public static class PtzAction {
		public final int channel, action, op, value1, value2;

		PtzAction(int channel, int action, int op, int value1, int value2) {
			this.channel = channel;
			this.action = action;
			this.op = op;
			this.value1 = value1;
			this.value2 = value2;
		}

		public String toString() {
			return "ch" + channel + " action " + action + " op " + op + " " + value1 + "," + value2;
		}
	}

	/** A recorder behind this WindVRS site server (served by this same stand-in once opened). */
	public static class Site {
		public final String serial;
		public final String alias;
		public volatile boolean online = true;

		public Site(String serial, String alias) {
			this.serial = serial;
			this.alias = alias;
		}
	}

	static final int REC_FPS = 5;

	// identity, as the discovery and system-info replies give it
	public volatile String model = "SR-0400";
	public volatile String name = "Stand-in";
	public volatile String serial = "SR04000000001";
	public volatile String mac = "00:1A:2B:3C:4D:5E";
	public volatile String hwVersion = "1.0";
	public volatile String swVersion = "1.0.0";
	public volatile String wrsGroup = "GROUP1";

	// login reply
	public volatile int digestType = 1;            // 1 MD5, 2 SHA-256
	public volatile int timeoutSec = 30;
	public volatile long addedFunction = 0;         // bit 14 clear: PTZ supported
	public volatile int timezone = TimeZone.getDefault().getRawOffset() / 60000;
	public volatile boolean dst = false;

	public final String user;
	public final String password;

	public final List<Channel> channels = new CopyOnWriteArrayList<Channel>();
	public final List<Recording> recordings = new CopyOnWriteArrayList<Recording>();
	public final List<LogRecord> events = new CopyOnWriteArrayList<LogRecord>();
	public final List<LogRecord> systemLog = new CopyOnWriteArrayList<LogRecord>();
	public final boolean[] relays = new boolean[4];
	public final int sensors = 4;
	public final List<Preset> presets = new CopyOnWriteArrayList<Preset>();
	public final List<Preset> aux = new CopyOnWriteArrayList<Preset>();
	public volatile int pan, tilt, zoom;
	public final List<PtzAction> ptzActions = new CopyOnWriteArrayList<PtzAction>();
	public final AtomicLong micPackets = new AtomicLong();
	public final AtomicLong micBytes = new AtomicLong();
	public final List<int[]> mouseEvents = new CopyOnWriteArrayList<int[]>();
	public volatile boolean guard = false;
	public volatile boolean cloudRegistered = false;
	public final List<Site> sites = new CopyOnWriteArrayList<Site>();

	/** Every message received: "c<category> <REQ|RES|SVR|CLI|SVR2> cmd 0x.. len n". */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	/** What the stand-in found wrong in what it was sent, as a real recorder would reject it. */
	public final List<String> protocolErrors = new CopyOnWriteArrayList<String>();

	private volatile long clockOffset = 0;
	private final int requestedPort;
	private ServerSocket server;
	private RecorderWrs wrs;
	final List<RecorderConn> conns = new CopyOnWriteArrayList<RecorderConn>();
	RecorderMedia media;

	public Recorder(int port, String user, String password) {
		this(port, user, password, 4);
	}

	public Recorder(int port, String user, String password, int channelCount) {
		this.requestedPort = port;
		this.user = user;
		this.password = password;
		long now = now() / 1000;
		for (int i = 1; i <= channelCount; i++) {
			channels.add(new Channel(i));
			recordings.add(new Recording(i, now - 2 * 86400, 0));
			// one motion on/off pair per channel every hour of the last day
			for (int h = 24; h >= 1; h--) {
				int t = (int) (now - h * 3600 + i * 60);
				events.add(new LogRecord(t, 0, 1, i, 0x1200 | i, null));
				events.add(new LogRecord(t + 20, 0, 1, i, 0x1300 | i, null));
			}
		}
		systemLog.add(new LogRecord((int) (now - 2 * 86400), 0, 3, 0, 0x300, null));
		for (int i = 1; i <= 3; i++) {
			Preset p = new Preset(i, "Preset" + i);
			p.pan = i * 100;
			presets.add(p);
			aux.add(new Preset(i, "Aux" + i));
		}
	}

	public synchronized void start() throws IOException {
		media = new RecorderMedia(channels.size());
		server = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop(server);
			}
		}, "Recorder-accept");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Starts the WRS search server (FTP-like) on the given port (0 = any); returns the port. */
	public synchronized int startWrs(int port) throws IOException {
		wrs = new RecorderWrs(this, port);
		return wrs.port();
	}

	public int wrsPort() {
		return wrs.port();
	}

	public synchronized void stop() {
		try {
			if (server != null) server.close();
		} catch (IOException e) {
		}
		if (wrs != null) wrs.close();
		for (RecorderConn c : conns) c.close();
	}

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				RecorderConn c = new RecorderConn(this, s);
				conns.add(c);
				Thread t = new Thread(c, "Recorder-conn-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The recorder's clock, epoch milliseconds. */
	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public void setClock(long epochMs) {
		clockOffset = epochMs - System.currentTimeMillis();
	}

	public Channel channel(int number) {
		for (Channel c : channels) {
			if (c.number == number) return c;
		}
		return null;
	}

	public boolean relay(int number) {
		return relays[number - 1];
	}

	/** Switches relay output n (1-based), logs it and pushes it on the event connections. */
	public void setRelay(int number, boolean on) {
		synchronized (relays) {
			relays[number - 1] = on;
		}
		fireEvent(4, (on ? 0x1400 : 0x1500) | number, 0);
	}

	/** Video loss on / back on a channel: state, event log and event push. */
	public void setVideoLoss(int channel, boolean loss) {
		channel(channel).videoLoss = loss;
		fireEvent(1, (loss ? 0x3000 : 0x3200) | channel, channel);
	}

	/** Records an event in the event log and pushes it (cmd 6) to every event connection. */
	public void fireEvent(int category, int code, int channel) {
		long t = now();
		events.add(new LogRecord((int) (t / 1000), (int) (t % 1000), category, channel, code, null));
		for (RecorderConn c : conns) c.pushEvent(category, code);
	}

	/** First second recorded (any channel). */
	long recordStart() {
		long s = Long.MAX_VALUE;
		for (Recording r : recordings) s = Math.min(s, r.start);
		return s == Long.MAX_VALUE ? 0 : s;
	}

	/** Last second recorded (now if a recording is still running). */
	long recordEnd() {
		long e = 0;
		for (Recording r : recordings) e = Math.max(e, r.end == 0 ? now() / 1000 : r.end);
		return e;
	}

	boolean recorded(int channel, long sec) {
		for (Recording r : recordings) {
			long end = r.end == 0 ? now() / 1000 : r.end;
			if (r.channel == channel && sec >= r.start && sec <= end) return true;
		}
		return false;
	}

	List<Channel> enabledChannels() {
		List<Channel> l = new ArrayList<Channel>();
		for (Channel c : channels) {
			if (c.enabled) l.add(c);
		}
		return l;
	}

	int channelMask() {
		int m = 0;
		for (Channel c : channels) {
			if (c.enabled && c.number <= 32) m |= 1 << (c.number - 1);
		}
		return m;
	}

	Site site(String serial) {
		for (Site s : sites) {
			if (s.serial.equals(serial)) return s;
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String user = args.length > 1 ? args[1] : "admin";
		String pass = args.length > 2 ? args[2] : "1234";
		Recorder r = new Recorder(port, user, pass);
		r.start();
		System.out.println("recorder on 127.0.0.1:" + r.port());
		if (args.length > 3) {
			System.out.println("WRS search on 127.0.0.1:" + r.startWrs(Integer.parseInt(args[3])));
		}
		Thread.currentThread().join();
	}
}
