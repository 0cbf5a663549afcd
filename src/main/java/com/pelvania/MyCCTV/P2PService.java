/*
 * Android service that wraps a native platform library loaded from ntil. It initializes the
 * library when created and releases it when destroyed. It declares native calls to place and stop
 * calls, send protocol commands and send PCM audio. The Java callbacks for video, audio, command
 * acknowledgements, messages and alerts return fixed values without using their data.
 * MessageDefinition turns call-event, connection-mode and reason codes into display strings.
 */
package com.pelvania.MyCCTV;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2PService extends Service {
	
	private static String server_url 	= "wb01.norvevia.net";
	private static String uid_append	= "@vendor.example";
	private static String uid_password	= "YOUR_UID_PASSWORD";
	MessageDefinition Message;

	static
	{
		// Runs once when the class loads, before any native method can be called. If the library
		// is missing, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("ntil");
	}

	public native int CPlatformInitial();
	public native int CPlatformRelease();
	public native int CPlatformCallOut(String sUrl, String sUid, String szTarget, String szChannel, String szKey, String szUserIP);
	public native int CPlatformCallStop(int nOpID);
	public native int CPlatformSendProtocolCommand(String szTarget, String szKey, String szCommand, String szMessage);
	public native int CPlatformSendAudio(int nOpID, byte[] PcmAudio, int AudioLength, int nCodecID, int nBitRate, int nPlayCount);
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The return value is ignored, so an initialization failure is not reported here.
		CPlatformInitial();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
//Video callback

    public int JPushFFMPEGVideo(byte[] pData, int nDataLen, int nVideoWidth, int nVideoHeight, int nFrameType, int nFrameID, int nSessionIndex){
        // Returns 0 and drops the frame; the audio callback below does the same.
        return 0;
    }
//Audio callback
    public int JPushFFMPEGAudio(byte[] pData, int nDataLen, int nSampleRate, int nSessionIndex, int nChannel){
        return 0;
    }

//Login Ack callback    
    private int JPushCommandAck(int cID, String uid, String cmd) {
         return 0;
     }
    
//Message callback    
    public int JPushMessage(int szLocalBuffer, int lLocalBufferLen) {   
         // Always returns -1 without reading the buffer.
         return -1;
     }

    
   //alarm callBack
   void JRecvAlert(int alarmType, int cID){
          String alert = "";
          // An alarmType of 0 yields MOTION Alert and any other value yields AUDIO Alert; the
          // string stays local.
          alert =  (alarmType==0?"MOTION":"AUDIO") + " Alert";
     }

/**
 * The codes are instance fields, but as final fields with constant initializers they are
 * compile-time constants, which lets them serve as case labels below.
 */
public class MessageDefinition
  {
	  public final int CALL_EVENT_OUTGOING_STARTED = 1;
	  public final int CALL_EVENT_OUTGOING_PROCESSING = 2;
	  public final int CALL_EVENT_OUTGOING_RESP = 3;
	  public final int CALL_EVENT_OUTGOING_ERROR = 4;
	  
	  public final int CALL_EVENT_INCOMING_STARTED = 5;
	  public final int CALL_EVENT_INCOMING_ERROR = 6;
	  
	  public final int CALL_EVENT_CALL_CANCELED = 7;
	  public final int CALL_EVENT_CALL_CONNECTED = 8;
	  public final int CALL_EVENT_REMOTE_BUSY = 9;
	  
	  public final int CALL_EVENT_REMOTE_OFFLINE = 10;
	  public final int CALL_EVENT_REMOTE_NO_RESP = 11;
	  public final int CALL_EVENT_CALL_TERMINATED = 12;
	  public final int CALL_EVENT_REGISTER_DONE = 13;
	  public final int CALL_EVENT_REGISTER_FAIL = 14;
	  public final int CALL_EVENT_PACKET_LOSS = 15;

	  public final int CONN_MODE_P2P = 0x01;
	  public final int CONN_MODE_TCP_RELAY = 0x02;
	  
	  public final int REASON_AAA_FAIL = 0x01;
	  public final int REASON_SVR_NO_RESP = 0x02;
	  public final int REASON_SVR_DISCONN = 0x03;
	  public final int REASON_MEDIA_UNSUPPORTED = 0x04;
	  public final int REASON_LOCAL_ERROR = 0x05;
	  public final int REASON_REMOTE_ERROR = 0x06;
	  
	  /**
	   * Returns an empty string for any code without a case, including 1, 5, 6 and 7.
	   */
	  public String getMessageString(int nMessage)
	  {
	    String output="";
	    switch(nMessage)
	    {
	      case CALL_EVENT_OUTGOING_PROCESSING :
	    	  output = "Connect Network";
	      break;
	      case CALL_EVENT_OUTGOING_RESP :
	    	  output = "Search Best Route";
	      break;
	      case CALL_EVENT_OUTGOING_ERROR :
	    	  output = "Please Retry";
	      break;
	      
	      case CALL_EVENT_CALL_CONNECTED :
	    	  output = "Remote Answered";
	      break;
	      case CALL_EVENT_REMOTE_BUSY :
	    	  output = "Remote Busy";
	      break;
	      
	      case CALL_EVENT_REMOTE_OFFLINE :
	    	  output = "Remote Offline";
	      break;
	      case CALL_EVENT_REMOTE_NO_RESP :
	    	  output = "No Response";
	      break;
	      case CALL_EVENT_CALL_TERMINATED :
	    	  output = "Disconnect";
	      break;
	      case CALL_EVENT_REGISTER_DONE :
	    	  output = "Register Done";
	      break;
	      case CALL_EVENT_REGISTER_FAIL :
	    	  output = "Wait Server Response";
	      break;
	      case CALL_EVENT_PACKET_LOSS :
	    	  output = "Packet Loss";
	      break;
	    }
	    return output;
	  }
	  /**
	   * Unknown modes are still reported as connected, with a (default) suffix.
	   */
	  public String getConnectionModeString(int nMode)
	  {
	    String output;
	    switch(nMode)
	    {
	      case CONN_MODE_P2P:
	    	  output = "Connection OK";
	      break;
	      case CONN_MODE_TCP_RELAY:
	    	  output = "Connected";
	      break;
	      default:
	    	  output = "Connected (default)";
	      break;
	    }
	    return output;
	  }
	  
	  /**
	   * Unlisted reasons map to an empty string.
	   */
	  public String getReasonString(int nReason)
	  {
	    String output;
	    switch(nReason)
	    {
	      case REASON_AAA_FAIL:
	    	  output = "Unauthorized";
	      break;
	      case REASON_SVR_NO_RESP:
	    	  output = "Server No Response";
	      break;
	      case REASON_SVR_DISCONN:
	    	  output = "Server Disconnected";
	      break;
	      case REASON_MEDIA_UNSUPPORTED:
	    	  output = "Unsupported Media";
	      break;
	      case REASON_LOCAL_ERROR:
	    	  output = "Local Error";
	      break;
	      case REASON_REMOTE_ERROR:
	    	  output = "Remote Error";
	      break;
	      default:
	    	  output = "";
	      break;
	    
	    }
	    return output;
	  }
	}
	  
	  @Override
	public void onDestroy() {
		// Releases the native platform before the superclass teardown, the reverse of the order in
		// onCreate.
		CPlatformRelease();
		super.onDestroy();
	}

	  @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
