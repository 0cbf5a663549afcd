/*
 * Client for the recorder's config service (category 3, SNI given in sni, "wesp.config"), used by the
 * log screens for the system log. Replies are handled on this thread and handed to the screen's
 * ConfigInterface; requests and keep-alives are sent from a handler thread.
 *
 * Messages (WESP10 12-byte header as BaseNetCtrl.writeHeader/readHeader, category 3; all integers
 * big-endian; replies are matched by command id only, any transmit type):
 *  0x0001 login      BaseNetCtrl handshake (REQ, challenge, CLI digest, RES body read by LoginResponse).
 *  0x1003 open site  only for win_dvr 2, after login: REQ body = serial[24] (BaseNetCtrl.openSite);
 *                    reply body laid out as the login RES, AddedFunction i32 at offset 14.
 *  0x0213 system log REQ body 0 (as JWespWebEyeConfigControl.getSystemLog). Reply body:
 *                    i32 count, then count records of
 *                    i32 time(s), i16 msec, i16 payloadSize, u8 reserved, u8 category, i16 channel,
 *                    i32 code, payload[payloadSize] (text -> LogItem.msg; fields split by 4 spaces).
 *                    The whole log, oldest first; the screens keep the day they asked for.
 *  0x0214 log range  sent only when AddedFunction bit 18 is set. REQ body 0. Reply body 8:
 *                    i32 first, i32 last (seconds of the oldest / newest system log).
 *                    (Code not in the checkout: taken next to 0x0213.)
 *  0x0003 keep-alive CLI body 0, every timeout/2 s after login; no reply expected.
 * A reply with errorCode != 0 to 0x0213/0x0214 ends the request without a callback.
 */
package com.pelvania.MyCCTV;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ConfigNetCtrl extends BaseNetCtrl {
	private static final String TAG = "WebEye_ConfigNetCtrl";

	static final short M_SYSTEM_LOG_GET = 0x0213;
	static final short M_SYSTEM_LOG_RANGE_GET = 0x0214;

	public String sni = "";
	public boolean bRequestLog = false;

	HandlerThread htConfig;
	Handler handlerConfigCmd;

	Handler.Callback callbackConfig = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == WESP10_KEEPALIVE) {
				sendKeepAlive();
				handlerConfigCmd.sendEmptyMessageDelayed(WESP10_KEEPALIVE, timeout / 2 * 1000);
			} else {
				sendRequest(msg.what);
			}
			return false;
		}
	};

	public ConfigNetCtrl(JWebEyeParm parm) {
		this.webeyeParm = parm;
		this.category = 3;
		htConfig = new HandlerThread("HandlerThreadConfig");
		htConfig.start();
		handlerConfigCmd = new Handler(htConfig.getLooper(), callbackConfig);
	}

	public boolean isAddedFunctionBit18() {
		return ((AddedFunction >> 18) & 1) == 1;
	}

	public void requestTimeRange() {
		handlerConfigCmd.sendEmptyMessage(M_SYSTEM_LOG_RANGE_GET);
	}

	// the recorder sends its whole log; the caller keeps the day of cal
	public int requestSystemLog(Calendar cal) {
		if (webeyeParm == null || isConnected == false) return -1;
		bRequestLog = true;
		handlerConfigCmd.sendEmptyMessage(M_SYSTEM_LOG_GET);
		return 0;
	}

	private void sendRequest(int command) {
		byte[] header = new byte[WESP10_HEADER_SIZE];
		writeHeader(header, TRANSMIT_REQ, command, 0);

		try {
			outStream.write(header, 0, header.length);
			outStream.flush();
		} catch (NullPointerException e) {
			bRequestLog = false;
			e.printStackTrace();
		} catch (IOException e) {
			bRequestLog = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnect() {
		htConfig.quit();
		super.onDisconnect();
	}

	@Override
	public void run() {
		if (RequestLogin(sni) != 0) {
			onDisconnect();
			return;
		}

		JWESP10Header header = new JWESP10Header();
		while (!isTerminate) {
			if (!readHeader(header)) {
				break;
			}
			processingMessage(header);
		}
		bRequestLog = false;
		onDisconnect();
	}

	private void loginDone() {
		handlerConfigCmd.sendEmptyMessageDelayed(WESP10_KEEPALIVE, timeout / 2 * 1000);
		webeyeParm.webeyeService.loginOK(webeyeParm);
	}

	private void processingMessage(JWESP10Header header) {
		try {
			byte[] buf = new byte[header.bodySize];
			inStream.readFully(buf, 0, header.bodySize);
			DataInputStream din = new DataInputStream(new ByteArrayInputStream(buf, 0, header.bodySize));

			switch (header.commandId) {
			case WESP10_LOGIN:
			{
				int ret = LoginResponse(header, din);
				if (ret == 0) {
					if (webeyeParm.win_dvr == 2) {
						openSite(webeyeParm.serial);
					} else {
						loginDone();
					}
				} else if (ret != -2) {
					webeyeParm.webeyeService.loginFail(webeyeParm, header.errorCode);
					isTerminate = true;
				}
				break;
			}
			case WESP10_OPENSITE:
			{
				if (header.errorCode != 0) {
					webeyeParm.webeyeService.loginFail(webeyeParm, header.errorCode);
					isTerminate = true;
					break;
				}
				din.skipBytes(14);
				AddedFunction = din.readInt();
				loginDone();
				break;
			}
			case M_SYSTEM_LOG_RANGE_GET:
			{
				if (header.errorCode != 0) break;
				int first = din.readInt();
				int last = din.readInt();
				((ConfigInterface) webeyeParm.webeyeService).onSystemLogRange(first, last);
				break;
			}
			case M_SYSTEM_LOG_GET:
			{
				if (header.errorCode != 0) {
					bRequestLog = false;
					break;
				}
				ArrayList<LogItem> logList = new ArrayList<LogItem>();
				int count = din.readInt();
				for (int i = 0; i < count; i++) {
					LogItem log = new LogItem();
					log.time = din.readInt();
					log.mtime = din.readShort();
					short payloadSize = din.readShort();
					din.readByte();
					log.category = din.readByte();
					log.channel = din.readShort();
					log.code = din.readInt();
					if (payloadSize > 0) {
						byte[] payload = new byte[payloadSize];
						din.readFully(payload);
						log.msg = new String(payload).trim();
					}
					logList.add(log);
				}
				bRequestLog = false;
				((ConfigInterface) webeyeParm.webeyeService).onSystemLog(logList);
				break;
			}
			default:
				break;
			}
		} catch (IOException e) {
			bRequestLog = false;
			Log.e(TAG, "processingMessage", e);
		}
	}
}
