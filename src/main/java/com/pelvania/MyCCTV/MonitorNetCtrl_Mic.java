/*
 * Runs a microphone talk-back channel on top of BaseNetCtrl's socket: after login it asks the
 * remote side for content info, learns from it whether a mic channel exists and its sample format,
 * starts a service for that content and then streams captured, encoded PCM. The public request
 * methods post a message to a private HandlerThread and block on syncHandler for up to one second;
 * the callback runs the matching underscore method, which writes a 12-byte header and body to
 * outStream under its lock, then notifies. run() reads response headers in a loop and hands each
 * to processingMessage, which can chain further requests. A separate recording thread reads
 * AudioRecord, encodes, and writes audio packets to the same outStream.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared state between the reader loop and the recording thread: SamplePerSec, enc and
 * isMicAvailable are filled from the content-info response and read later by startRecording and
 * the sender loops.
 */
public class MonitorNetCtrl_Mic extends BaseNetCtrl {
	/**
	 * The channel number is appended in the constructor, so each instance logs under its own tag.
	 */
	private String TAG = "WebEye_Monitor_Mic ";
	private AudioRecord recorder = null;
	private Thread recordingThread = null;
	private boolean isRecording = false;
	/**
	 * Samples per AudioRecord read in the G.729-style path; 1920 samples at 8000 Hz is 240 ms, or
	 * six 320-sample frames.
	 */
	private int BufferElements2Rec = 1920;
	private int BytesPerElement = 2;
	/**
	 * Set when the mic content entry in the content-info response has a zero in its fourth byte;
	 * _startService then sends 0 instead of 1 in the matching request byte.
	 */
	private boolean bmicChk = false;
	public boolean isChannelPicker = false;
	private int streamType = 6;
	public int addFunction = 0;

	private boolean bMode;
	/**
	 * 1 only after a content-info response lists a mic entry (type 4) with a non-zero length;
	 * reset to 0 at the start of each such response.
	 */
	public int isMicAvailable;

	private StreamInfo[] streams;
	/**
	 * Encoding byte from the last entry parsed in a content-info response; 6 selects the G.711
	 * sender in startRecording.
	 */
	int enc;
	private SpeechProcessing speechProcessor = null;
	private boolean bResolutionMap = false;
	/**
	 * Filled by the resolution-map response as (name, resolution number as text) pairs and used by
	 * the stream-info response to label each stream.
	 */
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();

	public String sni = "";

	/**
	 * Private message codes for the command handler; the other codes it accepts (12, 10, 4) are
	 * the same numbers as the command IDs those requests put in the header.
	 */
	private final int START_SERVICE = 0x5001;
	private final int STOP_SERVICE = 0x5003;
	private final int SEND_ACK = 0x5005;

	/**
	 * Runs on htMic's looper, so every socket write triggered through it is serialized on that one
	 * thread. notifyAll fires after any message, including unknown codes, which releases whichever
	 * caller is waiting on syncHandler.
	 */
	Handler.Callback callbackMic = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case START_SERVICE:
				boolean mode = message.arg1 == 1;
				_startService(mode);
				break;
			case STOP_SERVICE:
				_stopService();
				break;
			case SEND_ACK:
				_sendAck();
				break;
			case 12:
				_requestResolutionMap();
				break;
			case 10:
				_requestStreamsInfo();
				break;
			case 4:
				_requestContentInfo();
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

	Activity parent;
	HandlerThread htMic;
	Handler handlerMicCmd;
	private Object syncHandler;

	/**
	 * The cast means context must be an Activity or construction fails with ClassCastException.
	 * The handler thread is started here, so messages can be posted as soon as the object exists;
	 * it is stopped only by onDisconnect.
	 */
	public MonitorNetCtrl_Mic(JWebEyeParm webeyeParm, Context context, String sni) {
		super();
		this.webeyeParm = webeyeParm;
		TAG += webeyeParm.channelNum;
		parent = (Activity)context;
		htMic = new HandlerThread("HandlerThreadMic");
		htMic.start();
		handlerMicCmd = new Handler(htMic.getLooper(), callbackMic);
		syncHandler = new Object();
		this.sni = sni;

		isMicAvailable = 0;
		recorder = null;
	}

