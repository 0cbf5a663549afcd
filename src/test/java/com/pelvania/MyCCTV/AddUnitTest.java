/*
 * Each test starts a fresh Recorder from stubs after Host.prepare and stops it afterwards, and its
 * assertions use the recorder's port, serial and group. addScreen drives the first-start path from
 * the main screen to a built AddUnit. The tests then fill fields by id, press the screen's
 * buttons, and read back toasts, shown fields, stored rows or result extras. Results between
 * separately built activities are handed over with receiveResult.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Recorder;

// The add screen (AddUnit) as the unit tab opens it, against the stand-in recorder and its WRS server.
@RunWith(RobolectricTestRunner.class)
public class AddUnitTest {
	Recorder rec;
	StartTabView main;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
	}

	@After
	public void tearDown() {
		rec.stop();
		// Only the relay search test sets this property; clearing it keeps later tests from seeing
		// its server port.
		System.clearProperty("wrs.port");
	}

	// First start: the empty list offers to add a unit; OK opens the add screen.
	AddUnit addScreen() {
		main = ShellTest.startMain().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work the click posted, so the add intent has been started before it is
		// read.
		ShadowLooper.idleMainLooper();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddUnit.class.getName(), add.getComponent().getClassName());
		return Robolectric.buildActivity(AddUnit.class, add).setup().get();
	}

	static void type(Activity a, int id, Object text) {
		((EditText) a.findViewById(id)).setText("" + text);
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addFindTestSaveListsTheUnit() throws Exception {
		AddUnit add = addScreen();
		add.findViewById(R.id.ccbtn_save).performClick();
		// Save with no address shows the address toast first.
		assertEquals(add.getString(R.string.Input_ip_address1), ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_alias_tcp, "Front");
		type(add, R.id.add_ip_tcp, "127.0.0.1");
		add.findViewById(R.id.ccbtn_find).performClick();
		// With an address but no port, find stops at the port range check.
		assertEquals(add.getString(R.string.Port_number_should_be_1_65535), ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_port_tcp, rec.port());
		type(add, R.id.add_id_tcp, "admin");
		type(add, R.id.add_pw_tcp, "1234");

		add.findViewById(R.id.ccbtn_find).performClick();
		// The model shows only after the find has talked to the recorder, so the test waits for it
		// instead of asserting at once.
		UnitListTest.until(() -> shown(add, R.id.unit_model).equals("SR-0400"));
		assertEquals("Stand-in", shown(add, R.id.unit_name));
		add.findViewById(R.id.ccbtn_discover).performClick();		// connection test
		UnitListTest.until(() -> add.getString(R.string.DiscoverySuccess).equals(ShadowToast.getTextOfLatestToast()));

		add.findViewById(R.id.ccbtn_save).performClick();
		assertTrue(add.isFinishing());
		// Robolectric does not deliver the result by itself, so the add screen's result intent is
		// passed to main by hand.
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		WebEye tab = UnitListTest.settle((WebEye) ShellTest.hosted(main.webeye_activity));
		assertEquals("Front", UnitListTest.text(tab, 0).getText().toString());
		String[] row = UnitListTest.stored(add, 0);
		// In the stored row, column 1 is the address, 3 the port, 4 the id, 5 the password, 6 the
		// model, 7 the name, 9 holds 4, and 12 the discovery type.
		assertEquals("127.0.0.1 " + rec.port() + " admin 1234 SR-0400 Stand-in 4 tcp",
				row[1] + " " + row[3] + " " + row[4] + " " + row[5] + " " + row[6] + " " + row[7] + " " + row[9] + " " + row[12]);
	}

	// A relay unit stored without its server is looked up through the default relay server, and opens for editing with it.
	@Test
	public void editingARelayUnitStoredWithoutServer() throws Exception {
		UnitDbAdapter units = new UnitDbAdapter(RuntimeEnvironment.getApplication()).open();
		units.createNote("127.0.0.1", "Relay", "" + rec.port(), "admin", "1234", "", "", rec.serial, "4", null, rec.wrsGroup, "wrs", "0", "0", "1");
		units.close();
		main = ShellTest.startMain().get();
		WebEye tab = UnitListTest.settle((WebEye) ShellTest.hosted(main.webeye_activity));
		UnitListTest.row(tab, 0).findViewById(R.id.Btn_EditUnit).performClick();
		AddUnit add = Robolectric.buildActivity(AddUnit.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The edit screen shows the default relay server in the server field, although none was
		// stored.
		assertEquals("Relay " + rec.wrsGroup + " mycam.to", shown(add, R.id.add_alias_wrs) + " "
				+ shown(add, R.id.add_group_id_wrs) + " " + shown(add, R.id.add_wrs_server_wrs));
	}

	@Test
	public void qrCodeFillsTheUid() {
		AddUnit add = addScreen();
		// The QR button is pressed on the P2P form, whose uid field receives the scan.
		add.findViewById(R.id.Btn_P2P).performClick();
		add.findViewById(R.id.Btn_QRCode).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(Intents.Scan.ACTION, scan.getAction());
		Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "P2P0000000001")
				.putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("P2P0000000001", shown(add, R.id.add_ip_p2p));
	}

	@Test
	public void wrsSearchListsUnitsAndFillsTheAddScreen() throws Exception {
		// startWrs(0) returns the port its relay server listens on, and the search reads that port
		// from this property.
		System.setProperty("wrs.port", "" + rec.startWrs(0));
		AddUnit add = addScreen();
		add.findViewById(R.id.Btn_Dynamic).performClick();
		type(add, R.id.add_wrs_server_wrs, "127.0.0.1");
		type(add, R.id.add_group_id_wrs, rec.wrsGroup);
		add.findViewById(R.id.ccbtn_find).performClick();
		// On the relay form, find opens the search list instead of querying a unit directly.
		Intent search = shadowOf(add).getNextStartedActivity();
		assertEquals(ActWRSSearchList.class.getName(), search.getComponent().getClassName());

		ActWRSSearchList list = Robolectric.buildActivity(ActWRSSearchList.class, search).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		UnitListTest.until(() -> lv.getAdapter() != null);
		TextView found = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.maintext);
		assertEquals(list.getString(R.string.IP_Address) + ": 127.0.0.1, " + list.getString(R.string.Port) + ": " + rec.port(),
				found.getText().toString());
		found.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(list.isFinishing());

		shadowOf(add).receiveResult(search, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		UnitListTest.until(() -> shown(add, R.id.unit_model).equals("SR-0400"));
		type(add, R.id.add_id_wrs, "admin");
		type(add, R.id.add_pw_wrs, "1234");
		add.findViewById(R.id.ccbtn_save).performClick();
		Intent saved = shadowOf(add).getResultIntent();
		// The saved intent carries the discovery type, address, port, group and serial of the
		// found unit.
		assertEquals("wrs 127.0.0.1:" + rec.port() + " " + rec.wrsGroup + " " + rec.serial, saved.getStringExtra("discovery_type")
				+ " " + saved.getStringExtra("add_ip") + ":" + saved.getStringExtra("add_port") + " "
				+ saved.getStringExtra("wrs_group") + " " + saved.getStringExtra("unit_serial"));
	}
}
