/*
 * Exercises the unit tab against Recorder servers on local ports and the app's UnitDbAdapter
 * database. The tests cover discovery filling name, model and channel count; editing, arranging
 * and deleting rows; expanding winDvr units into sites; opening live view; a remote DVR session;
 * and the push list upload. Each test stores units with addUnit. unitTab then starts the app
 * through ShellTest.startMain, and settle joins the discovery threads the tab started, so
 * WebEye.arrUnitData and the list hold results before the asserts run. until polls conditions that
 * other threads settle, stored reads a database row back, and started pops the main screen's next
 * launch, which the test builds with Robolectric when it must go further.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PushListServer;
import stubs.Recorder;

// The unit tab (WebEye in StartTabView) over the app's unit database and stand-in recorders.
@RunWith(RobolectricTestRunner.class)
public class UnitListTest {
	Context app;
	Recorder rec;
	/**
	 * Set by unitTab and kept so that restart tears down this same screen and started reads its
	 * launches.
	 */
	ActivityController<StartTabView> main;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the server pick a free port, read back with rec.port(). The server takes
		// user admin with password 1234, which the tests store for units it serves.
		rec = new Recorder(0, "admin", "1234");
		rec.start();
	}

	@After
	public void tearDown() {
		// Stopped after every test, failed ones included, so the server does not run on into later
		// tests.
		rec.stop();
	}

	// A unit as the add screen stores it, before its discovery has filled model, name and channels.
	static void addUnit(Context ctx, String alias, int port, String pw, String winDvr) {
		// The notification flag defaults to "1"; unitListUploadAndNotice passes "0" for one unit
		// to see it uploaded as 0.
		addUnit(ctx, alias, port, pw, winDvr, "1");
	}

	static void addUnit(Context ctx, String alias, int port, String pw, String winDvr, String noti) {
		UnitDbAdapter units = new UnitDbAdapter(ctx).open();
		units.createNote("127.0.0.1", alias, "" + port, "admin", pw, "", "", "", "0", "", "", "tcp", winDvr, "0", noti);
		units.close();
	}

	static String[] stored(Context ctx, int row) {
		UnitDbAdapter units = new UnitDbAdapter(ctx).open();
		Cursor c = units.fetchAllNotes();
		c.moveToPosition(row);
		// Copies the first 16 columns as strings. The tests read the port at index 3, the password
		// at 5, the model at 6, the name at 7 and the channel count at 9.
		String[] r = new String[16];
		for (int i = 0; i < 16; i++) r[i] = c.getString(i);
		c.close();
		units.close();
		return r;
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 50 ms of real sleep plus 20 ms of looper time, about 15 s. The final
		// assert fails the test on timeout instead of letting it hang.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	// The unit tab as the app starts it, once each unit's discovery has ended.
	WebEye unitTab() throws Exception {
		main = ShellTest.startMain();
		return settle((WebEye) ShellTest.hosted(main.get().webeye_activity));
	}

	// Waits for the discoveries the tab has started to end (each writes its unit to the database).
	static WebEye settle(WebEye tab) throws InterruptedException {
		// Iterates a copy, so the loop is not disturbed if tab.arrNetCtrl changes while the
		// threads end. Each join waits at most 10 s.
		for (DiscoveryNetCtrl d : new ArrayList<DiscoveryNetCtrl>(tab.arrNetCtrl)) d.join(10000);
		// A short idle runs whatever the ended discoveries posted to the main thread.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return tab;
	}

	WebEye restart() throws Exception {
		// The old main screen goes through pause, stop and destroy before a new one starts, as
		// when the app is closed and reopened.
		main.pause().stop().destroy();
		return unitTab();
	}

	static View row(WebEye tab, int i) {
		// getChildAt counts only the child views on screen, so index i matches adapter position i
		// only while the list sits at its top.
		return ((ListView) tab.findViewById(R.id.list)).getChildAt(i);
	}

	static TextView text(WebEye tab, int i) {
		return (TextView) row(tab, i).findViewById(R.id.text);
	}

	static int rows(WebEye tab) {
		return ((ListView) tab.findViewById(R.id.list)).getAdapter().getCount();
	}

	static int closedPort() throws Exception {
		// The socket is closed on return, which leaves a port with normally nothing listening, so
		// discovery of a unit stored with it fails.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	Intent started() {
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void discoveryFillsUnitsRefreshAndWrongPassword() throws Exception {
		Recorder other = new Recorder(0, "admin", "9999");
		other.start();
		// Front is served by rec, which takes 1234. Back's recorder takes only 9999, so its stored
		// 1234 is refused.
		addUnit(app, "Front", rec.port(), "1234", "0");
		addUnit(app, "Back", other.port(), "1234", "0");
		WebEye tab = unitTab();
		unitData front = WebEye.arrUnitData.get(0);
		assertEquals("Front", text(tab, 0).getText().toString());
		// As the two units show, bFind 1 marks a found unit and 3 a unit whose login was refused.
		assertEquals(1, front.bFind);
		// Discovery fills name, model and channel count from the recorder, and the same values
		// reach the stored row.
		assertEquals("Stand-in / SR-0400 / 4", front.str_name + " / " + front.str_model + " / " + front.cnt_channel);
		String[] row = stored(app, 0);
		assertEquals("SR-0400 Stand-in 4", row[6] + " " + row[7] + " " + row[9]);
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) row(tab, 0).findViewById(R.id.icon)).getDrawable();
		assertEquals(R.drawable.unit_server_1, shadowOf(icon.getBitmap()).getCreatedFromResId());

		// The recorder refuses the stored password: the unit is shown as not found.
		assertEquals(3, WebEye.arrUnitData.get(1).bFind);
		text(tab, 1).performClick();
		assertEquals(app.getString(R.string.Failed_to_discovery_the_device), ShadowToast.getTextOfLatestToast());
		other.stop();

		// Renaming the running recorder and pressing refresh shows the name is read again, both
		// into arrUnitData and into the database.
		rec.name = "Lobby";
		tab.findViewById(R.id.btn_refresh).performClick();
		until(() -> "Lobby".equals(WebEye.arrUnitData.get(0).str_name));
		until(() -> "Lobby".equals(stored(app, 0)[7]));
	}

	// In arrange mode a row is dragged by its handle (the edit button) onto another row.
	static void drag(WebEye tab, int from, int to) {
		// The tab is a hosted activity, so touches go through its parent's decor view, the window
		// that getLocationInWindow measures against.
		View decor = tab.getParent().getWindow().getDecorView();
		int[] a = new int[2], b = new int[2];
		row(tab, from).findViewById(R.id.Btn_EditUnit).getLocationInWindow(a);
		row(tab, to).getLocationInWindow(b);
		long t = SystemClock.uptimeMillis();
		// All events share x, 5 px into the handle. The moves go 5 and then 10 px below the target
		// row's top, and the up lands at the second move's point.
		int x = a[0] + 5;
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, a[1] + 5, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, b[1] + 5, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, b[1] + 10, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, b[1] + 10, 0));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	@Test
	public void editDeleteAndReorderSurviveRestart() throws Exception {
		// Only A has a recorder; B and C point at closed ports, so their discovery fails and the
		// rows keep their stored aliases.
		addUnit(app, "A", rec.port(), "1234", "0");
		addUnit(app, "B", closedPort(), "1234", "0");
		addUnit(app, "C", closedPort(), "1234", "0");
		WebEye tab = unitTab();

		// Edit C: the add screen opens with the stored unit; a new name is saved.
		row(tab, 2).findViewById(R.id.Btn_EditUnit).performClick();
		Intent edit = started();
		assertEquals(1, edit.getIntExtra("edit_flag", 0));
		AddUnit add = Robolectric.buildActivity(AddUnit.class, edit).setup().get();
		((EditText) add.findViewById(R.id.add_alias_tcp)).setText("Gate");
		add.findViewById(R.id.ccbtn_save).performClick();
		// AddUnit is built apart from the main screen, so its result intent is handed back by
		// hand, as onActivityResult would receive it.
		shadowOf(main.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		settle(tab);
		assertEquals("Gate", text(tab, 2).getText().toString());

		tab.findViewById(R.id.ccbtn_texts2).performClick();		// arrange mode
		// Dragging row 0 onto row 2 moves it to the end: A, B, Gate becomes B, Gate, A.
		drag(tab, 0, 2);
		assertEquals("B Gate A", text(tab, 0).getText() + " " + text(tab, 1).getText() + " " + text(tab, 2).getText());
		// Deletes B, now the first row, once the alert's positive button confirms it.
		row(tab, 0).findViewById(R.id.item_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);

		tab = restart();
		assertEquals(2, rows(tab));
		assertEquals("Gate A", text(tab, 0).getText() + " " + text(tab, 1).getText());
		// Stored row 1 has A's port, so the new order and the deletion reached the database, not
		// only the list.
		assertEquals("" + rec.port(), stored(app, 1)[3]);
	}

	@Test
	public void windVrsUnitExpandsToItsSites() throws Exception {
		// Two sites on the recorder, and the unit is stored with winDvr 1, so tapping it should
		// list them.
		rec.sites.add(new Recorder.Site("SITE0000001", "Site A"));
		rec.sites.add(new Recorder.Site("SITE0000002", "Site B"));
		addUnit(app, "HQ", rec.port(), "1234", "1");
		WebEye tab = unitTab();
		// The site list arrives after discovery, so the test waits for sitelist before it taps.
		until(() -> WebEye.arrUnitData.get(0).sitelist != null);
		text(tab, 0).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// Expanding adds one row per site below the unit, 1 + 2 = 3 rows, and each site row
		// carries the parent's port.
		assertEquals(3, rows(tab));
		assertEquals("Site B", text(tab, 2).getText().toString());
		assertEquals(rec.port(), WebEye.arrUnitData.get(1).num_port);

		text(tab, 1).performClick();
		Intent live = started();
		assertEquals(ChannelPicker.class.getName(), live.getComponent().getClassName());
		// A site opens live view with win_dvr 2 and its own serial, on the parent's address and
		// port.
		assertEquals(2, live.getIntExtra("win_dvr", 0));
		assertEquals("SITE0000001", live.getStringExtra("add_serial"));
		assertEquals("127.0.0.1:" + rec.port(), live.getStringExtra("add_ip") + ":" + live.getStringExtra("add_port"));
		assertEquals("4", live.getStringExtra("cnt_channel"));

		text(tab, 0).performClick();		// collapse
		assertEquals(1, rows(tab));
	}

	// A site whose reply gives no model is listed all the same.
	@Test
	public void windVrsSiteWithoutModelIsListed() throws Exception {
		rec.model = "";
		rec.sites.add(new Recorder.Site("SITE0000001", "Site A"));
		addUnit(app, "HQ", rec.port(), "1234", "1");
		WebEye tab = unitTab();
		until(() -> WebEye.arrUnitData.get(0).sitelist != null);
		text(tab, 0).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals("Site A", text(tab, 1).getText().toString());
	}

	@Test
	public void tapOpensLiveGridAsksMissingPasswordAndAutoConnects() throws Exception {
		// This recorder takes admin with an empty password, matching the unit stored without one.
		Recorder open = new Recorder(0, "admin", "");
		open.start();
		addUnit(app, "Front", rec.port(), "1234", "0");
		addUnit(app, "Open", open.port(), "", "0");
		WebEye tab = unitTab();
		text(tab, 0).performClick();
		Intent live = started();
		assertEquals(ChannelPicker.class.getName(), live.getComponent().getClassName());
		assertEquals("Front 127.0.0.1:" + rec.port() + " admin/1234 4 ch", live.getStringExtra("add_alias") + " "
				+ live.getStringExtra("add_ip") + ":" + live.getStringExtra("add_port") + " " + live.getStringExtra("add_id")
				+ "/" + live.getStringExtra("add_pw") + " " + live.getStringExtra("cnt_channel") + " ch");
		// channel_enable is a bit mask: with all 4 channels on, bits 0 to 3 give 0xF.
		assertEquals(0xF, live.getIntExtra("channel_enable", 0));

		// A unit stored without a password: the app asks for it, keeps it and opens the grid with it.
		text(tab, 1).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("admin", ((EditText) ask.findViewById(R.id.username_edit)).getText().toString());
		((EditText) ask.findViewById(R.id.password_edit)).setText("5678");
		ask.findViewById(R.id.okdialogbutton).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// The grid opens with the entered password, and the stored row now holds it together with
		// what discovery filled in.
		assertEquals("5678", started().getStringExtra("add_pw"));
		String[] row = stored(app, 1);
		assertEquals("5678 SR-0400 Stand-in", row[5] + " " + row[6] + " " + row[7]);
		open.stop();

		// With "connect to the last unit" on, the next start logs in to it and goes straight to its live grid.
		SharedPreference.putSharedPreference(app, "UNIT_CONN_USE", 0);
		restart();
		// Peeking leaves the intent queued, so the get on the next line reads the same one once it
		// carries resume_unit.
		until(() -> shadowOf(main.get()).peekNextStartedActivityForResult().intent.hasExtra("resume_unit"));
		Intent resumed = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(ChannelPicker.class.getName(), resumed.getComponent().getClassName());
		assertEquals(1, resumed.getIntExtra("startFlag", 0));
	}

	static void touch(Activity screen, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void remoteDvrButtonRunsControlSession() throws Exception {
		rec.addedFunction = 0x80000000L;		// the recorder offers remote DVR
		addUnit(app, "Front", rec.port(), "1234", "0");
		WebEye tab = unitTab();
		View remote = row(tab, 0).findViewById(R.id.Btn_RemoteDVR);
		assertEquals(View.VISIBLE, remote.getVisibility());
		remote.performClick();
		Intent session = started();
		assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
		ActivityController<SessionActivity> screen = Robolectric.buildActivity(SessionActivity.class, session).setup();
		// Waits for the session's connected flag, then checks that the recorder received a message
		// starting with that prefix.
		until(() -> screen.get().connected);
		assertTrue(rec.received.stream().anyMatch(m -> m.startsWith("c11 CLI cmd 0x1 ")));

		// A tap and a drag reach the recorder as mouse events (type, x, y).
		touch(screen.get(), MotionEvent.ACTION_DOWN, 100, 200);
		touch(screen.get(), MotionEvent.ACTION_UP, 100, 200);
		touch(screen.get(), MotionEvent.ACTION_DOWN, 40, 250);
		touch(screen.get(), MotionEvent.ACTION_MOVE, 80, 300);
		touch(screen.get(), MotionEvent.ACTION_UP, 120, 350);
		until(() -> rec.mouseEvents.size() == 5);
		// Each event is recorded as type, x, y. MotionEvent's DOWN, UP and MOVE are 0, 1 and 2, so
		// the expected string repeats the five touches in order.
		StringBuilder got = new StringBuilder();
		for (int[] e : rec.mouseEvents) got.append(e[0]).append(' ').append(e[1]).append(',').append(e[2]).append(' ');
		assertEquals("0 100,200 1 100,200 0 40,250 2 80,300 1 120,350 ", got.toString());
		// The first session is torn down before a second one is built from the same intent with a
		// wrong password.
		screen.pause().stop().destroy();

		// A password the recorder refuses: the login failure is shown.
		session.putExtra("add_pw", "9999");
		Robolectric.buildActivity(SessionActivity.class, session).setup();
		// The recorder takes only 1234, so 9999 fails; the toast shows up later, hence the
		// polling.
		until(() -> app.getString(R.string.Failed_to_login).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unitListUploadAndNotice() throws Exception {
		PushListServer server = new PushListServer(0);
		server.start();
		String base = "http://127.0.0.1:" + server.port() + "/NOTIFICATION/";
		// The push list and notice URLs point at the local server through system properties, which
		// the finally block clears so later tests don't inherit them.
		System.setProperty("pushlist.url", base + "unitlist_receive.php");
		System.setProperty("notice.url", base + "check_noti.php");
		// The notice reply is enabled and gives a URL only for en, the server's /notice page,
		// which the dialog's web view must load.
		server.notice = "{\"enable\":1,\"ko\":\"\",\"en\":\"http://127.0.0.1:" + server.port() + "/notice\",\"ja\":\"\"}";
		try {
			addUnit(app, "Front", rec.port(), "1234", "0");
			// Back has notification flag 0 and a closed port, so its upload entry must show noti
			// 0.
			addUnit(app, "Back", closedPort(), "1234", "0", "0");
			WebEye tab = unitTab();
			until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wb_webview) != null);
			WebView notice = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wb_webview);
			assertEquals("http://127.0.0.1:" + server.port() + "/notice", shadowOf(notice).getLastLoadedUrl());

			// The device goes online: the app gets its push token and sends the list with it.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			until(() -> !server.received.isEmpty());
			String first = server.received.get(0);
			JSONArray sent = new JSONArray(first);
			assertEquals(SharedPreference.getSharedPreference(app, "NotiToken", ""), sent.getJSONObject(0).getString("regID"));
			assertEquals(rec.port(), sent.getJSONObject(1).getInt("port"));
			assertEquals(rec.serial, sent.getJSONObject(1).getString("serial"));
			assertEquals(1, sent.getJSONObject(1).getInt("noti"));
			assertEquals(0, sent.getJSONObject(2).getInt("noti"));

			// Unticking Front's notification box sends the list again with its new flag.
			row(tab, 0).findViewById(R.id.Btn_EditUnit).performClick();
			Intent edit = started();
			AddUnit add = Robolectric.buildActivity(AddUnit.class, edit).setup().get();
			((CheckBox) add.findViewById(R.id.check_noti_flag)).setChecked(false);
			add.findViewById(R.id.ccbtn_save).performClick();
			shadowOf(main.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(add).getResultIntent());
			// The edit result is handed back by hand, and until then waits for a last body that
			// differs from the first upload.
			until(() -> !first.equals(server.received.get(server.received.size() - 1)));
			sent = new JSONArray(server.received.get(server.received.size() - 1));
			assertEquals(0, sent.getJSONObject(1).getInt("noti"));
			assertEquals(0, sent.getJSONObject(2).getInt("noti"));
		} finally {
			System.clearProperty("pushlist.url");
			System.clearProperty("notice.url");
			server.stop();
		}
	}
}
