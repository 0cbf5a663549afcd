/*
 * Runs one control-channel session, category 11, for a camera unit. run() logs in with
 * "wesp.ctrl", then loops reading message headers and bodies, passing each to processingMessage
 * and sending a keep-alive about every 15 seconds. SendMouseEvent posts to a private
 * HandlerThread, which writes the event to outStream, so socket writes happen off the caller's
 * thread. Both threads set the shared isNetError flag, and the loop ends the session and quits the
 * HandlerThread when it sees it.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ControlNetCtrl extends BaseNetCtrl {
	/**
	 * Passed to loginOK and loginFail so the service can tell which channel the result belongs to.
	 */
	public JWebEyeParm controlparm = new JWebEyeParm();
	
	/**
	 * Used both as the Message.what code and as the command id written in the wire header.
	 */
	static final short WESP10_MOUSE_EVENT = 0x0004;
	
	/**
	 * A category-1 error with this code does not trigger the re-login in run().
	 */
	static final int ERR_DISABLED_CHANNEL	= 0x00011002;

	Handler handlerControlCmd;
	HandlerThread htControl;
	/**
	 * Notified after every message the handler callback processes.
	 */
	private Object syncHandler;

	/**
	 * Reused body buffer: bodies up to 256067 bytes are read here, and larger ones get a fresh
	 * array.
	 */
	private final byte[] recvBufLocal = new byte[256067];
	private class MouseEventInfo 
	{
		byte byEventType;
		short xpos;
		short ypos;
	}
	
	/**
	 * The HandlerThread is started here so handlerControlCmd has a live looper before any
	 * SendMouseEvent call.
	 */
	public ControlNetCtrl(JWebEyeParm webeyeParm, Context ctx){
		this.webeyeParm = webeyeParm;
		
		controlparm.category = 11;
		category = 11;
		
		htControl = new HandlerThread("HandlerThreadControl");
		htControl.start();
		 
        handlerControlCmd = new Handler(htControl.getLooper(), callbackControl);
        syncHandler = new Object();
	}

	public void SendMouseEvent(byte byEventType, short xpos, short ypos)
	{
		MouseEventInfo mouse = new MouseEventInfo();
		mouse.byEventType = byEventType;
		mouse.xpos = xpos;
		mouse.ypos = ypos;
		
		// Negative coordinates are clamped, so (-5, 120) is sent as (0, 120).
		if(mouse.xpos < 0)
			mouse.xpos = 0;

		if(mouse.ypos < 0)
			mouse.ypos = 0;
		
		// The write happens later on htControl, in posting order, so the caller never blocks on
		// the socket.
		Message msg = handlerControlCmd.obtainMessage(WESP10_MOUSE_EVENT, mouse);
		handlerControlCmd.sendMessage(msg);
	}
	
	Handler.Callback callbackControl = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
        	// Other message codes send nothing, but waiters are still notified.
        	if(msg.what == WESP10_MOUSE_EVENT)
        	{
        		MouseEventInfo mouse = (MouseEventInfo)msg.obj;
        		_SendMouseEvent(mouse.byEventType, mouse.xpos, mouse.ypos);
        	}
        	synchronized(syncHandler) {
				syncHandler.notifyAll();
				}
    		return false;
        }
    };
    
    private void _SendMouseEvent(byte byEventType, short xpos, short ypos)
	{
		Log.v(TAG, "_SendMouseEvent = " + byEventType + ", xpos = " + xpos + ", ypos = " + ypos);
		byte headerBuf[] = new byte[12];
		JWESP10Header WESP10Header = new JWESP10Header();
		
		// Body length 5 is one event byte plus two shorts, written right after the 12-byte header.
		writeHeader(headerBuf, 0, WESP10_MOUSE_EVENT, 5);
		
		try 
		{
			outStream.write(headerBuf, 0, headerBuf.length);
			
			outStream.writeByte(byEventType);
			outStream.writeShort(xpos);
			outStream.writeShort(ypos);
		
			outStream.flush();		
		} 
		catch (IOException e) 
		{
			// The run() loop reads this flag, posts message 6 to the monitor handler and ends the
			// session.
			isNetError = true;
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		JWESP10Header resHeader;
		int retval;
		long tTm, pTm;
		
		// On login failure the service gets code -1 and the handler thread is stopped before any
		// reading starts.
		retval = RequestLogin("wesp.ctrl");

		if(retval != 0){
			webeyeParm.webeyeService.loginFail(controlparm, -1);
			onDisconnect();
			htControl.quit();
			return ;
		}
		
		tTm = System.currentTimeMillis();
		
		isNetError = false;
		
		resHeader = new JWESP10Header();

		// With integer maths, 30/2*1000 gives a keep-alive interval of 15000 ms.
		timeout = 30;
		
		while (isTerminate == false) {
			if ((isConnected == false) || (isNetError == true)) { //연결이 안되어었거나, 네트워크 에러가 발생한 경우. 네트워크 에러이면 루프를 빠져나간다.

				if(isConnected == false)
					WebEye.NSLog.e(TAG,"Thread : in not connected");
				if(isNetError == true)
					WebEye.NSLog.e(TAG,"Thread : is Net Error");
								
				// A lost connection without an error only polls every 10 ms. A network error posts
				// what=6 with arg1 monNum and arg2 channelNum, then exits.
				if(isNetError == true){
					((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage(6, webeyeParm.monNum, webeyeParm.channelNum).sendToTarget();						
					htControl.quit();
					return;
				}

				Utility.try2SleepMilliSec(10);

				continue;
			}

			if (readHeader(resHeader) == true) { //1 message header process

                    // For an error on category 1, the service is told, the stream is closed and
                    // login is retried. Exceptions are only logged, and the loop goes on.
                    if((resHeader.errorCode != 0) && (resHeader.categoryId == 1 )
                    		&& (resHeader.errorCode != ERR_DISABLED_CHANNEL)){
                    	// Close inStream and re-request login.
                            	webeyeParm.webeyeService.loginFail(controlparm, resHeader.errorCode);

                            try {
                            	inStream.close();
            		    	inStream = null;
            		    	
            		    	retval = RequestLogin("wesp.ctrl");

                    		if(retval != 0){
                    			webeyeParm.webeyeService.loginFail(controlparm, -1);
                    			onDisconnect();
                    			htControl.quit();
                    			return;
                    		}
                            } catch (Exception e) {
                            	WebEye.NSLog.e(TAG,"Login error");
            		}
                    }

				// inStream stays null if it was closed above and RequestLogin then threw.
				if(inStream == null){
					Log.e(TAG, ">>>>>>>>>>>What the ㅌㅌ : Stream is null");
					htControl.quit();
					return;
				}
					
				synchronized(inStream){ //2 message body process
					if (resHeader.bodySize >= 0) {
						processingMessage(resHeader, inStream);
					} else {
						Log.e(TAG, "errorCode : " + resHeader.errorCode + " bodySize : " + resHeader.bodySize + " commandID : " + resHeader.commandId + " categoryID : " + resHeader.categoryId);
					}
				}
				Utility.try2SleepMilliSec(1);
			} else {
				// The next pass of the loop sees this flag and ends the session.
				isNetError = true;
				WebEye.NSLog.e(TAG, "is Net Error :  readHeader(resHeader) == false");
			}
			
			pTm = System.currentTimeMillis();
			
			if((pTm-tTm) > (timeout/2*1000)){
				sendKeepAlive();
				tTm = pTm;
			}
		}
		htControl.quit();
		
		return;
	}
	
	/**
	 * Size rules: bodies over 512067 bytes are skipped. Up to 256067 bytes use recvBufLocal,
	 * 256068 to 512044 bytes get a new array, and 512045 to 512067 bytes are skipped. For command
	 * 6 with transmitType 2, nothing is read here and din stays null.
	 */
	private synchronized void processingMessage(BaseNetCtrl.JWESP10Header header, DataInputStream dinBody){
		byte[] recvBuf;
		if(header.bodySize > 512067){
			Log.e(TAG,"너무 큰 바디 사이즈");
			try {
				dinBody.skipBytes(header.bodySize);
			} catch (IOException e) {
				isNetError = true;
			}
			return;
		}
		
		recvBuf = recvBufLocal;
		if (header.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + header.errorCode);
		}

		ByteArrayInputStream bins = null;
		DataInputStream din = null;
		
		try {
			if ((header.commandId != 6) || (header.transmitType != 2)) {
				if (header.bodySize > recvBuf.length) {
					try {
						if(header.bodySize > 512044)
						{
							Log.e(TAG, "header size is too big = " + header.bodySize);
							dinBody.skipBytes(header.bodySize);
							return;
						}
						recvBuf = new byte[header.bodySize];
						
					}catch( OutOfMemoryError e ){
						Log.e(TAG, "OutofMemory Error========================" + header.bodySize);
						// With recvBuf null, readFully throws a NullPointerException, which the
						// catch below logs.
						recvBuf = null;
					}
				}
				if(header.bodySize > 0)
				{
					dinBody.readFully(recvBuf, 0, header.bodySize);
					bins = new ByteArrayInputStream(recvBuf, 0, header.bodySize);
					din = new DataInputStream(bins);
				}
			}
			
			switch (header.commandId) {
			
			case 0x1 /*관제채널용 LOGIN*/:
				// 0 means success and -2 is accepted without notice. Any other value reports
				// failure and disconnects. When win_dvr is 2, openSite is called instead of
				// loginOK.
				int retval = LoginResponse(header, din);
				if ((retval == -2) || (retval == 0)) {
					if (retval == 0){
						if(webeyeParm.win_dvr == 2){
							openSite(webeyeParm.serial);
						} else {
							webeyeParm.webeyeService.loginOK(controlparm);
						}						
					}
				} else {
					Log.e(TAG,"로그인 중에서 오류 : "+retval);
					webeyeParm.webeyeService.loginFail(controlparm, header.errorCode);
					onDisconnect();
				}
				break;
			
			// Skips 14 bytes of fields, then reads the feature bits at offset 14. Bit 6 set
			// enables the resolution map, and bit 14 clear means PTZ is supported. For example,
			// 0x40 sets both flags to 1.
			case 4099:
				din.readByte();
				din.readByte();
				din.readShort();
				din.readInt();
				din.readByte();
				din.readShort();
				din.readShort();
				din.readByte();
				long addedFunction = din.readInt() & ~0L;
				if ((addedFunction >> 6 & 1L) == 1L) {
					isResolutionMap = 1;
				}
				if ((addedFunction >> 14 & 1L) == 0L) {
					isPTZSupported = 1;
				} else {
					isPTZSupported = 0;
				}
				// A 41-byte body leaves 23 bytes. 19 are skipped and the last 4 are read as
				// AddedFunction2.
				if (header.bodySize > 18) {
					// skip the remaining body; a 41-byte body ends with AddedFunction2
					int remain = header.bodySize - 18;
					if (header.bodySize == 41) {
						remain -= 4;
					}
					din.read(new byte[remain], 0, remain);
					if (header.bodySize == 41) {
						AddedFunction2 = din.readInt() & ~0L;
					}
				}
				webeyeParm.webeyeService.loginOK(controlparm);
				break;
				
			// Replies to mouse events and to command 2 need no handling.
			case WESP10_MOUSE_EVENT:
				break;
				
			case 0x2:
				break;
							
			default:
				Log.w(TAG, "Receive default msg, body size:"
						+ header.bodySize);
				break;
			}
		 
		} catch (IOException e) {
			Log.e(TAG, "processingMessage", e);
		} catch (NullPointerException e) {
			Log.e(TAG, "processingMessage", e);
		}finally {
			// The streams wrap the body buffer, so closing them leaves the socket stream open.
			try {
				if(din != null)
					din.close();
				if (bins != null)
					bins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
