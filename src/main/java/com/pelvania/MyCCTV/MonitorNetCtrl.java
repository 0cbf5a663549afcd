/*
 * Runs one live-monitoring session over the connection inherited from BaseNetCtrl: it logs in,
 * keeps the link alive with a timer, asks the peer for channel names, stream lists and resolution
 * names, starts and stops video transmission, and passes received frame payloads to an
 * ImageDecoder. Each public request method posts a message to the handlerLiveCmd thread and then
 * waits up to one second on syncHandler. callbackLive runs the matching underscore method, which
 * writes a 12-byte header and a body to outStream while holding its lock, and then wakes the
 * waiters. Incoming data is read only by run(), which loops over message headers and hands each
 * one to processingMessage; replies there update streams, the resolution lists, PTZ state and
 * webeyeParm, and are forwarded to the service. The image_decoder field is reached from the
 * reading thread, the command thread, caller threads and the decoder-init handler, so the decoder
 * paths mostly copy it, lock the copy and check the field again before use.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorNetCtrl extends BaseNetCtrl{
	//////////////////////////////////////////////////////////////////////////////
	// Error Messages
	static {
		// Both native libraries are loaded once, when the class is first initialised; if either
		// cannot be found, class initialisation fails with UnsatisfiedLinkError before any
		// instance exists.
		System.loadLibrary("decoder");
        System.loadLibrary("SpeechProcessing");
	}
	/**
	 * Compared with the 32-bit value built from body[5]..body[8] of a transmit frame; a frame
	 * carrying either code is not decoded but reported through displayImage with a null image.
	 */
	final static int ERR_NO_VIDEO				= 0x00011001;
    final static int ERR_CANNOT_USE		        = 0x00011005;

	static final int MAX_FRAME_SIZE = 256032;




	public static final byte CONT_VID = 0x00;
	public static final byte CONT_AUD = 0x01;

	/**
	 * Resolution codes as they travel in request bodies and frame headers; only RES_1080P is
	 * tested here, where a frame's body[43] equal to 0x0b sets the screen size to 1920 by 1080.
	 */
	public static final byte RES_TINY = 0x00;
	public static final byte RES_QCIF = 0x01;
	public static final byte RES_CIF = 0x02;
	public static final byte RES_HALF = 0x03;
	public static final byte RES_FULL = 0x04;
	public static final byte RES_M_QCIF = 0x05;
	public static final byte RES_M_CIF = 0x06;
	public static final byte RES_M_HALF = 0x07;
	public static final byte RES_M_D1 = 0x08;
	public static final byte RES_720P = 0x09;
	public static final byte RES_SXGA = 0x0a;
	public static final byte RES_1080P = 0x0b;

	public static final String S_FULL = "FULL";
	public static final String S_HALF = "HALF";
	public static final String S_FHD = "FHD";
	public static final String S_QFHD = "QFHD";
	public static final String S_NHD = "nHD";
	public static final String SS_QHD = "qHD";
	public static final String S_QHD = "QHD";
	public static final String S_960H = "960H";
	public static final String S_q960H = "q960H";
	public static final String S_180p = "180p";

	/**
	 * The constructor appends the channel number, so each instance logs under its own tag; channel
	 * 3, for example, logs as "WebEye_Monitor 3".
	 */
	private String TAG = "WebEye_Monitor ";
	private int division = 4;
	/**
	 * When true, the receive buffer is 256 bytes instead of 256067, frames for other channels are
	 * skipped, P-frames are dropped while no surface is set and the encoding type is not 3, and
	 * the stream list is reported with the channel number instead of the monitor number.
	 */
	public boolean isChannelPicker = false;
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Refreshed from webeyeParm.getEncType() at every start request; the values 3, 4, 6 and 7
	 * select the per-channel request layout with four trailing encoder bytes.
	 */
	private int streamType = 6; // video Type
	/**
	 * Only bit value 8 is tested: when set, an encoding type 3 start request uses requestMode 0,
	 * so frames are not acknowledged.
	 */
	public int addFunction = 0;

	private boolean bResolutionMap = false; // is support resolution name

	private boolean bForceSWCodec = false;

	private boolean bInitStreamInfo = false; // receive Stream information

	/**
	 * Set by the first transmit frame and cleared by stopService; run() reports a network error to
	 * the service and exits only while this is set.
	 */
	private boolean bStreamStart = false;

	/**
	 * Carries the channel list and its count from startServiceChannel to the command thread as the
	 * message object.
	 */
	private class ServiceChannelParm
	{
		int[] channelNumbers;
		int nChannelCount;
	}

	private StreamInfo[] streams ;
	private ImageDecoder image_decoder;
	/**
	 * Copied from the argument so the posting thread can read it; it becomes arg1 of START_SERVICE
	 * and then switchAction.
	 */
	private boolean bMode;
	/**
	 * Holds the argument of changeService for the posting thread, which sends it as the message
	 * object.
	 */
	private JWebEyeParm parmValue;
	/**
	 * Message codes for the command thread; they do not collide with 4, 10 and 12, which the
	 * callback also handles.
	 */
	private final int CHANGE_SERVICE = 0x5000;
	private final int START_SERVICE = 0x5001;
	private final int START_SERVICE_CHANNEL = 0x5002;
	private final int STOP_SERVICE = 0x5003;
	private final int STOP_SERVICE_MULTI = 0x5004;
	private final int SEND_ACK = 0x5005;

	public boolean usedInChannelPicker = false;
	public int channel_picker_checker = 0;
	private Surface mSurface = null;
	public boolean chkLogin = false;
	/**
	 * Set when login succeeds; the alive task passes it to sendAlive, which measures from it until
	 * the first alive check has fired.
	 */
	private long lastSendTime = 0;
	/**
	 * Time of the last alive check that fired, 0 until then; once set it replaces lastSendTime as
	 * the baseline in sendAlive.
	 */
	private long sendLasttime=0;
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * While true, sendAlive still advances sendLasttime but does not write the alive message.
	 */
	public boolean serviceFlag=false;
	/**
	 * Filled by the resolution map reply as (name, code as a decimal string) pairs and searched by
	 * code; code 9, for example, matches the pair whose second element is "9".
	 */
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();
	/**
	 * Parallel to resolutionlist: the entry at the same index holds that resolution's width and
	 * height ratio as strings.
	 */
	ArrayList<Pair<String, String>> resolutionlist_ratio = new ArrayList<Pair<String, String>>();
	/**
	 * Holds (resolution, stream name) for each stream chosen while parsing the streams info reply.
	 */
	ArrayList<Pair<String, String>> ch_streamlist = new ArrayList<Pair<String, String>>();
	private int codecInitChecker = 0;
	/**
	 * Last PTZ state sent through onPTZEnable; frame parsing calls onPTZEnable only when this
	 * flips, and each start request resets it to false and reports that.
	 */
	public boolean bSupportPTZ = false;
	/**
	 * When true, run() logs process memory about every 3000 ms, timed by lPrevTick.
	 */
	private boolean bCheckMemory = false;
	private long lPrevTick = 0;

	/**
	 * Built in the constructor with Handler's default constructor, so it posts to the Looper of
	 * the thread that creates this object; a 24-byte transmit response sends it a message that
	 * rebuilds the decoder.
	 */
	private Handler initImageDecodeHandle = null;

	// runs the queued commands on the live handler thread and wakes up the waiting caller
	Handler.Callback callbackLive = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The numeric cases 4, 10 and 12 match the command IDs that the corresponding request
			// methods write into their headers.
			switch (msg.what) {
				case 4:
					_requestContentInfo();
					break;
				case 10:
					_requestStreamsInfo();
					break;
				case 12:
					_requestResolutionMap();
					break;
				case CHANGE_SERVICE:
					_changeService((JWebEyeParm) msg.obj);
					break;
				case START_SERVICE:
					_startService(msg.arg1 == 1);
					break;
				case START_SERVICE_CHANNEL: {
					ServiceChannelParm parm = (ServiceChannelParm) msg.obj;
					_startServiceChannel(parm.channelNumbers, parm.nChannelCount);
				}
					break;
				case STOP_SERVICE:
					_stopService();
					break;
				case STOP_SERVICE_MULTI:
					_stopService_channelPicker();
					break;
				case SEND_ACK:
					_sendAck();
					break;
				default:
					break;
			}
			// Runs after every message, known or not, and wakes all threads waiting on
			// syncHandler; a caller that has not started waiting yet misses it and returns after
			// its one-second timeout instead.
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}
			return false;
		}
	};

	/**
	 * Runs queued commands one at a time in posting order; onDisconnect quits it.
	 */
	HandlerThread htLive;
	Handler handlerLiveCmd;
	private Object syncHandler;
	private Context parent;

	/**
	 * Stored only; it reaches a decoder when one is created, and a null surface in picker mode
	 * limits decoding to I-frames.
	 */
	public void setSurface(Surface surface) {
		mSurface = surface;
	}
	/**
	 * Copied into each decoder when that decoder is created.
	 */
	public void setForceSWCodec(boolean bForce){
		bForceSWCodec = bForce;
	}

	/**
	 * Starts the command thread and its handler; any exception or OutOfMemoryError is only
	 * printed, so a failure leaves the later fields unset while the object is still returned.
	 */
	public MonitorNetCtrl(JWebEyeParm parm, Context context) {
		try {
			super.webeyeParm = parm;
			initImageDecodeHandle = new InitCodecHandler(this);
			htLive = new HandlerThread("HandlerThreadLive");
			htLive.start();
			handlerLiveCmd = new Handler(htLive.getLooper(), callbackLive);
			syncHandler = new Object();
			TAG = TAG + parm.channelNum;
			codecInitChecker = 0;
			parent = context;
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
        	e.printStackTrace();
        }
	}

    /**
     * The reply is not returned here: the posted request is answered later through
     * processingMessage case 10, which passes the stream list on as message 5, and the wait of up
     * to 1000 ms only paces the caller.
     */
    public void requestStreamsInfo() {
		try {
			new Thread( new Runnable() {
				public void run() {
					try{
						Message msg = handlerLiveCmd.obtainMessage(10);
						handlerLiveCmd.sendMessage( msg );
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}).start();

			synchronized (syncHandler) {
				try {
					syncHandler.wait(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the command thread: drops the old stream list and sends command 10 with a one-byte
     * body holding this channel's number.
     */
    private void  _requestStreamsInfo()
    {
    	byte[] header = new byte[12];
		byte[] body = new byte[1];

		if( streams != null ) streams = null;

		// The last argument equals the number of body bytes written after the header, here the
		// single channel byte; the same holds for the other requests, for example 4 for the
		// resolution map.
		writeHeader(header, 0, 10, 1);
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					// The field is read again after the lock is taken, since another thread may
					// have cleared it in the meantime.
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );

					// Cast to byte, so channel numbers above 127 are sent as their low eight bits.
					body[0] = (byte) webeyeParm.channelNum;
					outStream.write( body[0] );
					outStream.flush();
				}
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}
    }

	public void requestResolutionMap() {
		try {
			new Thread( new Runnable() {
				public void run() {
					try {
						Message msg = handlerLiveCmd.obtainMessage(12);
						handlerLiveCmd.sendMessage(msg);
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
					}
				}
			}).start();

			synchronized (syncHandler) {
				try {
					syncHandler.wait(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends command 12 with a four-byte body whose first byte is the channel number once the site
	 * info reply has set isResolutionMap to 1, otherwise 0; the other three bytes stay zero.
	 */
	private void _requestResolutionMap()
	{
		byte[] header = new byte[12];
		byte[]body = new byte[4];

		if( streams != null ) streams = null;

		writeHeader(header, 0, 12, 4);
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );
					body[0] = (byte) (isResolutionMap ==1 ? webeyeParm.channelNum: 0);
					outStream.write(body);
					outStream.flush();
				}
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Same posting and one-second wait as requestStreamsInfo, but without an outer catch, so a
	 * failure to start the thread propagates to the caller.
	 */
	public void requestContentInfo() { // content = 4
		new Thread( new Runnable() {
			public void run() {
				try{
					Message msg = handlerLiveCmd.obtainMessage( 4 );
					handlerLiveCmd.sendMessage( msg );
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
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

	/**
	 * Sends command 4 with one body byte; the channel names come back in processingMessage case 4.
	 */
	private void _requestContentInfo() {
		byte[] header = new byte[12];
		byte[] body = new byte[1];

		if( streams != null ) streams = null;

		writeHeader(header, 0, 4, 1);
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );

					// The single body byte is 0xFF, since outStream.write(int) sends only the low
					// eight bits of -1.
					body[0] = -1;
					outStream.write( body[0] );
					outStream.flush();
				}
			} else {
				Log.e(TAG, "socket is null");
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

    /**
     * Receiving loop of the session: logs in, starts the alive timer, then reads headers and
     * dispatches them until isTerminate is set or the thread returns on a fatal condition.
     */
    @Override
    public void run() {
		// RequestLogin returning 0 counts as success; anything else reports loginFail with -1,
		// tears the session down through onDisconnect and ends the thread.
		boolean isConnectedLocal = RequestLogin( "wesp.monitor" ) == 0;

		if(!isConnectedLocal) {

			webeyeParm.webeyeService.loginFail(webeyeParm,-1);

			onDisconnect();

			return;
		}

		lastSendTime = System.currentTimeMillis();
		// timeout minus a third of it: the timer uses this as its period in milliseconds, while
		// sendAlive treats the same formula as seconds; with timeout 30 the task runs every 20 ms
		// and sendAlive writes only after more than 20000 ms.
		long duration = (long)timeout - (long)timeout/3;

		try {
			// Only one alive task runs per instance: a fresh Timer is made when none exists,
			// otherwise the old timer and task are cancelled and replaced; the first run comes
			// 5000 ms after scheduling.
			if (mTimer == null) {
				mTimer = new Timer();
				if(mTask != null) {
					mTask.cancel();
					mTask = null;
				}
				mTask =new TimerTask() {
					@Override
					public void run() {
						sendAlive(lastSendTime);
					}

				};
				mTimer.schedule(mTask, (long) 5000,duration);
			} else {
				mTimer.cancel();
				mTask.cancel();
				mTask = new TimerTask() {
					@Override
					public void run() {
						sendAlive(lastSendTime);
					}

				};
				mTimer = new Timer();
				mTimer.schedule(mTask, (long)5000,duration);
			}
		}catch (NullPointerException e){
			// Reached when an old timer exists but mTask is null: mTimer.cancel() has already run,
			// mTask.cancel() threw, and this block installs a new timer and task.
			if(mTimer == null || mTask == null)
			{
				mTimer = new Timer();
				if(mTask != null)
				{
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {
					@Override
					public void run() {
						sendAlive(lastSendTime);
					}
				};
				mTimer.schedule(mTask, (long) 5000, duration);
			}
		}catch (Exception e)
		{
		}
		isNetError = false;
		JWESP10Header resHeader = new JWESP10Header();

		while( !isTerminate ) {
			if( bCheckMemory )
			{
				if( lPrevTick == 0 )
					lPrevTick = System.currentTimeMillis();

				if( System.currentTimeMillis() - lPrevTick >= 3000 )
				{
					// Log
					Utility.PrintProcessMemory(parent,"com.pelvania.MyCCTV");

					lPrevTick = System.currentTimeMillis();
				}
			}

			// A header that cannot be read marks the link broken and clears chkLogin; the next
			// pass then skips reading and falls through to the error checks below.
			if( isConnected && !isNetError ) {
				if ( !readHeader(resHeader)) {
					isNetError = true;
					chkLogin = false;
					Log.e(TAG, "is Net Error :  readHeader(resHeader) == false");
					continue;
				}
				// A nonzero error on category 1: the two listed codes are only displayed for this
				// channel, while any other code is reported as a login failure and a fresh login
				// is attempted after closing inStream.
				if( resHeader.errorCode != 0 && resHeader.categoryId == 1 )
				{
					if( resHeader.errorCode == 69634 || resHeader.errorCode == 65537) {
						((MonitorInterface)webeyeParm.webeyeService).displayError(webeyeParm.channelNum,resHeader.errorCode);
					}else
					{
						webeyeParm.webeyeService.loginFail( webeyeParm,resHeader.errorCode);
						try {
							inStream.close();
							inStream = null;

							// If the second login fails, the session is torn down and the thread
							// ends; if it succeeds, the loop goes on and processes the same
							// header.
							boolean isConnectedTemp = RequestLogin("wesp.monitor") == 0;
							if (!isConnectedTemp) {
								webeyeParm.webeyeService.loginFail(webeyeParm, -1);
								onDisconnect();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// With no input stream left, the thread ends without calling onDisconnect.
				if( inStream == null ) {
					Log.e(TAG, ">>>>>>>>>>> Stream is null");
					return;
				}
				// A negative body size is only logged; no body bytes are read for it.
				if( resHeader.bodySize >= 0 ) {
					processingMessage(resHeader, inStream);
				}else{
					Log.e( TAG, "errorCode : " + resHeader.errorCode +" bodySize : " + resHeader.bodySize + " commandID : " + resHeader.commandId + " categoryID : " + resHeader.categoryId);
				}
				Utility.try2SleepMilliSec( 1 );
				continue;
			}
			if( !isConnected ) {
				Log.e( TAG, "Thread : in not connected");
			}
			// After streaming has started, a network error posts message 6 with the monitor and
			// channel numbers to the service handler and ends the thread; otherwise the loop idles
			// in 10 ms steps until isTerminate.
			if( isNetError && bStreamStart) {
				Log.e(TAG, "Thread : is Net Error");
				((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(6, webeyeParm.monNum, webeyeParm.channelNum).sendToTarget();
				return;
			}

			Utility.try2SleepMilliSec( 10 );
		}
    }

	/**
	 * Called by the timer with lastSendTime; sends the alive command only when more than timeout -
	 * timeout/3 seconds have passed since the previous alive check, or since login if none has
	 * fired yet. With timeout 30 the threshold is 20 s: a call 21000 ms after login sends, while
	 * one at 19000 ms does nothing.
	 */
	public void sendAlive( long lastAlive ){
		long now =System.currentTimeMillis();

 	    int aliveInter = timeout - timeout/3;
		long compar = sendLasttime>0?sendLasttime:lastAlive;
		if((now-compar)>aliveInter*1000){
			// Advanced even when serviceFlag suppresses the write, so the interval restarts either
			// way.
			sendLasttime = now;
			if(!serviceFlag)
			_currenttime();
		}
	}
	/**
	 * The alive message is a bare header for command 8 with a body size of 0.
	 */
	private void _currenttime() { // sends the alive message
		byte[] header = new byte[12];
		writeHeader(header, 0, 8, 0);
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );
					outStream.flush();
				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the finalizer thread when the object is collected and only drops the two large
	 * references.
	 */
	@Override
	protected void finalize() throws Throwable{
		if( streams != null ) streams = null;
		if( channel_buf != null ) channel_buf = null;
	}
	/**
	 * Receive buffer reused across messages and allocated on first use; a body larger than it gets
	 * a temporary array for that one message.
	 */
	private byte[] channel_buf = null;
	/**
	 * Two uppercase hex digits per byte, high nibble first; masking with 0xFF keeps negative bytes
	 * positive, so (byte)0xA0, which is -96, becomes 160 and prints as "A0", and {0x1F,
	 * (byte)0xA0} gives "1FA0".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}

		return new String( hexChars );
	}

	/**
	 * Consumes exactly one message body from in and acts on it by command ID. For transmit frames
	 * (command 6, type 2) only the first 67 bytes are buffered and the payload stays in the socket
	 * stream for the decoder or a skip, so every path must consume bodySize minus what was already
	 * read, or the next header would be read from the middle of a frame. Other messages are read
	 * whole and parsed through dis.
	 */
	private void processingMessage( JWESP10Header header, DataInputStream in ) {
		// Bodies larger than 1024067 bytes are refused before any body byte is read.
		if( header.bodySize > 1024067) {
			Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + header.bodySize);
			return;
		}

		// The buffer size is fixed by isChannelPicker at first use; later changes to the flag do
		// not resize it.
		if( channel_buf == null ) {
			if( isChannelPicker ) {
				channel_buf = new byte[256];
			} else {
				channel_buf = new byte [ 256067 ];
			}
		}
		byte[] body = channel_buf;
		if( header.errorCode != 0 )
		{
			Log.e( TAG, "Receive Error : " + header.errorCode);
		}
		ByteArrayInputStream inStream = null;
		DataInputStream dis = null;

		try {
			if( header.commandId == 6 && header.transmitType == 2 ) {
				// only the frame header is buffered, the payload stays in the socket stream
				if( header.bodySize >= 67 ) {
					in.readFully( body, 0, 67 );
				} else if( header.bodySize > 0 ) {
					// A frame shorter than 67 bytes is read whole into the buffer.
					in.readFully( body, 0, header.bodySize );
				}
			} else {
				// Bodies between the buffer size and 512044 bytes get a temporary array; larger
				// ones are skipped in the stream and dropped. If the allocation fails, body
				// becomes null and the readFully below throws NullPointerException, which the
				// catch at the end absorbs.
				if( header.bodySize > body.length ) {
					if( header.bodySize > 512044 ) {
						Log.e( TAG, "header size is too big = " + header.bodySize );
						in.skipBytes( header.bodySize );
						return;
					}
					try {
						body = new byte[ header.bodySize ];
					} catch( OutOfMemoryError e ) {
						Log.e( TAG, "OutofMemory Error========================" + header.bodySize );
						body = null;
					}
				}
				// An empty body leaves dis null, so only commands that read nothing from dis are
				// handled normally in that case.
				if( header.bodySize > 0 ) {
					in.readFully( body, 0, header.bodySize );
					inStream = new ByteArrayInputStream( body, 0, header.bodySize );
					dis = new DataInputStream( inStream );
				}
			}

			switch (header.commandId) {
				// LoginResponse 0 is taken as success: with win_dvr 2 the site is opened by serial
				// first and loginOK comes later from the site info reply in case 4099; otherwise
				// loginOK is sent at once. The value -2 leaves state unchanged, and any other
				// value reports the failure and disconnects.
				case 1: { // login
					int ret = LoginResponse(header, dis);
					if (ret == -2 || ret == 0) {
						if (ret == 0) {
							if (webeyeParm.win_dvr == 2) {
								openSite(webeyeParm.serial);
							} else {
								webeyeParm.webeyeService.loginOK(webeyeParm);
							}
							chkLogin = true;
						}
					}else{
						chkLogin = false;
						webeyeParm.webeyeService.loginFail(webeyeParm,header.errorCode);
						onDisconnect();
					}
				}
					break;
				case 2: // disconnect
					chkLogin = false;
					break;
				// Each entry holds a type byte, two ignored bytes, a channel number byte, a
				// four-byte name length and the name. Only type 0 names of 1 to 80 bytes are
				// stored, into Utility.aryChname[chNum - 1]; other names are skipped by their
				// length. An existing name table is first replaced by an empty 128-slot array.
				case 4: { // content info, channel names
					if( webeyeParm.channelNum < 0 ) {
						Log.e( TAG, "Target channel for audio is null" );
					} else {
						int chCount = dis.readInt();
						if( Utility.aryChname != null ) {
							Utility.aryChname = null;
							Utility.aryChname = new String[128];
						}
						for( int i = 0; i < chCount; i++ ) {
							byte chType = dis.readByte();
							dis.readByte();
							dis.readByte();
							byte chNum = dis.readByte();
							int nameLength = dis.readInt();
							// Channel numbers must lie between 1 and the table length, so channel
							// 1 goes to index 0; because chNum is a signed byte, values above 127
							// arrive negative and are rejected.
							if( nameLength > 0 && nameLength <= 80 && chType == 0 ) {
								byte[] name = new byte[nameLength];
								dis.read( name, 0, nameLength );
								String chName = new String( name );
								if( chNum >= 1 && chNum <= Utility.aryChname.length ) {
									Utility.aryChname[chNum - 1] = chName.trim();
								} else {
									Log.e( TAG, "Invalid channel number : " + chNum );
								}
							} else if( nameLength > 0 ) {
								dis.skipBytes( nameLength );
							}
						}
					}
				}
					break;
				// Headers with version 161 or 1 are not parsed, and their payload is skipped
				// below. For other versions, type 1 is the transmit response and type 2 a frame.
				case 6: // transmit
					if( header.version != 161 && header.version != 1 ) {
						if (header.transmitType == 1) {
							// A 24-byte response asks the init handler to rebuild the decoder; its
							// body was already read into the buffer, so the skip on dis does not
							// touch the socket stream.
							if (header.bodySize == 24) {
								initImageDecodeHandle.obtainMessage().sendToTarget();
								dis.skipBytes(header.bodySize );
							} else {
								Log.e( TAG, "Error : TRANSMIT_RES body size : " + header.bodySize + " Error code : " + header.errorCode);
							}

						} else if (header.transmitType == 2) {
							if( !bStreamStart )
								bStreamStart = true;

							// Built most significant byte first, so body[5..8] = 00 01 10 01 gives
							// 0x00011001, which equals ERR_NO_VIDEO.
							int frameError = 0;
							for( int i = 5; i <= 8; i++ )
								frameError = ( frameError << 8 ) + body[ i ];

							// Such frames show a null image, with the second argument true only
							// for ERR_NO_VIDEO; the payload past the 67 buffered bytes is skipped,
							// and in requestMode 1 an ack is still sent.
							if( frameError == ERR_NO_VIDEO || frameError == ERR_CANNOT_USE )
							{
								((MonitorInterface) webeyeParm.webeyeService).displayImage( null, frameError != ERR_CANNOT_USE, webeyeParm.channelNum, true );
								if( header.bodySize > 67 ) {
									try {
										in.skipBytes( header.bodySize - 67 );
									} catch( IOException e ) {
										e.printStackTrace();
									}
								}
								if( webeyeParm.requestMode == 1 )
								{
									_sendAck();
								}
								break;
							}

							// body[1] selects an entry of this table, which sets the base for the
							// flag bytes read at digit + 18 and digit + 20; values outside the
							// table are logged and the frame's payload is skipped.
							int[] digitTable = new int[]{27, 39, 43, 43, 43, 43, 43};
							if( body[1] < 0 || body[1] >= digitTable.length ) {
								Log.e( TAG, "Invalid frame header type : " + body[1] );
								if( header.bodySize > 67 ) {
									try {
										in.skipBytes( header.bodySize - 67 );
									} catch( IOException e ) {
										e.printStackTrace();
									}
								}
								break;
							}
							int digit = digitTable[body[1]];
							// Every table entry gives 67: type 0 gives max(27 + 24, 67) = 67, type
							// 1 max(63, 67) = 67, and types 2 to 6 exactly 67, so num equals the
							// bytes already buffered.
							int num = Math.max( digit + /*reserved*/ 4 + 20, 67 ); // the first 67 bytes are already buffered

							// The flag byte at digit + 18: bit 0x20 is read as isAudioCh and bit
							// 0x40 as isPTZ. PTZ is enabled only when the site info reply allowed
							// it, the bit is set and the frame is not audio, and onPTZEnable is
							// called only when bSupportPTZ changes.
							byte appInfo = body[digit + 4 + 14];
							boolean isAudioCh = (appInfo & 0x20) == 0x20;
							boolean isPTZ = (appInfo & 0x40) == 0x40;
							if(isPTZSupported == 1 && isPTZ && !isAudioCh)
							{
								if(!bSupportPTZ)
								{
									bSupportPTZ = true;
									((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);
								}
							}else if(bSupportPTZ)
							{
								bSupportPTZ = false;
								((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);
							}

							// A frame holding at least num bytes goes down the decoder path; a
							// shorter one only has its remaining bytes skipped below.
							if (num <= header.bodySize) {
								// The field is copied, the copy locked and the field checked
								// again, because stopService, onDisconnect or the init handler may
								// close and clear it meanwhile; every branch inside still hands
								// over or skips the bodySize - num payload bytes.
								ImageDecoder decoder = image_decoder;
								if (decoder != null) {
									synchronized (decoder) {
										if (image_decoder != null) {
											byte reso;
											if (image_decoder.isRunning()) {
												// Bit 0x40 clear in the byte at digit + 20 marks an
												// I-frame.
												boolean is_i_frame = (body[digit + 4 + 16] & 0x40) == 0;

												byte codec = body[ 27 ];
												reso = body[ 43 ];

												// A frame whose codec byte body[27] matches the
												// decoder is decoded. On a mismatch the payload is
												// skipped, and if the codec also differs from
												// webeyeParm's, the new codec and resolution are
												// stored there, along with the resolution name when
												// a resolution map is in use.
												if (codec == image_decoder.enc_type){
													// Seconds are little-endian in body[55..58] and
													// milliseconds in body[59..60]; seconds 16 and
													// milliseconds 250, for example, give the timestamp
													// 16 * 1000 + 250 = 16250 that is passed to
													// addPacket.
													long ptsSec = (long) (body[57] & 0xff) << 16
															| (long) (body[58] & 0xff) << 24
															| (long) (body[56] & 0xff) << 8
															| body[55] & 0xffL;
													int ptsMs = (body[60] & 0xff) << 8 | body[59] & 0xff;

													if( webeyeParm.channelNum != body[4] && isChannelPicker ) {
														// frame of another channel
														in.skipBytes(header.bodySize - num);
													} else {
														boolean is_jpeg = (body[44] & 0x04) != 0;

														// In channel-picker mode with no surface and an
														// encoding type other than 3, only I-frames are
														// handed over and the rest are skipped.
														if( isChannelPicker && mSurface == null && webeyeParm.getEncType() != 3 ) {
															if (is_i_frame) {
																// addPacket receives the socket stream and the
																// payload length bodySize - num, together with the
																// frame's channel byte body[4] and the JPEG flag
																// taken from bit 0x04 of body[44].
																image_decoder.addPacket(in, header.bodySize - num, is_i_frame, ptsSec * 1000 + ptsMs, body[4], is_jpeg);
															} else {
																in.skipBytes(header.bodySize - num);
															}
														} else {
															image_decoder.addPacket(in, header.bodySize - num, is_i_frame, ptsSec * 1000 + ptsMs, body[4], is_jpeg);
														}
													}
												} else {
													if ( codec != webeyeParm.getEncType()) {
														webeyeParm.setEncType(codec);
														webeyeParm.setResolution(reso);
														if (isResolutionMap == 1) {
															for (int idx = 0; idx < resolutionlist.size(); idx++) {
																// The resolution code is matched as its decimal
																// string, so reso 11 matches the pair whose code is
																// "11".
																String fps = reso+"";
																if (resolutionlist.get(idx).second.equalsIgnoreCase(fps)) {
																	String Resolution = resolutionlist.get(idx).first;
																	webeyeParm.setResolutionName(Resolution);
																	break;
																}
															}
														}

														in.skipBytes(header.bodySize - num);
													} else {
														in.skipBytes(header.bodySize - num);
													}
												}
											} else {
												in.skipBytes(header.bodySize - num);
												reso = 0;
											}
											webeyeParm.getResolution();

											// reso is 0 when the decoder is not running, so the
											// screen size is only updated from frames seen while
											// it runs.
											if (reso == RES_1080P) {
												webeyeParm.setScreenSize(1920, 1080);
											}
										} else {
											in.skipBytes(header.bodySize - num);   // closed while this frame waited for it
										}
									}
								}else {
									in.skipBytes(header.bodySize - num);
								}
								// In requestMode 1, each frame of full length is acknowledged even
								// when no decoder exists; _sendAck writes directly on this reading
								// thread.
								if(webeyeParm.requestMode == 1 )
								{
									_sendAck();
								}
							}else {
								if( in != null )
								{
									try {
										// Bodies under 67 bytes were read whole, so nothing is
										// left; bodySize 40 skips max(-27, 0) = 0.
										in.skipBytes(Math.max(header.bodySize - 67, 0));
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						// For versions 161 and 1, only the part beyond the 67 buffered bytes is
						// left in the stream, so that part is skipped; non-frame bodies of these
						// versions were already read whole.
						try {
							if( header.transmitType == 2 && header.bodySize > 67 ) {
								in.skipBytes( header.bodySize - 67 );
							}
						} catch( IOException e ) {
							e.printStackTrace();
						}
					}
					break;

				// Tells the service that transmission for this session has stopped.
				case 7: // stop
					((MonitorInterface) webeyeParm.webeyeService).onServiceStop(webeyeParm);
					break;

				// The reply's 9 body bytes are read and discarded.
				case 8: // alive response
					dis.readInt();
					dis.readShort();
					dis.readByte();
					dis.readShort();
					break;

				// Layout: a count byte and three reserved bytes, then per entry a 16-byte name
				// padded with zero bytes, width ratio, height ratio and code as shorts, one
				// ignored byte and five skipped bytes, 28 bytes in all. Both lists are cleared
				// first, so they hold only the latest reply's entries.
				case 12: { // resolution map
					resolutionlist.clear();
					resolutionlist_ratio.clear();
					// dis.read() returns -1 at the end of the body, which makes count negative and
					// leaves the loop empty.
					int count = dis.read();
					dis.skipBytes(3); // skip reserved

					for( int i = 0; i < count; i++ ) {
						byte[] name = new byte[16];
						dis.read( name, 0, 16 );
						int nameLength = 0;
						for( ; nameLength < 16; nameLength++ ) {
							if( name[nameLength] == 0 )
								break;
						}
						// The name ends at the first zero byte, so a field starting with "FHD"
						// followed by zeros yields "FHD"; the bytes are decoded with the platform
						// default charset.
						String resName = new String( name ).substring( 0, nameLength );
						short ratioWidth = dis.readShort();
						short ratioHeight = dis.readShort();
						short resCode = dis.readShort();
						dis.readByte();
						resolutionlist.add( new Pair( resName, "" + resCode ) );
						resolutionlist_ratio.add( new Pair( "" + ratioWidth, "" + ratioHeight ) );
						dis.skipBytes( 5 );
					}
				}
					break;

				// Reply layout: one ignored byte, the stream count, two ignored bytes, then 20
				// bytes per stream. A count of 0 or less requests the list again, and because
				// requestStreamsInfo waits up to one second, this reading thread pauses meanwhile.
				case 10: { // streams info
					dis.readByte();
					byte NumOfStream = dis.readByte();
					if( NumOfStream <= 0 ) {
						requestStreamsInfo();
						break;
					}
					dis.readByte();
					dis.readByte();
					if( streams != null ) streams = null;

					streams = new StreamInfo[NumOfStream];
					StreamInfo[] validStream = new StreamInfo[NumOfStream];

					int invalidCount = 0;
					int index = 0;
					boolean bStreamInfo = true;

					for( int i= 0; i < NumOfStream; i++ ) {
						byte bID = dis.readByte();
						byte bType = dis.readByte();
						// Bitrate level and the smart flag come from the top byte of their
						// four-byte fields; the shift keeps the sign, so a top byte of 0xFF gives
						// -1.
						int nBitrateLevel = dis.readInt() >> 24;
						byte bResolution = dis.readByte();
						byte bFrameRate = dis.readByte();
						byte cbBitrateQuality = dis.readByte();
						int smartH264flag = dis.readInt() >> 24;
						byte maxBitRate = dis.readByte();
						byte roiType = dis.readByte();
						byte roiLevel = dis.readByte();
						byte TCP_UDP = dis.readByte();
						byte reserved1 = dis.readByte();
						byte reserved2 = dis.readByte();
						byte reserved3 = dis.readByte();

						String resStr = "";

						// There is no break, so the last matching name in the list wins.
						for(int j = 0; j < resolutionlist.size(); j ++) {
							//Resolution Name map Find!
							String fps = bResolution+"";
							if (resolutionlist.get(j).second.equalsIgnoreCase(fps)) {
								resStr = resolutionlist.get(j).first;
							}
						}

						StreamInfo stream = new StreamInfo(bID, bType, nBitrateLevel, bResolution, bFrameRate, cbBitrateQuality, smartH264flag,
								maxBitRate, roiType, roiLevel, TCP_UDP, reserved1, reserved2, reserved3, resStr);

						// Valid streams have a positive frame rate and an encoding type other than
						// 4 or 5; they are packed at the front of validStream, and index counts
						// them.
						if( stream.frame_rate > 0 && stream.encoding_type != 4
								&& stream.encoding_type != 5 ){
							validStream[index] = stream;
							index++;
						} else {
							invalidCount++;
						}
						// A type outside 0 to 55 still passes through the loop but stops the list
						// from being sent to the service.
						if( bType < 0 || bType > 55 ) {
							Log.d(TAG,"Invalid stream enc type : " + bType);
							bStreamInfo = false;
						}
					}
					// The list is filled only when every stream is valid; otherwise streams stays
					// all null but is still sent. With three or more streams, at most the first
					// three are used: encoding type 3 goes to slot 2, and the others fill slots 0
					// and 1 by resolution code. For codes 9, 5 and 2, the first fills both slots,
					// 5 then replaces slot 1, and 2 replaces it again, leaving slot 0 = 9 and slot
					// 1 = 2.
					if( invalidCount == 0 ) {
						if (NumOfStream >= 3) {
							int nMinReso = NumOfStream;
							if (NumOfStream > 3)
								nMinReso = 3;
							ch_streamlist.clear();
							for (int i = 0; i < nMinReso; i++) {
								if (validStream.length - 1 >= i) {

									if (validStream[i].encoding_type == 3) {
										streams[2] = validStream[i];
										ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
									} else {
										if (streams[0] != null) {

											if( streams[0].resolution > validStream[i].resolution ) {
												if( streams[1] != null ) {
													if ( streams[1].resolution > validStream[i].resolution ) {
														streams[1] = validStream[i];
														ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
													}
												}else {
													streams[1] = validStream[i];
													ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
												}
											} else {
												streams[0] = validStream[i];
												ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
											}

										}
										else
										{
											streams[0] = validStream[i];
											if( streams[1] != null )
											{
												if( streams[1].resolution > streams[0].resolution )
												{
													streams[1] = streams[0];
													ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
												}
											}
											else
											{
												streams[1] = validStream[i];
												ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
											}
										}
									}

								}
							}
						} else {
							// With fewer than three streams, they are copied in reply order.
							for (int i = 0; i < NumOfStream; i++) {
								if (validStream.length - 1 >= i) {
									streams[i] = validStream[i];
									ch_streamlist.add(new Pair(validStream[i].resolution + "", validStream[i].stream_name + ""));
								}
							}
						}
					}

					// Message 5 carries the channel number in picker mode or the monitor number
					// otherwise, the count of valid streams and the array itself.
					if (bStreamInfo) {
						if (isChannelPicker) {
							((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.channelNum, index, streams).sendToTarget();
						} else {
							((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.monNum, index, streams).sendToTarget();
						}
					}
				}
				break;
				// Fourteen ignored bytes are followed by a four-byte function mask, 18 bytes in
				// all. Bit 6 enables the resolution map request, a clear bit 14 marks PTZ as
				// supported, and bits 28 and 31 set the service-channel and remote flags; the int
				// is sign-extended into the long, but shifting by 31 and masking with 1 still
				// reads its top bit.
				case 4099: { // site information
					dis.readByte();
					dis.readByte();
					dis.readShort();
					dis.readInt();
					dis.readByte();
					dis.readShort();
					dis.readShort();
					dis.readByte();
					long function = dis.readInt();

					if (((function >> 6) & 1) == 1)
						isResolutionMap = 1;

					if (((function >> 14) & 1) == 0)
						isPTZSupported = 1;
					else
						isPTZSupported = 0;

					if (((function >> 28) & 1) == 1) {
						Log.d(TAG, "Service Channel Supported");
						isServiceChannel = 1;
					}
					if (((function >> 31) & 1) == 1) {
						Log.d(TAG, "Remote DVR Supported");
						isRemoteDVR = 1;
					}

					// Extra bytes are skipped, except that a 41-byte body keeps its last four for
					// AddedFunction2: 41 - 18 = 23, minus 4, leaves 19 bytes skipped.
					if (header.bodySize > 18) {
						int skipSize = header.bodySize - 18;
						if (header.bodySize == 41)
							skipSize -= 4;
						dis.read(new byte[skipSize], 0, skipSize);
						if (header.bodySize == 41)
							AddedFunction2 = (long) dis.readInt();
					}
					// Login completion is reported here for site info replies, including the
					// win_dvr 2 path that deferred it in case 1.
					webeyeParm.webeyeService.loginOK(webeyeParm);
				}
					break;
				default:
					Log.w(TAG, "Receive default msg, body size:"+header.bodySize);
					break;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Only the in-memory readers are closed; the socket stream in stays open for the next
			// header.
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	// handles the decoder initialization request
	private static class InitCodecHandler extends Handler {
		/**
		 * A weak reference, so a queued init message does not keep the controller reachable; if
		 * the controller has been collected, the message is dropped.
		 */
		private final WeakReference<MonitorNetCtrl> mActivity;

		InitCodecHandler(MonitorNetCtrl activity) {
			mActivity = new WeakReference<MonitorNetCtrl>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MonitorNetCtrl activity = mActivity.get();
			if (activity != null) {
				activity.handleInitCodecMessage(msg);
			}
		}
	}
	/**
	 * Runs on the init handler's looper. An existing decoder is closed and, under its lock,
	 * replaced by a new one set up by initCodec from webeyeParm, with is_Nal_analysis set to 1 and
	 * the stored codec preference; when no decoder exists, nothing is created.
	 */
	private void handleInitCodecMessage( Message msg ){
		try{
			ImageDecoder decoder = image_decoder;
			if (decoder != null) {
				synchronized (decoder) {
					if (image_decoder != null) {
						image_decoder.close();
						image_decoder = null;
						ImageDecoder newDecoder = new ImageDecoder((MonitorInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker,mSurface);
						newDecoder.initCodec(webeyeParm);
						newDecoder.is_Nal_analysis = 1;
						newDecoder.bForceSWCodec = bForceSWCodec;
						image_decoder = newDecoder;

					}
				}
			}else{
				Log.e( TAG, "image_decoder is null");
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e)
        {
            e.printStackTrace();
        }

	}
	/**
	 * Reads a status list: a version byte that must be 0, a transmit type, a short count, then per
	 * entry a channel byte and a four-byte status, stopping at the first entry for another channel
	 * or with a nonzero status.
	 */
	private void onReceiveFrame( DataInputStream in, int bodySize ) {
		if( bodySize == 0 )
			return;
		try{
			int version = in.readByte();
			if( version != 0 )
				return;
			int transmitType = in.readByte();
			int arrSize = in.readShort();

			for( int i = 0; i < arrSize; i++ ) {
					int recvChNum = (int) in.readByte();
					if( recvChNum != webeyeParm.channelNum )
					{
						break;
					}
					int status = in.readInt();
					if( status != 0 ) {
						break;
					}
				}
		} catch (IOException e) {
			System.out.println("Exception occured");
		}
	}

	/**
	 * Returns 0 whatever happens; the switch itself runs later on the command thread through
	 * _changeService.
	 */
	public int changeService(JWebEyeParm parm){
			parmValue = parm;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handlerLiveCmd.obtainMessage(CHANGE_SERVICE, parmValue);
					handlerLiveCmd.sendMessage(msg);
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
	/**
	 * If there is no decoder, one is created; a running decoder is closed and cleared, while an
	 * idle one is kept. Only then is webeyeParm replaced and a start request sent with
	 * switchAction false, which creates a decoder if the field is now null.
	 */
	private void _changeService(JWebEyeParm parm){
		ImageDecoder decoder = image_decoder;
		if ( decoder == null ) {
			image_decoder = new ImageDecoder((MonitorInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface  );
			image_decoder.bForceSWCodec = bForceSWCodec;
		}else{
				synchronized ( decoder ) {
					if( image_decoder != null ) {
						if( image_decoder.isRunning()) {
							image_decoder.close();
							image_decoder = null;
						}

					}
				}
			}
		webeyeParm = parm;
		startService(false);
	}

	/**
	 * mode becomes switchAction, which for encoding types 6 and 7 selects requestMode 1,
	 * acknowledged frames, instead of 0.
	 */
	public int startService( JWebEyeParm parm, boolean mode ) {
		webeyeParm = parm;
		bMode = mode;
		new Thread( new Runnable() {
			@Override
			public void run() {

				Message msg = handlerLiveCmd.obtainMessage( START_SERVICE, bMode ? 1: 0, 0);
				handlerLiveCmd.sendMessage(msg);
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

	/**
	 * The boolean argument selects the single-channel startService overload.
	 */
	private void _startService(boolean switchAction){
		startService(switchAction);
	}

	/**
	 * count must not exceed 128 or chNum.length, or System.arraycopy throws
	 * IndexOutOfBoundsException, which the NullPointerException catch here does not stop. The copy
	 * is kept in serviceParm for the posting thread.
	 */
	public int startServiceChannel( JWebEyeParm parm, int[] chNum, int count )
    {
        try{
            webeyeParm = parm;

            if( serviceParm != null )
                serviceParm = null;
            serviceParm = new ServiceChannelParm();
            serviceParm.channelNumbers = new int[128];

            System.arraycopy( chNum, 0, serviceParm.channelNumbers, 0, count );
            serviceParm.nChannelCount = count;

            new Thread( new Runnable() {
                @Override
                public void run() {
                    try{
                        Message msg = handlerLiveCmd.obtainMessage( START_SERVICE_CHANNEL, serviceParm );
                        handlerLiveCmd.sendMessage( msg );
                    }
                    catch(NullPointerException e)
					{
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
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
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    private ServiceChannelParm serviceParm = null;
    private void _startServiceChannel( int[] chNum, int count )
    {
        startService( chNum, count );
    }

	public int startService( final JWebEyeParm parm ) {
		webeyeParm = parm;
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = handlerLiveCmd.obtainMessage(START_SERVICE, 0, 0);
					handlerLiveCmd.sendMessage(msg);
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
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
	/**
	 * Multi-channel start: for encoding types 3, 4, 6 and 7 the header announces 4 + count * 0x28
	 * body bytes, for example 4 + 4 * 40 = 164 for four channels, and sendVideoRequestBody then
	 * writes the count and one 40-byte entry per channel. Types 4, 6 and 7 force requestMode 0;
	 * type 3 does so only with bit 8 of addFunction, and otherwise keeps the previous mode.
	 */
	private int startService( int[] chNum, int count )
    {
        if( webeyeParm == null )
            return -1;

        Log.d( TAG, "startService(" + count + ")" );

        if ( image_decoder == null ) {
            image_decoder = new ImageDecoder((MonitorInterface) webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface);
			image_decoder.bForceSWCodec = bForceSWCodec;
        }
        byte[] header = new byte[12];
        streamType = webeyeParm.getEncType();
		if ( streamType == 4 ) {
			writeHeader(header, 0, 6, 4 + count * 0x28);
			webeyeParm.requestMode = 0;
        }else if( streamType == 3 ){
			writeHeader(header, 0, 6, 4 + count*0x28);
			if((addFunction & 8) == 8) {
				webeyeParm.requestMode = 0;
            }
		}else if( streamType == 6 || streamType == 7) {
			writeHeader(header, 0, 6, 4 + count * 0x28);
			webeyeParm.requestMode = 0;

		}else{
			writeHeader(header, 0, 6, 0x1e);
		}
        try {
            if( outStream != null ) {
                synchronized( outStream ) {
					if(outStream == null)
					{
						return -1;
					}
                    outStream.write( header, 0, header.length );
                }
            } else {
                return -1;
            }
        } catch ( IOException e ) {
            return -1; // error
        }

        // Each start resets PTZ to off and reports it; frames turn it back on through their flag
        // byte.
        bSupportPTZ = false;
		((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);

        return sendVideoRequestBody( chNum, count );
    }

	/**
	 * Single-channel start with a 44-byte body: 4 bytes for the count plus one 40-byte entry. For
	 * requestMode, type 4 gives 0; type 3 gives 0 with bit 8 of addFunction, else 1; types 6 and 7
	 * give 1 when switchAction is true, else 0; other types keep the mode. A failed header write
	 * posts message 22 to the service handler, and -3 reports an OutOfMemoryError or
	 * NullPointerException.
	 */
	private int startService( boolean switchAction ) {
		try{
			if( webeyeParm == null )
				return -1;

			if ( image_decoder == null ) {
				image_decoder = new ImageDecoder((MonitorInterface) webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface);
				image_decoder.bForceSWCodec = bForceSWCodec;
			}
			byte[] header = new byte[12];
			streamType = webeyeParm.getEncType();
			if ( streamType == 4 ) {
				writeHeader(header, 0, 6, 44);
				webeyeParm.requestMode = 0;
			}else if( streamType == 3 ){
				writeHeader(header, 0, 6, 44);

				if((addFunction & 8) == 8) {
					webeyeParm.requestMode = 0;
				}else{
					webeyeParm.requestMode = 1;
				}
			}else if( streamType == 6 || streamType == 7) {
				writeHeader(header, 0, 6, 44);
				if( switchAction ) {
					webeyeParm.requestMode = 1;
				} else{
					webeyeParm.requestMode = 0;
				}
			}else{
				writeHeader(header, 0, 6, 0x1e);
			}
			try {
				if( outStream != null ) {
					synchronized( outStream ) {
						if(outStream == null)
						{
							return -1;
						}
						outStream.write( header, 0, header.length );
					}
				} else {
					return -1;
				}
			} catch ( IOException e ) {
				e.printStackTrace();
				((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage( 22, webeyeParm.monNum, webeyeParm.channelNum ).sendToTarget();
				return -1; // error
			}
			bSupportPTZ = false;
			((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);

			return sendVideoRequestBody();
		}catch(OutOfMemoryError e)
        {
            e.printStackTrace();
            return -3;
        }catch(NullPointerException e)
        {
            e.printStackTrace();
            return -3;
        }
	}
	/**
	 * Writes the count, then per channel: a zero byte, the stream type or 0, requestMode, the
	 * channel number, the length of the rest of the entry, a zero int and short, frame rate,
	 * resolution, alarm frame rate, alarm resolution, both alarm masks, alarm duration and, for
	 * types 3, 4, 6 and 7, four encoder bytes.
	 */
	private int sendVideoRequestBody( int[] chNum, int count ) {
        Log.d( TAG, "sendVideoRequestBody(" + count + ")" );
		try {
			if( outStream  != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return -1;
					}
					outStream.writeInt( count );

					for( int i = 0 ; i < count; i++ ) {
						outStream.writeByte(0);
						if ( streamType == 3 || streamType == 4
								||streamType == 6 || streamType == 7) {
								outStream.writeByte( streamType );
						}else {
							outStream.writeByte(0);
						}
						outStream.writeByte( ( byte ) webeyeParm.requestMode );

						outStream.writeByte( ( byte ) chNum[i] );

							// This value equals the bytes that follow it in the entry: 28 (0x1c)
							// for the fixed fields, and 32 (0x20) when the four encoder bytes are
							// appended.
							if ( streamType == 3 || streamType == 4
									|| streamType == 6 || streamType == 7 ) {
								outStream.writeInt( 0x20 );
							}else
								outStream.writeInt( 0x1c );
							outStream.writeInt( 0 );

						outStream.writeShort( 0 );
						// Shifting by 24 puts the rate in the top byte, so 15 becomes 0x0F000000,
						// matching the top-byte reads in the streams info parser.
						outStream.writeInt( webeyeParm.frameRate<<24);

						if (bResolutionMap)
							outStream.writeByte((byte) (webeyeParm.getResolution()));
						else
							outStream.writeByte((byte) (webeyeParm.getResolution()));

						outStream.writeInt(webeyeParm.alarmFrameRate<<24);

						outStream.writeByte((byte) webeyeParm.alarmResolution);

						outStream.writeInt(webeyeParm.alarmMask_upper);
						outStream.writeInt(webeyeParm.alarmMask_lower);
						outStream.writeInt(webeyeParm.alarmDuration);

						//** Advanced informations **//
						//enc type
						if( webeyeParm.getEncType() == 3 || webeyeParm.getEncType() == 4
								|| webeyeParm.getEncType() == 6 || webeyeParm.getEncType() == 7 ){
							outStream.writeByte((byte)webeyeParm.encQuality);
							outStream.writeByte((byte) webeyeParm.getEncType() );
							outStream.writeByte((byte)webeyeParm.encQuality);
							outStream.writeByte(0);
						}
					}
					outStream.flush();
				}
			} else {
				return -1;
			}
		} catch(NullPointerException e)
		{
			e.printStackTrace();
			return -1;
		} catch ( IOException e ) {
			e.printStackTrace();
			return -1;
		}
		return 0; // no error
	}
	/**
	 * Single-channel form of the body above, with count 1 and webeyeParm.channelNum, giving 4 + 40
	 * = 44 bytes for types 3, 4, 6 and 7, the size the header announced.
	 */
	private int sendVideoRequestBody() {
		try {
			if ( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return -1;
					}
					outStream.writeInt(1);
					outStream.writeByte(0);
					if (streamType == 3 || streamType == 4 || streamType == 6 || streamType == 7) {
						outStream.writeByte(streamType);
					}else {
						outStream.writeByte(0);
					}
					outStream.writeByte((byte) webeyeParm.requestMode);
					outStream.writeByte((byte) webeyeParm.channelNum);
						if (streamType == 3 || streamType == 4
								||streamType == 6 || streamType == 7) {
							outStream.writeInt(0x20);
						} else {
							outStream.writeInt(0x1c);
						}

					outStream.writeInt(0);
					outStream.writeShort( 0 );
					outStream.writeInt(webeyeParm.frameRate<<24);
					if (bResolutionMap)
						outStream.writeByte((byte)(webeyeParm.getResolution()));
					else
						outStream.writeByte((byte)(webeyeParm.getResolution()));
					outStream.writeInt(webeyeParm.alarmFrameRate<<24);
					outStream.writeByte((byte)webeyeParm.alarmResolution);
					outStream.writeInt(webeyeParm.alarmMask_upper);
					outStream.writeInt(webeyeParm.alarmMask_lower);
					outStream.writeInt(webeyeParm.alarmDuration);

					//** Advanced informations **//
					//enc type
					if( webeyeParm.getEncType() == 3 || webeyeParm.getEncType() == 4
							||webeyeParm.getEncType() == 6 || webeyeParm.getEncType() == 7 ){
						outStream.writeByte((byte)webeyeParm.encQuality);
						outStream.writeByte((byte)webeyeParm.getEncType());
						outStream.writeByte((byte)webeyeParm.encQuality);
						outStream.writeByte(0);
					}

					outStream.flush();
				}
			} else {
				return -1;
			}
		} catch( NullPointerException e )
		{
			e.printStackTrace();
			return -1;
		}catch ( IOException e ) {
			return -1;
		}
		return 0;
	}

    /**
     * Clears bStreamStart first, so a network error during the stop is not reported as message 6;
     * then queues the stop command, waits up to a second, closes the decoder and resets sizeSet.
     */
    public int stopService() {
		if( webeyeParm == null )
			return -1;

		bStreamStart = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
				try{
					Message msg = handlerLiveCmd.obtainMessage(STOP_SERVICE);
					handlerLiveCmd.sendMessage(msg);
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
            }
        }).start();

		try {
			synchronized ( syncHandler ) {
				try {
					syncHandler.wait(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// If another thread clears the field between this check and the lock, synchronized
			// throws NullPointerException, and the catch below clears the field and returns -1.
			if (image_decoder != null) {
				synchronized (image_decoder) {
					if (image_decoder != null) {
						image_decoder.close();
						image_decoder = null;
						webeyeParm.sizeSet = 0;
					}
				}
			}
		}catch( NullPointerException e )
		{
			e.printStackTrace();
			image_decoder = null;
			return -1;
		}

		return 0;
    }

	/**
	 * Sends command 7 with an 8-byte body: count 1, a zero byte, a zero short and the channel
	 * number; a write failure posts message 22 to the service handler.
	 */
	private void _stopService(){
		Log.d(TAG, "stopService : " + webeyeParm.channelNum);

		byte[] header = new byte[12];
		writeHeader(header, 0, 7, 8);
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );
					outStream.writeInt( 1 );
					outStream.writeByte( 0 );
					outStream.writeShort( 0 );
					outStream.writeByte( (byte)webeyeParm.channelNum );
					outStream.flush();
				}
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage( 22, webeyeParm.monNum, webeyeParm.channelNum ).sendToTarget();
		} catch ( IOException e ) {
			e.printStackTrace();
			((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage( 22, webeyeParm.monNum, webeyeParm.channelNum ).sendToTarget();
		}
	}

	/**
	 * Sends the same stop message as stopService, but leaves bStreamStart unchanged.
	 */
	public int stopService_channelPicker() {

		if ( webeyeParm == null )
			return -1;

		new Thread( new Runnable() {
			@Override
			public void run() {
				try{
					Message msg = handlerLiveCmd.obtainMessage(STOP_SERVICE_MULTI);
					handlerLiveCmd.sendMessage( msg );
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		synchronized ( syncHandler ) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ImageDecoder decoder = image_decoder;
		if( decoder != null )
			synchronized ( decoder ) {
				if ( image_decoder != null) {
					image_decoder.close();
					image_decoder = null;
					webeyeParm.sizeSet = 0;

				}
			}
		return 0;

	}

	private void _stopService_channelPicker() {
		byte[] header = new byte[12];
		writeHeader(header, 0, 7, 8);
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );
					outStream.writeInt( 1 );
					outStream.writeByte( 0 );
					outStream.writeShort( 0 );
					outStream.writeByte( (byte)webeyeParm.channelNum );
					outStream.flush();
				}
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage( 22, webeyeParm.monNum, webeyeParm.channelNum ).sendToTarget();
		} catch ( IOException e ) {
			e.printStackTrace();
			((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage( 22, webeyeParm.monNum, webeyeParm.channelNum ).sendToTarget();
		}
	}

	/**
	 * Closes the decoder, clears chkLogin, cancels the alive task and timer and quits the command
	 * thread before the base class teardown; after the quit, queued commands are not run, so
	 * request methods return only after their one-second wait.
	 */
	@Override
	public void onDisconnect()
	{
		ImageDecoder decoder = image_decoder;
		if ( decoder != null ) {
			synchronized (decoder) {
				if (image_decoder == null) {
					Log.d(TAG, " onDisconnect image_decoder = null");
				} else {
					image_decoder.close();
					image_decoder = null;
				}
			}
		}
		chkLogin = false;

		if(mTask != null)
		{
			mTask.cancel();
			mTask = null;
		}
		if( mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if( htLive != null )
			htLive.quit();
		super.onDisconnect();
	}

	/**
	 * Returns -1 without posting when there is no parameter set or no connection; frame handling
	 * calls _sendAck directly instead.
	 */
	private int sendAck(){

		if(webeyeParm == null || !isConnected)
			return -1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(SEND_ACK);
				handlerLiveCmd.sendMessage(msg);
			}
		}).start();
		synchronized ( syncHandler ) {
			try {
				syncHandler.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}
	/**
	 * Ack message: a header with 3 as its second argument and command 6, then a 7-byte body of
	 * count 1, two zero bytes and the channel number.
	 */
	private void _sendAck(){
		byte[] header = new byte[12];
		writeHeader( header, 3, 6, 7 );
		try {
			if( outStream != null ) {
				synchronized( outStream ) {
					if(outStream == null)
					{
						return;
					}
					outStream.write( header, 0, header.length );
					outStream.writeInt( 1 );
					outStream.writeByte( 0 );
					outStream.writeByte( 0 );
					outStream.writeByte( (byte)webeyeParm.channelNum );

					outStream.flush();
				}
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}


	/**
	 * Only stores the value and logs it.
	 */
	public void  setDivision(int div){
		WebEye.NSLog.d(TAG,"set Division : "+div);
    	division = div;
	}

}
