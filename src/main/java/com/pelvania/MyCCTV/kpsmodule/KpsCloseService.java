/*
 * A started, unbound service that records the removal of the app's task: it sets APP_CLOSE_FLAG to
 * true in shared preferences, logs the stored value and stops itself.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelvania.MyCCTV.SharedPreference;

public class KpsCloseService extends Service {
	
	@Override
	public void onCreate() {
		super.onCreate();
		int sdk = Build.VERSION.SDK_INT;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it.
		return Service.START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		SharedPreference.putSharedPreference(KpsCloseService.this, "APP_CLOSE_FLAG", true);
		Log.e("onTaskRemoved", "onTaskRemoved flag:" + SharedPreference.getBooleanSharedPreference(this, "APP_CLOSE_FLAG", false));
		stopSelf();
	}
}
