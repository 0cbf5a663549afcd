package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Recorder;

// P2P units: added by their P2P id, reached through the ntil stand-in at the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
public class P2PLiveTest {
	static final String ID = "P2P0001";
	Recorder rec;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
		System.setProperty("ntil.peer." + ID, "127.0.0.1:" + rec.port());
	}

	@After
	public void tearDown() {
		P2PConnector.getInstance().Deinitialize();
		rec.stop();
	}

	static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(c.getAsBoolean());
	}

	// The next screen the activity opened for a result (past any other), started with its intent.
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i;
		do {
			i = shadowOf(from).getNextStartedActivityForResult().intent;
		} while (!i.getComponent().getClassName().equals(c.getName()));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void addedUnitOpensItsChannels() throws Exception {
		StartTabView main = ShellTest.startMain().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AddUnit add = next(main, AddUnit.class);
		add.findViewById(R.id.Btn_P2P).performClick();
		text(add, R.id.add_alias_p2p, "Shop");
		text(add, R.id.add_ip_p2p, ID);
		text(add, R.id.add_id_p2p, "admin");
		text(add, R.id.add_pw_p2p, "1234");
		add.findViewById(R.id.ccbtn_find).performClick();
		until(() -> rec.model.equals(((TextView) add.findViewById(R.id.unit_model)).getText().toString()));
		add.findViewById(R.id.ccbtn_save).performClick();
		main.onActivityResult(1, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		WebEye list = (WebEye) ShellTest.hosted(main.webeye_activity);
		ListView lv = (ListView) list.findViewById(R.id.list);
		until(() -> WebEye.arrUnitData.size() == 1 && WebEye.arrUnitData.get(0).bFind == 1);
		ShadowLooper.idleMainLooper();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.text).performClick();
		unitData u = WebEye.arrUnitData.get(0);
		System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " ip=" + u.str_ip + " id=" + u.str_id + " find=" + u.bFind + " ch=" + u.cnt_channel + " type=" + u.discovery_type + " win=" + u.win_dvr);
		ChannelPickerP2P picker = next(main, ChannelPickerP2P.class);
		assertEquals(ID, picker.getIntent().getStringExtra("add_ip"));
		GridView grid = (GridView) picker.findViewById(R.id.channel_picker);
		assertEquals(4, grid.getAdapter().getCount());
	}
}
