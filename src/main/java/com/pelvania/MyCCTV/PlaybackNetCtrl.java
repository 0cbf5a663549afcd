/*
 * Drives a playback session over the base class's socket. It logs in, asks the remote side for its
 * recording range, month and event logs, channel content and recorded video, and turns the replies
 * into decoder input, audio queue entries and callbacks on the PlaybackInterface held in
 * webeyeParm.webeyeService. Public request methods only post a message to a dedicated
 * HandlerThread, whose callback runs the matching underscore method, so commands queued there go
 * out one at a time in posting order. The thread in run() reads each reply header and hands it to
 * processingMessage, which also writes some follow-up requests itself; after login the replies
 * chain event map, HDD status, month logs and content info, and the content info reply reports
 * loginOK. Slot and channel index math depends on onepage_ch_count, curr_page, eachParm,
 * image_decoder and bChannelShow, so those arrays and setSurface must be set before a start call
 * reaches the handler thread.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackNetCtrl extends BaseNetCtrl{
	/**
	 * Upper frame size in bytes: 1024*250 + 32 = 256032.
	 */
	final static int MAX_FRAME_SIZE = (1024*250)+32;
	final static int ERR_NO_VIDEO = 69633;
	final static int ERR_DISABLED_CHANNEL = 69634;
	/**
	 * processingMessage maps every non-zero reply error code other than 7 and 69635 to this value
	 * and posts it to the playback handler. There the user sees an error toast and the activity is
	 * finished.
	 */
	final static int ERR_CONN_FAIL = 153;
	private final static String TAG = "WebEye_PlaybackNetCtrl";
	/**
	 * Argument holder for the queued start and body messages. It travels as Message.obj and is
	 * read back on the handler thread.
	 */
	private class PlaybackInfo{
		boolean requestMode;
		int serviceType;
		int serviceSpeed;
	}
	/**
	 * Per-channel parameters, indexed by ch_pos = slot + curr_page * onepage_ch_count. It is not
	 * allocated here, so it must be assigned before any start or request call.
	 */
	public JWebEyeParm[] eachParm;
	/**
	 * One decoder per on-page slot, indexed by queue_pos rather than channel. A null entry means
	 * the slot has nothing to decode into. The array itself is assigned from outside, and its
	 * length bounds the slots through chkError.
	 */
	public ImageDecoder[] image_decoder;
	int chkInit;
	long play_time;
	
	/**
	 * Mode of the last request body written out completely. sendAlive only sends keepalives while
	 * it is 0.
	 */
	public int mPlayMode = 0;	
	/**
	 * Starts at -1. When a mode-0 body is sent while this is 1, playTime is reset to 0; every
	 * mode-0 send then sets it to 0.
	 */
	public int mLastState = -1;
	/**
	 * Absolute value of the last requested speed. It is written as one byte in each body and
	 * copied to each shown decoder's pb_speed.
	 */
	public int mPlaySpeed = 1;
	/**
	 * Start position in seconds. A negative value means unset, and the next non-zero-mode body
	 * fills it with the recorder's current time minus 600 seconds.
	 */
	public int playTime = -1;
	/**
	 * Millisecond part that goes with playTime. It is written as a short right after it.
	 */
	public int mplayTime = -1;
	private StreamInfo[] streams;
	/**
	 * Recording range in seconds, taken from the last HDD status reply. _requestLog clamps its
	 * bounds to this range, and the month-log requests are based on tHddEndSec.
	 */
	public int tHddStartSec = 0;
	public int tHddEndSec = 0;
	/**
	 * Last range passed to requestLog, before any clamping.
	 */
	private int fromTime;
	private int toTime;
	/**
	 * Command ids. WESP10_HDD_STATUS (6) doubles as the message code that requestHddStatus posts,
	 * which the handler's case 6 turns into _requestHddStatus.
	 */
	final static short WESP10_TRANS_RES				= 0x0001;	// 영상 Transmit
	final static short WESP10_TRANS_SVR				= 0x0002;	// 영상 Transmit Server
	final static short WESP10_HDD_STATUS			= 0x0006;	// 녹화 Frame 내용 얻기
	final static short WESP10_LOG					= 0x0008;	// 로그 정보 얻기
	public Activity callActivity;
	/**
	 * Target surfaces. In channel-picker mode there is one per slot; otherwise setSurface fills
	 * only index 0. The start paths put a one-element null array here when it is unset, so later
	 * mSurface[0] checks never hit a null array.
	 */
	private Surface[] mSurface;
	public AudioPlayer myAudioPlayer;
	/**
	 * Set to 1 when the content info reply accepts an audio entry, and reset to 0 at the start of
	 * each such reply.
	 */
	public int isSoundAble;
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();
	
	/**
	 * Handler message codes for the queued start, body and log commands. They differ from the
	 * small numbers the callback already handles (4, 5, 6, 7, 10, 25, 153, 69635).
	 */
	private final int PLAYBACK_START1 		= 0x500A;
	private final int PLAYBACK_START2 		= 0x500B;
	private final int PLAYBACK_SEND_BODY1 	= 0x500C;
	private final int PLAYBACK_SEND_BODY2 	= 0x500D;
	private final int PLAYBACK_SEND_AUDIO_BODY 	= 0x500E;
	private final int PLAYBACK_REQUEST_LOG = 0x500F;
	private final int PLAYBACK_REQUEST_LOG_STOP = 0x5010;
	/**
	 * Latest argument object per message kind. Each call builds a new object, so a message already
	 * in the queue keeps its own values.
	 */
	private PlaybackInfo infoStart;
	private PlaybackInfo infoStart1;
	private PlaybackInfo infoBody;
	private PlaybackInfo infoBody1;
	private PlaybackInfo infoBodyAudio;
	private boolean bRequestLogin = false;
	/**
	 * True while a log request is outstanding. It is cleared when sending fails or when a log
	 * batch arrives with laststatus 1.
	 */
	public boolean bRequestLog  = false;
	public boolean isChannelPicker = false;
	public boolean chkLogin = false;
	/**
	 * Slots shown per page together with curr_page. For example, 4 slots on page 2 put slot 1 at
	 * ch_pos 1 + 2*4 = 9.
	 */
	public int onepage_ch_count = 0;
	public int curr_page = 0;
	/**
	 * Set by every start. While true, an empty transmit-type-1 reply to command 7 makes
	 * handleInitCodecMessage rebuild the decoders.
	 */
	public boolean binit = true;
	int serviceWorking = 0;
	int temp_image_width = 0;
	int temp_image_height = 0;
	
	/**
	 * Set to 2 whenever a body requests the sub stream.
	 */
	public int pbChannelNum = 1;
	public int targetStream = 0;			// 0 is sub 1 is main
	/**
	 * Copy of the base class timeout, taken in the constructor.
	 */
	public int pb_timeout = 0;
	/**
	 * lastSendTime is stamped when run() starts; sendLasttime is stamped at each keepalive.
	 * sendAlive measures from sendLasttime once it is positive.
	 */
	private long lastSendTime = 0;
	private long sendLasttime = 0;
	/**
	 * True when the last timer tick sent a keepalive. The HDD status request it sends leads,
	 * through the reply chain, to a content info reply, and that reply skips loginOK while this
	 * flag is set.
	 */
	public boolean bkeepAlive = false;
	/**
	 * Indexed by channel number minus 1. An entry equals its channel number when that channel is
	 * shown; the content info reply sets video channels to -1 first and then to the number once a
	 * name arrives. Any loop that tests bChannelShow[get_pos] != channelNum skips hidden channels.
	 */
	public int[] bChannelShow = new int[128];
	private int firstCount = 0;
	/**
	 * Clamped bounds of the last log request actually built; -1 until one is.
	 */
	public long lastfromtime = -1;
	public long lasttotime = -1;
	// for play back
	private TimerTask mTask;
	/**
	 * Keepalive timer and its task. They are recreated in run() and cancelled in onDisconnect.
	 */
	private Timer mTimer;
	HandlerThread htPlayback;
	Handler handlerPlaybackCmd;
	ArrayList<Pair<String, String>> soundSurport = new ArrayList<Pair<String, String>>();
	/**
	 * Month log bitmaps keyed by year * 100 + month as received. Month 12 of year Y, for example,
	 * is stored under Y*100 + 12.
	 */
	public HashMap<Integer, Integer> monLog = new HashMap<Integer, Integer>();
	/**
	 * Event map values whose top byte is 240. Only the first entry is used, to remap log codes in
	 * the case 8 reply.
	 */
	public ArrayList<Integer> eventMap = new ArrayList<Integer>();
	
	// Runs the queued playback commands on the playback handler thread
	Handler.Callback callbackPlayback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The codes come from two places: the request methods' obtainMessage calls, and
			// processingMessage forwarding reply error codes. Codes 7, 153 and 69635 end the
			// screen.
			switch(msg.what) {
			case 4:
				_requestContentInfo();
				break;
			case 5:
				_requestEventMap();
				break;
			case 6:
				_requestHddStatus();
				break;
			case 7:
			case ERR_CONN_FAIL:
				if (callActivity != null) {
					Toast.makeText(callActivity.getApplicationContext(), callActivity.getString(R.string.error_msg7), Toast.LENGTH_SHORT).show();
					callActivity.finish();
				}
				break;
			case 10:
				_requestStreamsInfo();
				break;
			case 25:
				// arg1 carries the year and arg2 the month, as set by requestMonthLog.
				_requestMonthLog(msg.arg1, msg.arg2);
				break;
			case 69635:
				if (callActivity != null) {
					Toast.makeText(callActivity.getApplicationContext(), callActivity.getString(R.string.connection_full), Toast.LENGTH_SHORT).show();
					callActivity.finish();
				}
				break;
			case PLAYBACK_START1:
			{
				PlaybackInfo info = (PlaybackInfo) msg.obj;
				_startService(info.requestMode, info.serviceType, info.serviceSpeed);
				break;
			}
			case PLAYBACK_START2:
			{
				PlaybackInfo info = (PlaybackInfo) msg.obj;
				_startService(info.requestMode, info.serviceType);
				break;
			}
			case PLAYBACK_SEND_BODY1:
			{
				PlaybackInfo info = (PlaybackInfo) msg.obj;
				_sendVideoRequestBody(info.serviceType, info.requestMode, info.serviceSpeed);
				break;
			}
			case PLAYBACK_SEND_BODY2:
			{
				PlaybackInfo info = (PlaybackInfo) msg.obj;
				_sendVideoRequestBody(info.serviceType, info.requestMode);
				break;
			}
			case PLAYBACK_SEND_AUDIO_BODY:
			{
				PlaybackInfo info = (PlaybackInfo) msg.obj;
				_sendVideoRequestBodyAudio(info.serviceType, info.requestMode);
				break;
			}
			case PLAYBACK_REQUEST_LOG:
				_requestLog(msg.arg1, msg.arg2);
				break;
			case PLAYBACK_REQUEST_LOG_STOP:
				_requestStopLog();
				break;
			default:
				break;
			}
			// Returning false lets the Handler also call its own handleMessage; a plain Handler's
			// is empty, so nothing else happens.
			return false;
		}
	};
	
	public PlaybackNetCtrl(JWebEyeParm parm) {
		this.webeyeParm = parm;		
		// Category 4 is the value this class restores after _requestStreamsInfo switches it to 1.
		this.category = 4;
		this.pb_timeout = timeout;
		// A single HandlerThread serializes all queued commands, so two commands posted in
		// sequence reach outStream in that order.
		htPlayback = new HandlerThread("HandlerThreadPlayback");
		htPlayback.start();
		handlerPlaybackCmd =  new Handler(htPlayback.getLooper(), callbackPlayback);
		isSoundAble = 0;
		myAudioPlayer = new AudioPlayer();
	}
	
	/**
	 * Sets the preserveQueue flag on the decoder of each shown channel on the current page.
	 * Because i < onepage_ch_count, queue_pos equals i; out-of-range positions and hidden channels
	 * are skipped. Any exception, including a null eachParm, is only printed.
	 */
	public void preserveQueue(boolean preservequeue) {
		int queue_pos = 0;
		try{
			for(int i=0;i<onepage_ch_count;i++) {
				queue_pos = i % onepage_ch_count;		
				int ch_pos =  i + (curr_page * onepage_ch_count);		
				if (onepage_ch_count <= 1)	queue_pos = 0;
				if (chkError(ch_pos, queue_pos)) continue;
				int get_pos = eachParm[ch_pos].channelNum - 1;
				if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
				
				if (image_decoder[queue_pos] != null) 
					image_decoder[queue_pos].preserveQueue = preservequeue;
				
			}
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run after onepage_ch_count is set, because that count sizes the array. In picker mode
	 * the caller's array needs at least that many surfaces; otherwise only surface[0] is copied
	 * and the other slots stay null.
	 */
	public void setSurface(Surface[] surface) {
		mSurface = null;
		mSurface = new Surface[onepage_ch_count];
		if(isChannelPicker) {
			for(int i=0; i<onepage_ch_count; ++i) {
				mSurface[i] = surface[i];
			}
		} else {
			mSurface[0] = surface[0];
		}
	}
	
	@Override
	public void onDisconnect() {
		int queue_pos = 0;
		if (myAudioPlayer != null) {
			myAudioPlayer.Stop();
		}
		chkLogin = false;
		for(int i=0;i<onepage_ch_count;i++) {
			queue_pos = i % onepage_ch_count;
			int ch_pos =  i + (curr_page * onepage_ch_count);
			if (chkError(ch_pos, queue_pos)) continue;
			if (onepage_ch_count <= 1)	queue_pos = 0;
			if (image_decoder[queue_pos] == null) continue;
			// The lock is the decoder object itself. Its array slot is checked again inside the
			// lock because another thread may have nulled it meanwhile.
			synchronized(image_decoder[queue_pos]) {
				if (image_decoder[queue_pos] == null) continue;
				image_decoder[queue_pos].close();				
				image_decoder[queue_pos] = null;
			}
		}
	   
	   if (mTask !=null) {
		   mTask.cancel();
		   mTask = null;
	   }
	   
	   if (mTimer !=null) {
		   mTimer.cancel();
		   mTimer = null;
	   }
	   if (htPlayback != null) {
		   htPlayback.quitSafely();
	   }
	   super.onDisconnect();
	}	
	
	/**
	 * Closes and drops the decoders of the current page whether or not the link is up. It returns
	 * -1 when there is no parameter or no connection, and otherwise clears serviceWorking and
	 * returns 0. Nothing is written to the socket here.
	 */
	public int stopService() {
		Log.d(TAG, "stopService()");
		
		int queue_pos = 0;
		for(int i=0;i<onepage_ch_count;i++) {					
			queue_pos = i % onepage_ch_count;		
			int ch_pos =  i + (curr_page * onepage_ch_count);		
			if (chkError(ch_pos, queue_pos)) continue;
			if (image_decoder[queue_pos] == null) continue;					
			synchronized(image_decoder[queue_pos]) {
				if (image_decoder[queue_pos] == null) continue;
				image_decoder[queue_pos].close();				
				image_decoder[queue_pos] = null;
			}
		}
		if(webeyeParm == null || isConnected == false) return -1;
		
		serviceWorking = 0;
		return 0;
	}
	
	/**
	 * Stores the channel parameter and queues a start with service type 1 through the two-argument
	 * path.
	 */
	public int startService(JWebEyeParm parm, boolean requestMode) {
		Log.d(TAG, "startService_requestMode:" + parm.channelNum);
		webeyeParm = parm;
		return startService(requestMode, 1);
	}
	
	/**
	 * Same as above, but with requestMode false and the given service type.
	 */
	public int startService(JWebEyeParm parm, int serviceType) {
		Log.d(TAG, "startService_serviceType:" + parm.channelNum);
		webeyeParm = parm;
		return startService(false, serviceType);
	}
	
	/**
	 * Speed-aware start. A negative serviceSpeed later selects play type 0x11 in the request body.
	 */
	public int startService(JWebEyeParm parm, int serviceType, int serviceSpeed) {
		WebEye.NSLog.d(TAG, "startService_serviceType_serviceSpeed:" + parm.channelNum);
		webeyeParm = parm;
		return startService(false, serviceType, serviceSpeed);
	}
	
	/**
	 * Only queues PLAYBACK_START1 and returns 0, so the result does not reflect whether the
	 * request was written.
	 */
	private int startService(boolean requestMode, int serviceType, int serviceSpeed) {
		if (infoStart != null) infoStart = null;
		
		infoStart = new PlaybackInfo();
		infoStart.requestMode = requestMode;
		infoStart.serviceType = serviceType;
		infoStart.serviceSpeed = serviceSpeed;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_START1, infoStart);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Runs on the handler thread. In picker mode it builds a new decoder for each shown channel of
	 * the page, drawing on its own surface unless mSurface[0] is null, in which case every decoder
	 * gets the null surface. Outside picker mode it fills only the last slot, and only when that
	 * slot is empty. It then writes the request body with the given speed.
	 */
	private void _startService(boolean requestMode, int serviceType, int serviceSpeed) {
		binit = true;
		if(mSurface == null) {			
			mSurface = new Surface[1];
			mSurface[0] = null;
		}
		if (isChannelPicker) {
			for(int i=0; i<onepage_ch_count; ++i) {
				int ch_pos =  i + (curr_page * onepage_ch_count);	
				int queue_pos = i % onepage_ch_count;
				if (onepage_ch_count <= 1) queue_pos = 0;
				// With a one-element decoder array every channel maps to slot 0, so each loop pass
				// replaces the previous pass's decoder.
				if (image_decoder != null && image_decoder.length == 1) queue_pos = 0;
				if (chkError(ch_pos, queue_pos)) continue;
				int get_pos = eachParm[ch_pos].channelNum - 1;
				if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
				
				if (image_decoder[queue_pos] != null) {
					image_decoder[queue_pos] = null;
				}
				if (image_decoder[queue_pos] == null) {
					if(mSurface[0] == null)
						image_decoder[queue_pos] = new ImageDecoder((PlaybackInterface)eachParm[ch_pos].webeyeService, eachParm[ch_pos].channelNum, isChannelPicker, mSurface[0]);
					else
						image_decoder[queue_pos] = new ImageDecoder((PlaybackInterface)eachParm[ch_pos].webeyeService, eachParm[ch_pos].channelNum, isChannelPicker, mSurface[queue_pos]);
				}
			}
		} else {
			// With onepage_ch_count 1 this is slot 0, the slot the single-channel frame path in
			// processingMessage feeds.
			if (image_decoder[onepage_ch_count-1] == null) {
				image_decoder[onepage_ch_count-1] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[onepage_ch_count-1]);
			}
		}
		_sendVideoRequestBody(serviceType, requestMode, serviceSpeed);
	}
	
	/**
	 * Queues PLAYBACK_START2, which carries no speed, so the body keeps the current mPlaySpeed.
	 */
	private int startService(boolean requestMode, int serviceType) {
		if (infoStart1 != null) infoStart1 = null;
		
		infoStart1 = new PlaybackInfo();
		infoStart1.requestMode = requestMode;
		infoStart1.serviceType = serviceType;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_START2, infoStart1);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}
	
	/**
	 * Same decoder setup as the speed-aware start. The request body that follows is chosen by
	 * serviceType.
	 */
	private void _startService(boolean requestMode, int serviceType) {
		binit = true;
		
		if(mSurface == null) {			
			mSurface = new Surface[1];
			mSurface[0] = null;
		}
		if (isChannelPicker) {			
			for(int i=0; i<onepage_ch_count; ++i) {
				int ch_pos =  i + (curr_page * onepage_ch_count);	
				int queue_pos = i % onepage_ch_count;
				if (onepage_ch_count <= 1) queue_pos = 0;
				if (chkError(ch_pos, queue_pos)) continue;
				int get_pos = eachParm[ch_pos].channelNum - 1;
				if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
				
				if (image_decoder[queue_pos] != null) {
					image_decoder[queue_pos] = null;
				}
				if (image_decoder[queue_pos] == null) {
					if(mSurface[0] == null)
						image_decoder[queue_pos] = new ImageDecoder((PlaybackInterface)eachParm[ch_pos].webeyeService, eachParm[ch_pos].channelNum, isChannelPicker, mSurface[0]);
					else
						image_decoder[queue_pos] = new ImageDecoder((PlaybackInterface)eachParm[ch_pos].webeyeService, eachParm[ch_pos].channelNum, isChannelPicker, mSurface[queue_pos]);
				}
			}
		} else {
			if (image_decoder[onepage_ch_count-1] == null) {
				image_decoder[onepage_ch_count-1] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[onepage_ch_count-1]);
			}
		}
		
		// 1000: audio request body message
		if (serviceType == 1000)
			_sendVideoRequestBodyAudio(1, requestMode);
		else 
			_sendVideoRequestBody(serviceType, requestMode);
	}
	
	
	
	/**
	 * Before queuing, checks on the caller's thread that every shown channel's slot has a decoder.
	 * It returns -2 at the first empty slot and -1 when there is no parameter; otherwise it posts
	 * the body and returns 0.
	 */
	public int sendVideoRequestBody(int mode, boolean requestMode, int serviceSpeed) {
		if(webeyeParm == null) return -1;
		int queue_pos = 0;
		
		for(int i=0;i<onepage_ch_count;i++) {
			queue_pos = i % onepage_ch_count;		
			int ch_pos =  i + (curr_page * onepage_ch_count);				
			if(chkError(ch_pos, queue_pos)) continue;

			if (onepage_ch_count <= 1)	queue_pos = 0;
			int get_pos = eachParm[ch_pos].channelNum - 1;
			if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
			
			if (image_decoder[queue_pos] == null) return -2;
		}	
				
		if (infoBody != null) infoBody = null;
		infoBody = new PlaybackInfo();
		infoBody.requestMode = requestMode;
		infoBody.serviceType = mode;
		infoBody.serviceSpeed = serviceSpeed;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_SEND_BODY1, infoBody);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}
	/**
	 * Request body for play with an explicit speed. A 12-byte header is followed by 28 bytes plus
	 * 2 per requested channel, which is what BodySize computes. With 4 shown channels that is 4*2
	 * + 6 + 22 = 36.
	 */
	private void _sendVideoRequestBody(int mode, boolean requestMode, int serviceSpeed) {
		int tSec;
		int Type = 7, BodySize = 0;			//webeyeHeader.h의 type을 바로 넣음.
		
		byte[] header = new byte[12];
		int channel = webeyeParm.channelNum ;
		int encType = webeyeParm.getEncType();
		
		// Only encoding types 6 and 7 are requested. For any other type nothing is written and
		// mPlayMode keeps its old value.
		if(encType != 6 && encType != 7) return;
		
		BodySize = ((this.getRequestContentCount() * 2) + 6) * 1 + 22;
		writeHeader(header, 0, Type, BodySize);
		
		if(requestMode) {
			webeyeParm.requestMode = 1;
		} else {
			webeyeParm.requestMode = 0;
		}
		
		// The header and the body are written in separate outStream blocks. Each write first
		// returns if the stream is null or, for the header, if the link is down.
		try {
			if(outStream == null) return;
			if(!isConnected) return ;
			synchronized (outStream) {
				if(outStream == null) return;
				outStream.write(header, 0, header.length);
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
		Log.d(TAG, "sendVideoRequestBody1");
		try {
			synchronized (outStream) {
				if(outStream == null) return;

				// Mode 0 keeps playTime as it is, unless the previous state was 1, in which case
				// it restarts from 0.
				if (mode == 0) { // Handler
					if((mLastState != -1) && (mLastState == 1)) { // pause
						playTime = 0;
					}
					mLastState = 0;
				}
				else
				{
					// Position is computed only once per session while playTime is negative. For
					// example, a recorder-local time of 1,000,000,500 ms gives playTime 1,000,000
					// - 600 = 999,400 and mplayTime 500.
					if(playTime < 0) {
						long milis = Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable==1);	
						// Playback Start시 10분전부터 영상이 빠져서 keyframe혼동을 야기할 수 있으므로 10분전부터 가져오는 기능 추가
						playTime = (int)((System.currentTimeMillis()-milis)/1000) - 600;
						mplayTime = (int)((System.currentTimeMillis()-milis)%1000);
						tSec = (int) ((System.currentTimeMillis()-milis)/1000);	
					}
				}
				// Flag bits in requestType: 0x04 is set when several slots share no surface, and
				// 0x02 asks for the sub stream where the method-2 flag is set. The other
				// sub-stream method leaves the flags alone and instead adds 32 to each channel
				// byte, so channel 3 is sent as 35.
				byte requestType = 0x00;	// time+aud+sub
				if(onepage_ch_count > 1 && mSurface[0] == null)
					requestType = 0x04;
				int chnum = 0;
				if(isPlaybackSecondStream == 1) {
					if(isSupportSecondStreamPlayMethod2 == 1) {
						if(targetStream == 0) {
							requestType |= 0x02;		// subStream
							pbChannelNum = 2;
						}
					} else {
						if (targetStream == 0) {
							chnum = 32;
							pbChannelNum = 2;
						}
					}
				}
				// Fixed part of the body, 16 bytes: int seconds, short milliseconds, the request
				// type byte, a zero byte and an 8-byte zero double.
				outStream.writeInt(playTime);				
				outStream.writeShort((short)mplayTime);
				outStream.writeByte(requestType);
				outStream.writeByte(0);
				outStream.writeDouble(0);
				
				// A negative speed selects play type 0x11 and a positive one type 1, and the
				// magnitude becomes the speed byte. A speed of -4, for example, sends 0x11 with
				// speed 4.
				int playType = (serviceSpeed < 0) ? 0x11 : 1;
				mPlaySpeed = Math.abs(serviceSpeed);
				
				// Indexes decoders by loop position i, which matches queue_pos because queue_pos
				// is i modulo the page size.
				for(int i =0; i<onepage_ch_count; ++i) {
					int ch_pos =  i + (curr_page * onepage_ch_count);
					if(chkError(ch_pos, 0)) continue;
					int get_pos = eachParm[ch_pos].channelNum - 1;
					if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
					
					if (image_decoder[i] != null) 
						image_decoder[i].pb_speed = mPlaySpeed;
				}
				
				// The full-frame bit is only added to play type 1, and only when a surface is
				// present.
				if (playType == 1 && isMultiFullframe == 1 && mSurface[0] != null)
					playType |= 0x20;	// full frame selection on
				
				outStream.writeByte(playType);
				outStream.writeByte(mPlaySpeed);
				outStream.writeInt(1);
				outStream.writeInt(1);

				// The count must match the channel pairs written below, since both apply the same
				// chkError and bChannelShow filters.
				outStream.writeShort((short)this.getRequestContentCount());
				
				if (this.onepage_ch_count > 1) {
					for (int j = 0 ; j < this.onepage_ch_count ; j++) {
						int ch_pos =  j + (curr_page * onepage_ch_count);	
						if (chkError(ch_pos, 0)) continue;
						int get_pos = eachParm[ch_pos].channelNum - 1;
						if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
						
						outStream.writeByte(0);
						outStream.writeByte((byte)eachParm[ch_pos].channelNum + chnum);
					}
				} else {					
					// A single-channel page always sends one pair, with zeros when the channel is
					// hidden, so the count of 1 still holds.
					if (bChannelShow[channel -1 ] == channel) {
						outStream.writeByte(0);
						outStream.writeByte((byte)channel + chnum);
					} else {
						outStream.writeByte(0);
						outStream.writeByte(0);
					}
				}

				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return;
		}
		
		// Reached only after the whole body is flushed; every early return or caught exception
		// leaves mPlayMode unchanged.
		mPlayMode = mode;

	}
	/**
	 * Same pre-check as the speed variant, but it checks slots by loop index and queues
	 * PLAYBACK_SEND_BODY2.
	 */
	public int sendVideoRequestBody(int mode, boolean requestMode) {
		if(webeyeParm == null) return -1;
		
		for(int i=0;i<onepage_ch_count;i++) {			
			int ch_pos =  i + (curr_page * onepage_ch_count);				
			if(chkError(ch_pos, 0)) continue;

			int get_pos = eachParm[ch_pos].channelNum - 1;
			if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
			
			if (image_decoder[i] == null) return -2;
		}		
				
		if (infoBody1 != null) infoBody1 = null;
		infoBody1 = new PlaybackInfo();
		infoBody1.requestMode = requestMode;
		infoBody1.serviceType = mode;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_SEND_BODY2, infoBody1);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}
	
	
	/**
	 * Same wire layout and body size as the speed variant, with the play type taken from the mode
	 * instead of the speed sign.
	 */
	private void _sendVideoRequestBody(int mode, boolean requestMode) {
		int tSec;
		int Type = 7, BodySize = 0;			//webeyeHeader.h의 type을 바로 넣음.
		
		byte[] header = new byte[12];
		int channel = webeyeParm.channelNum ;
		int encType = webeyeParm.getEncType();
		
		if(encType != 6 && encType != 7) return;
		
		BodySize = ((this.getRequestContentCount() * 2) + 6) * 1 + 22;
		writeHeader(header, 0, Type, BodySize);
		
		if(requestMode) {
			webeyeParm.requestMode = 1;
		} else {
			webeyeParm.requestMode = 0;
		}
		
		try {
			if(outStream == null) return;
			if(!isConnected) return ;
			synchronized (outStream) {
				if(outStream == null) return;
				outStream.write(header, 0, header.length);
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}		
		Log.d(TAG, "sendVideoRequestBody3");
		
		try {
			synchronized (outStream) {
				if(outStream == null) return;
				if (mode == 0) { // Handler
					if((mLastState != -1) && (mLastState == 1)) { // pause
						playTime = 0;
					}
					mLastState = 0;
				}
				else
				{
					if(playTime < 0) {
						long milis = Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable==1);	
						// Playback Start시 10분전부터 영상이 빠져서 keyframe혼동을 야기할 수 있으므로 10분전부터 가져오는 기능 추가
						playTime = (int)((System.currentTimeMillis()-milis)/1000) - 600;
						mplayTime = (int)((System.currentTimeMillis()-milis)%1000);
						tSec = (int) ((System.currentTimeMillis()-milis)/1000);	
					}
				}
				
				// Mode-to-play-type table: 1 and 4 map to 1, 2 to 0x12, 3 to 2 and 5 to 0x11. Any
				// other mode, 0 included, maps to 0x40.
				int playType;
				switch(mode) {					
				case 1:	playType = 1; break;
				case 2:	playType = 0x12; break;
				case 3:	playType = 2; break;
				case 4: playType = 1; break;
				case 5: playType = 0x11; break;
				default: playType = 0x40; break;
				}
				byte requestType = 0x00;	// time+aud+sub
				if(onepage_ch_count > 1 && mSurface[0] == null)
					requestType = 0x04;
				int chnum = 0;
				if(isPlaybackSecondStream == 1) {
					if(isSupportSecondStreamPlayMethod2 == 1) {
						if(targetStream == 0) {
							requestType |= 0x02;		// subStream
							pbChannelNum = 2;
						}
					} else {
						if (targetStream == 0) {
							chnum = 32;
							pbChannelNum = 2;
						}
					}
				}
				outStream.writeInt(playTime);				
				outStream.writeShort((short)mplayTime);
				outStream.writeByte(requestType);
				outStream.writeByte(0);
				outStream.writeDouble(0);
				
				if (playType == 1 && isMultiFullframe == 1 && mSurface[0] != null)
					playType |= 0x20;	// full frame selection on
				
				outStream.writeByte(playType);
				// No speed is passed in, so this writes whatever mPlaySpeed the last speed-aware
				// body left, or 1 initially.
				outStream.writeByte(mPlaySpeed);
				
				for(int i =0; i<onepage_ch_count; ++i) {
					int ch_pos =  i + (curr_page * onepage_ch_count);
					if(chkError(ch_pos, 0)) continue;
					int get_pos = eachParm[ch_pos].channelNum - 1;
					if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
					
					if (image_decoder[i] != null) 
						image_decoder[i].pb_speed = mPlaySpeed;
				}
				
				outStream.writeInt(1);
				outStream.writeInt(1);

				outStream.writeShort((short)this.getRequestContentCount());
				
				if (this.onepage_ch_count > 1) {
					for (int j = 0 ; j < this.onepage_ch_count ; j++) {
						int ch_pos =  j + (curr_page * onepage_ch_count);	
						if (chkError(ch_pos, 0)) continue;
						int get_pos = eachParm[ch_pos].channelNum - 1;
						if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
						
						outStream.writeByte(0);
						outStream.writeByte((byte)eachParm[ch_pos].channelNum + chnum);
					}
				} else {					
					if (bChannelShow[channel -1 ] == channel) {
						outStream.writeByte(0);
						outStream.writeByte((byte)channel + chnum);
					} else {
						outStream.writeByte(0);
						outStream.writeByte(0);
					}
				}

				outStream.flush();
			}
		} catch (NullPointerException e) {						
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return;
		}
		
		mPlayMode = mode;

	}
	
	
	/**
	 * Same decoder pre-check as the other body senders, then queues the audio variant.
	 */
	public int sendVideoRequestBodyAudio(int mode, boolean requestMode) {
		if(webeyeParm == null) return -1;
		
		for(int i=0;i<onepage_ch_count;i++) {			
			int ch_pos =  i + (curr_page * onepage_ch_count);				
			if(chkError(ch_pos, 0)) continue;

			int get_pos = eachParm[ch_pos].channelNum - 1;
			if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
			
			if (image_decoder[i] == null) return -2;
		}		
		
		if (infoBodyAudio != null) infoBodyAudio = null;
		infoBodyAudio = new PlaybackInfo();
		infoBodyAudio.requestMode = requestMode;
		infoBodyAudio.serviceType = mode;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_SEND_AUDIO_BODY, infoBodyAudio);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}
	
	/**
	 * Fixed 32-byte audio body: 16 bytes of time and flags, the play type and speed bytes, two
	 * ints of 1, a content count of 2, then the pairs (0, channel) and (1, 0). Here the
	 * request-mode value itself is written in the request-type byte.
	 */
	private void _sendVideoRequestBodyAudio(int mode, boolean requestMode) {
		int tSec;
		int Type = 7, BodySize = 0;			//webeyeHeader.h의 type을 바로 넣음.
		BodySize = 32;
		
		byte[] header = new byte[12];
		int channel = webeyeParm.channelNum ;
		int encType = webeyeParm.getEncType();
		
		if(encType != 6 && encType != 7) return;
		
		writeHeader(header, 0, Type, BodySize);
		
		if(requestMode) {
			webeyeParm.requestMode = 1;
		} else {
			webeyeParm.requestMode = 0;
		}
		
		try {
			if(outStream == null) return;
			synchronized (outStream) {
				if(outStream == null) return;
				outStream.write(header, 0, header.length);
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
				
		Log.d(TAG, "sendVideoRequestBody2");
		
		try {
			synchronized (outStream) {
				if(outStream == null) return;
				if (mode == 0) { // Handler
					if((mLastState != -1) && (mLastState == 1)) { // pause
						playTime = 0;
					}
					mLastState = 0;
				}
				else
				{
					if(playTime < 0) {
						long milis = Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable==1);	
						// Playback Start시 10분전부터 영상이 빠져서 keyframe혼동을 야기할 수 있으므로 10분전부터 가져오는 기능 추가
						playTime = (int)((System.currentTimeMillis()-milis)/1000) - 600;
						mplayTime = (int)((System.currentTimeMillis()-milis)%1000);
						tSec = (int) ((System.currentTimeMillis()-milis)/1000);	
					}
				}
				
				int playType;
				switch(mode) {					
				case 1:	playType = 1; break;
				case 2:	playType = 0x12; break;
				case 3:	playType = 2; break;
				case 4: playType = 1; break;
				case 5: playType = 0x11; break;
				default: playType = 0x40; break;
				}
				
				outStream.writeInt(playTime);
				outStream.writeShort((short)mplayTime);
				// Writes webeyeParm.requestMode, set just above from the requestMode argument,
				// where the video bodies write requestType.
				outStream.writeByte((byte)webeyeParm.requestMode);
				outStream.writeByte(0);
				outStream.writeDouble(0);
				outStream.writeByte(playType);	
				outStream.writeByte(mPlaySpeed);				
				for(int i =0; i<onepage_ch_count; ++i) {
					int ch_pos =  i + (curr_page * onepage_ch_count);
					if(chkError(ch_pos, 0)) continue;
					int get_pos = eachParm[ch_pos].channelNum - 1;
					if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
					
					if (image_decoder[i] != null) 
						image_decoder[i].pb_speed = mPlaySpeed;
				}
				outStream.writeInt(1);
				channel = webeyeParm.channelNum ;
				outStream.writeInt(1);
				outStream.writeShort((short)2);
				outStream.writeByte(0);
				outStream.writeByte((byte)channel);
				outStream.writeByte(1);
				outStream.writeByte(0);
				
				outStream.flush();
			}
		} catch (NullPointerException e) {						
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mPlayMode = mode;
	}
		
	/**
	 * Refuses with -1 when there is no parameter or no connection; otherwise it queues message 6.
	 */
	public int requestHddStatus() {
		if(webeyeParm == null || isConnected == false) return -1;
		Message msg = handlerPlaybackCmd.obtainMessage(WESP10_HDD_STATUS);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Sends type 6 with a single zero int as its 4-byte body. The reply comes back as command 6
	 * and is parsed by onReceiveHddStatus.
	 */
	private void _requestHddStatus() {
		byte[] buf = new byte[12];
		int BodySize = 4, Type = 6;
		
		writeHeader(buf, 0, Type, BodySize);
			
		try {
			synchronized (outStream) {
				outStream.write(buf, 0, buf.length);
				outStream.writeInt(0);
				outStream.flush();
			}
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * bRequestLog is raised before the connection check and dropped again when the check fails, so
	 * a refused call leaves it false.
	 */
	public int requestLog(int from, int to) {
		bRequestLog = true;
		if(webeyeParm == null || isConnected == false) { bRequestLog = false; return -1;}
		fromTime = from;
		toTime = to;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_REQUEST_LOG, fromTime, toTime);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Clamps the range to the last known recording span before sending. With tHddStartSec 500, for
	 * example, a from value of 100 is sent as 500. The Calendar value only feeds the debug log.
	 */
	private void _requestLog(int from, int to) {
		
		if (from < tHddStartSec)
			from = tHddStartSec;
		if (to > tHddEndSec)
			to = tHddEndSec;
		lastfromtime = from;
		lasttotime = to;
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(((long) from) * 1000 );
		Log.d(TAG, "send time from " + cal.getTime().toString());
		byte[] buf = new byte[12];
		// The 20-byte body is: zero int, from seconds, two zero shorts, to seconds, a short of 999
		// and two zero bytes.
		int BodySize = 20, Type = 8;

		writeHeader(buf, 0, Type, BodySize);
			
		try {
			synchronized (outStream) {
				outStream.write(buf, 0, buf.length);
				outStream.writeInt(0);
				outStream.writeInt(from);
				outStream.writeShort((short)0);
				outStream.writeShort((short)0);
				outStream.writeInt(to);
				outStream.writeShort((short) 999);
				outStream.writeByte(0);
				outStream.writeByte(0);						
				outStream.flush();
			}
		} catch (NullPointerException e) {
			bRequestLog = false;
			e.printStackTrace();
		} catch (IOException e) {
			bRequestLog = false;
			e.printStackTrace();
		}
	}
	public int requestStopLog() {
		if(webeyeParm == null || isConnected == false) return -1;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_REQUEST_LOG_STOP);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Unlike the other requests, the header is written with 3 as its second argument, and the
	 * 4-byte body is the int 1.
	 */
	private void _requestStopLog() {
		byte[] buf = new byte[12];
		int BodySize = 4, Type = 8;

		writeHeader(buf, 3, Type, BodySize);

		try {
			synchronized (outStream) {
				outStream.write(buf, 0, buf.length);
				outStream.writeInt(1);
				outStream.flush();
			}
		} catch (IOException e) {			
			e.printStackTrace();
		}

	}

	/**
	 * Reads 36 bytes, of which only the start and end seconds and the end milliseconds are used.
	 * On an IOException the old range stays in place and no callback is made.
	 */
	private void onReceiveHddStatus(DataInputStream touch_in, int bodysize) {
		try {
			int before = touch_in.readInt();
			int interdata = touch_in.readInt();
			int startSec = touch_in.readInt();
			short startmSec = touch_in.readShort();
			short startTimezone = touch_in.readShort();
			int endSec = touch_in.readInt();
			short endmSec = touch_in.readShort();
			short endTimezone = touch_in.readShort();
			int interdata2 = touch_in.readInt();
			int interdata3 = touch_in.readShort();
			int interdata4 = touch_in.readShort();
			int interdata5 = touch_in.readInt();

			tHddStartSec = startSec;
			tHddEndSec = endSec;

			((PlaybackInterface)webeyeParm.webeyeService).onHDDStatus(startSec, endSec, endmSec);

		} catch (IOException e) {

		}
	}

	@Override
	public void run() {
		
		// The reader thread first logs in with the "wesp.playback" service name. On failure it
		// reports to the service and disconnects without starting the timer.
		if(RequestLogin("wesp.playback") != 0) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		}
		lastSendTime = System.currentTimeMillis();
		// Keepalive period is two thirds of the timeout in milliseconds; a timeout of 30 gives (30
		// - 10) * 1000 = 20,000 ms, with the first tick after 5 s.
		int sendkeepalive = (timeout - (timeout/3)) * 1000;
		
		try {
			if(mTimer == null) {
				mTimer = new Timer();
				if (mTask != null){
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {
					@Override
					public void run() {				
						sendAlive(lastSendTime);
					}
				};
				mTimer.schedule(mTask, 5000, sendkeepalive);
			}
			else {
				// A cancelled java.util.Timer cannot schedule again, so this branch creates a new
				// Timer after cancelling the old one.
				mTimer.cancel();				
				mTask.cancel();
				mTask = new TimerTask() {
					@Override
					public void run() {				
						sendAlive(lastSendTime);
					}
				};
				mTimer = new Timer();
				mTimer.schedule(mTask, 5000, sendkeepalive);
			}
		}catch (NullPointerException e){
			if(mTimer == null || mTask == null) {
				mTimer = new Timer();
				if (mTask != null){
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {
					@Override
					public void run() {				
						sendAlive(lastSendTime);
					}
				};
				mTimer.schedule(mTask, 5000, sendkeepalive);
			}
		}catch (Exception e){}
		
		isNetError = false;
		JWESP10Header rtheader = new JWESP10Header();
		
		// Reads one header per pass and parses its body under the inStream lock. A failed header
		// read sets isNetError, and the next pass takes the else branch.
		while(!isTerminate) {
			if(isConnected && !isNetError) {
				
				if(readHeader(rtheader) == false){
					isNetError = true;
					chkLogin = false;
					continue;
				}
				 
				if(inStream == null) return;				
				synchronized (inStream) {
					if(inStream == null) return;					
					processingMessage(rtheader, inStream);
				}
			} else {
				if(!isConnected) WebEye.NSLog.e(TAG, "Thread : in not connected");

				// On a network error the thread reports message -1 with arg1 6 and the monitor
				// number to the service handler, then ends the loop and the thread.
				if(isNetError) {

					WebEye.NSLog.e(TAG, "Thread : is Net Error");
					Looper.prepare();
					((PlaybackInterface)webeyeParm.webeyeService).getHandler().obtainMessage(-1, 6, webeyeParm.monNum) .sendToTarget();
					Looper.myLooper().quitSafely();
					Looper.loop();
					return;
				}				
				Utility.try2SleepMilliSec(10);				
			}			
		}	
	}
	
	/**
	 * Runs on the Timer thread. A keepalive is an HDD status request queued to the handler, sent
	 * only in play mode 0 and only once the time since the last keepalive (or since login) passes
	 * the threshold. With a timeout of 30 that threshold is 20 s.
	 */
	public void sendAlive(long lastsend) {
		long now = System.currentTimeMillis();		
		int sendkeepalive = timeout - (timeout/3);	
		long sendTime = sendLasttime>0?sendLasttime:lastsend;
		if((now - sendTime) > ((sendkeepalive) * 1000)) {
			if (mPlayMode == 0) {				
				Log.d(TAG, "Send Keep Alive PlayBack!! mPlayMode "+mPlayMode);
				sendLasttime = now;			
				bkeepAlive = true;
				requestHddStatus();				
			}
		} else {
			bkeepAlive = false;
		}
	}
	
	/**
	 * Queues message 4. The reply, command 4, fills channel names, bChannelShow and audio setup.
	 */
	public void requestContentInfo() {
		Message msg = handlerPlaybackCmd.obtainMessage(4);
		handlerPlaybackCmd.sendMessage(msg);
	}
	/**
	 * Body is a single zero byte after a type-4 header.
	 */
	private void _requestContentInfo() {
		byte[] header = new byte[12];
		if(streams != null) streams = null;
		
		writeHeader(header, 0, 4, 1);
		
		try {
			if(outStream == null) return;
			synchronized (outStream) {
				if(outStream == null) return;
				outStream.write(header, 0, header.length);
				outStream.write(0);
				outStream.flush();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
	}
	public void requestEventMap() {
		Message msg = handlerPlaybackCmd.obtainMessage(5);
		handlerPlaybackCmd.sendMessage(msg);
	}
	/**
	 * Sends type 5 with four zero bytes. Both the queued path and the login reply in
	 * processingMessage call it.
	 */
	private void _requestEventMap() {
		byte[] header = new byte[12];
		if(streams != null) streams = null;
			
		writeHeader(header, 0, 5, 4);
		
		try {
			if(outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}
			synchronized (outStream) {
				if(outStream == null){
					WebEye.NSLog.e(TAG, "socket is null");
					return;
				}
				outStream.write(header, 0, header.length);

				outStream.write(0);
				outStream.write(0);
				outStream.write(0);
				outStream.write(0);
				outStream.flush();
				Log.d(TAG, " request event map");
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
	}
	private int nYear = 0;
	private int nMonth = 0;
	/**
	 * The year and month are stored in fields and also carried in the message's arg1 and arg2; the
	 * handler uses the message copies.
	 */
	public void requestMonthLog(int year, int month) {
		nYear = year;
		nMonth = month;
		Message msg = handlerPlaybackCmd.obtainMessage(25, nYear, nMonth);
		handlerPlaybackCmd.sendMessage(msg);
	}
	/**
	 * 8-byte body: int year, month byte, three zero bytes. The reply is stored in monLog under
	 * year*100 + month.
	 */
	private void _requestMonthLog(int year, int month) {
		byte[] header = new byte[12];
		if(streams != null) streams = null;

		writeHeader(header, 0, 25, 8);

		try {
			if(outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}
			synchronized (outStream) {
				if(outStream == null){
					WebEye.NSLog.e(TAG, "socket is null");
					return;
				}
				outStream.write(header, 0, header.length);

				outStream.writeInt(year);
				outStream.writeByte((byte)month);
				outStream.writeByte(0);
				outStream.writeByte(0);
				outStream.writeByte(0);
				outStream.flush();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
	}
	public void requestStreamsInfo() {
		Message msg = handlerPlaybackCmd.obtainMessage(10);
		handlerPlaybackCmd.sendMessage(msg);
	}
	/**
	 * Switches category to 1 for this request and back to 4 once the write finishes or throws an
	 * IOException. The single body byte is the channel number.
	 */
	private void _requestStreamsInfo() {		
		category = 1;
		byte[] header = new byte[12];
		if(streams != null) streams = null;
			
		writeHeader(header, 0, 10, 1);
		
		try {
			if(outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}
			synchronized (outStream) {
				if(outStream == null){
					WebEye.NSLog.e(TAG, "socket is null");
					return;
				}
				outStream.write(header, 0, header.length);
				outStream.write((byte)webeyeParm.channelNum);
				outStream.flush();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}		
		category = 4;
	}	
	
	/**
	 * Rebuilds decoders when the remote side announces a new stream. Stream 2 is chosen for target
	 * stream 0 when AddedFunction has bit 0 clear and bit 1 set, or has bit 19 set; since && binds
	 * tighter than ||, bit 19 alone is enough. AddedFunction 0x2, for example, selects stream 2.
	 */
	private void handleInitCodecMessage() {
		int resolution = webeyeParm.resolution;
		
		if(isChannelPicker) {
			
			if(mSurface == null) {			
				mSurface = new Surface[1];
				mSurface[0] = null;
			}
			for (int i=0; i<onepage_ch_count; ++i) {				
				int queue_pos = i % onepage_ch_count;
				int ch_pos =  i + (curr_page * onepage_ch_count);				
				if(chkError(ch_pos, queue_pos)) continue;
				
				int get_pos = eachParm[ch_pos].channelNum -1;
				if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum ) continue;
				
				// Same stream choice, per channel, for picker mode.
				if(((AddedFunction >> 0) & 0x01) == 0 && ((AddedFunction >> 1) & 0x01) == 1 || ((AddedFunction >> 19) & 0x01) == 1) {
					if(targetStream == 0)
						eachParm[ch_pos].setStreamInfo(eachParm[ch_pos].playbackstream2);
					else
						eachParm[ch_pos].setStreamInfo(eachParm[ch_pos].playbackstream1);
				} else {
					eachParm[ch_pos].setStreamInfo(eachParm[ch_pos].playbackstream1);
				}
				// Only slots that already hold a decoder are rebuilt; empty slots are logged and
				// stay empty.
				if(image_decoder[queue_pos] != null)
					{
					// Clears and closes the old decoder before replacing it, then initialises the
					// new decoder's codec from the channel parameter.
					synchronized (image_decoder[queue_pos]) {
						if (image_decoder[queue_pos] == null) 	continue;
						image_decoder[queue_pos].clearQueue();
						image_decoder[queue_pos].close(); 
						image_decoder[queue_pos] = null;
						if(mSurface[0] == null)
							image_decoder[queue_pos] = new ImageDecoder((PlaybackInterface)eachParm[ch_pos].webeyeService, eachParm[ch_pos].channelNum, isChannelPicker, mSurface[0]);					
						else
							image_decoder[queue_pos] = new ImageDecoder((PlaybackInterface)eachParm[ch_pos].webeyeService, eachParm[ch_pos].channelNum, isChannelPicker, mSurface[queue_pos]);
						
						image_decoder[queue_pos].initCodec(eachParm[ch_pos]);
						image_decoder[queue_pos].is_Nal_analysis =  1;
						image_decoder[queue_pos].bForceSWCodec = false;
					}
				} else {					
					Log.e(TAG, " image_decoder is null " + eachParm[ch_pos].channelNum);
				}
			}	
			return;
		}
		
		if(((AddedFunction >> 0) & 0x01) == 0 && ((AddedFunction >> 1) & 0x01) == 1 || ((AddedFunction >> 19) & 0x01) == 1) {
			if(targetStream == 0)
				webeyeParm.setStreamInfo(webeyeParm.playbackstream2);
			else
				webeyeParm.setStreamInfo(webeyeParm.playbackstream1);
		} else {
			webeyeParm.setStreamInfo(webeyeParm.playbackstream1);
		}
		
		// In single mode the decoder in slot 0 is recreated only while running; either way
		// initCodec is called with the newly chosen stream info.
		if(image_decoder[0] != null) {
			if(image_decoder[0].isRunning()) {
				image_decoder[0].clearQueue();
				image_decoder[0].close(); 
				image_decoder[0] = null;
				image_decoder[0] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[0]);
			}
			image_decoder[0].initCodec(webeyeParm);
			image_decoder[0].is_Nal_analysis =  1;
		}
	}	
    @Override
    protected void finalize() throws Throwable {
            if(streams != null) streams = null;
            if(channel_buf != null) channel_buf = null;
    }
	/**
	 * Receive buffer reused across messages: 256 bytes in picker mode, 256067 otherwise. A larger
	 * body gets a temporary array for that one message, and this field keeps the original.
	 */
	private byte[] channel_buf = null;
	/**
	 * Called only from the reader thread, with the inStream lock held. It must consume exactly
	 * bodySize bytes of the current message so the next header read stays aligned; oversized and
	 * error replies are skipped whole.
	 */
	private synchronized void processingMessage(JWESP10Header rtheader, DataInputStream touch_in) {
		if(rtheader.bodySize > 1024067) {
			Log.e(TAG, "너무 큰 바디 사이즈");
			try {
				touch_in.skipBytes(rtheader.bodySize);
			} catch (IOException e) {
			}
			return;
		}		
		if(channel_buf == null) {
			if(isChannelPicker)
				channel_buf = new byte[256];
			else
				channel_buf = new byte[256067];
		}
		
		ByteArrayInputStream bis = null;
		DataInputStream touch_Tmp = null;		
		byte[] buf = channel_buf;
		
		if(rtheader.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + rtheader.errorCode);
			// Error codes 7 and 69635 are forwarded as they are and everything else becomes
			// ERR_CONN_FAIL; the handler then closes the screen.
			int ErrorFlag = ((rtheader.errorCode == 7) || (rtheader.errorCode == 69635))?rtheader.errorCode:(ERR_CONN_FAIL);
			Message msg = handlerPlaybackCmd.obtainMessage(ErrorFlag, Integer.valueOf(0));
			handlerPlaybackCmd.sendMessage(msg);
			try {
				touch_in.skipBytes(rtheader.bodySize);
			} catch (IOException e) {
			}
			return;
		}
		
		try {
			// video and audio frames are read straight from the socket
			if(!(rtheader.commandId == 7 && rtheader.transmitType == 2)) {
				// Everything except streamed frames is first read whole into buf and parsed from
				// touch_Tmp. A zero-length body leaves touch_Tmp null, so a parser that reads it
				// ends in the NullPointerException handler below.
				if (rtheader.bodySize > buf.length) {
					Log.e(TAG, "header.bodySize = " + rtheader.bodySize + ", buf.length = " + buf.length);
					buf = new byte[rtheader.bodySize];
				}
				if(rtheader.bodySize > 0)
				{
					touch_in.readFully(buf, 0, rtheader.bodySize);
					bis = new ByteArrayInputStream(buf, 0, rtheader.bodySize);
					touch_Tmp = new DataInputStream(bis);
				}
			}
				
			switch(rtheader.commandId) {
			// 16-byte month reply: int year, month byte, three pad bytes, int bitmap, four pad
			// bytes.
			case 25:
			{
				// month log
				int year = touch_Tmp.readInt();
				byte month = touch_Tmp.readByte();
				touch_Tmp.readByte();
				touch_Tmp.readByte();
				touch_Tmp.readByte();
				int monthData = touch_Tmp.readInt();
				touch_Tmp.readByte();
				touch_Tmp.readByte();
				touch_Tmp.readByte();
				touch_Tmp.readByte();
				monLog.put(year * 100 + month, monthData);
				break;
			}
			// Reads 14 bytes of fields and then the int feature word at offset 14, so 18 bytes are
			// consumed. Bit 6 marks resolution map support, and a clear bit 14 means PTZ is
			// supported.
			case 0x1003:
			{
				if(rtheader.errorCode != 0) {
					webeyeParm.webeyeService.loginFail(webeyeParm, rtheader.errorCode);
					onDisconnect();
					break;
				}
				touch_Tmp.readByte();
				touch_Tmp.readByte();
				touch_Tmp.readShort();
				touch_Tmp.readInt();
				touch_Tmp.readByte();
				touch_Tmp.readShort();
				touch_Tmp.readShort();
				touch_Tmp.readByte();
				long addFunction = touch_Tmp.readInt();
				AddedFunction = addFunction;
				if (((addFunction >> 6) & 0x01) == 1) {
					isResolutionMap = 1;
				}
				if (((addFunction >> 14) & 0x01) == 0) {
					isPTZSupported = 1;
				} else {
					isPTZSupported = 0;
				}
				// For a 41-byte body it skips 41 - 18 - 4 = 19 bytes and reads a second feature
				// word from the last 4. For other sizes above 18, addFunction2 stays 0, so the
				// method-2 flag is cleared.
				if (rtheader.bodySize > 18) {
					int skipSize = rtheader.bodySize - 18;
					if (rtheader.bodySize == 41) {
						skipSize -= 4;
					}
					touch_Tmp.read(new byte[skipSize], 0, skipSize);
					long addFunction2 = 0;
					if (rtheader.bodySize == 41) {
						addFunction2 = touch_Tmp.readInt();
						AddedFunction2 = addFunction2;
					}
					if ((addFunction2 & 0x01) == 1) {
						isSupportSecondStreamPlayMethod2 = 1;
					} else {
						isSupportSecondStreamPlayMethod2 = 0;
					}
				}
				// The feature reply ends by queuing an HDD status request.
				requestHddStatus();
				break;
			}
			case 1:
				// A result of -1 or -3 is a failed login. A result of 0 either opens the site or
				// starts the reply chain with an event map request written from this thread.
				int loginRet = LoginResponse(rtheader, touch_Tmp);
				if(loginRet == -1 || loginRet == -3) {
					chkLogin = false;
					webeyeParm.webeyeService.loginFail(webeyeParm, rtheader.errorCode);
					onDisconnect();
				} else if (loginRet == 0) {
					if (webeyeParm.win_dvr == 2) {
						openSite(webeyeParm.serial);						
						bRequestLogin = false;
					} else {
						_requestEventMap();
					}
					chkLogin = true;
				}
				break;
			case 2:
				chkLogin = false;
				onDisconnect();
				break;
				
			case 4:
			{
				// Content reply: int event time and int entry count, then one entry per channel
				// made of four bytes, an int body size and the body. Bodies are only parsed when
				// their size is 1 to 80 bytes.
				isSoundAble = 0;
				soundSurport.clear();
				//Content Information
				if (webeyeParm.channelNum < 0) {
					WebEye.NSLog.e(TAG, "Target channel for audio is null");
					break;
				}
				int eventTime = touch_Tmp.readInt();
				int chCount = touch_Tmp.readInt();
				// The channel name table is replaced by an empty 128-entry array only when it
				// already exists.
				if (Utility.aryChname != null) {
					Utility.aryChname = null;
					Utility.aryChname = new String[128];
				}
				
				for (int i =0; i < chCount; ++i) {						
					byte contentID			= touch_Tmp.readByte();
					byte contenttype		= touch_Tmp.readByte();
					byte contentImportance	= touch_Tmp.readByte();
					byte contentChannel 	= touch_Tmp.readByte();
					int contentBodySize		= touch_Tmp.readInt();
					// Each video entry first hides its channel, and it is shown again only when it
					// carries a name.
					if(contentChannel > 0 && contentID == 0)
						bChannelShow[contentChannel - 1] = -1;
				
					if (contentBodySize > 0 && contentBodySize <= 80) {
						if (contentID == 0) {
							//Use via Video
							byte[] contentVideoName = new byte[contentBodySize];
							touch_Tmp.read(contentVideoName,0,contentBodySize);
							String channelName =  new String(contentVideoName);
							if (contentChannel > 0) {
								Utility.aryChname[contentChannel -1] = channelName.trim();
								bChannelShow[contentChannel -1] = contentChannel;
							}
						} else if (contentID == 1) {
							//Use via Audio
							if (onepage_ch_count > 1) {
								// With several slots, every audio entry is accepted: its four
								// shorts configure the audio player, which starts playing, and the
								// channel is recorded in soundSurport.
								if (myAudioPlayer != null) {
									short encoding_method		= touch_Tmp.readShort();
									short approx_delta			= touch_Tmp.readShort();
									short audio_deviation		= touch_Tmp.readShort();
									short audio_blockdata_size	= touch_Tmp.readShort();
									
									myAudioPlayer.setQueue(contentID, contenttype, encoding_method, approx_delta, audio_deviation, audio_blockdata_size, contentChannel);
									myAudioPlayer.Play();
									isSoundAble = 1;
									soundSurport.add(new Pair(""+contentChannel, ""+isSoundAble));
								}
							} else {
								// With one slot, only audio for the viewed channel or for channel
								// 0xFF is accepted; other entries are skipped by their body size.
								if (contentChannel == webeyeParm.channelNum || (contentChannel & 0xFF) == 0xFF) {
									if (myAudioPlayer != null ) {											
										short encoding_method		= touch_Tmp.readShort();
										short approx_delta			= touch_Tmp.readShort();
										short audio_deviation		= touch_Tmp.readShort();
										short audio_blockdata_size	= touch_Tmp.readShort();
										
										myAudioPlayer.setQueue(contentID, contenttype, encoding_method, approx_delta, audio_deviation, audio_blockdata_size, contentChannel);
										myAudioPlayer.Play();	
										isSoundAble = 1;
									} else {
										WebEye.NSLog.e(TAG, "audio player is null");
										isSoundAble = 0;
									}
								} else {	//view 채널이 아닌 나머지 채널 용 정보는 Skip 한다.
									touch_Tmp.skipBytes(contentBodySize);
								}		
							}
						} else if(contentID == 4) {
							touch_Tmp.skipBytes(contentBodySize);
						} else {
							WebEye.NSLog.e(TAG, "undefined content type : error");
						}
					}	
				}
				// A content reply brought on by a keepalive does not report login success again.
				if(!bkeepAlive)
					webeyeParm.webeyeService.loginOK(webeyeParm);
				break;
			}
			
			case 5:
			{
				// Skips one int, then keeps the map values whose top byte is 240; 0xF0010003, for
				// example, is kept. It then writes the HDD status request directly.
				Log.d(TAG, "PCW_PB WESP10_PLAY_EVENTMAP");
				touch_Tmp.readInt();
				int mapCount = touch_Tmp.readInt();
				eventMap.clear();
				for (int i = 0; i < mapCount; i++) {
					int mapValue = touch_Tmp.readInt();
					if (((mapValue >> 24) & 0xFF) == 240) {
						eventMap.add(Integer.valueOf(mapValue));
					}
				}
				_requestHddStatus();
				break;
			}
			
			// After storing the range, requests 25 month logs, from the end month two years back
			// up to the end month. Calendar months are 0-based, and initmonth is incremented
			// before sending, so the months sent run from 1 to 12. An end month of 11 sends 12 and
			// then wraps to month 0 of the next year.
			case 6:
			{
				onReceiveHddStatus(touch_Tmp, rtheader.bodySize);
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(((long) tHddStartSec) * 1000 );
				cal.get(Calendar.YEAR);
				cal.get(Calendar.MONTH);
				cal.setTimeInMillis(((long) tHddEndSec) * 1000 );
				int year2 = cal.get(Calendar.YEAR);
				int month2 = cal.get(Calendar.MONTH);

				int inityear = year2-2;
				int initmonth = month2;
				boolean bmap = false;

				for (int cnt = 0 ; cnt <= 24 && !bmap ; cnt ++) {

					if ((inityear*100 + initmonth) <= (year2*100 + month2)){
						initmonth++;
						requestMonthLog(inityear, initmonth);
						if (initmonth > 11) {
							inityear++;
							initmonth = 0;
						}
					} else {
						bmap = true;
					}

				}
				// Content info is written directly from this thread, while the month requests
				// above go through the handler queue.
				_requestContentInfo();
				break;
			}
			
			case 7:
			{
				// An empty transmit-type-1 reply marks a stream start: decoders are rebuilt while
				// binit is true, and the service is told about the transition.
				if (rtheader.transmitType == 1) {
					if(rtheader.bodySize == 0) {
						if(binit)
							handleInitCodecMessage();
						((PlaybackInterface)webeyeParm.webeyeService).setStreamTransition(webeyeParm);
					}
				} else if (rtheader.transmitType == 2) {
					// Streamed frames are read straight from the socket. These first 10 bytes are
					// common to audio and video, and the sizes below subtract them from bodySize.
					touch_in.readInt();
					touch_in.readByte();
					byte frameType = touch_in.readByte();
					byte headerType = touch_in.readByte();
					touch_in.readByte();
					touch_in.readShort();
					
					// Audio layout after the common part: channel byte, error int, 9 or 21 skipped
					// bytes depending on headerType, time, milliseconds, DST, time zone and data
					// size. The header totals 37 or 49 bytes.
					if (frameType == 1) {
						// audio frame
						byte channel_num = touch_in.readByte();
						int error_code = touch_in.readInt();
						if(headerType <= 0)
							touch_in.skipBytes(9);
						else
							touch_in.skipBytes(21);
						int CurrentTimeSec = touch_in.readInt();
						short CurrentTimeMSec = touch_in.readShort();
						byte DST = touch_in.readByte();
						short TimeZone_Min = touch_in.readShort();
						int datasize = touch_in.readInt();
						// Bounds the payload by what is left of the body. For a 100-byte body with
						// headerType 0, remaining is 63, so a datasize of 70 skips those 63 bytes
						// and drops the frame.
						int remaining = rtheader.bodySize - (headerType <= 0 ? 37 : 49);
						if (datasize < 0 || datasize > remaining) {
							touch_in.skipBytes(Math.max(remaining, 0));
							break;
						}
						AudioData audioTemp    =     new  AudioData(headerType,datasize);
						audioTemp.channel_num = channel_num;
						audioTemp.error_code = error_code;
						audioTemp.CurrentTimeSec = CurrentTimeSec;
						audioTemp.CurrentTimeMSec=CurrentTimeMSec;
						audioTemp.DST = DST;
						audioTemp.TimeZoneMin = TimeZone_Min;
						audioTemp.DataSize = datasize;		
						for (int i = 0; i < datasize; i++) {
							audioTemp.Frame[i] = touch_in.readByte();
						}					
						myAudioPlayer.myAudioQueue.enQueue(audioTemp);
						break;
					}
					
					// video frame
					int[] headerSizes = {27, 39, 43, 43, 43, 43, 43};
					// Only header types 2 to 6 pass this check, each with a 43-byte block, so
					// headLen is 63. Rejected frames skip the rest of the body.
					if (headerType < 2 || headerType >= headerSizes.length) {
						Log.e(TAG, "11111111111111111111111" + rtheader.errorCode);
						touch_in.skipBytes(rtheader.bodySize - 10);
						break;
					}
					int headLen = headerSizes[headerType] + 20;
					touch_in.readFully(buf, 0, headLen);
					
					int decoder_no;
					// Maps the frame's channel byte to a 1-based slot. With 4 slots on page 1,
					// channel 6 gives 4 - (8 - 6) = 2 and channel 9 gives 9 - 8 = 1. On page 0,
					// channel 0 gives 0 and is dropped.
					if (onepage_ch_count > 1) {
						byte frameCh = buf[0];
						if (curr_page > 0 && frameCh == 1) {
							decoder_no = 1;
						} else if ((curr_page + 1) * onepage_ch_count < frameCh) {
							decoder_no = frameCh - (curr_page + 1) * onepage_ch_count;
						} else {
							decoder_no = onepage_ch_count - ((curr_page + 1) * onepage_ch_count - frameCh);
						}
					} else {
						decoder_no = 1;
					}
					if (decoder_no <= 0) {
						touch_in.skipBytes(rtheader.bodySize - (headLen + 10));
						break;
					}
					
					int dec_pos = decoder_no - 1;
					// Frames for a slot with no decoder, or whose decoder is not running, are
					// skipped so the stream stays aligned.
					if (image_decoder.length <= dec_pos || image_decoder[dec_pos] == null || !image_decoder[dec_pos].isRunning()) {
						touch_in.skipBytes(rtheader.bodySize - (headLen + 10));
						break;
					}
					
					int base = headerSizes[headerType];
					// Bit 0x40 of the flag byte at base+16 is clear on key frames.
					boolean keyFrame = (buf[base + 16] & 0x40) == 0;
					byte frameEncType = buf[23];
					byte frameRes = buf[39];
					// A change of encoding type is recorded on the decoder and the frame that
					// carried it is dropped; the following frames are compared against the new
					// type.
					if (frameEncType != image_decoder[dec_pos].enc_type) {
						image_decoder[dec_pos].enc_type = frameEncType;
						image_decoder[dec_pos].res = frameRes;
						touch_in.skipBytes(rtheader.bodySize - (headLen + 10));
						break;
					}
					// Seconds and milliseconds are little-endian here. Seconds bytes 0x10, 0, 0, 0
					// give 16, and the decoder gets 16 * 1000 plus the milliseconds.
					long frameSec = ((long) (buf[base + 11] & 0xFF)) << 24
							| ((long) (buf[base + 10] & 0xFF)) << 16
							| ((long) (buf[base + 9] & 0xFF)) << 8
							| (buf[base + 8] & 0xFF);
					int frameMSec = ((buf[base + 13] & 0xFF) << 8) | (buf[base + 12] & 0xFF);
					image_decoder[dec_pos].res = frameRes;
					// Frame index is a little-endian short; bit 0x04 of buf[40] sets the multi
					// flag passed along.
					long frameIndex = ((buf[base + 19] & 0xFF) << 8) | (buf[base + 18] & 0xFF);
					boolean markFlag = buf[base + 17] == 1;
					boolean flag20 = (buf[base + 16] & 0x20) == 32;
					int dataLen = rtheader.bodySize - headLen - 10;
					boolean multiFlag = (buf[40] & 4) != 0;
					// The decoder reads dataLen payload bytes straight from the socket, and that
					// completes the message.
					image_decoder[dec_pos].addPacket(touch_in, dataLen, keyFrame, frameMSec + frameSec * 1000L, frameIndex, markFlag, flag20, buf[0], multiFlag);
				} else if (rtheader.transmitType == 4) {
					// Transmit type 4 uses the body read into buf, with big-endian seconds at
					// bytes 4 to 7 and milliseconds at 8 to 9. Only image types 0 to 2 are
					// forwarded.
					byte imageType = buf[1];
					long imageSec = ((long) (buf[4] & 0xFF)) << 24
							| ((long) (buf[5] & 0xFF)) << 16
							| ((long) (buf[6] & 0xFF)) << 8
							| (buf[7] & 0xFF);
					int imageMSec = ((buf[8] & 0xFF) << 8) | (buf[9] & 0xFF);
					
					if(imageType == 0) 			((PlaybackInterface)webeyeParm.webeyeService).displayImage(imageType, imageSec, imageMSec);	            		
					else if (imageType == 1)	((PlaybackInterface)webeyeParm.webeyeService).displayImage(imageType, imageSec, imageMSec);										
					else if (imageType == 2)	((PlaybackInterface)webeyeParm.webeyeService).displayImage(imageType, imageSec, imageMSec);
				}
				break;
			}
			
			// event log info
			case 8:
			{					
				// Type 1 carries only a total size. Type 2 carries a 12-byte header followed by
				// 16-byte log records, each of which may be followed by extra bytes.
				if (rtheader.transmitType == 1) {
					int totalsize = touch_Tmp.readInt();										
				}else if (rtheader.transmitType == 2) {
					ArrayList<LogItem> logList = new ArrayList<LogItem>();

					int countLog = touch_Tmp.readInt();

					Byte laststatus = touch_Tmp.readByte();

					byte framesize = touch_Tmp.readByte();
					byte mSec = touch_Tmp.readByte();
					byte Reslution = touch_Tmp.readByte();
					int dataSize = touch_Tmp.readInt();

					// i advances by 16 per record plus the extra bytes the record announces, so
					// dataSize covers both.
					for (int i = 0; i < dataSize; i=(i + 16)) {
						LogItem mLog = new LogItem();
						mLog.time = touch_Tmp.readInt();
						mLog.mtime = touch_Tmp.readShort();
						short logByte = touch_Tmp.readShort();
						byte logcount = touch_Tmp.readByte();
						mLog.category = touch_Tmp.readByte();
						mLog.channel = touch_Tmp.readShort();
						mLog.code = touch_Tmp.readInt();

						// A frame size byte of 0 means the record fields arrive in the other byte
						// order, so they are swapped.
						if(framesize == 0) {
							TransBigToLittle(mLog);
						}
						// Code remapping only applies when bit 16 of the first event map entry is
						// set. For each channel bit j set there, with j + 1 equal to the record's
						// channel, a code 0x10nn becomes 0x73nn and 0x11nn becomes 0x74nn; 0x1005,
						// for example, becomes 0x7305.
						if (eventMap.size() > 0) {
							int eventCh = eventMap.get(0);
							if (((eventCh >> 16) & 0x01) == 1) {
								for (int j = 0; j < 16; ++j) {
									if (((eventCh >> j) & 0x01) == 1 && j+1 == mLog.channel) {
										int evCode = mLog.code;
										if ((evCode >> 8) == 0x10) {
											evCode = evCode & 0xFF;
											evCode = evCode | 0x7300;
											mLog.code = evCode; 												
										} else if ((evCode >> 8) == 0x11) {

											evCode = evCode & 0xFF;
											evCode = evCode | 0x7400;
											mLog.code = evCode; 
										}											
									}
								}
							}
						}
						if (logByte > 0) {
							for (int k = 0; k < logByte; ++k) {
								touch_Tmp.readByte();
								i++;
							}
						}
						logList.add(mLog);
					}										
					((PlaybackInterface)webeyeParm.webeyeService).onPlaybackLog(logList, laststatus.byteValue());
					// A last status of 1 marks the final batch and ends the outstanding log
					// request.
					if (laststatus == 1 ) {							
						bRequestLog = false;													
					} 
				}
				
				break;
			}
			default:		        
				WebEye.NSLog.w(TAG,  "Receive default msg, body size:"+rtheader.bodySize);
				break;
			}
		}catch(NullPointerException e) {
			Log.e(TAG, "PCW_PB processingMessage NULL", e);
		}catch(IOException e) {
			Log.e(TAG, "PCW_PB processingMessage IO ", e);
		}finally {
			try {
				if(touch_Tmp!=null) touch_Tmp.close();				
				if (bis != null) bis.close();
			} catch (IOException e) {					
				e.printStackTrace();
				Log.e(TAG, "PCW_PB processingMessage Last IO ", e);
			}				
		}
	}	
	
	/**
	 * Writes time, channel and code big-endian into 10 bytes and reads them back little-endian in
	 * the same order, which reverses each field's bytes; channel 0x0100 becomes 0x0001.
	 */
	void TransBigToLittle( LogItem log)
	{
		WebEye.NSLog.d("WebEye_PlaybackNetCtrl", "TransBigToLittle");
		ByteBuffer buf1 = ByteBuffer.allocate(10);
		buf1.order( ByteOrder.BIG_ENDIAN);
		buf1.putInt(log.time);
		buf1.putShort(log.channel);
		buf1.putInt(log.code);		
		buf1.order( ByteOrder.LITTLE_ENDIAN );
		((Buffer) buf1).position(0);
		log.time = buf1.getInt();
		log.channel = buf1.getShort();
		log.code = buf1.getInt();
	}
	/**
	 * Clears each slot's decoder queue under that decoder's lock. The decoder array must hold at
	 * least onepage_ch_count entries.
	 */
	void clearQueue() {		
		for(int i=0;i<onepage_ch_count;i++) {			
			if (image_decoder[i] != null) {
				synchronized (image_decoder[i]) {
					if (image_decoder[i] == null)	continue;
					image_decoder[i].clearQueue();
				}
			}
		}
	}
	/**
	 * Counts channels the body will list: the page size minus positions that fail chkError or are
	 * hidden. With 4 slots, one hidden and one past eachParm, it returns 2. A one-slot page always
	 * counts 1.
	 */
	private int getRequestContentCount() {
		int count = 0;
		count = onepage_ch_count;
		
		for (int i = 0 ; i < this.onepage_ch_count ; i++) {
				int ch_pos =  i + (curr_page * onepage_ch_count);				
				if (chkError(ch_pos, 0)) 
				{
					count = count -1;
					continue;
				}
				else
				{
					int get_pos = eachParm[ch_pos].channelNum - 1;
					if (bChannelShow[get_pos] != eachParm[ch_pos].channelNum)
					{									
						count = count -1;
					}
				}				
		}
		if (onepage_ch_count == 1) {
			count = 1;			
		}
		return count;
	}
	/**
	 * True when ch_pos lies beyond eachParm or queue_pos lies beyond image_decoder. A null array
	 * does not count as an error here, and an exception yields true.
	 */
	private boolean chkError (int ch_pos, int queue_pos) {				
		try{
			boolean bError = eachParm != null && eachParm.length <= ch_pos;
			if (image_decoder != null && image_decoder.length <= queue_pos) return true;
			return bError;
		}catch(Exception ex){ }
		return true;
	}
}
