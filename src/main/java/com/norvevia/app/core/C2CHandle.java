/*
 * Bridges Java code to a native call library and tracks up to 16 connections in slot arrays
 * indexed by the connection ID that the native call-out returns. Callers get the single instance
 * through getInstance, open calls with myCPlatformCallOut and close them with myCPlatformCallStop,
 * which keep the slot flags, types and count in step. Each outgoing command gets a base64url type
 * plus a running hex counter. Incoming string commands are rebuilt from fragments, decoded into a
 * per-line stream and dispatched by connection type, while message, video and audio notifications
 * go straight to the registered Callback.
 */
package com.norvevia.app.core;

import android.util.Log;

import com.pelvania.MyCCTV.MyBase64;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class C2CHandle {
	/**
	 * Marks all 16 slots free with type -1 and clears the static login strings, so credentials
	 * passed to setLogin before the first getInstance call are wiped.
	 */
	private C2CHandle() {
		for (int i = 0; i < connectionList.length; i++) {
			connectionList[i] = false;
			connectionType[i] = -1;
		}
		total_connection = 0;
		c2cLoginAcc = "";
		c2cLoginPwd = "";
	}

	public static String c2cLoginAcc;
	public static String c2cLoginPwd;

	private static C2CHandle handler = null;

	private Callback callback;

	public interface Callback {

		void C2CMessage(final int aConId, final int aMsgType, final int aMsgId);

		void C2CVideoFrame(final int aConId, final int aVideoId,
				final int aVideoSize);

		void C2CAudioFrame(final int aConId, final int aAudioSize,
				final int aFrameId);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Slot i is in use when connectionList[i] is true; connectionType[i] then holds the conType
	 * given at call-out, and -1 otherwise.
	 */
	public boolean[] connectionList = new boolean[16];
	public int[] connectionType = new int[16];
	public int total_connection = 0;

	/**
	 * Creates the instance on the first call; every call, not only the first, resets cmdNumber to
	 * 0, so the command sequence starts again.
	 */
	public static C2CHandle getInstance() {
		if (handler == null)
			handler = new C2CHandle();

		cmdNumber = 0;
		return handler;
	}

	private static final String TAG = "WebEye_C2CHandle";

	public static void setLogin(String cAcc, String cPwd) {
		c2cLoginAcc = cAcc;
		c2cLoginPwd = cPwd;
	}

	public native int CPlatformInitial(String ac, String pd, String svrAddr);

	/**
	 * Returns -1 without any native call once 16 slots are counted; a negative native result is
	 * returned as is and leaves the slots unchanged. The ID is used directly as an index, so an ID
	 * of 16 or more throws ArrayIndexOutOfBoundsException.
	 */
	public int myCPlatformCallOut(String srclocId, String dstlocId,
			String mediaFmt, int conType) {
		int connectionID = -1;
		if (total_connection < 16) {
			connectionID = this.CPlatformCallOut(srclocId, dstlocId, mediaFmt);
			if (connectionID >= 0) {
				connectionList[connectionID] = true;
				connectionType[connectionID] = conType;
				total_connection++;
			}
		}
		return connectionID;
	}

	public void closeAllConnection() {
		for (int i = 0; i < 16; i++) {
			myCPlatformCallStop(i);
		}
	}

	/**
	 * A free slot returns -1 without any native call, which lets closeAllConnection visit all 16
	 * IDs; the slot is released only when the native stop returns 0 or more.
	 */
	public int myCPlatformCallStop(int connectionID) {
		int result = -1;
		if (connectionList[connectionID]) {
			result = this.CPlatformCallStop(connectionID);
			if (result >= 0) {
				total_connection--;
				connectionList[connectionID] = false;
				connectionType[connectionID] = -1;
			}
		}

		return result;
	}

	public native int CPlatformCallStop(int conId);

	public native int CPlatformRelease();

	public native int CPlatformSendCommand(int conId, String cType,
			String cStr, boolean cLog);

	public int myCPlatformSendCommandRtp(int conID, String cmdType,
			String cmdStr, boolean cmdLog) {
		// Splits cmdNumber into four big-endian bytes printed as eight hex digits: cmdNumber 258
		// gives 00000102, and a byte of -1 prints as ff.
		byte byteArray[] = new byte[4];
		byteArray[0] = (byte) ((cmdNumber >> 24) & 0xFF);
		byteArray[1] = (byte) ((cmdNumber >> 16) & 0xFF);
		byteArray[2] = (byte) ((cmdNumber >> 8) & 0xFF);
		byteArray[3] = (byte) ((cmdNumber) & 0xFF);
		String hexString = new String(String.format("%02x%02x%02x%02x",
				byteArray[0], byteArray[1], byteArray[2], byteArray[3]));
		String cmdType2 = MyBase64.encode_url(cmdType) + hexString;

		Log.e(TAG, "line = " + conID + " cmd2 = " + cmdType2 + " cmdMsg = "
				+ cmdStr + " resend = " + cmdLog);
		// The counter advances before the native send, so a send that fails still uses up its
		// number.
		cmdNumber++;
		return this.CPlatformSendCommand(conID, cmdType2, cmdStr, cmdLog);
	}

	public static int cmdNumber;

	public native int CPlatformStartRegisterProcess(String susertag,
			String sinterfacetag, String scallidtag);

	public native String CPlatformGetRegistrationId(String aPrefix);

	public native String CPlatformGetRegistrationPassword();

	public native int CPlatformCallOut(String locId, String remId,
			String mediaFmt);

	public int JRecvProtocolByteCommand(int cParameter1, int cParameter2,
			int cParameter3, byte[] cParameter4, int cParameter5) {
		return 0;
	}

	public int JRecvProtocolStringCommand(int cParameter1, int cParameter2,
			String cParameter3, String cParameter4) {
		return 0;
	}

	public int JPushMessage(int cParameter1, int cParameter2) {
		return 0;
	}

	public int JPushVideo(byte[] cParameter1, int cParameter2,
			int cParameter3, int cParameter4, int cParameter5) {
		return 0;
	}

	public int JPushAudio(short[] cParameter1, int cParameter2,
			int cParameter3, int cParameter4, int cParameter5) {
		return 0;
	}

	public int JPushFFMPEGVideo(byte[] bPicBuffer, int width, int height,
			int length, int rate, int nVideoPos, int nVideoType) {
		return 0;
	}

	public int JPushFFMPEGAudio(byte[] bPicBuffer, int nPicPos, int nPicType,
			int channel, int bitrate) {
		return 0;
	}

	public int JRecvProtocolCommandError(int cParameter1, int cParameter2) {
		return 0;
	}

	public int JRecvRtpByteCommand(int cParameter1, int cParameter2,
			int cParameter3, byte[] cParameter4, int cParameter5) {
		return 0;
	}

	public void C2CMessage(final int aConId, final int aMsgType,
			final int aMsgId) {
		if (callback == null) {
			return;
		}
		callback.C2CMessage(aConId, aMsgType, aMsgId);
	}

	public void C2CVideoFrame(final int aConId, final int aVideoId,
			final int aVideoSize) {
		if (callback == null) {
			return;
		}
		callback.C2CVideoFrame(aConId, aVideoId, aVideoSize);
	}

	public void C2CAudioFrame(final int aConId, final int aAudioSize,
			final int aFrameId) {
		if (callback == null) {
			return;
		}
		callback.C2CAudioFrame(aConId, aAudioSize, aFrameId);
	}

	/**
	 * callback_string keeps the last decoded message of each line, while callback_string_temp is a
	 * single fragment buffer shared by every line and not indexed by line.
	 */
	public static byte[][] callback_string = new byte[16][];
	public static String callback_string_temp = "";

	static {
		// Runs when the class is first initialized, so the native methods are bound before any
		// instance exists; a missing library throws UnsatisfiedLinkError here.
		System.loadLibrary("ntil");

	}

	public static DataInputStream[] inStream = new DataInputStream[16];
	public static DataOutputStream[] outStream = new DataOutputStream[16];
	public static ByteArrayInputStream[] baiStream = new ByteArrayInputStream[16];

	public int JRecvRtpStringCommand(int line, int cmd_type, String cmd_type2,
			String cmdRtp) {
		// Rejects lines outside 0 to 15 and null text before they can index the arrays or reach
		// the string switch, which throws on null.
		if (line < 0 || line >= connectionType.length || cmdRtp == null) {
			Log.e(TAG, "Wrong data has been received");
			return 0;
		}
		switch (cmdRtp) {
		case "C2C_P2P_MODE":
			switch (connectionType[line]) {
			default:
				break;
			}
			break;
		case "C2C_RELAY_MODE":
			switch (connectionType[line]) {
			default:
				break;
			}
			break;
		default:
			// Only the first five characters of cmd_type2 choose the action; a null or shorter
			// value becomes an empty prefix and ends in the error log.
			String get_cstr = (cmd_type2 == null || cmd_type2.length() < 5) ? ""
					: cmd_type2.substring(0, 5);

			// "wesp." ends a message, "wesp," marks a fragment to be appended
			if (get_cstr.equals("wesp."))
			{
				// Fragments AB marked wesp, followed by CD marked wesp. leave the buffer as ABCD,
				// which is decoded as one base64url message.
				callback_string_temp += cmdRtp;

				callback_string[line] = MyBase64.decode_url(
						callback_string_temp).clone();
				// Clearing the buffer keeps the next message from starting with this one's text.
				callback_string_temp = "";

				try {
					// The line's previous streams are closed and replaced, so reading always
					// starts at byte 0 of the new message.
					if (baiStream[line] != null) {
						baiStream[line].close();
						baiStream[line] = null;
					}
					baiStream[line] = new ByteArrayInputStream(
							callback_string[line]);

					if (inStream[line] != null) {
						inStream[line].close();
						inStream[line] = null;
					}
					inStream[line] = new DataInputStream(baiStream[line]);

				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Called only after the streams exist, so the handler can read from
				// inStream[line].
				message_handle(line);
			} else if (get_cstr.equals("wesp,")) {
				callback_string_temp += cmdRtp;
			} else {
				Log.e(TAG, "Wrong data has been received");
			}

			break;
		}
		return 0;
	}

	/**
	 * Chooses by the conType stored for the line at call-out; a line that was never opened has
	 * type -1 and takes the default branch.
	 */
	public void message_handle(int line) {
		switch (connectionType[line]) {
		case 5:

			break;

		default:
			break;
		}
	}
}
