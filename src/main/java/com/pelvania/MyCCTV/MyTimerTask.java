/*
 * Periodic task that restarts one channel's monitor connection while holding the monitor's lock,
 * or hands the channel to the ChannelPicker's service-channel start. Every run also bumps the
 * picker's refresh counter, which is capped at 10.
 */
package com.pelvania.MyCCTV;

import android.util.Log;

import java.util.TimerTask;

public class MyTimerTask extends TimerTask{
	private MonitorNetCtrl 	MonCtrl;
	public int  	isAliveCheck	= -1;
	private ChannelPicker myCP;
	
	private JWebEyeParm eachParm;
	
	MyTimerTask(MonitorNetCtrl	tmpMon,JWebEyeParm parm, ChannelPicker cp)
	{
		MonCtrl 		= tmpMon;
		eachParm 		= parm;
		isAliveCheck 	= -1;
		myCP = cp;
	}
	
	@Override
	public void run() {
		// The counter stops at 10, so it counts at most ten runs.
		if(myCP.refresh_count < 10)
			myCP.refresh_count++;
		
		if(MonCtrl != null)
		{
			synchronized(MonCtrl){
				// channel 만 붙은 경우 별도 처리 
				if(myCP.service_channel == 1)
				{
					if(MonCtrl!= null)
					{
						MonCtrl.stopService();
						// Cleared here, so every later run of this task takes the else branch at
						// the end and only logs.
						MonCtrl = null;
					}
					myCP.startServiceChannel();
				}
				else
				{
					if(MonCtrl == null)
						myCP.startService(eachParm.channelNum);
					else
					{
						MonCtrl.stopService();
						MonCtrl.startService(eachParm);
					}
				}
			}
			Log.e("TIMERTASK", ">>>>>>>>restart timer : " + eachParm.channelNum);
			if(MonCtrl != null)
				Log.e("TIMERTASK", ">>>>>>>>restart isTerminate : " + MonCtrl.isTerminate + " isAlive :" + MonCtrl.isAlive() + " isNetError : " + MonCtrl.isNetError + " isConnected : " + MonCtrl.isConnected);
		}
		else
		{
			Log.e("TIMERASK", "Monitor is null");
		}
	}
	
}
