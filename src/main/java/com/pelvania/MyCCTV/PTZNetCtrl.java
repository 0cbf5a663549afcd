/*
 * Drives a camera's pan/tilt/zoom unit over a socket connection: `run` logs in as "wesp.ptz", then
 * reads framed replies and hands each body to `processingMessage`. Public request methods only
 * queue a `Message` on the `HandlerThreadPTZ` looper, and `callbackPTZ` makes the matching
 * underscore method do the socket write, so every outgoing write happens on that one thread.
 * Replies drive the next step. The login reply calls `takeControl`, its reply calls
 * `requestPtzInfo`, and the info reply fills the preset, aux and group lists and reports
 * `loginOK`. The shared `StopTime` counter limits motion commands to one start at a time until the
 * read loop queues a pan/tilt stop.
 */
package com.pelvania.MyCCTV;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PTZNetCtrl extends BaseNetCtrl {
	
	/**
	 * Each code is 0x50000 plus a small index (327681 = 0x50001 through 327687 = 0x50007); the
	 * action reply case compares its decoded error code against these.
	 */
	public final static int ERR_NO_PTZ = 327681;
	public final static int ERR_NO_PERMISSION_USER = 327682;
	public final static int ERR_NO_BUSH_NOW = 327683;
	public final static int ERR_NO_DEVICE = 327684;
	public final static int ERR_NO_WORKINGMODE = 327685;
	public final static int ERR_INVALID_PRESET = 327686;
	public final static int ERR_PTZACT_FAIL = 327687;
	
	/**
	 * Item ids inside the info reply (command 5): each item is a 1-byte id, a 2-byte size and then
	 * a body parsed by `processingMessage`.
	 */
	final static int PTZ_INFO_MODE = 1;
	final static int PTZ_INFO_PRESET = 2;
	final static int PTZ_INFO_GROUP = 3;
	final static int PTZ_INFO_AUX = 4;
	final static int PTZ_INFO_ACTION = 5;
	final static int PTZ_INFO_MODEL = 6;
	final static int PTZ_INFO_GROUP_LIST = 7;
	final static int PTZ_INFO_GET_POS = 8;
	final static int PTZ_INFO_SET_POS = 9;
	final static int PTZ_INFO_NOTIFY = 254;		/* PTZ Event */
	
	public final static int PTZ_MODE_NORMAL		= 0;
	public final static int PTZ_MODE_SWING		= 1;
	public final static int PTZ_MODE_GROUP		= 2;
	public final static int PTZ_MODE_SCHEDULE	= 3;
	
	public static final int PTZ_ACTION_PT = 1;
	static final int PTZ_ACTION_ZOOM = 2;
	static final int PTZ_ACTION_FOCUS = 3;
	static final int PTZ_ACTION_AUTOFOCUS = 4;
	static final int PTZ_ACTION_PRESET = 5;
	static final int PTZ_ACTION_AUX = 6;
	static final int PTZ_ACTION_OSD = 7;					/* web OSD */
	static final int PTZ_ACTION_ENABLE_GROUP = 8;		/* set enable group */
	
	public final static int PTZ_OPERATION_START = 0;		/* start */
	public final static int PTZ_OPERATION_CONTINUE = 1;	/* continue */
	public final static int PTZ_OPERATION_STOP = 2;		/* stop, end */
	
	private final static String TAG = "WebEye_PTZNetCtrl";
	
	/**
	 * Private `Message.what` codes for the command handler, chosen well above the small codes 4,
	 * 5, 8 and 9 that `callbackPTZ` also receives, so the two sets never collide.
	 */
	private final int PTZ_GOTOSAVE_PRESET 	= 20486;
	private final int PTZ_ONOFF_AUX 		= 20485;
	private final int PTZ_ACTION_STOP		= 20487;
	private final int PTZ_DO_ACTION1 		= 20488;
	private final int PTZ_DO_ACTION2 		= 20489;

	/**
	 * Runs on the `htPTZ` looper and maps each queued code to its writer; arg1/arg2 carry preset
	 * numbers and flags, and obj carries an `ActionInfo` for motion commands.
	 */
	Handler.Callback callbackPTZ = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 4:
				_takeControl();
				break;
			case PTZ_INFO_ACTION:
				_requestPtzInfo();
				break;
			case PTZ_GOTOSAVE_PRESET:
				_gotosavePreset((byte)msg.arg1, msg.arg2);
				break;
			case PTZ_DO_ACTION1:
				{
					ActionInfo ai = (ActionInfo)msg.obj;
					_doAction(ai.actionType, ai.opType, ai.val1, ai.val2);
				}
				break;
			case PTZ_DO_ACTION2:
				{
					ActionInfo ai = (ActionInfo)msg.obj;
					_doAction(ai.actionType, ai.opType, ai.val1);
				}
				break;
			case PTZ_ONOFF_AUX:
				_auxonoffPreset((byte)msg.arg1, msg.arg2);
				break;
			case PTZ_ACTION_STOP:
				{
					ActionInfo ai = (ActionInfo)msg.obj;
					_doAction_stop(ai.actionType, ai.opType, ai.val1, ai.val2);
				}
				break;
			case PTZ_INFO_GET_POS:
				_requestGetPos();
				break;
			case PTZ_INFO_SET_POS:
				_requestSetPos(msg.arg1, msg.arg2);
				break;
			}
			// Returning false lets the `Handler`'s own `handleMessage` run as well after this
			// callback.
			return false;
		}
	};
	
	public class PresetInfo {
		public String name;
		public byte number;
		public PresetInfo(byte number, String name) {
			this.number = number;
			this.name = name;
		}
	}

	public class GroupInfo {
		public String name;
		public byte number;
		public GroupInfo(byte number, String name) {
			this.number = number;
			this.name = name;
		}
	}

	/**
	 * Bundles a motion request's four values so they fit in one `Message.obj`; the three-value
	 * `doAction` leaves `val2` at zero.
	 */
	private class ActionInfo {
		int actionType;
		int opType;
		int val1;
		int val2;
	}
	
	/**
	 * Filled by the position reply (case 8); in the code shown only `Pan` and `Reserved` are
	 * written.
	 */
	public class PTZPosInfo {
		int Pan;
		int Tilt;
		int Zoom;
		int Reserved;
	}

	/**
	 * Filled by the info reply (case 5) and replaced whole each time a matching item arrives.
	 */
	private int ptzMode = PTZ_MODE_NORMAL;
	public PresetInfo[] presetList = null;
	private GroupInfo[] groupList = null;
	private String enabled_group_name = null;
	private int groupEnableIdx = 0;
	
	public PresetInfo[] auxList = null;
	
	HandlerThread htPTZ;
	Handler handlerPTZCmd;
	
	private PTZPosInfo posInfo = null;
	
	public boolean ignoreAreaZoomIn = false;
	public boolean specialPTZ = false;
	public String modelName = null;
	
	public JWebEyeParm ptzparm = new JWebEyeParm();
	
	/**
	 * Reads replies until `isTerminate` is set. Each pass reads a header, consumes its body,
	 * dispatches it, and then counts down `StopTime`. After the loop it cancels both timers and
	 * quits the command thread.
	 */
	@Override
	public void run() {
		final JWESP10Header header = new JWESP10Header();
		// Fixed receive buffer; a body larger than 4108 bytes is read and discarded so the stream
		// stays aligned on the next header.
		byte[] body = new byte[4108];
		
		// A failed login reports -1 and tears everything down before the loop starts, including
		// the poll timer made in the constructor.
		if(RequestLogin("wesp.ptz") != 0) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			mTimer.cancel();
			htPTZ.quit();
			return;
		}
		
		boolean networkError = false;
		
		while(!isTerminate) {
			if(isConnected && !networkError) {
				if(readHeader(header)) {
					// A nonzero error on a category-1 header is treated as a login rejection.
					if(header.errorCode != 0 && header.categoryId == 1) {
						webeyeParm.webeyeService.loginFail(ptzparm, -1);
						onDisconnect();
					}
		    		if(header.bodySize > body.length) {
		    			Log.d(TAG, "[PTZ]Invalid Body Size.");
		    			try {
		    				// Drains the oversized body in buffer-sized chunks. For example, a
		    				// 10000-byte body is read as 4108, 4108 and then 1784 bytes.
		    				for(int left = header.bodySize; left > 0; left -= body.length) {
		    					inStream.readFully(body, 0, Math.min(left, body.length));
		    				}
		    			} catch(IOException e) {
		    				networkError = true;
		    			}
		    		} else if(header.bodySize > 0) {
		    			try {
		    				inStream.readFully(body, 0, header.bodySize);
		    			} catch(IOException e) {
		    				networkError = true;
		    			}
		    		}

		    		// A command-4 reply with error 5 is reported through `loginFail` with code 5,
		    		// and its body is never dispatched.
		    		if(header.commandId == 4 && header.errorCode == 5) {
	    				webeyeParm.webeyeService.loginFail(ptzparm, 5);
		    		} else {
		    			// Oversized or partially read bodies are never parsed.
		    			if(!networkError && header.bodySize <= body.length) {
		    				processingMessage(header, body);
		    			}
		    		}
		    		Utility.try2SleepMilliSec(5);
				} else {
					Log.d(TAG, "[PTZ]Network Error.");
					// `networkError` is never cleared, so from here the loop only sleeps in 100 ms
					// steps until `isTerminate` is set.
					networkError = true;
				}
	    		
	    		// `StopTime` is set to 1 by a start action and counted down here once per received
	    		// header. When it reaches 0, a pan/tilt stop with values 64, 64 is queued, and the
	    		// `StopTime` guard in `_doAction` then lets that stop and later actions through.
	    		if(StopTime > 0) {
		    		StopTime--;
		    		StopTime = (StopTime<0) ? 0 : StopTime;
		    		
		    		if(StopTime == 0) { 
		    			doAction(PTZ_ACTION_PT, PTZ_OPERATION_STOP, 64, 64);
		    		}
	    		}
			} else {
				Utility.try2SleepMilliSec(100);
			}
		}
        // `mTimer` is only nulled here if polling was started. The later check also cancels the
        // idle timer the constructor created.
        if (mTimerStarted) {
            mTimerStarted = false;	
            mTimer.cancel();
            mTimer = null;
        }
        
        if (mKeepAliveStarted) {
            mKeepAliveStarted = false;	
            mKeepAliveTimer.cancel();
            mKeepAliveTimer = null;
        }
        
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        htPTZ.quit();
	}

	/**
	 * Parses one reply body by command id. `dis` stays null for an empty body, so each case that
	 * reads checks for that first.
	 */
	private void processingMessage(JWESP10Header header, byte[] msg) {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		if(header.bodySize > 0 && msg != null) {
			bais = new ByteArrayInputStream(msg, 0, header.bodySize);
			dis = new DataInputStream(bais);
		}
		
		try {
			String name = null;
			String model = null;
			byte number = 0;
			int cnt = 0;
			int listCnt = 0;
			int index = 0;
			int errorCode = 0;
			byte[] bufTemp = null;
			
			switch(header.commandId) {
			case 4099:
				takeControl();
				break;
			case 1:
				int val = LoginResponse(header, dis);
				if(val == -1) {
					webeyeParm.webeyeService.loginFail(webeyeParm, -1);
					Disconnect();
				} else if(val == 0) {
					// With `win_dvr` equal to 2 the site is opened by serial instead; otherwise
					// control is requested, and failing to queue it reports -2 and disconnects.
					if(webeyeParm.win_dvr == 2) {
						openSite(webeyeParm.serial);
					} else {
						// Take control of PTZ
						if(takeControl() != 0) {
							webeyeParm.webeyeService.loginFail(webeyeParm, -2);
							Disconnect();
						}
					}
				}
				break;
			case 2:
				webeyeParm.webeyeService.ptzDisconnect(0);
				break;
			case 4:
				if(dis != null) {
					errorCode = dis.readInt();
				}
				// The take-control reply is followed by the info request, whatever its error code.
				requestPtzInfo();
				break;
			// The info reply is a count followed by that many id/size/body items. Items with a
			// size of 0 or less are passed over without reading their body.
			case 5:
				try {
					if(dis == null) {
						webeyeParm.webeyeService.ptzDisconnect(0);
						break;
					}
					cnt = dis.readInt();
					Log.d(TAG, "infocount = "+cnt+", "+header.bodySize);
					bufTemp = new byte[2048];
					for(int i=0; i<cnt; i++) {
						if(dis.available() > 0) {
							int infoID = dis.readByte();
							short sizeInfo = dis.readShort();
							if(sizeInfo > 0) {
								switch(infoID) {
								case PTZ_INFO_MODE:
									ptzMode = dis.readByte();
									break;
								case PTZ_INFO_PRESET:
									// The count is a signed byte, so a value above 127 reads as
									// negative and leaves `presetList` null. Each entry is a
									// 1-byte number and a 24-byte name trimmed to
									// `Utility.getStrLength`.
									listCnt = dis.readByte();
									presetList = null;
									if(listCnt > 0) {
										presetList = new PresetInfo[listCnt];
										for(index=0; index<listCnt; index++) {
											number = dis.readByte();
											dis.read(bufTemp, 0, 24);
											name = new String(bufTemp, 0, Utility.getStrLength(bufTemp, 24));
											presetList[index] = new PresetInfo(number, name);
										}
									}
									break;
								case PTZ_INFO_GROUP:
									{
										// The group name is read up to the 2048-byte scratch size;
										// any excess is skipped so the following item starts at
										// the right offset.
										int groupLen = Math.min(sizeInfo, bufTemp.length);
										dis.read(bufTemp, 0, groupLen);
										if(sizeInfo > groupLen) {
											dis.skipBytes(sizeInfo - groupLen);
										}
										enabled_group_name = new String(bufTemp, 0, Utility.getStrLength(bufTemp, groupLen));
									}
									break;
								case PTZ_INFO_GROUP_LIST:
									// group list
									if(sizeInfo > 0) {
										listCnt = dis.readByte();
										groupList = null;
										if(listCnt > 0) {
											groupList = new GroupInfo[listCnt];
											
											// Ahead of the entries, one byte gives the index of
											// the enabled group.
											groupEnableIdx = dis.readByte();	
											for(index=0; index<listCnt; index++) {
												number = dis.readByte();
												dis.read(bufTemp, 0, 24);
												name = new String(bufTemp, 0, Utility.getStrLength(bufTemp, 24));
												groupList[index] = new GroupInfo(number, name);
											}
										}
									}
									break;
								case PTZ_INFO_AUX:
									listCnt = dis.readByte();
									auxList = null;
									if(listCnt > 0) {
										auxList = new PresetInfo[listCnt];
										for(index=0; index<listCnt; index++) {
											number = dis.readByte();
											dis.read(bufTemp, 0, 24);
											name = new String(bufTemp, 0, Utility.getStrLength(bufTemp, 24));
											auxList[index] = new PresetInfo(number, name);
										}
									}
									break;
								case PTZ_INFO_ACTION:
									dis.readByte();
									break;
								case PTZ_INFO_MODEL:
									// read model name
									dis.read(bufTemp, 0, 16);
									model = new String(bufTemp, 0, Utility.getStrLength(bufTemp, 16));
									if(sizeInfo == 20) {
										dis.readInt();
									}
									
									// start the keep-alive timer only once
									if (!mKeepAliveStarted) {
										mKeepAliveStarted = true;

										if (mKeepAliveTimer == null) {
											mKeepAliveTimer = new Timer(); 
										}
										
										// Keep-alive is sent every 30 s, with the first one 30 s
										// after the model arrives.
										mKeepAliveTimer.schedule(new KeepAliveTimer(), 30 * 1000, 30 * 1000);											
									}
									
									modelName = model;									
									// These two model names switch on `specialPTZ`, which changes
									// how motion commands are filtered and starts position polling
									// through `requestGetPos`.
									if(((modelName.compareToIgnoreCase("INOS-V600")==0) || (modelName.compareToIgnoreCase("INOS-V900")==0))) {
										Log.d(TAG, "PTZ_INFO_MODEL["+modelName+"]");
										specialPTZ = true;
										requestGetPos();
									} else {
										specialPTZ = false;
									}
									break;
								default:
									// Unknown info, skip
									int skip = sizeInfo;
									dis.skipBytes(skip);
									break;
								}
							}
						}
					}
					// Login is reported as complete only after the whole info list has been
					// walked.
					webeyeParm.webeyeService.loginOK(ptzparm);
				} catch(Exception e) {
					e.printStackTrace();
					// Any parse failure restarts the chain from take-control, which again ends in
					// a fresh info request.
					takeControl();
				}
				break;
			case 6:
				// error code is carried big-endian in bytes 5..8
				if(msg != null && header.bodySize > 8 && msg.length > 8) {
					// Example: bytes 00 05 00 07 at offsets 5 to 8 build 0x00050007 = 327687,
					// which matches `ERR_PTZACT_FAIL`.
					for(index=5; index<=8; index++) {
						errorCode = (errorCode << 8) + msg[index];
					}
				}
				if(errorCode == ERR_PTZACT_FAIL) {
					Log.d(TAG, "WESP10_PTZACTION ERR_PTZACT_FAIL~!!");
				} else if(errorCode == ERR_INVALID_PRESET) {
					Log.d(TAG, "WESP10_PTZACTION ERR_INVALID_PRESET~!!");
				} else if(errorCode == ERR_NO_BUSH_NOW) {
					Log.d(TAG, "WESP10_PTZACTION ERR_NO_BUSH_NOW~!!");
				} else {
					Log.d(TAG, "WESP10_PTZACTION OK~!!" + errorCode);
				}
				break;
			case 8:
				if(dis == null)
					break;
				if(posInfo == null)
					posInfo = new PTZPosInfo();
				// The position body is a 4-byte value used as status bits, then four 2-byte
				// temperatures, then an optional 4-byte value when the body is 16 bytes (4 + 8 +
				// 4).
				posInfo.Pan = dis.readInt();
				
				int cameraBackTemperature = dis.readShort();
				int tiltAutofocusBaseTemperature = dis.readShort();
				int tiltTemperature = dis.readShort();
				int averageTemperature = dis.readShort();
				
				if(header.bodySize == 16) {
					posInfo.Reserved = dis.readInt();
				}
				
				// for bit checking
				if(specialPTZ) {
					Log.d(TAG, "posInfo.Pan = "+posInfo.Pan);
					checkBitValue(posInfo.Pan);
					
					if((modelName.compareToIgnoreCase("INOS-V900")==0)) {
						checkBitValue_Temperature(cameraBackTemperature, averageTemperature, tiltTemperature, tiltAutofocusBaseTemperature); 
					}
					
					if (!mTimerStarted) {
						mTimerStarted = true;	

						if (mTimer == null) {
							mTimer = new Timer(); 
						}
						
						mTimer.schedule(new MyTimer(), 10 * 1000, 10 * 1000);								
					}
				}
				break;
			case 9: 				
				break;
			default:
				System.out.println("Unknown Message."+(int)header.commandId+" "+header.bodySize);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		} finally {
			try {
				if(dis != null)
					dis.close();
				if(bais != null)
					bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the temperatures in the fixed slot order expected by `ptzSensorStatus` (autofocus
	 * base, average, tilt, camera back) and reports them with the flags from the last
	 * `checkBitValue`.
	 */
	private void checkBitValue_Temperature(int cameraBackTemperature, int averageTemperature, int tiltTemperature, int tiltAutofocusBaseTemperature) {
		nvalue[0] = (short)tiltAutofocusBaseTemperature;
		nvalue[1] = (short)averageTemperature;
		nvalue[2] = (short)tiltTemperature;
		nvalue[3] = (short)cameraBackTemperature;
		
		if(webeyeParm.webeyeService != null) {
			webeyeParm.webeyeService.ptzSensorStatus(mStatusFlag, nvalue);
		}
	}
	
	private Timer mTimer = null;
	private boolean mTimerStarted = false;
	
	/**
	 * Each tick queues another position request, which keeps the sensor status fresh while polling
	 * runs.
	 */
	class MyTimer extends TimerTask {
		@Override
		public void run() {
			requestGetPos();
		}
	}
	
	/////////////////////////
	// KeepAlive 
	/////////////////////////
	private Timer mKeepAliveTimer = null;
	private boolean mKeepAliveStarted = false;
	
	/**
	 * Queued by the model item of the info reply and cancelled when `run` ends.
	 */
	class KeepAliveTimer extends java.util.TimerTask {
		@Override
		public void run() {
			sendKeepAlive();
			Log.d(TAG, "[PTZ] SendKeepAlive");
		}
	}
	
	// KeepAlive
	/////////////////////////	
	
	// bit protocol
	private boolean[] mStatusFlag = null;
	private short[] nvalue = null;
	/**
	 * Turns the status word into flags. The default 6 flags read bits 1 to 6, while the V900
	 * reallocates 9 flags reading bits 0 to 8. For example, with value 5 and 6 flags only flag[1]
	 * (mask 4) is true; with 9 flags, flag[0] and flag[2] are true.
	 */
	private void checkBitValue(int value) {
		boolean state;
		int count = 6;
		
		if((modelName.compareToIgnoreCase("INOS-V900")==0)) {
			count = 9;
			mStatusFlag = null;
			mStatusFlag = new boolean[count];
		}
		
		for(int i=0; i<count; i++) {
			int num = (count == 6)?(1<<(i + 1)):(1<<i);
			if((value & num) == num)
				state = true;
			else
				state = false;
			
			mStatusFlag[i] = state;
		}
		
		if(webeyeParm.webeyeService != null) {
			webeyeParm.webeyeService.ptzSensorStatus(mStatusFlag, nvalue);	 
		}
	}

	/**
	 * The command thread is started here, before `run`, so requests queued early wait on its
	 * looper; `run` quits it on exit.
	 */
	public PTZNetCtrl(JWebEyeParm p) {
		webeyeParm = p;
		ptzparm.category = 5;
		category = 5;
		
		htPTZ = new HandlerThread("HandlerThreadPTZ");
		htPTZ.start();
		handlerPTZCmd = new Handler(htPTZ.getLooper(), callbackPTZ);
		
		// for bit checking
		if(mTimer == null) {
			mTimer = new Timer(); 
		}
		
		// Six flags match the default `checkBitValue` count; `nvalue` holds the four temperatures.
		mStatusFlag = new boolean[6];
		nvalue = new short[4];
	}
	
	/**
	 * Returns 0 once the request is queued, or -1 if there is no parameter object or no
	 * connection; the write itself happens later on the command thread.
	 */
	public int takeControl() {
		if(webeyeParm != null) {
			if(isConnected) {
				Message msg = handlerPTZCmd.obtainMessage(4); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	private void _takeControl() {
		JWESP10Header header = new JWESP10Header();
		byte[] data = new byte[12];
		// The last `writeHeader` argument always equals the body bytes written after the 12-byte
		// header, and the command number is the one whose reply `processingMessage` handles. Here
		// a single channel-number byte follows.
		writeHeader(data, 0, 4, 1);
		try {
			outStream.write(data, 0, data.length);
			outStream.writeByte((byte)webeyeParm.channelNum);
			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
	
	private int requestPtzInfo() {
		if(webeyeParm != null) {
			if(isConnected) {
				Message msg = handlerPTZCmd.obtainMessage(PTZ_INFO_ACTION); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	private void _requestPtzInfo() {
		JWESP10Header header = new JWESP10Header();
		byte[] data = new byte[12];
		writeHeader(data, 0, PTZ_INFO_ACTION, 1);
		try {
			outStream.write(data, 0, data.length);
			// A single 0xFF byte follows the header as the info request body.
			outStream.writeByte(0xFF);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other request methods, this one queues without checking `isConnected`; it is used
	 * by the model item and the poll timer.
	 */
	public void requestGetPos() {
		Message msg = handlerPTZCmd.obtainMessage(PTZ_INFO_GET_POS); 
		handlerPTZCmd.sendMessage(msg);
	}
	
	private void _requestGetPos() {
		JWESP10Header header = new JWESP10Header();
		byte[] data = new byte[12];
		writeHeader(data, 0, 8, 0);
		
		try {
			outStream.write(data, 0, data.length);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
	
	public synchronized int requestSetPos(int Tilt, int Zoom) {
		if(webeyeParm != null) {
			if(isConnected) {
				Message msg = handlerPTZCmd.obtainMessage(PTZ_INFO_SET_POS, Tilt, Zoom); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	private void _requestSetPos(int Tilt, int Zoom) {
		JWESP10Header header = new JWESP10Header();
		byte[] data = new byte[12];
		writeHeader(data, 0, 9, 12);

		try {
			outStream.write(data, 0, data.length);
			// The 12-byte body is a zero int, then `Tilt`, then `Zoom`.
			outStream.writeInt(0);
			outStream.writeInt(Tilt);
			outStream.writeInt(Zoom);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Nonzero while a started motion is pending; `_doAction` sets it to 1 on a start, and the read
	 * loop in `run` counts it down.
	 */
	private int StopTime = 0;
	
	public synchronized int gotosavePreset(byte num, int type) {
		if(webeyeParm != null) {
			if(isConnected) {
				Message msg = handlerPTZCmd.obtainMessage(PTZ_GOTOSAVE_PRESET,
						(int)num, type); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Action body is 5 bytes: action id 5, a 2-byte value length of 2, then the flag byte and the
	 * preset number.
	 */
	private void _gotosavePreset(byte num, int type) {
		byte[] data = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(data, 0, 6, 5);
		try {
			outStream.write(data, 0, data.length);
			outStream.writeByte(PTZ_ACTION_PRESET);
			outStream.writeShort(2);
			outStream.writeByte((byte) type);
			outStream.writeByte(num);
			outStream.flush();

			Log.d(TAG, "preset id " + num + " flag " + type);
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
	
	public synchronized int auxonoffPreset(byte num, int type) {
		if(webeyeParm != null) {
			if(isConnected) {
				Message msg = handlerPTZCmd.obtainMessage(PTZ_ONOFF_AUX, 
						(int)num, type); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Same layout as the preset command, but with action id 6 for aux outputs.
	 */
	private void _auxonoffPreset(byte num, int type) {
		byte[] data = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(data, 0, 6, 5);
		
		try {
			outStream.write(data, 0, data.length);
			outStream.writeByte(PTZ_ACTION_AUX);
			outStream.writeShort(2);
			outStream.writeByte((byte) type);
			outStream.writeByte(num);
			outStream.flush();
			Log.d(TAG, "aux id " + num + " flag " + type);
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * On the special models this reports success without sending anything. It never touches
	 * `StopTime`, so a stop is not blocked by a pending start.
	 */
	public int doAction_stop(int actionType, int opType, int val1, int val2) {
		if(webeyeParm != null) {
			if(isConnected) {
				
				// special PTZ models ignore stop requests
				if(specialPTZ) {
					return 0;
				}
				
				ActionInfo ai = new ActionInfo();
				ai.actionType = actionType;
				ai.opType = opType;
				ai.val1 = val1;
				ai.val2 = val2;
				Log.d(TAG, "doAction_stop: actionType "+ai.actionType + " opType "+ai.opType);
				
				Message msg = handlerPTZCmd.obtainMessage(PTZ_ACTION_STOP, ai); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}	
	
	private void _doAction_stop(int actionType, int opType, int val1, int val2) {
		byte[] data = new byte[12];
		JWESP10Header header = new JWESP10Header();
		
		
		// Pan/tilt carries three value bytes (body 6). Other actions carry two (body 5), sending
		// `opType` and `val2` while `val1` is not sent.
		if(actionType == PTZ_ACTION_PT) {
            writeHeader(data, 0, 6, 6);
        } else {
            writeHeader(data, 0, 6, 5);
        }
		
		try{
			
			// With no stream the disconnect is reported and nothing is written.
			if(outStream == null) {
				webeyeParm.webeyeService.ptzDisconnect(0); 
				return;
			}
			
			outStream.write(data, 0, data.length);
			outStream.writeByte((byte)actionType);
			if(actionType == PTZ_ACTION_PT) {
				outStream.writeShort(3);
				outStream.writeByte((byte)opType);
				outStream.writeByte((byte)val1);
				outStream.writeByte((byte)val2);
			} else {
				outStream.writeShort(2);
				outStream.writeByte((byte)opType);
				outStream.writeByte((byte)val2);
			}
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}	
	
	/**
	 * On the special models, continue requests are dropped and only start and stop are queued.
	 * Returns 0 when queued or dropped, and -1 when not connected.
	 */
	public int doAction(int actionType, int opType, int val1, int val2) {
		if(webeyeParm != null) {
			if(isConnected) {
				
				// special PTZ models ignore continue requests
				if(specialPTZ) {
					if(opType == PTZ_OPERATION_CONTINUE) {
						return 0;
					}
				}
				
				ActionInfo ai = new ActionInfo();
				ai.actionType = actionType;
				ai.opType = opType;
				ai.val1 = val1;
				ai.val2 = val2;
				
				Message msg = handlerPTZCmd.obtainMessage(PTZ_DO_ACTION1, ai); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Sends a 6-byte pan/tilt style body: action id, length 3, then op type and two values, each
	 * cut to one byte.
	 */
	private void _doAction(int actionType, int opType, int val1, int val2) {
		
		// While a start is pending, every action is dropped, including stops. The only way out is
		// the countdown in `run`, which queues its own stop.
		if(StopTime != 0) {
			return;
		}
		
		if(opType == PTZ_OPERATION_START) {
			StopTime = 1;
		}
		
		byte[] data = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(data, 0, 6, 6);
		
		try {
			if(outStream == null) {
				webeyeParm.webeyeService.ptzDisconnect(0); 
				return;
			}
			outStream.write(data, 0, data.length);
			outStream.writeByte((byte) actionType);
			outStream.writeShort(3);
			outStream.writeByte((byte) opType);
			outStream.writeByte((byte)val1);
			outStream.writeByte((byte)val2);
			outStream.flush();
		} catch (NullPointerException e) {
			isNetError = true;
			e.printStackTrace();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}

	/**
	 * Same filtering as the four-value form; the literal 1 is `PTZ_OPERATION_CONTINUE`.
	 */
	public int doAction(int actionType, int opType, int val) {
		if(webeyeParm != null) {
			if(isConnected) {
				// special PTZ models ignore continue requests
				if(specialPTZ) {
					if(opType == 1) {
						return 0;
					}
				}
				
				ActionInfo ai = new ActionInfo();
				ai.actionType = actionType;
				ai.opType = opType;
				ai.val1 = val;
				Message msg = handlerPTZCmd.obtainMessage(PTZ_DO_ACTION2, ai); 
				handlerPTZCmd.sendMessage(msg);
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Two-value form for single-value actions: action id, length 2, op type and one value byte. It
	 * is gated by `StopTime` in the same way as the four-value form.
	 */
	private void _doAction(int actionType, int opType, int val) {
		
		if(StopTime != 0) {
			return;
		}
		
		if(opType == PTZ_OPERATION_START) {
			StopTime = 1;
		}
		
		byte[] data = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(data, 0, 6, 5);
		try {
			outStream.write(data, 0, data.length);
			outStream.writeByte((byte) actionType);
			outStream.writeShort(2);
			outStream.writeByte((byte) opType);
			outStream.writeByte((byte) val);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}
}