	/**
	 * The message is posted from a short-lived thread while the caller waits on syncHandler; if
	 * the handler finishes before this thread reaches wait, the caller simply waits the full 1000
	 * ms.
	 */
	public void requestStreamsInfo() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handlerMicCmd.obtainMessage(10);
				handlerMicCmd.sendMessage(message);
			}
		});
		t.start();

		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears any previous stream list before asking again, so streams is null until the
	 * stream-info response rebuilds it.
	 */
	private void _requestStreamsInfo() {
		byte[] sendBuff = new byte[12];
		if (streams != null) {
			streams = null;
		}

		// The last header argument is the body size; here one body byte, the channel number,
		// follows.
		writeHeader(sendBuff, 0, 10, 1);

		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}

			synchronized (outStream) {
				outStream.write(sendBuff, 0, sendBuff.length);
				outStream.write(webeyeParm.channelNum);
				outStream.flush();
				WebEye.NSLog.d(TAG, "Channel " + webeyeParm.channelNum + " request stream info");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void requestContentInfo() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handlerMicCmd.obtainMessage(4);
				handlerMicCmd.sendMessage(message);
			}
		});
		t.start();

		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Sent both through the handler and directly from processingMessage after login or a
	 * capability response, so it may run on either the handler thread or the reader thread.
	 */
	private void _requestContentInfo() {
		byte[] sendBuff = new byte[12];
		if (streams != null) {
			streams = null;
		}

		writeHeader(sendBuff, 0, 4, 1);
		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}


			synchronized (outStream) {
				outStream.write(sendBuff, 0, sendBuff.length);
				// DataOutputStream.write(int) sends only the low byte, so the one body byte is
				// 0xFF.
				outStream.write(-1);
				outStream.flush();
			}

			Log.d(TAG, " request content info for mic");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void requestResolutionMap() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handlerMicCmd.obtainMessage(12);
				handlerMicCmd.sendMessage(message);
			}
		});
		t.start();

		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Body is four zero bytes, matching the size 4 passed to writeHeader.
	 */
	private void _requestResolutionMap() {
		byte[] sendBuff = new byte[12];
		byte[] body = new byte[4];
		if (streams != null) {
			streams = null;
		}

		writeHeader(sendBuff, 0, 12, 4);

		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}

			synchronized (outStream) {
				outStream.write(sendBuff, 0, sendBuff.length);
				outStream.write(body);
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reader loop for this connection; it exits on termination, a failed login, a null input
	 * stream, an interrupt during its short sleep, or a network error.
	 */
	@Override
	public void run() {
		if (RequestLogin(sni) != 0) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		}

		// Keepalives are sent when more than timeout/2 seconds have passed; with timeout 30 that
		// is after 15000 ms without one.
		long lastKeepAliveTime = System.currentTimeMillis();
		isNetError = false;

		JWESP10Header resHeader = new JWESP10Header();

		while (isTerminate == false) {
			if (isConnected && isNetError == false) {
				if (readHeader(resHeader) == false) {
					isNetError = true;
					WebEye.NSLog.e(TAG, "is Net Error :  readHeader(resHeader) == false");
				} else {
					// An error header in category 1 (other than a disabled channel) is reported
					// and answered by closing the input stream and logging in again; if that
					// re-login fails the connection is torn down.
					if (resHeader.errorCode != 0 && resHeader.categoryId == 1
							&& resHeader.errorCode != ERR_DISABLED_CHANNEL) {
						webeyeParm.webeyeService.loginFail(webeyeParm, resHeader.errorCode);

						try {
							inStream.close();
							inStream = null;

							int ret = RequestLogin(sni);
							if (ret != 0) {
								webeyeParm.webeyeService.loginFail(webeyeParm, -1);
								onDisconnect();
								return;
							}
						} catch (Exception e) {
							WebEye.NSLog.e(TAG, "Login error");
						}
					}

					if (inStream == null) {
						Log.e(TAG, ">>>>>>>>>>>What the ㅌㅌ : Stream is null");
						return;
					}
					// Holding the inStream lock keeps other users of the stream from reading while
					// a whole body is consumed.
					synchronized (inStream) {
						if (resHeader.bodySize >= 0) {
							processingMessage(resHeader, inStream);
						} else {
							Log.e(TAG, "errorCode : " + resHeader.errorCode + " bodySize : " + resHeader.bodySize
									+ " commandID : " + resHeader.commandId + " categoryID : " + resHeader.categoryId);
						}
					}

					try {
						sleep(5);
					} catch (InterruptedException e) {
						break;
					}
				}

				long curTime = System.currentTimeMillis();
				if (curTime - lastKeepAliveTime > (timeout / 2) * 1000) {
					sendKeepAlive();
					lastKeepAliveTime = curTime;
				}
			} else {
				if (!isConnected)
					WebEye.NSLog.e(TAG, "Thread : in not connected");
				// A network error is reported to the monitor handler as message 6 with the monitor
				// and channel numbers, and the loop ends without reconnecting.
				if (isNetError) {
					WebEye.NSLog.e(TAG, "Thread : is Net Error");
					((MonitorInterface) webeyeParm.webeyeService).getHandler()
							.obtainMessage(6, webeyeParm.monNum, webeyeParm.channelNum)
							.sendToTarget();

					break;
				}

				Utility.try2SleepMilliSec(10);
			}
		}
	}

	static final int ERR_DISABLED_CHANNEL = 69634;

	public static final byte CONT_VID = 0x00;
	public static final byte CONT_AUD = 0x01;
	public static final byte CONT_MIC = 0x04;
	int PacketSize;
	int SamplePerSec;
	int Channel;
	int BitPerSample;


	static final int ERR_NO_VIDEO = 69633;
	/**
	 * Reused receive buffer; bodies up to 256067 bytes are read into it, larger ones get a fresh
	 * array.
	 */
	private byte[] recv_buf = new byte[256067];


	/**
	 * Dispatches one response by commandId. Every body except an audio-stream response (command 6,
	 * transmit type 2) is first read in full into buf and wrapped in dInput, so each case parses
	 * from memory and the socket stays aligned on the next header even when a case reads less.
	 */
	private synchronized void processingMessage(JWESP10Header jpCmdHeader, DataInputStream dataInputStream) {
		// Oversized bodies are skipped on the socket; if even skipping fails the connection is
		// marked broken.
		if (jpCmdHeader.bodySize > 512067) {
			Log.e(TAG, "너무 큰 바디 사이즈");
			try {
				dataInputStream.skipBytes(jpCmdHeader.bodySize);
			} catch (IOException e) {
				isNetError = true;
			}
			return;
		}

		byte[] buf = recv_buf;
		if (jpCmdHeader.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + jpCmdHeader.errorCode);
		}

		DataInputStream dInput = null;
		ByteArrayInputStream bais = null;
		try {
			// the body of an audio stream response is read directly from the socket stream below
			if (!(jpCmdHeader.commandId == 6 && jpCmdHeader.transmitType == 0x2)) {
				// Bodies between 256068 and 512044 bytes get their own array; between 512045 and
				// 512067 they are skipped. If allocation fails buf becomes null and the
				// NullPointerException handler below ends processing.
				if (jpCmdHeader.bodySize > (buf.length)) {
					if (jpCmdHeader.bodySize > 512044) {
						Log.e(TAG, "header size is too big = " + jpCmdHeader.bodySize);
						dataInputStream.skipBytes(jpCmdHeader.bodySize);
						return;
					}
					try {
						buf = new byte[(jpCmdHeader.bodySize)];
					} catch (OutOfMemoryError error) {
						Log.e(TAG, "OutofMemory Error========================" + jpCmdHeader.bodySize);
						buf = null;
					}
				}
				if (jpCmdHeader.bodySize > (0)) {
					dataInputStream.readFully(buf, 0, (jpCmdHeader.bodySize));
					bais = new ByteArrayInputStream(buf, 0, jpCmdHeader.bodySize);
					dInput = new DataInputStream(bais);
				}
			}
			switch (jpCmdHeader.commandId) {
			case 2:
				WebEye.NSLog.d(TAG, "Receive : WESP10_DISCONNECT");
				break;
			// Login response: any reason other than 0 or -2 disconnects; -2 falls through without
			// further requests. On 0, a win_dvr value of 2 opens the site, otherwise content info
			// is requested right away on this thread.
			case 1: {
				int reason = LoginResponse(jpCmdHeader, dInput);
				if (reason != 0 && reason != -2) {
					Log.e(TAG, "로그인 중에서 오류 : " + reason);
					webeyeParm.webeyeService.loginFail(webeyeParm, jpCmdHeader.errorCode);

					onDisconnect();
					break;
				}

				if (reason == 0) {
					if (webeyeParm.win_dvr == 2) {
						openSite(webeyeParm.serial);
					} else {
						_requestContentInfo();
					}
				}

			}
			break;

			case 7:
				((MonitorInterface) webeyeParm.webeyeService).onServiceStop(webeyeParm);
				break;
			// Content-info response: an int count, then per entry a type byte, the encoding byte,
			// one ignored byte, a flag byte and an int length. Only a mic entry's body is parsed,
			// as four shorts (bits, channels, sample rate, packet size) with the rest skipped, so
			// a length under 8 would make skipBytes negative and skip nothing.
			case 4: {
				isMicAvailable = 0;
				final int channel = webeyeParm.channelNum;
				if (channel < 0) {
					Log.e(TAG, "Target channel for audio is null");
					return;
				}
				int streamCount = dInput.readInt();

				Log.d(TAG, "WESP10_CONTENTINFO = " + streamCount);
				for (int i = 0; i < streamCount; i++) {
					byte contentsType = dInput.readByte();

					// Overwritten on every entry, so the last entry's encoding wins even if it is
					// not the mic entry.
					enc = dInput.readByte();
					dInput.readByte();
					byte s1 = dInput.readByte();

					int contentsLength = dInput.readInt();
					if (contentsLength > 0) {
						switch (contentsType) {
						case 0:
						{
							dInput.skipBytes(contentsLength);
						}
						break;
						case 1:
							dInput.skipBytes(contentsLength);
							break;
						case 4:
							if (s1 == 0)
								bmicChk = true;
							isMicAvailable = 1;
							BitPerSample = dInput.readShort();
							Channel = dInput.readShort();
							SamplePerSec = dInput.readShort();
							PacketSize = dInput.readShort();

							Log.d(TAG, "BitPerSample = " + BitPerSample + ", Channel = " + Channel + ", SamplePerSec = " + SamplePerSec + ", PacketSize = " + PacketSize);

							dInput.skipBytes(contentsLength - 8);
							break;

						default:
							WebEye.NSLog.e(TAG, "undefined content type : error");
							break;
						}
					}
				}
				// Always starts the mic service after parsing, even when no mic entry was found;
				// recording itself still waits for isMicAvailable.
				startService(webeyeParm);
			}
			break;

			// Service-start acknowledgement (transmit type 1): a 24-byte body carries stream
			// parameters and returns early without starting recording; any other size starts
			// recording if a mic was announced. Transmit type 2 is an audio response read straight
			// from the socket.
			case 6: {
				if (jpCmdHeader.transmitType == 1) {
					Log.d(TAG, "<<<< Receive : WESP10_SERVICE_START, body size : "
							+ jpCmdHeader.bodySize + " channel : " + webeyeParm.channelNum);

					if (jpCmdHeader.bodySize == 24) {
						byte enctype = 0;
						dInput.readByte();
						dInput.readByte();
						dInput.readByte();
						dInput.readByte();
						dInput.readByte();
						enctype = dInput.readByte();
						if (enctype != 0)
							webeyeParm.setEncType(enctype);

						// Only the top byte of this int is used as the frame rate, e.g. 0x19000000
						// gives 25.
						int txcount = dInput.readInt();
						txcount = txcount >> 24;
						if (txcount != 0)
							webeyeParm.frameRate = txcount;
						dInput.readByte();

						final byte encquality = dInput.readByte();
						if (encquality > 0)
							webeyeParm.encQuality = encquality;

						Log.d(TAG, "## streamInfo ## :: encType("
								+ webeyeParm.getEncType() + "), frameRate("
								+ webeyeParm.frameRate + "), resolution("
								+ webeyeParm.getResolution() + "), quality("
								+ webeyeParm.encQuality + "), isShowPalRegion("
								+ webeyeParm.isShowPalRegion() + ")");

						return;
					}

					if (isMicAvailable == 1)
						startRecording();

				} else if (jpCmdHeader.transmitType == 2) {
					// Five header bytes plus a four-byte error code are read here, which is why
					// the skip below subtracts 9 from the body size.
					dataInputStream.readByte();
					dataInputStream.readByte();
					dataInputStream.readShort();
					dataInputStream.readByte();

					int errorCode = dataInputStream.readInt();

					if (errorCode != 0) {
						Log.w(TAG, "audio error with code = " + errorCode);
						// discard the rest of the response body
						try {
							dataInputStream.skipBytes(jpCmdHeader.bodySize - 9);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			break;

			// Resolution-map response: a count byte and three padding bytes, then 28-byte entries
			// of a 16-byte NUL-terminated name, width, height, resolution number, an attribute
			// byte and five padding bytes.
			case 12:
			{
				resolutionlist.clear();
				int count = dInput.read();

				for (int i = 0; i < 3; i++)
					dInput.readByte();

				for (int i = 0; i < count; i++) {
					byte[] arr = new byte[16];
					dInput.read(arr, 0, 16);
					int k = 0;
					while (k < arr.length && arr[k] != 0)
						k++;
					// The name ends at the first zero byte; a name using all 16 bytes is kept
					// whole.
					String resInfo_frontName = new String(arr).substring(0, k);
					short resInfo_width = dInput.readShort();
					short resInfo_height = dInput.readShort();
					short resInfo_intResNum = dInput.readShort();
					byte resInfo_Attr = dInput.readByte();

					WebEye.NSLog.d(TAG, "Res Info " + i + " : " + resInfo_frontName + " " + resInfo_width + ", " + resInfo_height + " (" + resInfo_intResNum + "), attr : " + resInfo_Attr);
					resolutionlist.add(new Pair<String, String>(resInfo_frontName, resInfo_intResNum + ""));
					for (int m = 0; m < 5; m++)
						dInput.readByte();
				}
			}
			break;

			// Stream-info response: a negative count triggers a new request instead. Each 20-byte
			// entry becomes a StreamInfo labelled with the resolution-map name whose number
			// matches its resolution byte; entries with zero frame rate or encoding type 4 or 5
			// are dropped.
			case 10: {
				int readbyte = dInput.readByte();
				int count = dInput.readByte();
				if (count < 0) {
					requestStreamsInfo();
					break;
				}
				byte max_capture_block = dInput.readByte();
				byte max_block = dInput.readByte();
				// Replaced before it is filled, so readers see a new array whose slots may stay
				// null.
				streams = new StreamInfo[count];

				synchronized (streams) {
					StreamInfo[] tmp = new StreamInfo[count];
					int tmpcount = 0;
					for (int i = 0; i < count; i++) {
						byte type = dInput.readByte();
						byte encoding_type = dInput.readByte();
						int f = dInput.readInt() >> 24;
						byte resolution = dInput.readByte();
						byte frame_rate = dInput.readByte();
						byte BlockSizeX = dInput.readByte();
						int reserved1 = dInput.readInt() >> 24;
						byte Block_Cols = dInput.readByte();
						byte Block_24Rows = dInput.readByte();
						byte Block_720_576 = dInput.readByte();
						byte Block_360_288 = dInput.readByte();
						byte Mask_Dynimic = dInput.readByte();
						byte Mask_360_288 = dInput.readByte();
						byte Quality_Level = dInput.readByte();

						String streamDesc = "";
						for (int n = 0; n < resolutionlist.size(); n++) {
							String resolutionString = "" + resolution;
							if (resolutionlist.get(n).second.equalsIgnoreCase(resolutionString)) {
								streamDesc = resolutionlist.get(n).first;
							}
						}

						StreamInfo streamInfo = new StreamInfo(type, encoding_type, f, resolution, frame_rate, BlockSizeX, reserved1, Block_Cols, Block_24Rows, Block_720_576, Block_360_288, Mask_Dynimic, Mask_360_288, Quality_Level, streamDesc);

						if (streamInfo.frame_rate > 0) {
							if (streamInfo.encoding_type == 4 || streamInfo.encoding_type == 5) {
								continue;
							}
							tmp[tmpcount] = streamInfo;
							tmpcount++;
						}
					}
					// With three or more entries, encoding type 3 goes to slot 2, slot 0 keeps the
					// highest resolution code and slot 1 the lowest below it. For codes 2, 5, 1 in
					// order: slot0=2 and slot1=2, then slot0=5, then slot1=1.
					if (count >= 3) {
						for (int i = 0; i < tmpcount; i++) {
							if (tmp[i].encoding_type == 3) {
								streams[2] = tmp[i];
							} else {
								if (streams[0] != null) {
									if (streams[0].resolution > tmp[i].resolution) {
										if (streams[1] != null) {
											if (streams[1].resolution > tmp[i].resolution)
												streams[1] = tmp[i];
										} else
											streams[1] = tmp[i];
									} else
										streams[0] = tmp[i];
								} else {
									streams[0] = tmp[i];
									if (streams[1] != null) {
										if (streams[1].resolution > streams[0].resolution)
											streams[1] = streams[0];
									} else
										streams[1] = tmp[i];
								}
							}
						}
					} else {
						// With fewer than three entries, tmp is copied position by position, so
						// dropped entries leave nulls at the end.
						for (int i = 0; i < count; i++)
							streams[i] = tmp[i];
					}
					// Message 5 carries the kept-stream count and the array; the first argument is
					// the monitor number normally and the channel number in channel-picker mode.
					if (!isChannelPicker) {
						((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.monNum, tmpcount, streams).sendToTarget();
					} else {
						((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.channelNum, tmpcount, streams).sendToTarget();
					}
				}
			}
			break;
			// Capability response: 14 leading bytes are skipped and the int at offset 14 holds
			// feature bits, ending the fixed 18-byte part; any extra bytes are consumed, and a
			// 41-byte body reserves its last four for AddedFunction2.
			case 0x1003:
			{
				dInput.readByte();
				dInput.readByte();
				dInput.readShort();
				dInput.readInt();
				dInput.readByte();
				dInput.readShort();
				dInput.readShort();
				dInput.readByte();
				long supportedEvent = dInput.readInt();
				// Bit 6 set enables the resolution map; bit 14 clear means PTZ is supported, set
				// means it is not.
				if (((supportedEvent >> 6) & 1) == 1)
					isResolutionMap = 1;
				if (((supportedEvent >> 14) & 1) == 0)
					isPTZSupported = 1;
				else
					isPTZSupported = 0;
				if (jpCmdHeader.bodySize > 18) {
					int oddSupportEvtCnt = jpCmdHeader.bodySize - 18;
					if (jpCmdHeader.bodySize == 41)
						oddSupportEvtCnt -= 4;
					byte[] oddSupportEvent = new byte[oddSupportEvtCnt];
					dInput.read(oddSupportEvent, 0, oddSupportEvtCnt);
					if (jpCmdHeader.bodySize == 41) {
						supportedEvent = dInput.readInt();
						AddedFunction2 = supportedEvent;
					}
				}
				// Content info is requested after capabilities are stored, continuing the same
				// start-up chain as a successful login.
				_requestContentInfo();
			}
			break;
			default:
				WebEye.NSLog.w(TAG, "Receive default msg, body size:" + jpCmdHeader.bodySize);
				break;
			}
		} catch (IOException e2) {
			WebEye.NSLog.e(TAG, "processingMessage", e2);
		} catch (NullPointerException e3) {
			WebEye.NSLog.e(TAG, "processingMessage", e3);
		} finally {
			// Only the in-memory wrappers are closed; the socket stream passed in stays open for
			// the next header.
			try {

				if (dInput != null) {
					dInput.close();
				}

				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overloads that replace the shared webeyeParm before queuing the request; the one-argument
	 * form always uses mode false.
	 */
	public int startService(JWebEyeParm webeyeParm, boolean mode) {
		this.webeyeParm = webeyeParm;
		return startService(mode);
	}

	public int startService(JWebEyeParm webeyeParm) {
		this.webeyeParm = webeyeParm;
		return startService(false);
	}

	/**
	 * Returns -1 only when no parameters are set; otherwise 0 after the up-to-one-second wait,
	 * whether or not the request was written. Called from the reader thread on content info, so
	 * that thread blocks here too.
	 */
	@SuppressWarnings("static-access")
	private int startService(boolean mode) {
		Log.d(TAG , "startService()");
		if (webeyeParm == null) {
			return -1;
		}

		bMode = mode;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = handlerMicCmd.obtainMessage(START_SERVICE,
						(bMode ? 1 : 0), 0);
				handlerMicCmd.sendMessage(message);
			}
		});
		t.start();

		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Writes a 12-byte body: content count 1, the mic content type, two zero bytes, a flag byte
	 * derived from bmicChk and a zero int. For win_dvr 2 recording begins right after sending
	 * instead of waiting for the service-start reply.
	 */
	private void _startService(boolean mode) {
		byte[] sendBuff = new byte[12];

		writeHeader(sendBuff, 0, 6, 12);

		try {
			if (outStream == null)
				return;
			synchronized (outStream) {
				Log.d(TAG, "=========Send Service Request Body======= Request success : " +webeyeParm.channelNum);

				outStream.write(sendBuff, 0, sendBuff.length);

				outStream.writeInt(1);
				outStream.writeByte(CONT_MIC);
				outStream.writeByte(0);
				outStream.writeByte(0);

				if (!bmicChk)
					outStream.writeByte(1);
				else if (bmicChk)
					outStream.writeByte(0);



				outStream.writeInt(0);

				outStream.flush();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (webeyeParm.win_dvr == 2) {
			if(isMicAvailable == 1)
				startRecording();
		}
	}


	@SuppressWarnings("static-access")
	public int stopService() {
		WebEye.NSLog.d(TAG, "stopService()");
		if (webeyeParm == null || isConnected == false) {
			return -1;
		}

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handlerMicCmd.obtainMessage(STOP_SERVICE);
				handlerMicCmd.sendMessage(message);
			}
		});
		t.start();

		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Recording is stopped first, so no audio packet is written after the stop request;
	 * stopRecording blocks until the sender thread has ended.
	 */
	private void _stopService() {
		stopRecording();
		byte[] sendBuff = new byte[12];

		// Eight-byte body: count int, mic content type, a zero short and the channel number.
		writeHeader(sendBuff, 0, 7, 8);

		try {
			if (outStream == null)
				return;
			synchronized (outStream) {
				outStream.write(sendBuff, 0, sendBuff.length);
				outStream.writeInt(1);
				outStream.writeByte(CONT_MIC);
				outStream.writeShort(0);
				outStream.writeByte(webeyeParm.channelNum);

				outStream.flush();
			}
			WebEye.NSLog.d(TAG, "outStream write : stopService " + webeyeParm.channelNum);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Quitting htMic means later posted requests are dropped and their callers wait the full
	 * second before returning.
	 */
	@Override
	public void onDisconnect() {
		super.onDisconnect();
		htMic.quit();
	}

	/**
	 * Returns -1 without sending when no parameters are set or the link is down.
	 */
	private int sendAck() {
		if (webeyeParm == null || isConnected == false) {
			return -1;
		}

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handlerMicCmd.obtainMessage(SEND_ACK);
				handlerMicCmd.sendMessage(message);
			}
		});
		t.start();

		synchronized (syncHandler) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Four-byte body: mic content type, a zero short and the channel number.
	 */
	private void _sendAck() {
		byte[] sendBuff = new byte[12];

		writeHeader(sendBuff, 3, 6, 4);

		try {
			if (outStream == null)
				return;
			synchronized (outStream) {
				outStream.write(sendBuff, 0, sendBuff.length);

				outStream.writeByte(CONT_MIC);
				outStream.writeShort(0);
				outStream.writeByte(webeyeParm.channelNum);

				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Converts samples to little-endian bytes, low byte first, and zeroes each input sample as it
	 * goes; e.g. 0x1234 becomes 0x34, 0x12.
	 */
	private byte[] short2byte(short[] data) {
		int size = data.length;
		byte[] bytes = new byte[size * 2];

		for (int i = 0; i < size; i++) {
			bytes[i * 2] = (byte) (data[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (data[i] >> 8);
			data[i] = 0;
		}
		return bytes;
	}

	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Search order for findAudioRecord: each rate is tried with 8-bit then 16-bit, mono then
	 * stereo, and the first recorder that reports initialized is returned.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };

	public AudioRecord findAudioRecord() {
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] {
					AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] {
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						Log.d(TAG, "Attempting rate " + rate + "Hz, bits: "
								+ audioFormat + ", channel: " + channelConfig);
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(
									MediaRecorder.AudioSource.MIC, rate,
									channelConfig, audioFormat, bufferSize);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								return recorder;
							}
							// Recorders that fail to initialize are released before trying the
							// next combination.
							recorder.release();
						}
					} catch (Exception e) {
						Log.e(TAG, rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing while a recorder exists, so repeated service-start replies do not open a second
	 * capture.
	 */
	private void startRecording() {
		if ((recorder != null)) {
			return;
		}

		// Sample rate comes from the content-info response; if SamplePerSec is still 0 or
		// unsupported the recorder ends up uninitialized and the check below backs out. The buffer
		// holds 1920 × 2 × 2 = 7680 bytes, two reads' worth.
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
				SamplePerSec, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BufferElements2Rec * BytesPerElement * 2);

		// The native codec is set up before the state check, which is why the failure path also
		// de-initializes it.
		initAudioCodec();

		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "findAudioRecord() Fail!!!");
			deInitAudioCodec();
			recorder.release();
			recorder = null;
			return;
		}
		recorder.startRecording();

		isRecording = true;
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The choice is made once when the thread starts, from whatever enc held at that
				// moment.
				if (enc == 6)
					sendAudioData_G711();
				else
					sendAudioData();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();

	}

	/**
	 * isRecording is cleared and the recorder stopped before joining, so a read blocked in the
	 * sender loop returns and the loop can exit; codec and recorder are released only after the
	 * thread has ended.
	 */
	private void stopRecording() {
		if (null != recorder) {
			isRecording = false;
			recorder.stop();
			if (recordingThread != null) {
				try {
					recordingThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			deInitAudioCodec();
			recorder.release();

			recorder = null;
			recordingThread = null;
		}
	}


	/**
	 * Sender for the frame codec: each read is passed through SpeechProcessing, cut into
	 * 320-sample frames, encoded natively, and sent as one audio packet per read.
	 */
	private void sendAudioData() {
		byte[] sendBuff = new byte[12];
		// sendData holds 5760 bytes, far above the six 168-byte slots (1008 bytes) a full
		// 1920-sample read can produce.
		short[] sData = new short[BufferElements2Rec];
		byte[] sendData = new byte[BufferElements2Rec * 3];

		// The processor's sample rate is set before it is created so it runs at the capture rate.
		Settings.Fs = SamplePerSec;
		if (speechProcessor == null)
			speechProcessor = new SpeechProcessing();
		try {
			byte[] encodedData0;
			short[] PCMframe = null;
			while (isRecording) {
				int processed = 0;
				int dataLen = 0;

				int numselem = recorder.read(sData, 0, BufferElements2Rec);

				// A failed read is skipped and the loop tries again as long as isRecording is set.
				if ((numselem == AudioRecord.ERROR_INVALID_OPERATION)|| (numselem == AudioRecord.ERROR_BAD_VALUE)) {
					Log.e("record()",	"Error reading from microphone.");
					continue;
				}

				speechProcessor.process(sData);
				short[] input = speechProcessor.getOutput();

				int len = input.length;
				try {
					// encode in 320-sample frames, each one sent as a 4-byte frame header plus a 164-byte slot
					while (processed + 320 <= Math.min(len, numselem)) {
						if (PCMframe == null)
							PCMframe = new short[320];
						System.arraycopy(input, processed, PCMframe, 0, 320);

						encodedData0 = encodeFrame(PCMframe, 320);

						// A frame the encoder rejects is dropped and adds nothing to the packet.
						if (encodedData0 == null) {
							processed += 320;
							continue;
						}

						processed += 320;

						short audioLenShort = (short) encodedData0.length;
						if (audioLenShort > 164)
							Log.d(TAG, "len = " + audioLenShort);

						sendData[dataLen] = (byte) 0x00;
						sendData[dataLen + 1] = (byte) 0x01;
						sendData[dataLen + 2] = (byte) 0x52;
						sendData[dataLen + 3] = (byte) 0x00;

						dataLen += 4;

						System.arraycopy(encodedData0, 0, sendData, dataLen, audioLenShort);
						// Each slot advances by 164 bytes whatever the encoded length, so
						// receivers see fixed 168-byte frames.
						dataLen += 164;
					}

					// Header body size is dataLen plus 31 bytes of audio sub-header written below;
					// a full read gives 1008 + 31 = 1039.
					writeHeader(sendBuff, 0x02, 6, dataLen + 19 + 12);
					if (outStream == null)
						return;

					synchronized (outStream) {
						outStream.write(sendBuff, 0, sendBuff.length);
						outStream.writeByte(0x01);
						outStream.writeByte(0);
						outStream.writeShort(0x01);

						outStream.writeByte(webeyeParm.channelNum);

						outStream.writeInt(0);

						for (int i = 0; i < 9; i++)
							outStream.writeByte(0);

						// Capture time is sent as whole seconds since the epoch plus the
						// millisecond remainder, e.g. 1700000000123 ms gives 1700000000 and 123.
						long now = System.currentTimeMillis();
						int sec = (int) (now / 1000);
						short msec = (short) (now % 1000);
						outStream.writeInt(sec);
						outStream.writeShort(msec);
						outStream.writeByte(0);
						outStream.writeShort(0);
						outStream.writeInt(dataLen);

						outStream.write(sendData, 0, dataLen);

						outStream.flush();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Runs only once isRecording is false, after the last packet has been written.
			speechProcessor.release();
			speechProcessor = null;

		}catch(Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * Sender for G.711: each sample is encoded to one byte, so a read of n samples becomes an
	 * n-byte payload in the same packet layout as the frame sender. Unlike that sender, a read
	 * error ends the thread.
	 */
	private void sendAudioData_G711() {
		byte[] sendBuff = new byte[12];
		short[] sData = new short[2048];
		byte[] sendData = new byte[2048];

		Settings.Fs = SamplePerSec;

		while (isRecording) {
			int numselem = recorder.read(sData, 0, 2048);

			if (numselem == AudioRecord.ERROR_INVALID_OPERATION
					|| numselem == AudioRecord.ERROR_BAD_VALUE) {
				Log.e("record()", "Error reading from microphone.");
				return;
			}
			try {
				byte[] encodedData0 = new byte[2048];
				for (int i = 0; i < numselem; i++) {
					sendData[i] = encodeG711(sData[i]);
				}
				int len0 = encodedData0.length;

				// Negative read results other than the two checked codes give an empty payload
				// rather than a negative length.
				int dataLen = numselem > 0 ? numselem : 0;

				// A full 2048-sample read gives a body size of 2048 + 31 = 2079.
				writeHeader(sendBuff, 0x02, 6,
						dataLen + 19 + 12);
				if (outStream == null)
					return;
				synchronized (outStream) {
					outStream.write(sendBuff, 0, sendBuff.length);
					outStream.writeByte(0x01);
					outStream.writeByte(0);
					outStream.writeShort(0x01);

					outStream.writeByte(webeyeParm.channelNum);

					outStream.writeInt(0);

					for (int i = 0; i < 9; i++)
						outStream.writeByte(0);


					long now = System.currentTimeMillis();
					int sec = (int) (now / 1000);
					short msec = (short) (now % 1000);
					outStream.writeInt(sec);
					outStream.writeShort(msec);
					outStream.writeByte(0);
					outStream.writeShort(0);
					outStream.writeInt(dataLen);

					outStream.write(sendData, 0, dataLen);

					outStream.flush();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Native codec entry points; init and deInit bracket every recording session in startRecording
	 * and stopRecording.
	 */
	private native void initAudioCodec();

	private native void deInitAudioCodec();

	private native byte[] encodeFrame(short buffer[],int frame);

	private native byte encodeG711(short buffer);

	/**
	 * Second-order IIR filter: the constructor derives coefficients from cutoff, sample rate and
	 * resonance, and Update feeds one sample at a time. For a 1000 Hz low-pass at 8000 Hz with
	 * resonance 1.414, c is about 2.414, a1 about 0.0976, b1 about -0.943 and b2 about 0.333, so
	 * the gain at zero frequency is 1.
	 */
	static private class Filter
	{public enum PassType
	{
		Highpass,
		Lowpass,
		;}
		private float resonance;
		private float frequency;
		private int sampleRate;
		private PassType passType;
		private float c, a1, a2, a3, b1, b2;
		private float[] inputHistory = new float[2];
		private float[] outputHistory = new float[3];
		public Filter(float frequency, int sampleRate, PassType passType, float resonance)
		{
			this.resonance = resonance;
			this.frequency = frequency;
			this.sampleRate = sampleRate;
			this.passType = passType;

			switch(passType)
			{
			case Lowpass:
				// Low-pass uses the reciprocal of the tangent and high-pass the tangent itself;
				// the coefficient formulas otherwise mirror each other.
				c = 1.0f / (float)Math.tan(Math.PI * frequency / sampleRate);
				a1 = 1.0f / (1.0f + resonance * c + c * c);
				a2 = 2f * a1;
				a3 = a1;
				b1 = 2.0f * (1.0f - c * c) * a1;
				b2 = (1.0f - resonance * c + c * c) * a1;
				break;
			case Highpass:
				c = (float)Math.tan(Math.PI * frequency / sampleRate);
				a1 = 1.0f / (1.0f + resonance * c + c * c);
				a2 = -2f * a1;
				a3 = a1;
				b1 = 2.0f * (c * c - 1.0f) * a1;
				b2 = (1.0f - resonance * c + c * c) * a1;
				break;
			}
		}

		public float value;
		public void Update(float newInput)
		{
			// Difference equation over the new input, the two previous inputs and the two previous
			// outputs; the histories are then shifted so the next call sees this sample as the
			// most recent.
			float newOutput = a1 * newInput + a2 * inputHistory[0] + a3 * inputHistory[1] - b1 * outputHistory[0] - b2 * outputHistory[1];

			inputHistory[1] = inputHistory[0];
			inputHistory[0] = newInput;

			outputHistory[2] = outputHistory[1];
			outputHistory[1] = outputHistory[0];
			outputHistory[0] = newOutput;
		}
		/**
		 * Returns the output of the most recent Update call, or 0 before any update.
		 */
		public float getValue() { return outputHistory[0]; }
	}
}
