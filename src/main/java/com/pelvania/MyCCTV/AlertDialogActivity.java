/*
 * Shows a notification message over the lock screen and keeps alerting until it is dismissed.
 * onCreate reads the text from the notiMessage extra, loops a custom sound if NOTI_SOUND_PATH is
 * stored, and schedules a timer. Every two seconds the timer vibrates, and plays the default
 * notification ringtone only when there is no custom sound. A screen-state receiver lets onPause
 * close the dialog after the screen has gone off; the submit button and leaving the app also close
 * it. onDestroy stops the timer, releases the player and unregisters the receiver.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AlertDialogActivity extends Activity {

    private Bundle notiBundle;
	private String notiMessage;
	private Timer mTimer = null;
	private ScreenReceiver screenReceiver = null;
    private MediaPlayer mMediaPlayer = null;
    private String mSoundPath = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags turn the screen on, show the dialog above the keyguard and keep the screen
        // lit while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alertdialog);
        notiBundle = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras.
        notiMessage = notiBundle.getString("notiMessage");
         
         
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(screenReceiver, filter); 

        TextView message = (TextView)findViewById(R.id.message);
        message.setText(notiMessage);

        // play
        mSoundPath = SharedPreference.getSharedPreference(this, "NOTI_SOUND_PATH", "");
        // An empty stored path (the default) means no custom sound, and the timer plays the
        // default ringtone instead.
        if (mSoundPath.length() > 0){
            playCustomNotiSound(mSoundPath);
        }

        if (mTimer == null) {
        	mTimer = new Timer();
        	// The first tick comes after 2 s and then every 2 s, on the Timer's own thread, until
        	// onDestroy cancels it.
        	mTimer.schedule(new MyTimer(), 2000, 2000);
		}

        Button submit = (Button)this.findViewById(R.id.submit);
        submit.setOnClickListener(new SubmitOnClickListener());
    }


    private void playSoundAndVibrate() {
    	try {	
    				    	
			// A custom sound is already looping from onCreate, so the ringtone plays only when
			// none was set. Vibration happens either way.
			if (mSoundPath.length() == 0){
				Uri RingtoneURI  = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), RingtoneURI );
				 if(ringtone != null){
					 ringtone.play();							 
				 }
			}

			Vibrator vibr =(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			if (vibr != null){
				// 500 ms on each 2 s tick, so the phone buzzes a quarter of the time.
				vibr.vibrate (500);					
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
        
        
    }
    

    private void playCustomNotiSound(String filePath){
    	
    	if (mMediaPlayer == null) {
    		mMediaPlayer = new MediaPlayer();
		}

    	try {
    		// A playing player is stopped and reset to idle first, because MediaPlayer accepts
    		// setDataSource only in the idle state.
    		if (mMediaPlayer.isPlaying()) {
    			mMediaPlayer.stop();
    			mMediaPlayer.reset();
    		}
    			
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	try {
    		mMediaPlayer.setDataSource(filePath);
		    mMediaPlayer.prepare();
		    // Looping keeps the sound going until onDestroy stops the player.
		    mMediaPlayer.setLooping(true);
		    mMediaPlayer.start();    				        								
    	}  catch (Exception e) {
			e.printStackTrace();
		}    	
        					
    }


    @Override
    protected void onResume(){
        if(!screenReceiver.wasScreenOn){
        	Log.d("AlertDialogActivity", "SCREEN TURNED ON");
        }
        super.onResume();
    }
    
    @Override
    protected void onPause(){
    	if (screenReceiver != null){
    		// If the last broadcast was SCREEN_OFF, this pause is taken as the screen turning off
    		// and the dialog finishes; otherwise it only logs.
    		if(screenReceiver.wasScreenOn){
    			Log.d("AlertDialogActivity", "SCREEN TURNED OFF");
    		}else{		    
    			finish();
    		}    		
    	}    	
    	super.onPause();
    }
    
    @Override
    protected void onUserLeaveHint(){
    	Log.d("AlertDialogActivity", "onUserLeaveHint()");
    	finish();
    	super.onUserLeaveHint();
    }

    
    @Override
    protected void onDestroy() {
	   	// The timer is cancelled first so no further tick vibrates or rings once teardown starts.
	   	if(mTimer != null){
	    	mTimer.cancel();
	    	mTimer = null;
		}
	    if(mMediaPlayer != null)
	    {			    	
	    	try {			    		
		    	if (mMediaPlayer.isPlaying()) {
	    			mMediaPlayer.stop();
	    			mMediaPlayer.reset();	    			
	    		}  		    	
    			mMediaPlayer.release();
    			mMediaPlayer = null;			    		
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
        
	    if (screenReceiver != null) {
	    	unregisterReceiver(screenReceiver);    	
	    }
	        
	    super.onDestroy();
    }
    
    
    private class SubmitOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
	        finish();
		}
    }
    
    private class ScreenReceiver extends BroadcastReceiver {
        /**
         * Starts true, so onPause finishes the dialog only after a SCREEN_OFF broadcast has been
         * received.
         */
        public boolean wasScreenOn = true;
 
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wasScreenOn = true;
            }
            
            Log.d("ScreenReceiver", "wasScreenOn " + wasScreenOn);
        }
    }
    
    
    class MyTimer extends TimerTask{
    	@Override
		public void run() {
    		playSoundAndVibrate();    	
		}   	
    };
    
}
