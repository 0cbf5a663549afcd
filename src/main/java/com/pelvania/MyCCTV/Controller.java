/*
 * Application subclass that holds a static channel count and a notification counter. It also keeps
 * a flag so the app lock is enabled at most once until clearLockShowFlag resets it.
 */
package com.pelvania.MyCCTV;

import android.app.Application;
import android.util.Log;

import com.pelvania.MyCCTV.passcode.AppLockManager;

public class Controller extends Application{

	
	public static int current_channel_count = 0;	
	
	private int noti_count;
	
	/**
	 * Set by showAppLock so that repeated calls return early.
	 */
	private boolean appLockCalled = false;
	
	public void	set_noti_count()
	{
		this.noti_count = 0;
	}
	
	public void noti_count_increase()
	{
		this.noti_count ++;
	}
	
	public int	get_noti_count()
	{
		return	this.noti_count;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	public void showAppLock()
	{
		if(appLockCalled)
		{
			Log.v("MyCCTV", "showAppLock(1) " + appLockCalled);
			return;
		}
		
		AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
		appLockCalled = true;
	}
	
	public void clearLockShowFlag()
	{
		appLockCalled = false;
	}
	
	@Override
	public void onLowMemory() {
		Log.v("onLowMemory", "onLowMemory()");
		super.onLowMemory();
	}	
	
	
}
