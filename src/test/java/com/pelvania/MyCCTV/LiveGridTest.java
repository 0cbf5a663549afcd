/*
 * Opens ChannelPicker with the extras unit builds, against a Recorder on a local port, and checks
 * the live grid, its single view, and the relay and event paths. The static helpers here are
 * shared with other test classes: recorder builds and starts a Recorder, until pumps the main
 * looper in real time while polling a condition, shows matches a bitmap pixel against a channel's
 * hue, and touch and swipe send synthetic gestures. setUp calls Host.prepare before any screen is
 * built, and tearDown closes the screen before it stops the recorder.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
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
import stubs.Recorder;

// The live grid of a unit, opened as the unit list opens it, against the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveGridTest {
	Recorder rec;
	ActivityController<ChannelPicker> screen;

	@Before
	public void setUp() {
		Host.prepare();
	}

	@After
	public void tearDown() {
		if (screen != null) screen.pause().stop().destroy();
		rec.stop();
	}

	/**
	 * disabled is a 1-based channel number to switch off; 0 leaves every channel enabled.
	 */
	static Recorder recorder(int channels, int disabled) throws Exception {
		Recorder r = new Recorder(0, "admin", "1234", channels);
		// Set before start, so the change is in place before any client connects.
		if (disabled > 0) r.channel(disabled).enabled = false;
		r.start();
		return r;
	}

	// The extras WebEye.ClickUnit sends for a TCP unit.
	static Intent unit(Recorder r, Class<?> screen) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("bssluse", false);
		i.putExtra("add_alias", "Stand-in");
		i.putExtra("add_ip", "127.0.0.1");
		// The port and the channel count go in as strings, and the enable mask goes in as an int.
		i.putExtra("add_port", Integer.toString(r.port()));
		i.putExtra("add_id", r.user);
		i.putExtra("add_pw", r.password);
		i.putExtra("win_dvr", 0);
		i.putExtra("cnt_channel", Integer.toString(r.channels.size()));
		// Sets bit c-1 for each enabled channel: 20 channels with channel 3 off give 0xFFFFF minus
		// bit 2, which is 0xFFFFB.
		int mask = 0;
		for (Recorder.Channel c : r.channels) if (c.enabled) mask |= 1 << (c.number - 1);
		i.putExtra("channel_enable", mask);
		i.putExtra("service_channel", 0);
		i.putExtra("add_magic", new short[] {1, 0x0C, 0, 0});
		i.putExtra("startFlag", 1);
		return i;
	}

	// Runs the main looper in real time until the condition holds.
	static void until(String what, BooleanSupplier c) {
		// Gives up after 30 seconds of wall time, and the assertion names what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			// idleFor moves the looper clock 100 ms and runs what falls due; the sleep gives the
			// recorder and network threads real time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
	}

	// The stand-in paints channel n in its own hue.
	static boolean shows(Bitmap b, int channel) {
		// A missing or recycled bitmap counts as not shown, so until simply polls again.
		if (b == null || b.isRecycled()) return false;
		// The hue is (channel-1)*0.23 mod 1, so channel 1 has hue 0 and channel 5 has hue 0.92,
		// both at saturation 0.7 and brightness 0.8.
		int want = java.awt.Color.getHSBColor(((channel - 1) * 0.23f) % 1f, 0.7f, 0.8f).getRGB();
		int got = b.getPixel(2, 2);
		// Shifts 0, 8 and 16 compare the blue, green and red bytes, each within 24; alpha is not
		// compared.
		for (int s = 0; s < 24; s += 8) if (Math.abs(((want >> s) & 0xFF) - ((got >> s) & 0xFF)) > 24) return false;
		return true;
	}

	static void touch(View v, int action, float x, float y, long down, long at) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// A quick horizontal swipe across the view, from x1 to x2.
	static void swipe(View v, float x1, float x2) {
		// All four events share down time t, so they form one gesture lasting 50 ms, with a
		// midpoint move at 20 ms and y fixed at 100.
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x1, 100, t, t);
		touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, t, t + 20);
		touch(v, MotionEvent.ACTION_MOVE, x2, 100, t, t + 40);
		touch(v, MotionEvent.ACTION_UP, x2, 100, t, t + 50);
	}

	@Test
	public void gridDrawsEachChannelSplitsPagesAndShowsDisabled() throws Exception {
		// Twenty channels with channel 3 disabled, so channels 17 to 20 fall on a second page.
		rec = recorder(20, 3);
		screen = Robolectric.buildActivity(ChannelPicker.class, unit(rec, ChannelPicker.class)).setup();
		ChannelPicker cp = screen.get();
		// Compared by identity below: a disabled cell must hold this very bitmap.
		Bitmap disabled = ReflectionHelpers.getField(cp, "bmpDisabledChannel");
		// myImage is indexed from 0, so myImage[k] is channel k+1 on the first page.
		until("frames of 1, 2, 4 and 16; 3 disabled", () -> shows(cp.gia.myImage[0], 1) && shows(cp.gia.myImage[1], 2)
				&& shows(cp.gia.myImage[3], 4) && shows(cp.gia.myImage[15], 16) && cp.gia.myImage[2] == disabled);

		// btnCol1 to btnCol4 are looked up by name; the idle lets the work each click posts run
		// before the column count is checked.
		for (int n = 1; n <= 4; n++) {
			cp.findViewById(getId("btnCol" + n)).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(n, cp.myGV.getNumColumns());
		}

		// A right-to-left swipe moves to the next page.
		swipe(cp.myGV, 400, 50);
		// Slots 0 and 3 of page 2 show channels 17 and 20, so a page holds 16 cells.
		until("page 2: channels 17 and 20", () -> shows(cp.gia.myImage[0], 17) && shows(cp.gia.myImage[3], 20));
		assertTrue(cp.myTV.getText().toString(), cp.myTV.getText().toString().endsWith(" (17-20)"));
		until("cells past channel 20 unnamed", () -> cp.gia.myViewItemText[4].getText().length() == 0
				&& cp.gia.myViewItemText[15].getText().length() == 0);
		// cur_page counts from 0, so 1 is the second page.
		assertEquals(1, cp.cur_page);
		// Exactly four streams must remain, one each for channels 17, 18, 19 and 20 at enc3 res2,
		// with none left from page 1.
		until("page 1 streams closed", () -> LiveSingleTest.streams(rec).matches("(ch(1[7-9]|20) enc3 res2;){4}"));
		cp.btnBottomShot(null);   // the snapshot button: the channels of this page
		assertEquals("[127.0.0.1_Ch17, 127.0.0.1_Ch18, 127.0.0.1_Ch19, 127.0.0.1_Ch20]", PlaybackGridTest.savedPictures(cp));
		assertTrue(rec.protocolErrors.toString(), rec.protocolErrors.isEmpty());
	}

	@Test
	public void singleViewStreamsSnapshotAndPtz() throws Exception {
		rec = recorder(4, 0);
		rec.presets.set(2, new Recorder.Preset(5, "Preset5"));
		screen = Robolectric.buildActivity(ChannelPicker.class, unit(rec, ChannelPicker.class)).setup();
		ChannelPicker cp = screen.get();
		until("grid frames", () -> shows(cp.gia.myImage[1], 2));
		cp.myGV.performItemClick(cp.myGV.getChildAt(1), 1, 0);
		until("channel 2 alone, high stream", () -> LiveSingleTest.streams(rec).equals("ch2 enc6 res2;"));

		// Indexed by menu position. The order 1, 0, 2 starts from the high stream already playing,
		// so each pick makes a change.
		String[] want = { "ch2 enc6 res2;", "ch2 enc6 res1;", "ch2 enc3 res2;" };   // high, low, JPEG
		for (int i : new int[] { 1, 0, 2 }) {
			cp.findViewById(R.id.btnstream).performClick();
			PtzTest.pick(ReflectionHelpers.getField(cp, "menuStream"), i);
			until("stream " + want[i], () -> LiveSingleTest.streams(rec).equals(want[i]));
		}
		until("JPEG picture of channel 2", () -> shows((Bitmap) ReflectionHelpers.getField(cp, "displayimage"), 2));
		// Button02 saves the JPEG picture. Exactly one file must appear under Pictures in the
		// app's folder, named after the address and channel 2, and it must decode to channel 2's
		// hue.
		cp.findViewById(R.id.Button02).performClick();
		java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
				cp.getString(R.string.app_name)).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().startsWith("127.0.0.1_Ch2_"));
		byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
		assertTrue(shows(android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), 2));

		cp.findViewById(R.id.Button01).performClick();
		until("PTZ controls shown", () -> cp.findViewById(R.id.btnLEFT).isShown() && cp.findViewById(R.id.btnPtz_Close).isShown());
		// Switches to preset mode, opens the popup and picks menu item 2, the preset placed at
		// index 2 above; btnPtzCotl1 then sends the command.
		cp.findViewById(R.id.btnPtz_Preset).performClick();
		cp.findViewById(R.id.btnPtzpopup).performClick();
		PtzTest.pick(ReflectionHelpers.getField(cp, "menuPreset"), 2);
		cp.findViewById(R.id.btnPtzCotl1).performClick();
		until("go to preset 5", () -> rec.ptzActions.toString().contains("ch2 action 5 op 0 5,0"));
	}

	@Test
	public void relayAndEventsThroughTheEventConnection() throws Exception {
		rec = recorder(4, 0);
		screen = Robolectric.buildActivity(ChannelPicker.class, unit(rec, ChannelPicker.class)).setup();
		ChannelPicker cp = screen.get();
		// The relay button is polled until it is enabled before it is clicked.
		until("relay button ready", () -> cp.findViewById(R.id.btnCol5).isEnabled());
		cp.findViewById(R.id.btnCol5).performClick();
		// Switch index 1 is relay 2, which the recorder reports through relay(2).
		android.widget.Switch relay2 = cp.switchArray.get(1);
		relay2.setChecked(true);
		until("relay 2 on", () -> rec.relay(2));
		relay2.setChecked(false);
		until("relay 2 off", () -> !rec.relay(2));

		// signalFlag is indexed from 0, so index 2 is channel 3: 0 after video loss, 1 once video
		// is back.
		int[] signal = ReflectionHelpers.getField(cp, "signalFlag");
		Bitmap noVideo = ReflectionHelpers.getField(cp, "novideo_text");
		rec.setVideoLoss(3, true);
		until("video loss on 3 known and shown", () -> signal[2] == 0 && cp.gia.myImage[2] == noVideo);
		rec.setVideoLoss(3, false);
		until("video back on 3", () -> signal[2] == 1 && shows(cp.gia.myImage[2], 3));
	}

	/**
	 * Looks an id up by its resource name, so ids such as btnCol plus a number can be built as
	 * strings.
	 */
	static int getId(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}
}
