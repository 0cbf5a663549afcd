/*
 * Records in shared preferences that the app's task was removed. onStartCommand returns
 * START_STICKY so the system restarts the service after killing it. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelvania.MyCCTV.SharedPreference;

/**
 * onTaskRemoved 전달받기 위한 Class
 */
public class EbellCloseService extends Service {
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SharedPreference.putSharedPreference(this, "APP_EBELL_CLOSE_FLAG", true);
        // The flag is read back only so the log shows the value that was actually stored.
        boolean bReturn = SharedPreference.getBooleanSharedPreference(this, "APP_EBELL_CLOSE_FLAG", false);
        Log.e("onTaskRemoved", "onTaskRemoved flag:" + bReturn);

        // After the flag is written the service has nothing else to do, so it stops itself.
        this.stopSelf();
    }

}
