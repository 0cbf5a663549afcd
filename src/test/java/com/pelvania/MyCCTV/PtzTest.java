package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.LiveGridTest.recorder;
import static com.pelvania.MyCCTV.LiveGridTest.touch;
import static com.pelvania.MyCCTV.LiveGridTest.unit;
import static com.pelvania.MyCCTV.LiveGridTest.until;
import static com.pelvania.MyCCTV.LiveSingleTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import stubs.Recorder;

// PTZ of the channel shown in ActMonitor: what the buttons send reaches the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtzTest {
	Recorder rec;
	ActivityController<ActMonitor> single;

	@Before
	public void setUp() {
		Host.prepare();
	}

	@After
	public void tearDown() {
		// single stays null if monitor did not return; the screen is taken down before the
		// recorder it talks to is stopped.
		if (single != null) single.pause().stop().destroy();
		rec.stop();
	}

	// ActMonitor as the hardware-decoding grid opens it for channel n, with its video running.
	static ActivityController<ActMonitor> monitor(Recorder r, int n) {
		Intent i = unit(r, ActMonitor.class);
		i.putExtra("channel_picker", 1);
		i.putExtra("channelNum", n);
		i.putExtra("use_hw_decoder", 1);
		i.putExtra("bLandScape", false);
		ActivityController<ActMonitor> c = Robolectric.buildActivity(ActMonitor.class, i).setup();
		// The picture is checked only after the texture view has been given a surface here.
		LiveSingleTest.surface(c.get().textureView1);
		until("channel shown", () -> shows(c.get(), n));
		return c;
	}

	static void press(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 100 ms apart at the same point: the start of a move, then its release.
		touch(v, MotionEvent.ACTION_DOWN, 5, 5, t, t);
		touch(v, MotionEvent.ACTION_UP, 5, 5, t, t + 100);
	}

	/**
	 * The popup's first child holds the items in order, and item is zero-based, so 2 picks the
	 * third.
	 */
	static void pick(QuickAction menu, int item) {
		((ViewGroup) ((ViewGroup) menu.mWindow.getContentView()).getChildAt(0)).getChildAt(item).performClick();
	}

	String last() {
		// With nothing logged yet this gives "", so the equals checks in until keep waiting.
		return rec.ptzActions.isEmpty() ? "" : rec.ptzActions.get(rec.ptzActions.size() - 1).toString();
	}

	int stops() {
		int n = 0;
		// Counts the exact text the recorder logs for a pan/tilt stop on channel 2. Each press
		// adds one, so the test's running totals of 1 to 4 show every press was followed by its
		// stop.
		for (Recorder.PtzAction a : rec.ptzActions) if (a.toString().equals("ch2 action 1 op 2 64,64")) n++;
		return n;
	}

	boolean has(String action) {
		// Substring match over the whole list, so order and repeats don't matter, and "action 2 op
		// 2" matches whatever values follow it.
		return rec.ptzActions.toString().contains("ch2 " + action);
	}

	@Test
	public void joystickZoomFocusPresetAndAuxReachTheRecorder() throws Exception {
		rec = recorder(4, 0);
		Recorder.Preset five = new Recorder.Preset(5, "Preset5");
		five.pan = 500;
		// Index 2 is the third preset, the one pick selects below. Its pan of 500 is checked on
		// the recorder after going to it.
		rec.presets.set(2, five);
		single = monitor(rec, 2);
		ActMonitor m = single.get();
		m.findViewById(R.id.Button01).performClick();
		until("PTZ layout", () -> (int) ReflectionHelpers.getField(m, "PTZmode") == 4);

		// After a start the app sends nothing more until the recorder's answer, which it follows with a pan/tilt stop.
		press(m.findViewById(R.id.btnLEFT));
		until("pan left, stop", () -> has("action 1 op 0 40,64") && has("action 1 op 2 64,88") && stops() == 1);
		press(m.findViewById(R.id.btnUP));
		until("tilt up", () -> has("action 1 op 0 64,88") && stops() == 2);

		m.findViewById(R.id.btnPtz_ZF).performClick();
		press(m.findViewById(R.id.btnPtz1));
		until("zoom tele, stop", () -> has("action 2 op 0 82,0") && has("action 2 op 2") && stops() == 3);
		press(m.findViewById(R.id.btnPtz3));
		until("focus near, stop", () -> has("action 3 op 0 76,0") && has("action 3 op 2") && stops() == 4);

		m.findViewById(R.id.btnPtz_Preset).performClick();
		m.findViewById(R.id.btnPtzpopup).performClick();
		pick(ReflectionHelpers.getField(m, "menuPreset"), 2);
		m.findViewById(R.id.btnPtzCotl1).performClick();
		until("go to preset 5", () -> last().equals("ch2 action 5 op 0 5,0"));
		assertEquals(500, rec.pan);
		m.findViewById(R.id.btnPtzCotl2).performClick();
		until("save preset 5", () -> last().equals("ch2 action 5 op 1 5,0"));

		m.findViewById(R.id.btnPtz_Aux).performClick();
		m.findViewById(R.id.btnPtzpopup).performClick();
		// Index 1 is aux 2, which matches rec.aux.get(1) and the "2,0" logged when it is switched
		// off.
		pick(ReflectionHelpers.getField(m, "menuAux"), 1);
		m.findViewById(R.id.btnPtzCotl1).performClick();
		until("aux 2 on", () -> rec.aux.get(1).on);
		m.findViewById(R.id.btnPtzCotl2).performClick();
		until("aux 2 off", () -> last().equals("ch2 action 6 op 0 2,0") && !rec.aux.get(1).on);
		assertTrue(rec.protocolErrors.toString(), rec.protocolErrors.isEmpty());
	}
}
