/*
 * The P2P screens' single connection point to a recorder known by its P2P ID (unitData.str_ip /
 * JWebEyeParm.address). Each service (discovery, live, PTZ, playback, config) is one line of the P2P
 * platform library, opened with C2CHandle.myCPlatformCallOut and carrying the recorder's own WESP10
 * messages: what the app writes goes out base64url-wrapped through C2CHandle.myCPlatformSendCommandRtp,
 * and what the recorder sends comes back through C2CHandle.JRecvRtpStringCommand ("wesp." +
 * base64url, decoded into C2CHandle.callback_string[line]) followed by C2CMessage(line,
 * C2C_COMMAND_MESSAGE); CALL_EVENT_CALL_TERMINATED ends the line. On top of a line the WESP services
 * are the app's own MonitorNetCtrl, PTZNetCtrl, PlaybackNetCtrl and ConfigNetCtrl, whose socket is
 * replaced by the line; the fields the screens read here are copied from them as each message comes in.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;

import com.norvevia.app.core.C2CEvent;
import com.norvevia.app.core.C2CHandle;
import com.norvevia.app.core.C2CREGData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class P2PConnector implements C2CHandle.Callback {
	private static final String SNI_CONFIG = "wesp.config";
	private static final short WESP10_DISCOVERY = 0x20;
	private static final int DISCOVERY_TIMEOUT = 5000;

	private static P2PConnector instance = null;

	public static P2PConnector getInstance() {
		if (instance == null)
			instance = new P2PConnector();
		return instance;
	}

	/** line of each service, <0 when not connected */
	public int myMonitorLine = -1;
	public int myPTZLine = -1;
	public int myConfigLine = -1;
	public int myPlaybackLine = -1;

	public boolean PTZConnection = false;
	public boolean bSupportPTZ = false;
	public boolean bRequestLog = false;
	public long AddedFunction = 0;

	/** written by the playback screen, handed to the playback service before each request */
	public int mPlayMode = 0;
	public int playTime = -1;
	public int mplayTime = -1;
	public int targetStream = 0;

	public HashMap<Integer, Integer> monLog = new HashMap<Integer, Integer>();
	public long lastfromtime = -1;
	public long lasttotime = -1;
	public ImageDecoder image_decoder = null;

	private Context context = null;
	private C2CHandle c2c = null;
	private TunnelIn[] tunnels = new TunnelIn[16];

	private JWebEyeParm monitorParm = null;
	private MonitorNetCtrl monitor = null;
	private PTZNetCtrl ptz = null;
	private PlaybackNetCtrl playback = null;
	private ConfigNetCtrl config = null;

	private ArrayList<unitData> discoveryUnits = new ArrayList<unitData>();
	private ArrayList<JWebEyeParm> discoveryParms = new ArrayList<JWebEyeParm>();
	private int discoveryIndex = 0;
	private Thread discoveryThread = null;
	private BaseNetCtrl discoveryCtrl = null;

	private P2PConnector() { }

	public void Initialize(Context ctx) {
		context = ctx.getApplicationContext();
		open();
	}

	private void open() {
		if (c2c != null)
			return;
		c2c = C2CHandle.getInstance();
		c2c.setCallback(this);
		c2c.CPlatformInitial(C2CREGData.DEFAULT_ACC, C2CREGData.DEFAULT_PWD, C2CREGData.SERVER_ADDR);
	}

	public void Deinitialize() {
		if (c2c == null)
			return;
		EndDiscovery();
		DisconnectPTZ();
		DisconnectSingle();
		DisconnectPlayback(true);
		DisconnectConfig();
		c2c.closeAllConnection();
		c2c.CPlatformRelease();
		c2c.setCallback(null);
		c2c = null;
	}

	// ---- lines ----

	/** opens a line to ctrl's recorder and puts it in place of ctrl's socket; returns the line, or -1 after loginFail(1) */
	private int openLine(BaseNetCtrl ctrl, String sni, int service, int readTimeout) {
		open();
		int line = c2c.myCPlatformCallOut(C2CREGData.DEFAULT_ACC, ctrl.webeyeParm.address, sni, service);
		if (line < 0) {
			ctrl.webeyeParm.webeyeService.loginFail(ctrl.webeyeParm, 1);	// the screens' "failed to connect"
			return -1;
		}
		TunnelIn in = new TunnelIn();
		in.timeout = readTimeout;
		tunnels[line] = in;
		ctrl.inStream = new DataInputStream(in);
		ctrl.outStream = new DataOutputStream(new TunnelOut(line));
		ctrl.isConnected = true;
		return line;
	}

	private void closeLine(int line) {
		c2c.myCPlatformCallStop(line);
		TunnelIn in = tunnels[line];
		tunnels[line] = null;
		if (in != null)
			in.close();
	}

	@Override
	public void C2CMessage(int aConId, int aMsgType, int aMsgId) {
		TunnelIn in = tunnels[aConId];
		if (in == null)
			return;
		switch (aMsgType) {
		case C2CEvent.C2C_COMMAND_MESSAGE:
			in.push(C2CHandle.callback_string[aConId]);
			break;
		case C2CEvent.CALL_EVENT_CALL_TERMINATED:
			in.close();
			break;
		default:
			break;
		}
	}

	// the recorder's video and audio travel inside the WESP messages
	@Override
	public void C2CVideoFrame(int aConId, int aVideoId, int aVideoSize) {
	}

	@Override
	public void C2CAudioFrame(int aConId, int aAudioSize, int aFrameId) {
	}

	/** what the recorder sent on one line, read by the service's thread as its socket stream */
	private static class TunnelIn extends InputStream {
		private static final byte[] EOF = new byte[0];
		private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		private byte[] chunk = null;
		private int pos = 0;
		int timeout = 0;

		void push(byte[] data) {
			queue.add(data);
		}

		@Override
		public void close() {
			queue.add(EOF);
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0)
				return 0;
			while (chunk == null || pos == chunk.length) {
				if (chunk == EOF)
					return -1;
				try {
					chunk = timeout > 0 ? queue.poll(timeout, TimeUnit.MILLISECONDS) : queue.take();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				pos = 0;
				if (chunk == null)
					throw new SocketTimeoutException();
			}
			int n = Math.min(len, chunk.length - pos);
			System.arraycopy(chunk, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public int available() {
			return chunk == null ? 0 : chunk.length - pos;
		}
	}

	/** what the app writes on one line; each flush is sent as one command */
	private class TunnelOut extends OutputStream {
		private int line;
		private ByteArrayOutputStream buf = new ByteArrayOutputStream();

		TunnelOut(int line) {
			this.line = line;
		}

		@Override
		public synchronized void write(int b) {
			buf.write(b);
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			buf.write(b, off, len);
		}

		@Override
		public synchronized void flush() throws IOException {
			if (buf.size() == 0)
				return;
			int ret = c2c.myCPlatformSendCommandRtp(line, "wesp", MyBase64.encode_url(buf.toByteArray()), false);
			buf.reset();
			if (ret < 0)
				throw new IOException("P2P line " + line + " closed");
		}
	}

	// ---- discovery ----

	public void addDiscoveryItem(unitData unit, JWebEyeParm parm) {
		synchronized (discoveryUnits) {
			discoveryUnits.add(unit);
			discoveryParms.add(parm);
		}
	}

	public void removeAllDiscoveryItem() {
		synchronized (discoveryUnits) {
			discoveryUnits.clear();
			discoveryParms.clear();
			discoveryIndex = 0;
		}
	}

	/** asks each listed unit from index start on, one after the other; units added meanwhile are asked too */
	public void startDiscovery(int start) {
		open();
		if (discoveryThread != null)
			return;
		discoveryIndex = start;
		discoveryThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					unitData unit;
					JWebEyeParm parm;
					synchronized (discoveryUnits) {
						if (discoveryThread != Thread.currentThread())
							return;
						if (discoveryIndex >= discoveryUnits.size()) {
							discoveryThread = null;
							return;
						}
						unit = discoveryUnits.get(discoveryIndex);
						parm = discoveryParms.get(discoveryIndex);
						discoveryIndex++;
					}
					discover(unit, parm);
				}
			}
		}, "P2PDiscovery");
		discoveryThread.start();
	}

	public void EndDiscovery() {
		BaseNetCtrl ctrl;
		synchronized (discoveryUnits) {
			discoveryThread = null;
			ctrl = discoveryCtrl;
		}
		if (ctrl != null)
			ctrl.onDisconnect();
	}

	/** WESP discovery (category 3, command 0x20, four magic 0xFF) over a line; bFind 1 found, 3 not */
	private void discover(unitData unit, JWebEyeParm parm) {
		BaseNetCtrl ctrl = new BaseNetCtrl() {
			int line = -1;

			@Override
			public boolean connect(String addr, int port, int connectTimeout, String sniHost) {
				line = openLine(this, sniHost, C2CREGData.DISCOVERYctrl, DISCOVERY_TIMEOUT);
				return line >= 0;
			}

			@Override
			public void onDisconnect() {
				if (line >= 0) {
					closeLine(line);
					line = -1;
				}
				super.onDisconnect();
			}
		};
		ctrl.webeyeParm = parm;
		ctrl.category = 3;
		discoveryCtrl = ctrl;

		unit.bFind = 3;
		try {
			if (ctrl.connect(parm.address, parm.port, DISCOVERY_TIMEOUT, SNI_CONFIG)) {
				byte[] header = new byte[12];
				ctrl.writeHeader(header, 0, WESP10_DISCOVERY, 8);
				ctrl.outStream.write(header, 0, header.length);
				for (int i = 0; i < 4; i++)
					ctrl.outStream.writeShort(0xFF);
				ctrl.outStream.flush();

				BaseNetCtrl.JWESP10Header reply = ctrl.new JWESP10Header();
				if (ctrl.readHeader(reply) && reply.errorCode == 0 && reply.commandId == WESP10_DISCOVERY) {
					byte[] body = new byte[reply.bodySize];
					ctrl.inStream.readFully(body);
					readDiscovery(unit, new DataInputStream(new ByteArrayInputStream(body)));
					unit.bFind = 1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		ctrl.onDisconnect();
		discoveryCtrl = null;

		((DiscoveryInterface) parm.webeyeService).FindUnit(unit);
	}

	/** the fields of a discovery reply that the unit list and AddUnit use (layout as DiscoveryNetCtrl reads it) */
	private void readDiscovery(unitData unit, DataInputStream is) throws IOException {
		byte[] buf = new byte[48];
		short[] magic = new short[4];
		for (int i = 0; i < 4; i++)
			magic[i] = is.readShort();
		unit.magic = magic;
		unit.win_dvr = (magic[1] == (short) 0x05) ? 1 : 0;

		is.readFully(buf, 0, 24);
		unit.str_model = new String(buf, 0, cLength(buf, 24));
		is.readFully(buf, 0, 24);
		unit.str_name = new String(buf, 0, cLength(buf, 24), "euc-kr");
		is.skipBytes(16 + 16);			// operating system, mac address
		is.readFully(buf, 0, 24);
		unit.str_serial = new String(buf, 0, cLength(buf, 24));
		is.skipBytes(4 + 48 + 48 + 20);	// update time, sw version, wrs server, mrs server

		int channels = is.readUnsignedShort();
		unit.cnt_channel = (unit.win_dvr != 1) ? channels : 0;
		short blocks = is.readShort();
		for (int i = 0; i < (blocks == 0 ? 1 : blocks) && i < unit.ChannelEnable.length; i++)
			unit.ChannelEnable[i] = is.readInt();
	}

	private static int cLength(byte[] buf, int max) {
		int n = 0;
		while (n < max && buf[n] != 0)
			n++;
		return n;
	}

	// ---- live ----

	public void ConnectSingle(JWebEyeParm parm) {
		open();
		DisconnectSingle();
		monitorParm = parm;
		monitor = new MonitorNetCtrl(parm, context) {
			int line = -1;

			@Override
			public boolean connect(String addr, int port, int connectTimeout, String sniHost) {
				if (line >= 0)
					closeLine(line);
				line = openLine(this, sniHost, C2CREGData.LIVEctrl, 0);
				myMonitorLine = line;
				return line >= 0;
			}

			@Override
			protected boolean readHeader(JWESP10Header header) {
				P2PConnector.this.bSupportPTZ = bSupportPTZ;
				return super.readHeader(header);
			}

			@Override
			public void onDisconnect() {
				if (line >= 0) {
					closeLine(line);
					if (myMonitorLine == line)
						myMonitorLine = -1;
					line = -1;
				}
				super.onDisconnect();
			}
		};
		monitor.Login();
	}

	public void DisconnectSingle() {
		if (monitor == null)
			return;
		monitor.Disconnect();
		monitor.onDisconnect();
		monitor = null;
		bSupportPTZ = false;
	}

	public int startSingleChannelService(JWebEyeParm parm, boolean mode) {
		if (monitor == null)
			return -1;
		return monitor.startService(parm, mode);
	}

	/** the channel grid: all of chNum on the live line, each frame reported with its own channel */
	public int startChannelPickerService(JWebEyeParm parm, int[] chNum, int count) {
		if (monitor == null)
			return -1;
		return monitor.startServiceChannel(parm, chNum, count);
	}

	public void stopSingleChannelService() {
		if (monitor != null)
			monitor.stopService();
	}

	public void requestStreamsInfo(int line) {
		if (monitor != null)
			monitor.requestStreamsInfo();
	}

	public int isResolutionMap() {
		return monitor == null ? 0 : monitor.isResolutionMap;
	}

	public void requestResolutionMap(int line) {
		if (monitor != null)
			monitor.requestResolutionMap();
	}

	/** closes the playback decoder; the live decoder is closed by stopSingleChannelService */
	public void closeImageDecoder() {
		if (playback != null)
			playback.stopService();
	}

	// ---- PTZ, on the unit of the live line ----

	public void ConnectPTZ() {
		open();
		DisconnectPTZ();
		ptz = new PTZNetCtrl(monitorParm) {
			int line = -1;

			@Override
			public boolean connect(String addr, int port, int connectTimeout, String sniHost) {
				if (line >= 0)
					closeLine(line);
				line = openLine(this, sniHost, C2CREGData.PTZctrl, 0);
				myPTZLine = line;
				PTZConnection = line >= 0;
				return line >= 0;
			}

			@Override
			public void onDisconnect() {
				if (line >= 0) {
					closeLine(line);
					if (myPTZLine == line) {
						myPTZLine = -1;
						PTZConnection = false;
					}
					line = -1;
				}
				super.onDisconnect();
			}
		};
		ptz.Login();
	}

	public void DisconnectPTZ() {
		if (ptz == null)
			return;
		ptz.Disconnect();
		ptz.onDisconnect();
		ptz = null;
	}

	public int doAction(int actionType, int opType, int val1, int val2) {
		if (ptz == null)
			return -1;
		return ptz.doAction(actionType, opType, val1, val2);
	}

	public int doAction(int actionType, int opType, int val) {
		if (ptz == null)
			return -1;
		return ptz.doAction(actionType, opType, val);
	}

	public int doAction_stop(int actionType, int opType, int val1, int val2) {
		if (ptz == null)
			return -1;
		return ptz.doAction_stop(actionType, opType, val1, val2);
	}

	// ---- playback and event log ----

	/** bVideo: the playback screen (one decoder for parm's channel); false: the event log only */
	public void ConnectPlayback(JWebEyeParm parm, boolean bVideo) {
		open();
		DisconnectPlayback(bVideo);
		playback = new PlaybackNetCtrl(parm) {
			int line = -1;

			@Override
			public boolean connect(String addr, int port, int connectTimeout, String sniHost) {
				if (line >= 0)
					closeLine(line);
				line = openLine(this, sniHost, C2CREGData.PLAYBACKctrl, 0);
				myPlaybackLine = line;
				return line >= 0;
			}

			@Override
			protected boolean readHeader(JWESP10Header header) {
				P2PConnector.this.AddedFunction = AddedFunction;
				P2PConnector.this.bRequestLog = bRequestLog;
				if (image_decoder != null && image_decoder[0] != null)
					P2PConnector.this.image_decoder = image_decoder[0];
				return super.readHeader(header);
			}

			@Override
			public void onDisconnect() {
				if (line >= 0) {
					closeLine(line);
					if (myPlaybackLine == line)
						myPlaybackLine = -1;
					line = -1;
				}
				super.onDisconnect();
			}
		};
		if (bVideo) {
			playback.onepage_ch_count = 1;
			playback.isChannelPicker = false;
			playback.image_decoder = new ImageDecoder[1];
			playback.eachParm = new JWebEyeParm[] { parm };
			playback.callActivity = (Activity) parm.webeyeService;
		}
		monLog = playback.monLog;
		playback.Login();
	}

	public void DisconnectPlayback(boolean bVideo) {
		if (playback == null)
			return;
		if (bVideo)
			playback.stopService();
		playback.Disconnect();
		playback.onDisconnect();
		playback = null;
	}

	private void setPlayState() {
		playback.mPlayMode = mPlayMode;
		playback.playTime = playTime;
		playback.mplayTime = mplayTime;
		playback.targetStream = targetStream;
	}

	/** requestMode: frames acknowledged one by one (service type 1); otherwise mode is the service type */
	public int startPlaybackService(JWebEyeParm parm, boolean requestMode, int mode) {
		if (playback == null)
			return -1;
		setPlayState();
		if (requestMode)
			return playback.startService(parm, true);
		return playback.startService(parm, mode);
	}

	/** speed 0: the request of mode alone (pause, step, seek); otherwise play at that speed (<0 backward) */
	public void sendPlaybackVideoRequestBody(int mode, boolean requestMode, int speed) {
		if (playback == null)
			return;
		setPlayState();
		if (speed == 0)
			playback.sendVideoRequestBody(mode, requestMode);
		else
			playback.sendVideoRequestBody(mode, requestMode, speed);
		mPlayMode = mode;
	}

	public void clearDecoderQueue() {
		if (playback != null)
			playback.clearQueue();
	}

	public void preserveQueue(boolean preserve) {
		if (playback == null)
			return;
		playback.preserveQueue(preserve);
		if (playback.image_decoder != null && playback.image_decoder[0] != null)
			image_decoder = playback.image_decoder[0];
	}

	public void requestHddStatus() {
		if (playback != null)
			playback.requestHddStatus();
	}

	/** the event log between from and to (seconds); the recorder's own answer order is kept */
	public void requestLog(int from, int to, boolean requestMode) {
		if (playback == null)
			return;
		lastfromtime = from;
		lasttotime = to;
		bRequestLog = playback.requestLog(from, to) == 0;
	}

	public void requestStopLog() {
		if (playback != null)
			playback.requestStopLog();
	}

	// ---- system log ----

	public void ConnectConfig(JWebEyeParm parm) {
		open();
		DisconnectConfig();
		config = new ConfigNetCtrl(parm) {
			int line = -1;

			@Override
			public boolean connect(String addr, int port, int connectTimeout, String sniHost) {
				if (line >= 0)
					closeLine(line);
				line = openLine(this, sniHost, C2CREGData.CONFIGctrl, 0);
				myConfigLine = line;
				return line >= 0;
			}

			@Override
			protected boolean readHeader(JWESP10Header header) {
				P2PConnector.this.bRequestLog = bRequestLog;
				return super.readHeader(header);
			}

			@Override
			public void onDisconnect() {
				if (line >= 0) {
					closeLine(line);
					if (myConfigLine == line)
						myConfigLine = -1;
					line = -1;
				}
				super.onDisconnect();
			}
		};
		config.sni = SNI_CONFIG;
		config.Login();
	}

	public void DisconnectConfig() {
		if (config == null)
			return;
		config.Disconnect();
		config.onDisconnect();
		config = null;
	}

	public boolean isAddedFunctionBit18() {
		return config != null && config.isAddedFunctionBit18();
	}

	public void requestTimeRange() {
		if (config != null)
			config.requestTimeRange();
	}

	public int requestSystemLog(Calendar cal) {
		if (config == null)
			return -1;
		int ret = config.requestSystemLog(cal);
		bRequestLog = config.bRequestLog;
		return ret;
	}
}
