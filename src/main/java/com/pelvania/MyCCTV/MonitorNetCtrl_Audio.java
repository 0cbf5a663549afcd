/*
 * Receives one channel's audio from a networked video device and plays it. run() logs in with sni,
 * then loops reading a JWESP10Header and passing each body to processingMessage, sending a
 * keep-alive once more than half of timeout (in seconds) has passed. Replies drive each other: a
 * login reply leads to a content-info request (or openSite when win_dvr is 2), and the
 * content-info reply sets up myAudioPlayer and starts the service, after which audio packets are
 * parsed straight from the socket and queued on the player. Outgoing requests are posted to a
 * handler on the htAudio thread, which writes them to outStream and then wakes the caller waiting
 * on syncHandler for up to one second.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MonitorNetCtrl_Audio extends BaseNetCtrl {

    /**
     * The constructor appends the channel number, so each instance logs under its own tag.
     */
    private String TAG = "WebEye_Monitor_Audio ";
	/**
	 * Content types inside a content-info reply: in the command 4 case, video frames are skipped
	 * and audio frames for this channel configure the player.
	 */
	public static final byte CONT_VID = 0;
	public static final byte CONT_AUD = 1;
	static final int ERR_NO_VIDEO        = 0x00011001;
	/**
	 * In run(), a category 1 header error other than this code causes loginFail and a fresh login;
	 * this code is let through without that.
	 */
	static final int ERR_DISABLED_CHANNEL = 0x00011002;
	private StreamInfo[] streams;
	/**
	 * bodyBuf is MAX_FRAME_SIZE+35 = 256067 bytes and is reused for every buffered body; larger
	 * bodies get their own array in processingMessage.
	 */
	static final int MAX_FRAME_SIZE = 256032;
	private final byte[] bodyBuf = new byte[MAX_FRAME_SIZE+35];
	private int division = 4;
	public boolean isChannelPicker = false; 
	private int streamType = 6;
	public int addFunction = 0;
	private boolean bResolutionMap = false;
    /**
     * Pairs of (resolution name, ResID as a decimal string) filled by the command 12 reply; the
     * stream-info parser matches a stream's resolution byte against the second element to find the
     * name.
     */
    ArrayList<Pair<String, String> > resolutionlist = new ArrayList<Pair<String, String> >();
	/**
	 * Handler message codes for the requests that have no protocol command ID; the other codes the
	 * callback handles (10, 4, 12) equal the command IDs of their requests.
	 */
	private final int START_SERVICE = 0x05001;
	private final int STOP_SERVICE = 0x05003;
	private final int SEND_ACK = 0x05005;
	/**
	 * Gets its format through setQueue on a content-info reply and its samples through
	 * myAudioQueue.enQueue on each PCM audio packet.
	 */
	public AudioPlayer myAudioPlayer;
	/**
	 * Set to 0 at the start of each content-info reply.
	 */
	public int isSoundAble;
    public String sni = "";
    /**
     * Holds the isDivision flag so the posting thread in startService can send it as arg1 (1 or
     * 0).
     */
    private boolean bMode;
    
    /**
     * The HandlerThread is started before handlerAudioCmd is built on its looper, and syncHandler
     * is created here, because every request method posts to that handler and waits on that
     * object. No connection is made here; run() performs the login.
     */
    public MonitorNetCtrl_Audio(JWebEyeParm webeyeParm, Context context, String sni) {
        super();
        this.webeyeParm = webeyeParm;
        this.TAG += webeyeParm.channelNum;
        this.sni = sni;       
        htAudio = new HandlerThread("HandlerThreadAudio");
		htAudio.start();
        handlerAudioCmd = new Handler(htAudio.getLooper(), callbackAudio);
        syncHandler = new Object();
		isSoundAble = 0;
		
        myAudioPlayer = new AudioPlayer();
	}

    @Override
    public void run() {
        // Nothing is read until login succeeds; any nonzero result reports -1 to the service and
        // tears down, which also quits htAudio.
        if (RequestLogin(sni) != 0) {
            webeyeParm.webeyeService.loginFail(webeyeParm, -1);
            onDisconnect();
            return;
        }

        // Time of the last keep-alive, compared against timeout below.
        long lastTime = System.currentTimeMillis();
        isNetError = false;

        JWESP10Header resHeader = new JWESP10Header();
        while (!isTerminate)
        {
            // While not yet connected the loop polls every 10 ms; once a network error is flagged
            // it posts message 6 with monNum and channelNum to the service handler and leaves the
            // loop.
            if (!isConnected || isNetError)
            {
                if (!isConnected) WebEye.NSLog.e(TAG, "Thread : in not connected");
                if (isNetError) WebEye.NSLog.e(TAG, "Thread : is Net Error");

                if (isNetError) {
                    ((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(6, webeyeParm.monNum, webeyeParm.channelNum).sendToTarget();
                    break;
                }

                Utility.try2SleepMilliSec(10);
                continue;
            }

			// A failed header read only sets the flag; the next pass of the loop reports it and
			// exits.
			if (!readHeader(resHeader))
			{
				isNetError = true;
				Log.e(TAG, "is Net Error :  readHeader(resHeader) == false");
			}
			else
			{
				if (resHeader.errorCode != 0) {
					// A category 1 error other than the disabled-channel code is reported, the
					// input stream is closed and a new login is made; if that login fails the
					// thread ends, and any exception on this path is only logged.
					if ((resHeader.categoryId == 1) &&
							(resHeader.errorCode != ERR_DISABLED_CHANNEL)) {
						webeyeParm.webeyeService.loginFail(webeyeParm, resHeader.errorCode);
						try {
							inStream.close();
							inStream = null;
							if (RequestLogin(sni) != 0) {
								webeyeParm.webeyeService.loginFail(webeyeParm, -1);
								onDisconnect();
								return;
							}
						} catch (Exception e) {
							WebEye.NSLog.e(TAG, "Login error");
						}
					}
				}

				// The loop stops when no input stream is set, as after the re-login path above
				// cleared it.
				if (inStream == null) {
					Log.e(TAG, ">>>>>>>>>>>What the ㅌㅌ : Stream is null");
					break;
				}

				synchronized (inStream) {
					// The body is read while holding the stream's lock; a negative bodySize is
					// only logged, and no body bytes are consumed for it.
					if (resHeader.bodySize >= 0) {
						processingMessage(resHeader, inStream);
					} else {
						Log.e(TAG, "errorCode : " + resHeader.errorCode + " bodySize : " + resHeader.bodySize + " commandID : " + resHeader.commandId + " categoryID : " + resHeader.categoryId);
					}
				}
				try {
					// A short pause between packets; an interrupt ends the loop.
					sleep(5);
				} catch(InterruptedException e){
					break;
				}
			}

            long current = System.currentTimeMillis();
            // Integer division happens before scaling: timeout 30 gives 15 * 1000 = 15000 ms
            // between keep-alives, while timeout 1 gives 0, so a keep-alive goes out on every
            // pass.
            if ((current - lastTime) > timeout / 2 * 1000) {
                sendKeepAlive();

                lastTime = current;
            }
        } // while
    } // run

	HandlerThread htAudio;
	Handler handlerAudioCmd;
	/**
	 * Runs on the htAudio thread: writes the request matching msg.what, then notifies every waiter
	 * on syncHandler, even for unknown codes, so a blocked request method returns before its
	 * one-second limit.
	 */
	Handler.Callback callbackAudio = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case START_SERVICE:
					_startService(msg.arg1==1);
					break;
				case STOP_SERVICE:
					_stopService();
					break;
				case 10: // stream info request
					_requestStreamsInfo();
					break;
				case 4: // content info request
					_requestContentInfo();
					break;
				case SEND_ACK:
					_sendAck();
					break;
				case 12: // resolution map request
					_requestResolutionMap();
					break;
                default:
					break;
			}
			// wake up the caller waiting for this request
			synchronized(syncHandler) {syncHandler.notifyAll();}
			return false;
		}
	};

	/**
	 * Monitor shared by the request methods, which wait on it for up to 1000 ms, and by
	 * callbackAudio, which notifies it after each message.
	 */
	private Object syncHandler;
	
	/**
	 * Synchronized on this, and consumes one packet body from dataIn. Command 6 packets with
	 * transmitType 2 (audio data) are parsed straight from dataIn; every other body is first read
	 * whole into a buffer and parsed through bodyDin. IOException and NullPointerException are
	 * logged and the packet is dropped, and finally closes the body streams.
	 */
	private synchronized void processingMessage(JWESP10Header resHeader,
			DataInputStream dataIn) {
		// Bodies over 512067 bytes are skipped whole; a failed skip flags a network error so run()
		// stops.
		if (resHeader.bodySize > 512067) {
			Log.e(TAG, "너무 큰 바디 사이즈");
			try {
				dataIn.skipBytes(resHeader.bodySize);
			} catch (IOException e) {
				isNetError = true;
			}
			return;
		}

		byte[] buf = bodyBuf;
		DataInputStream bodyDin = null;
		ByteArrayInputStream bodyIn = null;

		if (resHeader.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + resHeader.errorCode);
		}
		try {
			// audio data packets are read straight from the socket stream
			if (resHeader.commandId != 6 || resHeader.transmitType != 2) {
				Log.d(TAG, "packet id:"+resHeader.commandId+", type:"+resHeader.transmitType+", size:"+resHeader.bodySize);

				// Only bodies between bodyBuf.length and 512044 bytes get a fresh array: 300000
				// gets a new buffer, while 512050 passes the first limit but is skipped here.
				if (resHeader.bodySize > buf.length) {
					try {
						if (resHeader.bodySize > 512044) {
							Log.e(TAG, "header size is too big = " + resHeader.bodySize);
							dataIn.skipBytes(resHeader.bodySize);
							return;
						}
						buf = new byte[resHeader.bodySize];
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "OutofMemory Error========================"
								+ resHeader.bodySize);
						buf = null;
					}
				}
				// A zero-length body leaves bodyDin null.
				if (resHeader.bodySize > 0) {
					dataIn.readFully(buf, 0, resHeader.bodySize);
					bodyIn = new ByteArrayInputStream(buf, 0, resHeader.bodySize);
					bodyDin = new DataInputStream(bodyIn);
				}
			}


			switch (resHeader.commandId) {
				case 1: // response_login
					int loginErrorCode = LoginResponse(resHeader,
							bodyDin);

					// A result of 0 continues the session, and -2 is accepted without sending a
					// further request; any other result reports the header's error code and
					// disconnects.
					if (loginErrorCode == -2
							|| loginErrorCode == 0) {
						if(loginErrorCode == 0) {
							if (webeyeParm.win_dvr == 2)
								openSite(webeyeParm.serial);
							else
								requestContentInfo();
						}
					} else { // 인증 실패
						Log.e(TAG,"로그인 중에서 오류 : " + loginErrorCode);
						webeyeParm.webeyeService.loginFail(
								webeyeParm, resHeader.errorCode);
						onDisconnect();
					}
					break;

				case 6:
					if (resHeader.transmitType == 1) {
						// A transmitType 1 reply must be exactly 24 bytes. Only 12 are read, and
						// the rest stay in the buffer, which is discarded with the packet. Zero
						// values keep the previous settings.
						if (resHeader.bodySize == 24) {
							bodyDin.readByte(); // reserve1
							bodyDin.readByte(); // streammode
							bodyDin.readByte(); // stream number
							bodyDin.readByte(); // stream division
							bodyDin.readByte(); // sensor number
							byte EncType = bodyDin.readByte();
							if (EncType != 0) {
								webeyeParm.setEncType(EncType);
							}
							// The frame rate is the top byte of the int: bytes 1E 00 00 00 read as
							// 0x1E000000, and >> 24 gives 30.
							int frameRate = bodyDin.readInt() >> 24;
							if (frameRate != 0)
								webeyeParm.frameRate = frameRate;

							bodyDin.readByte(); // resolution
							byte quality = bodyDin.readByte();
							if (quality > 0)
								webeyeParm.encQuality = quality;

							WebEye.NSLog.d(TAG, "## streamInfo ## :: " + "encType("
									+ webeyeParm.getEncType() + "), frameRate("
									+ webeyeParm.frameRate + "), resolution("
									+ webeyeParm.getResolution() + "), quality("
									+ webeyeParm.encQuality + "), isShowPalRegion("
									+ webeyeParm.isShowPalRegion() + ")");

						} else {
							WebEye.NSLog.e(
									TAG,
									"Error : TRANSMIT_RES body size : "
											+ resHeader.bodySize);

						}
					} else if (resHeader.transmitType == 2) {
						// Audio data is read from the socket itself: encoding, bits, a 2-byte
						// sample rate and channel count, then a 4-byte error code, 9 bytes in all,
						// hence bodySize - 9 when skipping the rest.
						byte encodingType = dataIn.readByte();
						byte bitsPerSamples = dataIn.readByte();
						dataIn.readShort(); // IN short SamplesPerSecond
						byte channelCount = dataIn.readByte();

						int error_code = 0;
						error_code = dataIn.readInt();
						if (error_code != 0) {
							WebEye.NSLog.w(TAG, "audio error with code = " + String.valueOf(error_code));
							// drop the rest of this audio packet
							try {
								dataIn.skipBytes(resHeader.bodySize - 9);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						if (encodingType == 1) { /* PCM */
							// The bitsPerSamples byte chooses the extra header length: 0 skips 9
							// bytes and 1 or 2 skip 21. With the 13 bytes of time and size fields
							// below, the payload starts after 31 or 43 bytes. Other values skip
							// nothing and go on reading.
							if (bitsPerSamples == 0) {
								dataIn.skipBytes(9);
							} else if (bitsPerSamples >= 1 && bitsPerSamples <= 2) {
								dataIn.skipBytes(21);
							} else {
								WebEye.NSLog.e(TAG,
										"여기에 들어오면 뭔가 잘못된 것. 프레임버전값이 잚못 되었음");
							}

							int CurrentTimeSec = dataIn.readInt();   // sec
							short CurrentTimeMSec = dataIn.readShort(); // msec
							byte DST = dataIn.readByte();        // DST area
							short TimeZoneMin = dataIn.readShort(); // min
							int dataSize = dataIn.readInt();// data size

							// dataSize is checked against bodySize before reading; a value outside
							// 0..bodySize flags a network error and ends the session.
							if (dataSize < 0 || dataSize > resHeader.bodySize) {
								WebEye.NSLog.e(TAG, "invalid audio data size : " + dataSize
										+ " body size : " + resHeader.bodySize);
								isNetError = true;
								break;
							}

							// The payload is copied byte by byte into the frame and handed to the
							// player's queue for playback.
							AudioData tmpData = new AudioData(bitsPerSamples, dataSize);
							tmpData.channel_num = channelCount;
							tmpData.error_code = error_code;
							tmpData.CurrentTimeSec = CurrentTimeSec;
							tmpData.CurrentTimeMSec = CurrentTimeMSec;
							tmpData.DST = DST;
							tmpData.TimeZoneMin = TimeZoneMin;

							tmpData.DataSize = dataSize;
							int r;
							for (r = 0; r < dataSize; r++) {
								tmpData.Frame[r] = dataIn.readByte();
							}
							myAudioPlayer.myAudioQueue.enQueue(tmpData);
						} else {
							// Non-PCM encodings are dropped by skipping the rest of the body.
							dataIn.skipBytes(resHeader.bodySize - 9);
						}
					}
					break;
				case 10:
					// A 4-byte preamble whose second byte is the entry count. A negative count
					// (byte 0x80 or above) just asks for stream info again. Each entry is 20
					// bytes.
					bodyDin.readByte(); // ch totalcount
					int numberChannels = bodyDin.readByte(); // ch number

					if (numberChannels < 0) {
						requestStreamsInfo();
						break;
					}

					bodyDin.readByte();
					bodyDin.readByte();

					streams = new StreamInfo[numberChannels];

					synchronized (streams) {
						StreamInfo[] streamtmp = new StreamInfo[numberChannels];
						byte stream_encodingType;
						byte stream_channel;
						int stream_videoFormatLength;
						byte stream_videoResolution;
						byte stream_videoQuality;
						byte stream_videoFrameRate;
						int stream_audioFormatLength;
						byte stream_audioFormat;
						byte stream_audioChannels;
						byte stream_audioBitsPerSample;
						byte stream_audioSampleRate;
						byte stream_supportPTZ;
						byte stream_paletteCountry;
						byte stream_audioChannel;
						int streamlength = 0;
						for (int i = 0; i < numberChannels; i++) {
							stream_encodingType = bodyDin.readByte();
							stream_channel = bodyDin.readByte();
							stream_videoFormatLength = bodyDin.readInt() >> 24;

							stream_videoResolution = bodyDin.readByte();
							stream_videoQuality = bodyDin.readByte();
							stream_videoFrameRate = bodyDin.readByte();

							stream_audioFormatLength = bodyDin.readInt() >> 24;

							stream_audioFormat = bodyDin.readByte();
							stream_audioChannels = bodyDin.readByte();
							stream_audioBitsPerSample = bodyDin.readByte();
							stream_audioSampleRate = bodyDin.readByte();
							stream_supportPTZ = bodyDin.readByte();
							stream_paletteCountry = bodyDin.readByte();
							stream_audioChannel = bodyDin.readByte();

							// The name is found by comparing the resolution byte, as a decimal
							// string, with each ResID; the last match wins, and it stays empty
							// when no map was received.
							String res = "";
							for(int r = 0; r < resolutionlist.size(); r++)
							{
								String xx = "" + stream_videoResolution;
								if( resolutionlist.get(r).second.equalsIgnoreCase(xx))
								{
									 res = resolutionlist.get(r).first;
								}
							}
							StreamInfo streamInfo = new StreamInfo(
									stream_encodingType,
									stream_channel, stream_videoFormatLength,
									stream_videoResolution, stream_videoQuality,
									stream_videoFrameRate,
									stream_audioFormatLength,
									stream_audioFormat, stream_audioChannels,
									stream_audioBitsPerSample,
									stream_audioSampleRate,
									stream_supportPTZ, stream_paletteCountry,
									stream_audioChannel, res);

							// Only entries with a positive frame rate and an encoding type other
							// than 4 or 5 are kept, packed at the front of streamtmp and counted
							// by streamlength.
							if (streamInfo.frame_rate > 0
									&& (streamInfo.encoding_type != 4 && streamInfo.encoding_type != 5)) {
								streamtmp[streamlength] = streamInfo;
								streamlength++;
							}
						}

						// With three or more entries, slot 2 takes an encoding type 3 stream, slot
						// 0 the highest resolution (ties go to the later entry) and slot 1 a lower
						// one. Resolutions 5, 2, 7 give: after 5, both slots hold 5; after 2, slot
						// 1 holds 2; after 7, slot 0 holds 7. The result is slot 0 = 7 and slot 1
						// = 2.
						if (numberChannels >= 3) {
							for (int i = 0; i < streamlength; i++) {
								if (streamtmp[i].encoding_type == 3) {
									streams[2] = streamtmp[i];
								} else {
									if (streams[0] != null)
									{
										if (streams[0].resolution > streamtmp[i].resolution) {
											if (streams[1] != null)
											{
												if (streams[1].resolution > streamtmp[i].resolution)
													streams[1] = streamtmp[i];
											}
											else
												streams[1] = streamtmp[i];
										} else {
											streams[0] = streamtmp[i];
										}
									} else {
										streams[0] = streamtmp[i];
										if (streams[1] != null)
										{
											if (streams[1].resolution > streams[0].resolution)
												streams[1] = streams[0];
										}
										else {
											streams[1] = streamtmp[i];
										}
									}
								}
							}
						} else {
							// With fewer than three entries, streamtmp is copied as is, including
							// any null slots past streamlength.
							for (int i = 0; i < numberChannels; i++) {
								streams[i] = streamtmp[i];
							}
						}

						// Message 5 carries the monitor number, or the channel number in picker
						// mode, with streamlength as arg2 and the array as obj.
						if(isChannelPicker == false)
							((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.monNum, streamlength, streams).sendToTarget();
						else
							((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.channelNum, streamlength, streams).sendToTarget();
					}
					break;
				case 4:
					isSoundAble = 0;
					int num_frames = 0;
					byte frame_content_type;
					byte frame_audio_type;
					byte frame_channel;
					int frame_size;

					// With a negative channel number no frames are read and no start request is
					// sent.
					if (webeyeParm.channelNum < 0) {
						WebEye.NSLog.e(TAG, "Target channel for audio is null");
						break;
					}

					num_frames = bodyDin.readInt();

					// Each frame entry starts with an 8-byte header. Entries with no size are
					// passed over without reading a body, and unknown content types are only
					// logged.
					for (int i = 0; i < num_frames; i++) {
						frame_content_type = bodyDin.readByte();
						frame_audio_type = bodyDin.readByte();
						bodyDin.readByte(); // reserved
						frame_channel = bodyDin.readByte();
						frame_size = bodyDin.readInt();

						if (frame_size <= 0)
							continue;

						switch (frame_content_type) {
							case CONT_VID:
								bodyDin.skipBytes(frame_size);
								break;

							case CONT_AUD:
								// Audio frames for this channel, or for broadcast channel 0xFF,
								// supply the format to the player and start playback; audio frames
								// for other channels are skipped.
								if ((frame_channel == webeyeParm.channelNum) || (frame_channel == (byte) 0xFF)) {
									if (myAudioPlayer != null) { // use audio player!
										short samplesPerSecond = bodyDin.readShort();
										short numOfChannels = bodyDin.readShort();
										short blockAlign = bodyDin.readShort();
										short bitsPerSample = bodyDin.readShort();
										myAudioPlayer.setQueue(
												frame_content_type,
												frame_audio_type,
												samplesPerSecond,
												numOfChannels,
												blockAlign,
												bitsPerSample,
												frame_channel);
										myAudioPlayer.Play();
									} else {
										WebEye.NSLog.e(TAG, "audio player is null");
									}
								}
								else {
									bodyDin.skipBytes(frame_size);
								}

								break;

							case 4:
								bodyDin.skipBytes(frame_size);
								break;
							default:
								WebEye.NSLog.e(TAG, "undefined content type : error");
								break;
						} // switch frame_content_type
					} // for num_frames
					// The start request is sent from this receiving thread, which blocks here for
					// up to one second.
					startService(webeyeParm);
					break;

				case 7:
					((MonitorInterface) webeyeParm.webeyeService).onServiceStop(webeyeParm);
					break;
				case 2:
					WebEye.NSLog.d(TAG, "Receive : WESP10_DISCONNECT");
					break;
				// The fixed fields take 14 bytes, followed by a 4-byte function mask, 18 bytes in
				// all. The & ~0L keeps every bit, so only bits 6 and 14 matter: a mask of 0x40
				// sets isResolutionMap to 1 and, with bit 14 clear, marks PTZ as supported.
				case 4099: {
                    bodyDin.readByte(); // Content Type
                    bodyDin.readByte(); // reserved
                    bodyDin.readShort(); // MSB ChannelNumber
                    bodyDin.readInt(); // Contents ID
                    bodyDin.readByte(); // LocaTime Offset High : MSB
                    bodyDin.readShort(); // LocalTime Offset Low : Intermediate
                    bodyDin.readShort(); // LocalTime Offset Low : LSB
                    bodyDin.readByte(); // Locale: timezone
                    long Function1 = (long) bodyDin.readInt() & ~0L;

                    if (((Function1 >> 6) & (long) (0x00000001)) == 1)
                        isResolutionMap = 1;
                    if (((Function1 >> 14) & (long) (0x00000001)) == 0)
                        isPTZSupported = 1;
                    else isPTZSupported = 0;


                    // Bytes beyond 18 are vendor data. A 41-byte body holds 23 more bytes: 19 of
                    // vendor data, then 4 for AddedFunction2. After this a content-info request
                    // follows.
                    if (resHeader.bodySize > 18) {
                        int readSize = resHeader.bodySize - 18;
                        if (resHeader.bodySize == 41)
                            readSize = readSize - 4;

                        byte[] dataVendor = new byte[readSize];
                        bodyDin.read(dataVendor, 0, readSize);
                        if (resHeader.bodySize == 41)
                            AddedFunction2 = (long) bodyDin.readInt() & ~0L;
                    }

                    requestContentInfo();
                }
                    break;

				case 12:
                    resolutionlist.clear();
                    // read() gives the count as an unsigned byte (0 to 255). Each entry is 28
                    // bytes: a 16-byte zero-terminated name, width, height, ResID, an attribute
                    // byte and 5 skipped bytes.
                    int ResolutionCount = bodyDin.read();
                    bodyDin.skipBytes(3);
                    for (int i = 0; i < ResolutionCount; i++) {
                        byte[] name = new byte[16];
                        bodyDin.read(name, 0, 16);
                        int zero = 0;
                        for (zero = 0; zero < 16; zero++) {
                            if (name[zero] == 0)
                                break;
                        }
                        // The name ends at the first zero byte, or takes all 16 bytes when there
                        // is none.
                        String tmpstr = new String (name).substring(0, zero);
                        short Width = bodyDin.readShort();
                        short Height = bodyDin.readShort();
                        short ResID = bodyDin.readShort();
                        byte Attribute = bodyDin.readByte();
                        WebEye.NSLog.d(TAG, "Res Info " + i + " : " + tmpstr + " " + Width + ", " + Height + " ("  + ResID + "), attr : " + Attribute);

                        resolutionlist.add(new Pair(tmpstr, "" + ResID));
                        bodyDin.skipBytes(5);
                    }
					break;
				default:
					WebEye.NSLog.w(TAG, "Receive default msg, body size:" + resHeader.bodySize);
					break;
			}

		} catch (IOException e) {
			WebEye.NSLog.e(TAG, "processingMessage", e);
		} catch (NullPointerException e) {
			WebEye.NSLog.e(TAG, "processingMessage", e);
		} finally {
			try {
				if (bodyDin != null)
					bodyDin.close();
				if (bodyIn != null)
					bodyIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both public overloads replace webeyeParm before sending the start request; the
	 * single-argument form uses isDivision false.
	 */
	public int startService(JWebEyeParm webeyeParm, boolean isDivision) {
		this.webeyeParm = webeyeParm;
		return startService(isDivision);
	}

	public int startService(JWebEyeParm webeyeParm) {
		this.webeyeParm = webeyeParm;
		return startService(false);
	}

	/**
	 * Posts START_SERVICE from a new thread and waits up to one second. It returns 0 whether or
	 * not the request was written, and -1 only when webeyeParm is null.
	 */
	private int startService(final boolean isDivision) {
		WebEye.NSLog.d(TAG, "startService()");
		if (webeyeParm == null)
			return -1;
		this.bMode = isDivision;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerAudioCmd.obtainMessage(START_SERVICE, bMode?1:0, 0);
				handlerAudioCmd.sendMessage(msg);
			}
		}).start();
		synchronized(syncHandler) {
			try {	syncHandler.wait(1000);	} catch (Exception e) {e.printStackTrace();}
		}
		return 0;
    }

	private void _startService(boolean mode) {
		byte[] tmpbuf = new byte[12];
		// The header carries 6 and 12, the latter equal to the 12 body bytes written below: count,
		// type, encoding, mode, channel and a 4-byte preroll.
		writeHeader(tmpbuf, 0, 6, 12);
		try {
			if (outStream == null)
				return;
			synchronized (outStream) {
				outStream.write(tmpbuf, 0, tmpbuf.length);

				outStream.writeInt(1); /* just one channel */
				outStream.writeByte(1); /* just Audio */
                outStream.writeByte(9); /* encoding type */
				outStream.writeByte(0); /* mode: no ACK is ever sent for audio */
                outStream.writeByte((byte) webeyeParm.channelNum); /* channel */
				outStream.writeInt(0); /* prerol */
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refuses with -1 when not connected; otherwise it posts STOP_SERVICE and waits up to one
	 * second like the other requests.
	 */
	public int stopService() {
		WebEye.NSLog.d(TAG, "stopService()");
		if (webeyeParm == null || !isConnected)
			return -1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerAudioCmd.obtainMessage(STOP_SERVICE);
				handlerAudioCmd.sendMessage(msg);
			}
		}).start();
		synchronized(syncHandler) {
			try {	syncHandler.wait(1000);	} catch (Exception e) {e.printStackTrace();}
		}
		return 0;
	}

	private void _stopService() {
		byte[] tmpbuf = new byte[12];

		// The header carries 7 and 8, matching the 8 body bytes written after it: count, type, two
		// zero bytes and the channel.
		writeHeader(tmpbuf, 0, 7, 8);
		try {
			if (outStream == null)
				return;
			synchronized (outStream) {
				outStream.write(tmpbuf, 0, tmpbuf.length);
				outStream.writeInt(1);
				outStream.writeByte(1);
                outStream.writeShort(0);
                outStream.writeByte((byte) webeyeParm.channelNum);
				outStream.flush();
			}
			WebEye.NSLog.d(TAG,
					"outStream write : stopService " + webeyeParm.channelNum);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The request is written on htAudio, and its reply arrives in processingMessage as command 10.
	 */
	public void requestStreamsInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerAudioCmd.obtainMessage(10);
				handlerAudioCmd.sendMessage(msg);
			}
		}).start();
		synchronized(syncHandler) {
			try {	syncHandler.wait(1000);	} catch (Exception e) {e.printStackTrace();}
		}
	}


	private void _requestStreamsInfo() {
		byte[] tmpbuf = new byte[12];
		// Clears the previous stream table before asking again; the command 10 reply builds a new
		// one.
		if (streams != null)
			streams = null;

		writeHeader(tmpbuf, 0, 10, 1);
		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}

			synchronized (outStream) {
				outStream.write(tmpbuf, 0, tmpbuf.length);
				// A one-byte body holding this instance's channel number.
				outStream.write((byte) webeyeParm.channelNum);
				outStream.flush();

				WebEye.NSLog.d(TAG, "Channel " + webeyeParm.channelNum + " request stream info");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply arrives as command 4, which configures the player and starts the service.
	 */
	public void requestContentInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerAudioCmd.obtainMessage(4);
				handlerAudioCmd.sendMessage(msg);
			}
		}).start();
		synchronized(syncHandler) {
			try {	syncHandler.wait(1000);	} catch (Exception e) {e.printStackTrace();}
		}
	}

	private void _requestContentInfo() {
		byte[] tmpbuf = new byte[12];
		if (streams != null)
			streams = null;

		writeHeader(tmpbuf, 0, 4, 1);
		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}

			synchronized (outStream) {
				outStream.write(tmpbuf, 0, tmpbuf.length);
				// A one-byte body of 0xFF.
				outStream.write((byte)0xFF);
				outStream.flush();

				WebEye.NSLog.d(TAG, " request content info for audio");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * The reply arrives as command 12 and refills resolutionlist.
     */
    public void requestResolutionMap() {
	    new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerAudioCmd.obtainMessage(12);
				handlerAudioCmd.sendMessage(msg);
			}
		}).start();
		synchronized(syncHandler) {
			try {	syncHandler.wait(1000);	} catch (Exception e) {e.printStackTrace();}
		}
    }

	private void _requestResolutionMap() {
		byte[] tmpbuf = new byte[12];
		byte[] tmpbuf4 = new byte[4];
		if (streams != null)
			streams = null;

		// Header command 12 with a 4-byte body of zeros from tmpbuf4.
		writeHeader(tmpbuf, 0, 12, 4);
		try {
			synchronized (outStream) {
				outStream.write(tmpbuf, 0, tmpbuf.length);
				outStream.write(tmpbuf4);
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnect() {
		super.onDisconnect();
		htAudio.quit();
	}

	/**
	 * Returns -1 when not connected, else posts SEND_ACK and waits up to one second.
	 */
	private int sendAck() {
		if (webeyeParm == null || !isConnected)
			return -1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerAudioCmd.obtainMessage(SEND_ACK);
				handlerAudioCmd.sendMessage(msg);
			}
		}).start();
		synchronized(syncHandler) {
			try {	syncHandler.wait(1000);	} catch (Exception e) {e.printStackTrace();}
		}
		return 0;
	}

	private void _sendAck() {
		byte[] tmpbuf = new byte[12];

		// Unlike the other writers, the header is written with 3 as its second argument. The body
		// is 4 bytes: 1, a zero short and the channel.
		writeHeader(tmpbuf, 3, 6, 4);
		try {
			if (outStream == null)
				return;
			synchronized (outStream) {
				outStream.write(tmpbuf, 0, tmpbuf.length);
				outStream.writeByte((byte) 1);
				outStream.writeShort(0);
				outStream.writeByte((byte) webeyeParm.channelNum);
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
