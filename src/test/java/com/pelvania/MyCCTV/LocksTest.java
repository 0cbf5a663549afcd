/*
 * Tests both app locks end to end under Robolectric. The FINGER_AUTH preference sends the app
 * through FingerAuthActivity when the main screen starts or a push notification is tapped. The
 * passcode, turned on from the settings tab, brings up PasscodeUnlockActivity when the app comes
 * back from the background. fingerScreen builds the finger activity from the Intent the app
 * started. passes completes the biometric session through ShadowBiometricPrompt and expects
 * StartTabView to be started next. Started Intents are read with SettingsTest.next.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvania.MyCCTV.FingerAuth.FingerAuthActivity;
import com.pelvania.MyCCTV.passcode.AppLockManager;
import com.pelvania.MyCCTV.passcode.PasscodeUnlockActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The fingerprint lock (FINGER_AUTH, FingerAuthActivity) and the passcode lock (PASSCODE, AppLockManager).
@RunWith(RobolectricTestRunner.class)
public class LocksTest {
	Context app = RuntimeEnvironment.getApplication();

	// Opens the finger screen as it was started; Robolectric's prompt shadow holds the session.
	static FingerAuthActivity fingerScreen(Intent started) {
		// The Intent must target FingerAuthActivity and carry the flag naming StartTabView as the
		// screen to go on to.
		assertEquals(FingerAuthActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("StartTabView", started.getStringExtra("ActivityFingerFlag"));
		FingerAuthActivity finger = Robolectric.buildActivity(FingerAuthActivity.class, started).setup().get();
		// Runs the work the activity posted, so that a prompt session exists before a test
		// completes it.
		ShadowLooper.idleMainLooper();
		return finger;
	}

	static void passes(FingerAuthActivity finger) {
		// A successful session must finish the finger screen and start StartTabView.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		ShadowLooper.idleMainLooper();
		assertTrue(finger.isFinishing());
		assertEquals(StartTabView.class.getName(), SettingsTest.next().getComponent().getClassName());
	}

	@Test
	public void fingerLockGatesTheMainScreen() {
		SharedPreference.putSharedPreference(app, "FINGER_AUTH", true);
		Utility.FingerAuthTime = 0L;
		ShellTest.startMain();
		// Gives the main screen 200 ms of looper time to reach the finger screen's launch.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		FingerAuthActivity finger = fingerScreen(SettingsTest.next());

		// A timeout error shows the timeout toast, and the retry button opens a new session that
		// passes.
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT, "timeout");
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.finger_auth_error_time_msg), ShadowToast.getTextOfLatestToast());
		finger.findViewById(R.id.btnReTry).performClick();
		passes(finger);
	}

	// A push tapped while the app isn't running goes through the finger screen to the main screen.
	@Test
	public void fingerLockOnNotificationTap() {
		SharedPreference.putSharedPreference(app, "FINGER_AUTH", true);
		// With the static StartTabView reference cleared, the tap finds no main screen running.
		StartTabView.startTabView = null;
		NotiListTest.addUnit(app, "Front", 9000, "SR04000000001", "0");
		PushTest.push(PushTest.FRONT);
		// The finger screen is built from the Intent saved in the notification's content
		// PendingIntent.
		passes(fingerScreen(shadowOf(PushTest.posted(app).contentIntent).getSavedIntent()));
	}

	@Test
	public void passcodeSetInSettingsLocksTheApp() throws Exception {
		ReflectionHelpers.setStaticField(AppLockManager.class, "instance", null);	// a new process
		ActivityController<StartTabView> main = ShellTest.startMain();
		ActSettings settings = SettingsTest.settingsTab(main.get());
		// Clicking the passcode checkbox opens an entry dialog; confirming 1234 sets PASSCODE to
		// 1.
		settings.findViewById(R.id.chkPasscode).performClick();
		AlertDialog entry = NotiListTest.dialog();
		((EditText) shadowOf(entry).getView()).setText("1234");
		entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, SharedPreference.getIntSharedPreference(app, "PASSCODE", 0));

		// The user leaves the app and comes back: the lock screen shows.
		main.pause().stop();
		// Waits in wall-clock time, which Thread.sleep uses and the paused looper's clock does
		// not.
		Thread.sleep(2100);
		main.restart().resume();
		Intent lock = SettingsTest.next();
		assertEquals(PasscodeUnlockActivity.class.getName(), lock.getComponent().getClassName());
		PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class, lock).setup().get();
		EditText code = (EditText) unlock.findViewById(R.id.passcode_edit);
		// The OK button is the third child of the code field's parent.
		View ok = ((ViewGroup) code.getParent()).getChildAt(2);
		code.setText("0000");
		ok.performClick();
		// A wrong code only shows a toast; the right code finishes the lock screen and sets
		// PASSCODE_FINISH to 1.
		assertEquals(app.getString(R.string.passcode_wrong), ShadowToast.getTextOfLatestToast());
		code.setText("1234");
		ok.performClick();
		assertTrue(unlock.isFinishing());
		assertEquals(1, SharedPreference.getIntSharedPreference(app, "PASSCODE_FINISH", 0));
	}
}
