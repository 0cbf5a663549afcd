package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.Recorder;

// The event logs (ActLog from the live screens, ActPlaybackLog from playback) and the system log, against the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
public class LogTest {
	Recorder rec;
	int now = (int) (System.currentTimeMillis() / 1000);

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
	}

	@After
	public void tearDown() {
		rec.stop();
	}

	static void until(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(ok.getAsBoolean());
		Thread.sleep(100);		// the finished query lets its connection go
		ShadowLooper.idleMainLooper();
	}

	// Waits for the log screen's query to end; returns its list.
	static ListView loaded(Activity log, int list) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		View progress = log.findViewById(R.id.progress_layout);
		until(() -> progress.getVisibility() == View.GONE);
		return (ListView) log.findViewById(list);
	}

	static ListView click(Activity log, int button, int list) throws InterruptedException {
		log.findViewById(button).performClick();
		return loaded(log, list);
	}

	static String row(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.log_item_txt)).getText().toString();
	}

	static String time(long sec) {
		return new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(new Date(sec * 1000));
	}

	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// ChannelPicker's log dialog (ChannelPicker.onCreateDialog(0)): the unit extras, picker 1 and the chosen log type.
	Intent pickerLogIntent(String action) {
		return unitIntent(ActLog.class).putExtra("channel_picker", 1).putExtra("channel_enable", 15).putExtra("add_action", action);
	}

	static Activity start(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static Intent openRecord(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eventLogListsFiltersNavigatesAndOpensPlayback() throws Exception {
		rec.events.add(new Recorder.LogRecord(now - 600, 0, 1, 2, 0x1002, null));			// sensor 2 on
		rec.events.add(new Recorder.LogRecord(now - 1200, 0, 1, 1, 0x7201, null));			// bookmark
		rec.events.add(new Recorder.LogRecord(now - 86400 - 1800, 0, 1, 3, 0x3003, null));	// no video, yesterday
		Activity log = start(ActLog.class, pickerLogIntent("Event Log"));
		ListView lv = loaded(log, R.id.eventlist);
		assertEquals(10, lv.getCount());		// the last hour: 2 + a motion on/off pair per channel
		assertEquals(time(now - 600) + " - Sensor 2 On", row(lv, 0));
		assertEquals(time(now - 1200) + " - Bookmark", row(lv, 1));
		assertTrue(row(lv, 2).endsWith(" - CH4 Motion Detection Off"));
		assertFalse(log.findViewById(R.id.btn_nexttime).isEnabled());
		assertFalse(log.findViewById(R.id.btn_nextday).isEnabled());

		lv = click(log, R.id.btn_beforetime, R.id.eventlist);
		assertEquals(8, lv.getCount());
		assertTrue(log.findViewById(R.id.btn_nexttime).isEnabled());
		assertEquals(10, click(log, R.id.btn_nexttime, R.id.eventlist).getCount());
		lv = click(log, R.id.btn_beforeday, R.id.eventlist);
		assertEquals(time(now - 86400 - 1800) + " - CH3 No Video", row(lv, 0));
		assertEquals(1, lv.getCount());
		assertTrue(log.findViewById(R.id.btn_nextday).isEnabled());
		assertEquals(10, click(log, R.id.btn_nextday, R.id.eventlist).getCount());

		log.findViewById(R.id.btn_category).performClick();
		shadowOf(dialog()).clickOnItem(4);		// sensor
		lv = loaded(log, R.id.eventlist);
		assertEquals(1, lv.getCount());

		Intent playback = openRecord(lv, 0);
		assertEquals(ActPlayback.class.getName(), playback.getComponent().getClassName());
		assertEquals(now - 600, playback.getIntExtra("playTime", 0));
		assertEquals(2, playback.getIntExtra("channelNum", 0));
		assertEquals(2, playback.getIntExtra("channel_picker", 0));
	}

	// The unit extras ActNotiList/ActArchiveList send to the live view (ActMonitor) or to playback (ActPlayback).
	Intent unitIntent(Class<? extends Activity> screen) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("add_alias", "Front");
		i.putExtra("add_ip", "127.0.0.1");
		i.putExtra("add_port", "" + rec.port());
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("bssluse", false);
		i.putExtra("win_dvr", 0);
		i.putExtra("add_serial", rec.serial);
		i.putExtra("channelNum", 1);
		i.putExtra("cnt_channel", "4");
		i.putExtra("channel_picker", 100);
		i.putExtra("playTime", now - 1800);
		i.putExtra("add_magic", new short[] { 255, 255, 255, 255 });
		return i;
	}

	// The screen's log button, then "Event Log": the log screen it starts, started.
	static Activity logFrom(Activity screen) throws Exception {
		screen.getClass().getMethod("btnLog", View.class).invoke(screen, (View) null);
		shadowOf(dialog()).clickOnItem(1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	// ActMonitor's log button: the log reads the serial and channel count it sends, and passes them on to playback.
	@Test
	public void liveViewLogButtonOpensEventLog() throws Exception {
		Activity live = Robolectric.buildActivity(ActMonitor.class, unitIntent(ActMonitor.class)).setup().get();
		ListView lv = loaded(logFrom(live), R.id.eventlist);
		assertEquals(8, lv.getCount());
		Intent playback = openRecord(lv, 0);
		assertEquals(rec.serial, playback.getStringExtra("add_serial"));
		assertEquals("4", playback.getStringExtra("cnt_channel"));
	}

	// A recorder whose clock runs ahead of the phone keeps its later day reachable.
	@Test
	public void recorderAheadKeepsNextDayOpen() throws Exception {
		rec.setClock(System.currentTimeMillis() + 2 * 86400000L);
		Activity log = start(ActLog.class, pickerLogIntent("Event Log"));
		loaded(log, R.id.eventlist);
		assertTrue(log.findViewById(R.id.btn_nextday).isEnabled());
	}

	// ActPlayback's log button: the last hour's records once each (no HDD/content-info loop), text input kept.
	@Test
	public void playbackLogListsTheHourOnce() throws Exception {
		rec.events.add(new Recorder.LogRecord(now - 300, 0, 2, 0, 0x6000, null));		// text input
		ActivityController<ActPlayback> c = Robolectric.buildActivity(ActPlayback.class, unitIntent(ActPlayback.class)).setup();
		Activity player = c.get(), log = logFrom(player);
		ListView lv = loaded(log, R.id.eventlist);
		assertEquals(9, lv.getCount());
		assertEquals(time(now - 300) + " - Text Input", row(lv, 8));
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(9, lv.getAdapter().getCount());

		// tapping the record returns its time; playback restarts there
		lv.performItemClick(lv.getAdapter().getView(8, null, lv), 8, 8);
		c.pause();
		shadowOf(player).receiveResult(new Intent(player, ActPlaybackLog.class), shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
		c.resume();
		until(() -> (long) ReflectionHelpers.getField(player, "img_time") > (now - 300) * 1000L + 1000);
		assertTrue((long) ReflectionHelpers.getField(player, "img_time") < (now - 300) * 1000L + 15000);
		c.pause();
	}

	// The system log of a day through ConfigNetCtrl (with the log-range step), its text records and the day before.
	@Test
	public void systemLogListsTheDay() throws Exception {
		rec.addedFunction = 1L << 18;
		int base = now - 3602;		// the screen's day is that of an hour ago
		rec.systemLog.add(new Recorder.LogRecord(base - 86400, 0, 3, 0, 0x301, null));
		rec.systemLog.add(new Recorder.LogRecord(base + 1, 0, 3, 0, 0x302, "admin    127.0.0.1"));
		rec.systemLog.add(new Recorder.LogRecord(base + 2, 0, 3, 0, 0x300, null));
		Activity log = start(ActLog.class, pickerLogIntent("System Log"));
		ListView lv = loaded(log, R.id.systemlist);
		assertEquals(2, lv.getCount());
		assertEquals(time(base + 2) + " - Power On", row(lv, 0));
		assertEquals("admin    127.0.0.1", row(lv, 1));
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("admin\n127.0.0.1", shadowOf(dialog()).getMessage().toString());

		lv = click(log, R.id.btn_beforeday, R.id.systemlist);
		assertEquals(1, lv.getCount());
		assertEquals(time(base - 86400) + " - System event 0x301", row(lv, 0));
	}
}
