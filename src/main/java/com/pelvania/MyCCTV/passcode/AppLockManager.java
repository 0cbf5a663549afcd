/*
 * App passcode lock. Once enabled for the Application, it shows the passcode screen at that moment
 * and whenever the app comes back to the foreground (no activity of the app resumed for more than
 * two seconds), as long as PASSCODE is 1 and a passcode is stored. A correct code stores
 * PASSCODE_FINISH = 1, which WebEye reads on resume. The settings screen stores or clears the
 * passcode with setPasscode.
 */
package com.pelvania.MyCCTV.passcode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvania.MyCCTV.SharedPreference;

public class AppLockManager implements Application.ActivityLifecycleCallbacks {
	private static final long LOCK_TIMEOUT = 2000;
	private static final String PASSCODE_VALUE = "PASSCODE_VALUE";

	private static AppLockManager instance;

	private Application application;
	private long lostFocusTime = 0;
	private boolean bShowing = false;

	public static AppLockManager getInstance() {
		if (instance == null) {
			instance = new AppLockManager();
		}
		return instance;
	}

	public void enableDefaultAppLockIfAvailable(Application app) {
		if (application == null) {
			application = app;
			application.registerActivityLifecycleCallbacks(this);
		}
		showLock(app);
	}

	// Stores the passcode and sets PASSCODE to 1; null or "" clears it and sets PASSCODE to 0.
	public static void setPasscode(Context context, String passcode) {
		if (passcode == null || passcode.length() == 0) {
			SharedPreference.putSharedPreference(context, PASSCODE_VALUE, "");
			SharedPreference.putSharedPreference(context, "PASSCODE", 0);
		} else {
			SharedPreference.putSharedPreference(context, PASSCODE_VALUE, passcode);
			SharedPreference.putSharedPreference(context, "PASSCODE", 1);
		}
	}

	boolean checkPasscode(Context context, String passcode) {
		if (!passcode.equals(SharedPreference.getSharedPreference(context, PASSCODE_VALUE, ""))) {
			return false;
		}
		SharedPreference.putSharedPreference(context, "PASSCODE_FINISH", 1);
		bShowing = false;
		return true;
	}

	private void showLock(Context context) {
		if (bShowing) return;
		if (SharedPreference.getIntSharedPreference(context, "PASSCODE", 0) != 1) return;
		if (SharedPreference.getSharedPreference(context, PASSCODE_VALUE, "").length() == 0) return;

		bShowing = true;
		Intent intent = new Intent(context, PasscodeUnlockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity instanceof PasscodeUnlockActivity) {
			lostFocusTime = 0;
			return;
		}
		if (lostFocusTime != 0 && System.currentTimeMillis() - lostFocusTime > LOCK_TIMEOUT) {
			showLock(activity);
		}
		lostFocusTime = 0;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (activity instanceof PasscodeUnlockActivity) return;
		lostFocusTime = System.currentTimeMillis();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
