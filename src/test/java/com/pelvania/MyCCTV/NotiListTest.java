/*
 * Drives the notification tab end to end. setUp writes two notes for the Recorder's address and
 * serial into NotiDbAdapter, and notiTab registers a matching unit, opens the main screen and
 * switches to the second tab. The tests then read rows through the list adapter; row 0 is the note
 * at T and row 1 the note at T - 60. Tapping a row opens an action dialog whose items start live
 * view or playback, delete the note, or move it to the archive database. The tests confirm through
 * the dialog's positive button and check both the list and the databases.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Recorder;

// The notification tab (ActNotiList in StartTabView) over the app's own databases and a stand-in recorder.
@RunWith(RobolectricTestRunner.class)
public class NotiListTest {
	/**
	 * Fixed epoch seconds, so the expected date text and playTime can be computed; the notes store
	 * the value as a string.
	 */
	static final long T = 1700000000;
	Context app;
	Recorder rec;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
		// The later note, with "2" and label CAM2, becomes row 0 and opens channel 2; the earlier
		// note uses "1".
		NotiDbAdapter noti = new NotiDbAdapter(app).open();
		noti.createNote("127.0.0.1", "" + rec.port(), null, null, rec.serial, "1", "" + (T - 60), "16", "1", "");
		noti.createNote("127.0.0.1", "" + rec.port(), null, null, rec.serial, "2", "" + T, "18", "0", "CAM2");
		noti.close();
	}

	@After
	public void tearDown() {
		rec.stop();
	}

	/**
	 * The unit shares the notes' address, port and serial, which is how row 0 is shown with the
	 * alias Front.
	 */
	static void addUnit(Context ctx, String alias, int port, String serial, String winDvr) {
		UnitDbAdapter units = new UnitDbAdapter(ctx).open();
		units.createNote("127.0.0.1", alias, "" + port, "admin", "1234", "SR-0400", "Stand-in", serial, "4", "", "",
				"tcp", winDvr, "0", "1");
		units.close();
	}

	/**
	 * Tab index 1 hosts ActNotiList; the looper is idled so the tab switch completes before the
	 * hosted activity is fetched.
	 */
	ActNotiList notiTab() {
		addUnit(app, "Front", rec.port(), rec.serial, "0");
		StartTabView main = ShellTest.startMain().get();
		ActionBar bar = main.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		ShadowLooper.idleMainLooper();
		return (ActNotiList) ShellTest.hosted(main.noti_activity);
	}

	static ListView list(ActNotiList tab) {
		return (ListView) tab.findViewById(R.id.list);
	}

	static TextView text(ActNotiList tab, int row, int id) {
		ListView lv = list(tab);
		return (TextView) lv.getAdapter().getView(row, null, lv).findViewById(id);
	}

	/**
	 * Idles first so that a dialog shown through a posted message exists before the latest one is
	 * fetched.
	 */
	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Closes the cursor after reading its size, so no cursor stays open between assertions.
	 */
	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void rowsFilterRefreshAndClear() {
		ActNotiList tab = notiTab();
		assertEquals(2, list(tab).getAdapter().getCount());
		EventTranslator tr = new EventTranslator();
		tr.setContext(app);
		assertEquals("Front", text(tab, 0, R.id.maintext).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(T * 1000)) + " :  (CAM2) "
				+ tr.translate(18, 2), text(tab, 0, R.id.subtext).getText().toString());
		// Row 0 has a coloured background and row 1 a white one; tapping row 0 turns it white, as
		// the next test checks.
		assertEquals(0xFFCCECF5, ((ColorDrawable) text(tab, 0, R.id.maintext).getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) text(tab, 1, R.id.maintext).getBackground()).getColor());

		tab.findViewById(R.id.btn_bottom3).performClick();
		shadowOf(dialog()).clickOnItem(2);		// motion
		// The filter narrows 2 rows to 1, and refresh shows both rows again.
		assertEquals(1, list(tab).getAdapter().getCount());
		tab.findViewById(R.id.btn_refresh).performClick();
		assertEquals(2, list(tab).getAdapter().getCount());

		// Clearing empties the screen and the NotiDbAdapter table, and count confirms zero notes.
		tab.findViewById(R.id.btn_listClear).performClick();
		confirm();
		assertEquals(0, list(tab).getAdapter().getCount());
		NotiDbAdapter noti = new NotiDbAdapter(app).open();
		assertEquals(0, count(noti.fetchAllNotes()));
	}

	// Taps the row and, once the stand-in has answered the unit's discovery, picks an action.
	static TextView tapAndPick(ActNotiList tab, int row, int item) throws Exception {
		TextView tapped = text(tab, row, R.id.subtext);
		tapped.performClick();
		AlertDialog actions = dialog();
		// The wait is real time, because the reply comes over the Recorder's socket and not
		// through the main looper.
		Thread.sleep(1500);
		shadowOf(actions).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return tapped;
	}

	@Test
	public void rowOpensLiveAndPlaybackDeletesAndKeeps() throws Exception {
		ActNotiList tab = notiTab();
		TextView tapped = tapAndPick(tab, 0, 0);
		Intent live = shadowOf(tab).getNextStartedActivity();
		assertEquals(ActMonitor.class.getName(), live.getComponent().getClassName());
		assertEquals("127.0.0.1", live.getStringExtra("add_ip"));
		assertEquals("" + rec.port(), live.getStringExtra("add_port"));
		assertEquals(rec.serial, live.getStringExtra("add_serial"));
		assertEquals(2, live.getIntExtra("channelNum", 0));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) tapped.getBackground()).getColor());

		tapAndPick(tab, 0, 1);
		Intent playback = shadowOf(tab).getNextStartedActivity();
		assertEquals(ActPlayback.class.getName(), playback.getComponent().getClassName());
		// Playback starts five seconds before the note, so the note at T yields playTime T - 5.
		assertEquals(T - 5, playback.getIntExtra("playTime", 0));

		// After the delete the remaining note is row 0; keeping it removes it from the list and
		// puts it in ArchiveDbAdapter, whose column 7 holds its time string.
		tapAndPick(tab, 1, 2);		// delete the older row
		confirm();
		assertEquals(1, list(tab).getAdapter().getCount());
		tapAndPick(tab, 0, 3);		// keep the other one
		confirm();
		assertEquals(0, list(tab).getAdapter().getCount());
		ArchiveDbAdapter archive = new ArchiveDbAdapter(app).open();
		Cursor kept = archive.fetchAllNotes();
		assertTrue(kept.moveToFirst());
		assertEquals("" + T, kept.getString(7));
		kept.close();
	}

	// A row whose address fits two units (a P2P one listed first, then the IP one) still opens its actions.
	@Test
	public void rowMatchingTwoUnitsOpens() {
		addUnit(app, "Front P2P", rec.port(), "P2P0001", "3");
		ActNotiList tab = notiTab();
		text(tab, 0, R.id.subtext).performClick();
		// The dialog lists five items; items 0 to 3 serve above as live, playback, delete and
		// keep.
		assertEquals(5, dialog().getListView().getCount());
	}
}
