/*
 * Tests the P2P path end to end. Each test maps the P2P id to the local Recorder's port through a
 * system property, then drives the add-unit screen, the channel grid and ActMonitorP2P with
 * Robolectric. Because frames arrive from network threads, every check polls with until. Pictures
 * are checked by colour: colour recomputes the hue that each channel's frames carry. The
 * P2PConnector singleton outlives a single test, so tearDown deinitializes it before the Recorder
 * stops.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Recorder;

// P2P units: added by their P2P id, reached through the ntil stand-in at the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P2PLiveTest {
	static final String ID = "P2P0001";
	Recorder rec;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
		// Maps the P2P id to the Recorder's loopback address and port.
		// unreachableUnitFailsToConnect stops the Recorder, so in that test the mapping reaches
		// nothing.
		System.setProperty("ntil.peer." + ID, "127.0.0.1:" + rec.port());
	}

	@After
	public void tearDown() {
		// Deinitializing the shared singleton keeps one test's P2P session from carrying into the
		// next.
		P2PConnector.getInstance().Deinitialize();
		rec.stop();
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds in all, and idles the main looper each
	 * round so posted UI updates land; then it asserts the condition.
	 */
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
		ShadowLooper.idleMainLooper();
		AddUnit add = next(main, AddUnit.class);
		add.findViewById(R.id.Btn_P2P).performClick();
		text(add, R.id.add_alias_p2p, "Shop");
		text(add, R.id.add_ip_p2p, ID);
		text(add, R.id.add_id_p2p, "admin");
		text(add, R.id.add_pw_p2p, "1234");
		add.findViewById(R.id.ccbtn_find).performClick();
		// The model text changes only after the find request has gone through the P2P layer to the
		// Recorder, so the test uses it as the completion signal.
		until(() -> rec.model.equals(((TextView) add.findViewById(R.id.unit_model)).getText().toString()));
		add.findViewById(R.id.ccbtn_save).performClick();
		// The result is handed to main by hand with request code 1, since the two activities were
		// built separately.
		main.onActivityResult(1, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		WebEye list = (WebEye) ShellTest.hosted(main.webeye_activity);
		ListView lv = (ListView) list.findViewById(R.id.list);
		// arrUnitData is static, so the wait checks that exactly the one saved unit is listed with
		// bFind set to 1 before its row is tapped.
		until(() -> WebEye.arrUnitData.size() == 1 && WebEye.arrUnitData.get(0).bFind == 1);
		ShadowLooper.idleMainLooper();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.text).performClick();
		ChannelPickerP2P picker = next(main, ChannelPickerP2P.class);
		assertEquals(ID, picker.getIntent().getStringExtra("add_ip"));
		MyGridItemAdapterP2P tiles = (MyGridItemAdapterP2P) ((GridView) picker.findViewById(R.id.channel_picker)).getAdapter();
		for (int ch = 1; ch <= 4; ch++) {		// each tile shows its channel's picture
			// Copied to an effectively final local so the lambda can capture it.
			int c = ch;
			until(() -> colour(c, tiles.myImage[c - 1].getPixel(5, 5)));
		}
	}

	// Whether a pixel shows the stand-in's picture colour of channel ch (JPEG and RGB_565 round it).
	static boolean colour(int ch, int pixel) {
		// Hue steps by 0.23 per channel and wraps at 1: channel 1 has hue 0, channel 2 has 0.23
		// and channel 5 has 0.92. Saturation 0.7 and brightness 0.8 stay fixed.
		int want = java.awt.Color.getHSBColor(((ch - 1) * 0.23f) % 1f, 0.7f, 0.8f).getRGB();
		// Shifts of 0, 8 and 16 compare the blue, green and red bytes, and each may differ by up
		// to 8; alpha is not compared.
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((want >> s & 0xFF) - (pixel >> s & 0xFF)) > 8)
				return false;
		return true;
	}

	// The unit as the unit list opens it (WebEye.ClickUnit).
	static Intent unit() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelPickerP2P.class);
		i.putExtra("add_alias", "Shop");
		// add_ip carries the P2P id instead of an address.
		i.putExtra("add_ip", ID);
		i.putExtra("add_port", "0");
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("win_dvr", 0);
		i.putExtra("cnt_channel", "4");
		i.putExtra("channel_enable", 0);
		i.putExtra("service_channel", 0);
		return i;
	}

	static Bitmap shown(ActMonitorP2P m) {
		// Reads the live view's private bitmap; the waits treat null as no frame yet.
		return ReflectionHelpers.getField(m, "image");
	}

	static void touch(Activity a, int action, float... xy) {
		// Each x,y pair in xy becomes one pointer whose id is its index, so four values make a
		// two-pointer event; an odd trailing value is dropped by the halving.
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pp.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// The unit's channel grid, opened as the unit list does; a tap on channel ch opens the live view.
	static ActivityController<ActMonitorP2P> live(int ch) {
		ActivityController<ChannelPickerP2P> pc = Robolectric.buildActivity(ChannelPickerP2P.class, unit()).setup();
		GridView grid = (GridView) pc.get().findViewById(R.id.channel_picker);
		// Position ch - 1 is the zero-based tile for channel ch; for example, ch 2 taps tile 1.
		grid.performItemClick(grid.getChildAt(ch - 1), ch - 1, 0);
		Intent live = shadowOf(pc.get()).getNextStartedActivity();
		// The picker is paused before the live view is built, so only the live view is left
		// resumed.
		pc.pause();
		return Robolectric.buildActivity(ActMonitorP2P.class, live).setup();
	}

	@Test
	public void liveStreamSwipeZoomPtzSnapshot() throws Exception {
		ActMonitorP2P m = live(2).get();
		Button stream = (Button) m.findViewById(R.id.btnstream);
		until(() -> shown(m) != null && colour(2, shown(m).getPixel(5, 5)));		// the low H.264 stream
		assertEquals(m.getString(R.string.Stream_low), stream.getText().toString());
		assertTrue(stream.isEnabled());
		stream.performClick();
		m.findViewById(R.id.btn_encType3).performClick();
		// After the third encoding is chosen, frames are 352 pixels wide and still show channel
		// 2's colour.
		until(() -> shown(m).getWidth() == 352 && colour(2, shown(m).getPixel(5, 5)));

		// The 200-pixel move left, from x 400 to x 200, steps from channel 2 to channel 3.
		touch(m, MotionEvent.ACTION_DOWN, 400, 300);		// swipe left: the next channel
		touch(m, MotionEvent.ACTION_MOVE, 200, 300);
		touch(m, MotionEvent.ACTION_UP, 200, 300);
		until(() -> colour(3, shown(m).getPixel(5, 5)));
		assertEquals("Channel 3", ((TextView) m.findViewById(R.id.text_montitle)).getText().toString());

		// The two pointers start 60 pixels apart and spread to 160 pixels apart, which must set
		// is_zoomed.
		touch(m, MotionEvent.ACTION_DOWN, 300, 300);		// pinch open: zoomed in
		touch(m, MotionEvent.ACTION_POINTER_2_DOWN, 300, 300, 360, 300);
		touch(m, MotionEvent.ACTION_MOVE, 250, 300, 410, 300);
		touch(m, MotionEvent.ACTION_POINTER_2_UP, 250, 300, 410, 300);
		assertTrue((Boolean) ReflectionHelpers.getField(m, "is_zoomed"));

		m.findViewById(R.id.Button02).performClick();		// snapshot
		// Exactly one file must be in the public Pictures folder. Its name starts with the P2P id
		// and channel 3, and it holds a JPEG in channel 3's colour.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith(ID + "_Ch3_"));
		byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
		assertTrue(colour(3, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(5, 5)));

		View ptz = m.findViewById(R.id.Button01);		// PTZ: left arrow, pressed and let go
		until(ptz::isEnabled);		// the frames say the camera has PTZ
		ptz.performClick();
		// While PTZ is open the stream button reads Close; pressing the button again closes PTZ
		// and the label returns to JPEG.
		until(() -> stream.getText().toString().equals(m.getString(R.string.Close)));
		long t = SystemClock.uptimeMillis();
		// The press and the release each reach the Recorder as a PTZ action: the first with op 0,
		// the second with op 2.
		ptz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ptz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		until(() -> rec.ptzActions.size() >= 2);
		assertEquals("ch3 action 1 op 0 44,64", rec.ptzActions.get(0).toString());
		assertEquals(2, rec.ptzActions.get(1).op);
		stream.performClick();		// Close
		assertEquals("JPEG", stream.getText().toString());
	}

	// A unit the P2P network can't reach: the live view says so and closes.
	@Test
	public void unreachableUnitFailsToConnect() throws Exception {
		// The Recorder is stopped first, so nothing listens at the mapped address; the screen
		// shows the failure toast and finishes.
		rec.stop();
		ActMonitorP2P m = live(1).get();
		until(m::isFinishing);
		assertEquals(m.getString(R.string.Failed_to_connect), ShadowToast.getTextOfLatestToast());
	}
}
