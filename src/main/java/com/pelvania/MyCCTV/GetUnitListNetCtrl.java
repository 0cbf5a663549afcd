/*
 * Logs in to a device, reads framed replies in a loop on the calling thread, and uses them to
 * build a list of sub-units for the unit given to the constructor. After login it asks for a
 * serial list, then requests site info for one serial at a time. Each reply turns into a unitData
 * entry and removes its serial from the list. Requests are written from a HandlerThread, and the
 * caller waits up to 1000 ms on syncHandler for each send. When no serials remain, adjacent equal
 * aliases are made distinct, the list goes to DiscoveryInterface.FindSubUnitList and the
 * connection is closed.
 */
package com.pelvania.MyCCTV;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public class GetUnitListNetCtrl extends BaseNetCtrl {
	private static final String TAG = "WebEye_GetUnitList";

	/**
	 * Each id serves both as the header commandId on the wire and as Message.what for
	 * handlerUnitListCmd.
	 */
	static final int WESP10_GETLIST = 0x1001;
	static final short WESP10_SITEINFO = 0x1002;

	/**
	 * sitelist gathers entries parsed from site-info replies; serial_list holds the serials still
	 * to query, always taken from the front.
	 */
	private ArrayList<unitData> sitelist;
	private ArrayList<String> serial_list;
	/**
	 * dbId of the parent unit; used in logs, passed to FindSubUnitList and parsed with
	 * Integer.parseInt when error code 2 arrives.
	 */
	private String index = "";
	HandlerThread htUnitList;

	@Override
	public void run() {
		if (RequestLogin("") != 0) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			Log.e(TAG, "Login Fail~!!");
			return;
		}

		JWESP10Header header = new JWESP10Header();
		int this_size = 0;
		// Default body buffer of 3328 bytes; a larger body replaces it with a bigger array, which
		// is then reused for later messages.
		byte[] body = new byte[128 * 26];

		try {
			for (;;) {
				if (readHeader(header) == false) {
					Log.w(TAG, "Network Error");
					webeyeParm.webeyeService.loginFail(webeyeParm, -1);
					onDisconnect();
					return;
				}

				if (header.bodySize > (128 * 26)) {
					this_size = header.bodySize;
					body = new byte[this_size];
					inStream.readFully(body, 0, header.bodySize);
				} else if (header.bodySize > 0) {
					inStream.readFully(body, 0, header.bodySize);
				}

				// Only -1 ends the loop; -2, -3 and 0 keep reading headers.
				if (processMessage(header, body) == -1) {
					return;
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Network Error");
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
		}
	}

	/**
	 * Connection parameters are filled only when win_dvr is 1; GetUnitList returns -1 if
	 * webeyeParm is null.
	 */
	GetUnitListNetCtrl(unitData unit, JWebEyeInterface webeyeService) {
		if (unit.win_dvr == 1) {
			webeyeParm = new JWebEyeParm();

			webeyeParm.address = unit.str_ip;
			webeyeParm.port = unit.num_port;
			webeyeParm.username = unit.str_id;
			webeyeParm.password = unit.str_pw;
			webeyeParm.webeyeService = webeyeService;
			this.index = unit.dbId;
		}

		// All list and site-info requests are written on this thread through handlerUnitListCmd.
		htUnitList = new HandlerThread("HandlerThreadUnitList");
		htUnitList.start();
		syncHandler = new Object();
		handlerUnitListCmd = new Handler(htUnitList.getLooper(),callbackUnitList);
	}

	@Override
	public void onDisconnect() {
		// After quit, queued requests are not processed, so a pending RequestSiteList or
		// RequestSiteInfo wait ends only by its 1000 ms timeout.
		htUnitList.quit();
		super.onDisconnect();
	}

	public int GetUnitList() {
		if (null == webeyeParm) {
			return -1;
		}
		if (isConnected) {
			return -1;
		}
		return Login();
	}
	
	private int processMessage(JWESP10Header header, byte[] body) {
		DataInputStream dis = null;

		// dis stays null for empty or error bodies, so the handlers below must tolerate a null
		// stream.
		if (header.bodySize > 0 && header.errorCode == 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(body, 0, header.bodySize);
			dis = new DataInputStream(bais);
		}

		switch (header.errorCode) {
			case 0:
				break;
			case 0x8000000:
				Log.e(TAG,"Error code ERR_INVALID_CMD : " + header.errorCode + "("+ index + ")");
				return -3;
			// Error 2 reports a login failure but still falls through to the command dispatch.
			case 2:
				((DiscoveryInterface) webeyeParm.webeyeService).loginFail(webeyeParm, Integer.parseInt(index));
				break;
			default:
				Log.e(TAG, "Error code : " + header.errorCode + "(" + index + ")");
				return -2;
		}

		switch (header.commandId) {
			case 1: {
				// -1 fails and disconnects, 0 reports success and asks for the list, and any other
				// value keeps reading.
				int result = LoginResponse(header, dis);
				if (result == -1) {
					webeyeParm.webeyeService.loginFail(webeyeParm, -1);
					onDisconnect();
					return -1;
				} else if (result == 0) {
					webeyeParm.webeyeService.loginOK(webeyeParm);
					return RequestSiteList();
				}
				return 0;
			}
			case WESP10_GETLIST:
				break;
			case WESP10_SITEINFO:
				return ResponseSiteInfo(dis, header.bodySize);
			default:
				return -1;
		}

		// Reached only for WESP10_GETLIST; every other command returns inside the switch.
		ResponseSiteList(dis, header.bodySize);
		return 0;
	}
	
	Handler handlerUnitListCmd;
	private Object syncHandler;
	Handler.Callback callbackUnitList = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case WESP10_GETLIST:
				_RequestSiteList();
				break;
			case WESP10_SITEINFO:
				_RequestSiteInfo();
				break;
			default:
				break;
			}
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}
			return false;
		}
	};

	/**
	 * The message is posted from a fresh thread while this thread waits until the callback
	 * notifies or 1000 ms pass; the result is always 0.
	 */
	public int RequestSiteList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerUnitListCmd.obtainMessage(WESP10_GETLIST);
				handlerUnitListCmd.sendMessage(msg);				
			}
		}).start();
		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	private void _RequestSiteList(){
		// Both lists are reset here, so a repeated list request drops earlier results.
		sitelist = new ArrayList<unitData>();
		serial_list = new ArrayList<String>();

		byte[] buffer = new byte[12];

		writeHeader(buffer, 0, WESP10_GETLIST, 0);

		try {
			outStream.write(buffer, 0, buffer.length);
			outStream.flush();
			Log.d(TAG, "outStream write");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is an int count followed by that many 24-byte NUL-padded serials; the text before
	 * the first NUL is kept, e.g. "AB12\0\0…" gives "AB12". FindSubUnitSerialList is called even
	 * after a null stream or read error.
	 */
	private void ResponseSiteList(DataInputStream dis, int bodySize) {
		if (dis != null && serial_list != null) {
			try {
				int buffercnt = 0;

				// 버퍼의 수를 읽음
				buffercnt = dis.readInt();
				Log.d(TAG, "Unit count : " + buffercnt);

				for (int i = 0; i < buffercnt; i++) {
					byte[] buffer = new byte[24];
					dis.read(buffer, 0, 24);
					String[] serial = new String(buffer).split("\0");
					serial_list.add(serial.length > 0 ? serial[0] : "");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (dis == null) {
				Log.e(TAG, "DataInputStream is null");
			} else if (serial_list == null) {
				Log.e(TAG, "serial_list is null");
			}
		}

		((DiscoveryInterface) webeyeParm.webeyeService).FindSubUnitSerialList(this);
	}

	public void RequestSiteInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerUnitListCmd.obtainMessage(WESP10_SITEINFO);
				handlerUnitListCmd.sendMessage(msg);
			}
		}).start();
		
		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void _RequestSiteInfo(){
		// A non-empty serial_list is required; the head entry is always the one queried.
		if (sitelist == null || serial_list == null || serial_list.size() <= 0) {
			Log.e(TAG, "Serial List is null~!!");
			return;
		}

		byte[] buffer = new byte[12];
		// Body length 28 is the 24-byte serial plus the four zero bytes written after it.
		writeHeader(buffer, 0, WESP10_SITEINFO, 28);
		byte[] serial = new byte[24];

		try {
			outStream.write(buffer, 0, buffer.length);
			String tmp = serial_list.get(0);
			System.arraycopy(tmp.getBytes(), 0, serial, 0, tmp.length());
			outStream.write(serial);

			outStream.writeByte(0);
			outStream.writeByte(0);
			outStream.writeByte(0);
			outStream.writeByte(0);
			outStream.flush();
			Log.d(TAG, "outStream write");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one site-info reply in fixed order: type byte, flag short, auth byte, four magic
	 * shorts, 24-byte model, 24-byte alias, two skipped 16-byte fields, 24-byte serial, 24-byte
	 * IP, two 48-byte blocks, 6 skipped bytes, port, 12 skipped bytes, channel count, enable count
	 * and enable words.
	 */
	private int ResponseSiteInfo(DataInputStream dis, int bodySize) {
		Log.d(TAG, "ResponseSiteInfo");
		byte[] buffer = new byte[24];
		byte[] temp = new byte[200];
		String alias = "";
		short buffercnt = 0;
		int flag = 0;
		unitData sitelist1 = new unitData();
		sitelist1.win_dvr = 2;
		int before = serial_list.size();

		try {
			byte type = dis.readByte();
			// Bit 0x8000 marks a remote DVR and bit 4 a service channel. Bit 8 makes the following
			// byte decide auth, where only the value 1 gives true.
			flag = dis.readShort() & 0xFFFF;

			if ((flag & 0x8000) != 0) {
				isRemoteDVR = 1;
				sitelist1.remoteDVR = 1;
			} else {
				isRemoteDVR = 0;
				sitelist1.remoteDVR = 0;
			}

			if ((flag & 4) != 0) {
				isServiceChannel = 1;
				sitelist1.serviceChannel = 1;
			} else {
				isServiceChannel = 0;
				sitelist1.serviceChannel = 0;
			}

			if ((flag & 8) != 0) {
				sitelist1.bsubUnitConnectAuth = dis.read() == 1;
			} else {
				sitelist1.bsubUnitConnectAuth = true;
				dis.read();
			}

			short[] magic = { dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort() };

			sitelist1.magic = magic;

			dis.read(buffer, 0, 24);
			String[] serial = new String(buffer).split("\0");
			if (serial != null && serial.length > 0) {
				sitelist1.str_model = serial[0];
			} else {
				sitelist1.str_model = "";
			}

			dis.read(buffer, 0, 24);
			String[] aliase = new String(buffer, "euc-kr").split("\0");

			if (aliase != null && aliase.length > 0) {
				if (aliase[0].length() > 0) {
					Log.e(TAG, aliase[0]);
					sitelist1.str_alias = aliase[0];
				} else {
					sitelist1.str_alias = "";
				}
			} else {
				sitelist1.str_alias = "";
			}

			dis.read(buffer, 0, 16);
			dis.read(buffer, 0, 16);

			// buffer is 24 bytes long, so this and the IP read each take 24 bytes.
			dis.read(buffer);
			String[] str_serial = new String(buffer).split("\0");
			if (str_serial != null && str_serial.length > 0) {
				sitelist1.str_serial = str_serial[0];
			} else {
				sitelist1.str_serial = "";
			}

			dis.read(buffer);
			String[] str_ip = new String(buffer).split("\0");
			if (str_ip != null && str_ip.length > 0) {
				sitelist1.str_ip = str_ip[0];
			} else {
				sitelist1.str_ip = "";
			}

			// The second 48-byte block overwrites the first and becomes the long alias: bytes up
			// to the first NUL, at most 48, decoded as EUC-KR; "Cam1\0" gives j = 4.
			dis.read(temp, 0, 48);
			dis.read(temp, 0, 48);

			byte[] aliasBytes = new byte[100];
			int j = 0;
			
			// copy the null-terminated alias (at most 48 bytes)
			for (j = 0; (j < 48 && temp[j] != 0); j++) {
				aliasBytes[j] = temp[j];
			}
			aliasBytes[j] = 0;

			alias = new String(aliasBytes, 0, j, "euc-kr");

			dis.read(temp, 0, 6);

			sitelist1.num_port = dis.readUnsignedShort();

			dis.read(temp, 0, 12);
			sitelist1.cnt_channel = dis.readShort();

			buffercnt = dis.readShort();

			// The unit is kept only if its first enable word is nonzero, with bFind 1 for type 2
			// and 3 otherwise. Enable words beyond ChannelEnable.length are read and dropped. The
			// tail skip is 4·n·5+20 bytes, so 60 for n = 2.
			if (buffercnt == 0) {
				sitelist1.ChannelEnable[0] = dis.readInt();
				
				Log.d(TAG, "Channel Enable : "+sitelist1.ChannelEnable);

				if (sitelist1.ChannelEnable[0] != 0) {
					if (type != 2) {
						sitelist1.bFind = 3;
						sitelist.add(sitelist1);
					} else {
						sitelist1.bFind = 1;
						sitelist.add(sitelist1);
					}
				}
				else
				{
					Log.w(TAG, "Enable Channel count is 0");
				}
				
				dis.read(temp, 0, 40);
			} else {
				for (int ii = 0; ii < buffercnt; ii++) {
					int enable = dis.readInt();
					if (ii < sitelist1.ChannelEnable.length) {
						sitelist1.ChannelEnable[ii] = enable;
					}
				}

				if (sitelist1.ChannelEnable[0] != 0) {
					if (type != 2) {
						sitelist1.bFind = 3;
						sitelist.add(sitelist1);
					} else {
						sitelist1.bFind = 1;
						sitelist.add(sitelist1);
					}
				}
				else
				{
					Log.w(TAG, "Enable Channel count is 0");
				}
				
				dis.skipBytes(4 * buffercnt * 5 + 20);
			}

			// Any set flag bit replaces the 24-byte alias with the long alias.
			if (flag != 0) {
				sitelist1.str_alias = alias;
			}
			
			dis.readInt();

			// Only the first serial equal to the reply's serial is removed.
			for (int i = 0; i < serial_list.size(); i++) {
				if (sitelist1.str_serial.equals(serial_list.get(i))) {
					serial_list.remove(i);
					break;
				}
			}
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If nothing was removed, for example after a read error, the head serial is dropped so
		// the next request moves on. With before = 3 and still 3 entries, the list drops to 2.
		if (before > 0 && serial_list.size() == before) {
			serial_list.remove(0);
		}

		// Returning 0 keeps the read loop going for the next reply; the final -1 ends run() after
		// the list is reported and the connection is closed.
		if (serial_list.size() > 0) {
			RequestSiteInfo();
			return 0;
		}

		aliasEquals(0, false);

		((DiscoveryInterface) webeyeParm.webeyeService).FindSubUnitList(index, sitelist);
		onDisconnect();

		return -1;
	}

	/**
	 * Walks the list recursively from startNum and appends "_" plus the IP to each alias that
	 * equals its neighbour's. Aliases "A","A","B" with IPs 1,2,3 become "A_1","A_2","B". Only
	 * adjacent entries are compared, and the walk stops at the first empty alias.
	 */
	private void aliasEquals(int startNum, boolean isEquals) {
		if (sitelist == null || startNum >= sitelist.size() || startNum < 0) {
			return;
		}

		String tmp = sitelist.get(startNum).str_alias;

		if (tmp != null && tmp.length() > 0) {
			if (startNum + 1 < sitelist.size()) {
				String compare = sitelist.get(startNum + 1).str_alias;
				if (compare.equals(tmp)) {
					aliasEquals(startNum + 1, true);
					isEquals = true;
				} else {
					aliasEquals(startNum + 1, false);
				}
			}
		}

		if (isEquals) {
			sitelist.get(startNum).str_alias = tmp + "_" + sitelist.get(startNum).str_ip;
		}
	}
}
