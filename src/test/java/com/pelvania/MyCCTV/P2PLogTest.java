/*
 * Covers ActLogP2P over a P2P connection. setUp seeds the Recorder's system and event logs with
 * times relative to its own clock, then maps the P2P id to the Recorder's port as P2PLiveTest
 * does. Each test opens the live view on channel 1, presses the title bar's LOG button and picks a
 * log type. It then pauses the live view and builds the log screen from the intent the live view
 * started. The lists fill from network threads, so checks poll with P2PLiveTest.until.
 */
package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.P2PLiveTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Recorder;

// The P2P log screen, opened from the live view's LOG button, over the stand-in recorder's logs.
@RunWith(RobolectricTestRunner.class)
public class P2PLogTest {
	Recorder rec;
	int now;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		// Times come from the Recorder's clock rather than the phone's, so the records fall inside
		// the span the log screen shows.
		now = (int) (rec.now() / 1000);
		rec.systemLog.add(new Recorder.LogRecord(now - 60, 0, 3, 0, 0x301, null));
		rec.events.add(new Recorder.LogRecord(now - 120, 0, 2, 2, 0x1002, null));	// sensor 2
		rec.start();
		System.setProperty("ntil.peer." + P2PLiveTest.ID, "127.0.0.1:" + rec.port());
	}

	@After
	public void tearDown() {
		// Same singleton cleanup as in P2PLiveTest.
		P2PConnector.getInstance().Deinitialize();
		rec.stop();
	}

	static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.log_item_txt)).getText().toString();
	}

	/**
	 * Idles first so that a posted dialog exists before it is fetched.
	 */
	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void systemAndEventLogFilterAndPlayback() throws Exception {
		ActivityController<ActMonitorP2P> live = P2PLiveTest.live(1);
		ActMonitorP2P m = live.get();
		((ViewGroup) m.findViewById(R.id.single_title_layout)).getChildAt(2).performClick();		// LOG
		shadowOf(dialog()).clickOnItem(0);		// system log
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(ActLogP2P.class.getName(), open.getComponent().getClassName());
		// The live view is paused before the log screen is built, so only the log screen stays
		// resumed.
		live.pause();
		ActLogP2P log = Robolectric.buildActivity(ActLogP2P.class, open).setup().get();
		ListView system = (ListView) log.findViewById(R.id.systemlist);
		// The single system record is the one at now - 60, and its row ends with the n0x301
		// string.
		until(() -> system.getAdapter().getCount() == 1 && row(system, 0).endsWith(log.getString(R.string.n0x301)));

		log.findViewById(R.id.Btn_EvntLog).performClick();
		ListView events = (ListView) log.findViewById(R.id.eventlist);
		until(() -> events.getAdapter().getCount() == 9);		// the last hour: 4 motion on/off pairs, a sensor
		log.findViewById(R.id.btn_category).performClick();
		shadowOf(dialog()).clickOnItem(4);		// Sensor
		until(() -> events.getAdapter().getCount() == 1);
		assertTrue(row(events, 0).endsWith("Sensor 2 On"));

		// Tapping the sensor row and confirming starts ActPlaybackP2P at the record's time, now -
		// 120, on channel 2, with the P2P id still in add_ip.
		events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent pb = shadowOf(log).getNextStartedActivity();
		assertEquals(ActPlaybackP2P.class.getName(), pb.getComponent().getClassName());
		assertEquals(2, pb.getIntExtra("channel_picker", 0));
		assertEquals(now - 120, pb.getIntExtra("playTime", 0));
		assertEquals(2, pb.getIntExtra("channelNum", 0));
		assertEquals(P2PLiveTest.ID, pb.getStringExtra("add_ip"));
	}

	// Back from playback (the screen paused and resumed), the event log still answers its filter.
	@Test
	public void eventLogFiltersAfterReturning() throws Exception {
		ActivityController<ActMonitorP2P> live = P2PLiveTest.live(1);
		ActMonitorP2P m = live.get();
		((ViewGroup) m.findViewById(R.id.single_title_layout)).getChildAt(2).performClick();		// LOG
		shadowOf(dialog()).clickOnItem(1);		// event log
		Intent open = shadowOf(m).getNextStartedActivity();
		live.pause();
		ActivityController<ActLogP2P> c = Robolectric.buildActivity(ActLogP2P.class, open).setup();
		ActLogP2P log = c.get();
		ListView events = (ListView) log.findViewById(R.id.eventlist);
		View progress = log.findViewById(R.id.progress_layout);
		// Both conditions are awaited: the progress layout hides when the query ends, and the
		// count shows that all 9 rows arrived.
		until(() -> progress.getVisibility() == View.GONE && events.getAdapter().getCount() == 9);
		// After the pause and resume cycle, the list must settle again at 9 rows before the filter
		// is applied.
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		until(() -> progress.getVisibility() == View.GONE && events.getAdapter().getCount() == 9);
		log.findViewById(R.id.btn_category).performClick();
		shadowOf(dialog()).clickOnItem(4);		// Sensor
		until(() -> events.getAdapter().getCount() == 1 && row(events, 0).endsWith("Sensor 2 On"));
	}
}
