/*
 * Rows are written straight into ArchiveDbAdapter, the unit is listed as Front, and the archive is
 * reached from the notification tab as a user would reach it. Each row's actions open through a
 * tap on its subtext and a list dialog, and pick returns whatever activity that action starts.
 * Live and playback need WebEye to have found the unit first, so the tests wait on bFind before
 * picking them.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.Recorder;

// The archive (ActArchiveList, from the notification tab's archive button) over rows kept as ActNotiList's Keep keeps them.
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
	/**
	 * Epoch seconds: rows store times as strings of seconds, and the expected date is formatted
	 * from T * 1000 milliseconds.
	 */
	static final long T = 1700000000;

	static TextView text(ListView lv, int row, int id) {
		return (TextView) lv.getAdapter().getView(row, null, lv).findViewById(id);
	}

	// Taps the row and picks an action of its dialog; returns the screen it starts, if any.
	static Intent pick(ListView lv, int row, int item) {
		text(lv, row, R.id.subtext).performClick();
		shadowOf(LogTest.dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Lists the recorder as unit "Front" and opens the archive from the notification tab's archive button.
	static ActArchiveList openArchive(Context app, Recorder rec) throws Exception {
		NotiListTest.addUnit(app, "Front", rec.port(), rec.serial, "0");
		StartTabView main = ShellTest.startMain().get();
		ActionBar bar = main.getActionBar();
		// Tab 1 is the notification tab that holds the archive button.
		bar.selectTab(bar.getTabAt(1));
		ShadowLooper.idleMainLooper();
		((ActNotiList) ShellTest.hosted(main.noti_activity)).findViewById(R.id.btn_archive).performClick();
		return Robolectric.buildActivity(ActArchiveList.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void archiveListsFiltersRefreshesOpensDeletesAndClears() throws Exception {
		Host.prepare();
		Context app = RuntimeEnvironment.getApplication();
		Recorder rec = new Recorder(0, "admin", "1234");
		rec.start();
		ArchiveDbAdapter keep = new ArchiveDbAdapter(app);
		keep.open();
		keep.createNote("127.0.0.1", "" + rec.port(), null, null, rec.serial, "1", "" + (T - 60), "16", "1", "");
		keep.createNote("127.0.0.1", "" + rec.port(), null, null, rec.serial, "2", "" + T, "18", "0", "CAM2");
		keep.close();
		ActArchiveList archive = openArchive(app, rec);
		ListView lv = (ListView) archive.findViewById(R.id.archive_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Front", text(lv, 0, R.id.maintext).getText().toString());
		// The row kept at T is listed first, ahead of the one from a minute earlier.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(T * 1000)) + " :  (CAM2) CH2 Motion Detection",
				text(lv, 0, R.id.subtext).getText().toString());

		archive.findViewById(R.id.btn_archivefilter).performClick();
		shadowOf(LogTest.dialog()).clickOnItem(2);		// motion
		assertEquals(1, lv.getAdapter().getCount());
		// Refresh drops the motion filter and shows both rows again.
		archive.findViewById(R.id.btn_archiverefresh).performClick();
		assertEquals(2, lv.getAdapter().getCount());

		LogTest.until(() -> WebEye.arrUnitData.get(0).bFind == 1);		// the main screen found the unit
		Intent live = pick(lv, 0, 0);
		assertEquals(ActMonitor.class.getName(), live.getComponent().getClassName());
		assertEquals("" + rec.port(), live.getStringExtra("add_port"));
		// The channel number comes from the row's channel field, 2.
		assertEquals(2, live.getIntExtra("channelNum", 0));
		Intent playback = pick(lv, 0, 1);
		assertEquals(ActPlayback.class.getName(), playback.getComponent().getClassName());
		// Playback starts 5 seconds before the event, at T - 5.
		assertEquals(T - 5, playback.getIntExtra("playTime", 0));
		// Item 2 deletes row 1, the older one, after the confirm dialog.
		pick(lv, 1, 2);
		NotiListTest.confirm();
		assertEquals(1, lv.getAdapter().getCount());

		archive.findViewById(R.id.btn_archivelistClear).performClick();
		NotiListTest.confirm();
		assertEquals(0, lv.getAdapter().getCount());
		keep.open();
		// Clear empties both the list and the table behind it.
		assertEquals(0, keep.sizeOfDb());
		rec.stop();
	}

	// A row kept from the unit's address under another serial names the unit and opens its actions.
	@Test
	public void rowMatchingTheAddressOnlyOpens() throws Exception {
		Host.prepare();
		Context app = RuntimeEnvironment.getApplication();
		Recorder rec = new Recorder(0, "admin", "1234");
		rec.start();
		ArchiveDbAdapter keep = new ArchiveDbAdapter(app);
		keep.open();
		// The row has the same address and port as the unit, but a serial other than the
		// recorder's.
		keep.createNote("127.0.0.1", "" + rec.port(), null, null, "SR04000000002", "1", "" + T, "16", "1", "");
		keep.close();
		ActArchiveList archive = openArchive(app, rec);
		ListView lv = (ListView) archive.findViewById(R.id.archive_list);
		assertEquals("Front", text(lv, 0, R.id.maintext).getText().toString());
		LogTest.until(() -> WebEye.arrUnitData.get(0).bFind == 1);
		// A match by address alone opens the same action dialog that a serial match gets.
		text(lv, 0, R.id.subtext).performClick();
		assertEquals(4, LogTest.dialog().getListView().getCount());		// live, playback, delete, cancel
		rec.stop();
	}
}
