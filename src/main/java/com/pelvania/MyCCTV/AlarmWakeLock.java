/*
 * Keeps one process-wide wake lock that wakes the device for at most five seconds. releaseWakeLock
 * ends it early and clears it, so the next wakeLock call acquires a fresh one.
 */
package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 *
 * PowerManager.WakeLock을 담당하는 class
 */

public class AlarmWakeLock {
	
	private static PowerManager.WakeLock mWakeLock;
	private static final String TAG = "AlarmWakeLock";
	
	
	@SuppressLint("InvalidWakeLockTag")
    public static void wakeLock(Context context) {
		// A lock that is still referenced blocks a new acquire until releaseWakeLock clears it,
		// even after its five-second timeout has passed.
		if (mWakeLock != null)
			return;
		
		PowerManager powermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = powermanager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "WebEye_WakeUp");
        mWakeLock.acquire(5*1000);
	}
	
	public static void releaseWakeLock() {

		if (mWakeLock != null) {
			if( mWakeLock.isHeld() ) {
				mWakeLock.release(); 
			}
			mWakeLock = null;
		}
	}
}
