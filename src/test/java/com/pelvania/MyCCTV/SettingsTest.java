/*
 * Drives the settings tab of the main screen and the screens its buttons open. The checks cover a
 * notification style that turns a push into AlertDialogActivity, and a version check against a
 * local VersionServer found through the version.url system property. They also cover the manual
 * viewer and a zipped unit backup shared through the FileProvider. settingsTab switches the action
 * bar to tab 2 and idles the main looper before it reads the hosted activity. next pops the
 * application's queue of started activities; the test catches each opened screen there and then
 * builds it by hand.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.VersionServer;

// The settings tab (ActSettings in StartTabView) and the screens it opens.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Context app = RuntimeEnvironment.getApplication();

	public static ActSettings settingsTab(StartTabView main) {
		ActionBar bar = main.getActionBar();
		bar.selectTab(bar.getTabAt(2));
		ShadowLooper.idleMainLooper();
		return (ActSettings) ShellTest.hosted(main.settings_activity);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void popupSettingTurnsPushIntoAlertScreen() {
		NotiListTest.addUnit(app, "Front", 9000, "SR04000000001", "0");
		Spinner style = (Spinner) settingsTab(ShellTest.startMain().get()).findViewById(R.id.spnFlameNoti);
		assertEquals(1, style.getSelectedItemPosition());		// the reader's default: sound and vibration
		style.setSelection(0);		// popup screen
		ShadowLooper.idleMainLooper();
		// The choice is stored at once: getIntSharedPreference would return its default 1 if
		// nothing were stored, so 0 proves the write.
		assertEquals(0, SharedPreference.getIntSharedPreference(app, "FLAME_NOTI_HIGHLIGHT", 1));

		PushTest.push(PushTest.FRONT);
		Intent popup = next();
		assertEquals(AlertDialogActivity.class.getName(), popup.getComponent().getClassName());
		AlertDialogActivity alert = Robolectric.buildActivity(AlertDialogActivity.class, popup).setup().get();
		String text = ((TextView) alert.findViewById(R.id.message)).getText().toString();
		// The dialog text is expected to end with the message the intent carries, after a " : "
		// separator. The text itself is passed as the failure message.
		assertTrue(text, text.endsWith(popup.getStringExtra("notiMessage")) && text.contains(" : "));
		alert.findViewById(R.id.submit).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void versionCheckManualAndUnitBackup() throws Exception {
		VersionServer server = new VersionServer(0, "2.0");
		server.start();
		System.setProperty("version.url", "http://127.0.0.1:" + server.port());
		NotiListTest.addUnit(app, "Front", 9000, "SR04000000001", "0");
		ActSettings settings = settingsTab(ShellTest.startMain().get());

		settings.findViewById(R.id.btnVersion).performClick();
		VersionDialog version = (VersionDialog) ShadowDialog.getLatestDialog();
		TextView last = (TextView) version.findViewById(R.id.lastVersion);
		// Waits up to 100 rounds of 50 ms, about 5 s, for the background check to put the server's
		// reply into lastVersion. The looper is idled each round so that any update posted to the
		// main thread runs.
		for (int i = 0; i < 100 && !last.getText().toString().endsWith("2.0"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		server.stop();
		// The check sends product and platform as its query string, and with 2.0 returned the
		// market link is made visible.
		assertEquals("product=MyCCTV&platform=Android", server.lastQuery);
		assertEquals(View.VISIBLE, version.findViewById(R.id.marketLink).getVisibility());

		settings.findViewById(R.id.btnManual).performClick();
		webMenual manual = Robolectric.buildActivity(webMenual.class, next()).setup().get();
		// The manual PDF is loaded through Google Drive's embedded viewer URL, with the PDF
		// address appended as its url parameter.
		assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
				+ "http://www.vendor.example/fileupdown/manual/Android_Manual_EN.pdf",
				shadowOf((WebView) manual.findViewById(R.id.webView)).getLastLoadedUrl());

		// A Google Drive app to share the backup with.
		ComponentName drive = new ComponentName("com.google.android.apps.docs", "com.google.android.apps.docs.Upload");
		// Registers that activity with an ACTION_SEND filter for text/plain, so a send intent of
		// that type resolves to a target.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(drive);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(drive, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		settings.findViewById(R.id.btnBackup).performClick();
		UnitListBackup backup = Robolectric.buildActivity(UnitListBackup.class, next()).setup().get();
		backup.findViewById(R.id.btn_backup).performClick();
		// The backup goes out through a chooser started for result. The real send intent is
		// wrapped in the chooser's EXTRA_INTENT and carries the zip as EXTRA_STREAM.
		Intent chooser = shadowOf(backup).getNextStartedActivityForResult().intent;
		Uri zip = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.pelvania.MyCCTV.fileprovider", zip.getAuthority());
		ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip));
		assertTrue(in.getNextEntry().getName().endsWith(".json"));
		ByteArrayOutputStream json = new ByteArrayOutputStream();
		// Reads the first entry byte by byte until -1 marks its end.
		for (int b; (b = in.read()) != -1; ) json.write(b);
		JSONObject unit = new JSONArray(json.toString("UTF-8")).getJSONObject(0);
		assertEquals("Front", unit.getString("alias"));
		assertEquals("SR04000000001", unit.getString("serial"));
		// The backup holds the password encrypted, and AesUtil.decrypt must give back 1234.
		assertEquals("1234", Utility.AesUtil.decrypt(unit.getString("pass")));
	}

	// A version server that answers with a message instead of a version number: the dialog shows it.
	@Test
	public void versionCheckShowsAReplyThatIsNoNumber() throws Exception {
		VersionServer server = new VersionServer(0, "Service unavailable");
		server.start();
		System.setProperty("version.url", "http://127.0.0.1:" + server.port());
		NotiListTest.addUnit(app, "Front", 9000, "SR04000000001", "0");
		settingsTab(ShellTest.startMain().get()).findViewById(R.id.btnVersion).performClick();
		VersionDialog version = (VersionDialog) ShadowDialog.getLatestDialog();
		TextView last = (TextView) version.findViewById(R.id.lastVersion);
		for (int i = 0; i < 100 && !last.getText().toString().endsWith("Service unavailable"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		server.stop();
		// The reply is shown as it came, after " : ", and the dialog stays open even though no
		// version number arrived.
		assertTrue(last.getText().toString(), last.getText().toString().endsWith(" : Service unavailable"));
		assertTrue(version.isShowing());
	}
}
