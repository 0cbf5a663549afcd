package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.LiveGridTest.getId;
import static com.pelvania.MyCCTV.LiveGridTest.recorder;
import static com.pelvania.MyCCTV.LiveGridTest.swipe;
import static com.pelvania.MyCCTV.LiveGridTest.touch;
import static com.pelvania.MyCCTV.LiveGridTest.unit;
import static com.pelvania.MyCCTV.LiveGridTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.stream.IntStream;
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

// One channel alone, in ActMonitor opened from the hardware-decoding grid and in the software grid's single view,
// against the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveSingleTest {
	Recorder rec;
	ActivityController<ChannelPicker> grid;
	ActivityController<ActMonitor> single;

	@Before
	public void setUp() {
		Host.prepare();
	}

	@After
	public void tearDown() {
		if (single != null) single.pause().stop().destroy();
		if (grid != null) grid.destroy();
		rec.stop();
	}

	// The TextureView gets its surface, as the platform's renderer gives it once the view is drawn.
	static void surface(TextureView v) {
		SurfaceTexture st = new SurfaceTexture(false);
		v.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 352, 240);
	}

	// "ch<n> enc<e> res<r>" for each video stream the recorder is sending.
	static String streams(Recorder r) {
		StringBuilder s = new StringBuilder();
		for (Object conn : (List<?>) ReflectionHelpers.getField(r, "conns")) {
			synchronized (conn) {   // the recorder changes its streams under this lock
				for (Object l : (List<?>) ReflectionHelpers.getField(conn, "live")) {
					if ((int) ReflectionHelpers.getField(l, "content") == 0) s.append("ch").append((int) ReflectionHelpers.getField(l, "channel"))
							.append(" enc").append((int) ReflectionHelpers.getField(l, "enc")).append(" res").append((int) ReflectionHelpers.getField(l, "res")).append(";");
				}
			}
		}
		return s.toString();
	}

	// The title a frame of channel n puts up (its name, once the content info has come).
	static boolean shows(ActMonitor m, int n) {
		String t = ((TextView) m.findViewById(R.id.singleChannelText)).getText().toString();
		return t.equals("CAM" + n) || t.equals(m.getString(R.string.Channel_) + n);
	}

	static ActMonitor open(ActivityController<ActMonitor> c) {
		surface(c.get().textureView1);
		return c.get();
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, 50, 50, t, t);
		touch(v, MotionEvent.ACTION_UP, 50, 50, t, t + 30);
		touch(v, MotionEvent.ACTION_DOWN, 50, 50, t + 100, t + 100);
		touch(v, MotionEvent.ACTION_UP, 50, 50, t + 100, t + 130);
	}

	@Test
	public void opensFromGridShowsSwipesMaximisesZoomsAndChangesStream() throws Exception {
		rec = recorder(4, 0);
		SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "HW_DECODING_SETTING", 0);
		grid = Robolectric.buildActivity(ChannelPicker.class, unit(rec, ChannelPicker.class)).setup();
		shadowOf(grid.get()).clickMenuItem(2);   // "2 columns" from the options menu: for the software grid alone
		doubleTap(grid.get().findViewById(getId("frame1video")));
		Intent[] next = new Intent[1];
		until("ActMonitor started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(ActMonitor.class.getName(), next[0].getComponent().getClassName());
		grid.pause().stop();   // the grid goes to the back, as on a device
		single = Robolectric.buildActivity(ActMonitor.class, next[0]).setup();
		ActMonitor m = open(single);
		until("channel 1 shown", () -> shows(m, 1) && streams(rec).equals("ch1 enc6 res2;"));

		swipe(m.findViewById(R.id.single_video_layout), 300, 20);
		until("channel 2 shown", () -> shows(m, 2) && streams(rec).contains("ch2 enc6 res2;"));

		doubleTap(m.findViewById(R.id.single_video_layout));
		assertTrue((boolean) ReflectionHelpers.getField(m, "bMaximum"));

		pinch(m.findViewById(R.id.single_video_layout));
		float[] zoom = new float[9];
		m.textureView1.getTransform(null).getValues(zoom);
		assertTrue("zoomed " + zoom[Matrix.MSCALE_X], zoom[Matrix.MSCALE_X] > 1.5f);

		m.findViewById(R.id.btnstream).performClick();
		m.findViewById(R.id.btn_encType2).performClick();
		until("low stream of channel 2", () -> streams(rec).matches("(ch1[^;]*;)*ch2 enc6 res1;"));
		m.findViewById(R.id.btnstream).performClick();
		m.findViewById(R.id.btn_encType1).performClick();
		until("high stream of channel 2", () -> streams(rec).matches("(ch1[^;]*;)*ch2 enc6 res2;"));

		single.pause();   // leaving the screen closes it
		assertTrue(m.isFinishing());
		single.stop().destroy();
		single = null;
	}

	// ActMonitor from the hardware grid, told of the recorder's error 5 (loginFail, as MonitorNetCtrl.run calls it),
	// starts channel 1 again on a new connection and closes the old one.
	@Test
	public void hardwareSingleViewRestartsOnOneConnectionAfterError5() throws Exception {
		rec = recorder(4, 0);
		single = PtzTest.monitor(rec, 1);
		ActMonitor m = single.get();
		ReflectionHelpers.setField(m.textureView1, "mSurface", new SurfaceTexture(false));   // the view's own, once drawn
		MonitorNetCtrl[] ctrls = ReflectionHelpers.getField(m, "MonCtrls");
		MonitorNetCtrl first = ctrls[0];
		m.loginFail(first.webeyeParm, 5);
		until("old connection closed, new one streaming", () -> ReflectionHelpers.getField(first, "socket") == null && ctrls[0] != first
				&& (boolean) ReflectionHelpers.getField(ctrls[0], "bStreamStart") && streams(rec).equals("ch1 enc6 res2;"));
	}

	// The single view of the software grid: quick stream picks, its connection lost before the last pick has started
	// (ChannelPicker reconnects on handler message 6, as MonitorNetCtrl.run posts it), then swipes.
	@Test
	public void gridSingleViewKeepsItsPictureThroughPicksReconnectAndSwipes() throws Exception {
		ChannelPicker cp = gridSingle(6, 5);
		View button = cp.findViewById(R.id.btnstream);
		for (int i : new int[] { 1, 2, 0, 2 }) {   // low, JPEG, high, JPEG, each as soon as the button is back
			while (!button.isEnabled()) shadowOf(Looper.getMainLooper()).runOneTask();
			button.performClick();
			PtzTest.pick(ReflectionHelpers.getField(cp, "menuStream"), i);
		}
		JWebEyeParm p = ReflectionHelpers.getField(cp, "parm");
		cp.getHandler().obtainMessage(6, p.monNum, p.channelNum).sendToTarget();
		flowing(cp, 5, "ch5 enc3 res2;");

		View screen = cp.getWindow().getDecorView();
		swipe(screen, 400, 50);
		flowing(cp, 6, "ch6 enc3 res2;");
		swipe(screen, 50, 400);
		flowing(cp, 5, "ch5 enc3 res2;");
		swipe(screen, 50, 400);
		flowing(cp, 4, "ch4 enc3 res2;");
	}

	// A frame that waits for the decoder while a stream change closes it (as stopService does on the UI thread) is
	// skipped whole: the connection's reads stay in step and its next stream plays.
	@Test
	public void frameWaitingForAClosedDecoderIsSkippedWhole() throws Exception {
		ChannelPicker cp = gridSingle(4, 2);
		MonitorNetCtrl conn = cp.MonCtrl[1];
		ImageDecoder decoder = ReflectionHelpers.getField(conn, "image_decoder");
		synchronized (decoder) {   // the looper stays still, so nothing else takes the decoder while a frame comes
			for (long end = System.currentTimeMillis() + 30000; !waitsFor(conn, decoder); Thread.sleep(10))
				assertTrue("a frame waits for the decoder", System.currentTimeMillis() < end);
			decoder.close();
			ReflectionHelpers.setField(conn, "image_decoder", null);
		}
		cp.findViewById(R.id.btnstream).performClick();
		PtzTest.pick(ReflectionHelpers.getField(cp, "menuStream"), 2);
		flowing(cp, 2, "ch2 enc3 res2;");
		assertSame(conn, cp.MonCtrl[1]);
	}

	// Whether thread t is blocked on the monitor of lock.
	static boolean waitsFor(Thread t, Object lock) {
		LockInfo l = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
		return t.getState() == Thread.State.BLOCKED && l != null && l.getIdentityHashCode() == System.identityHashCode(lock);
	}

	// The software grid of a recorder with the given channels, channel n tapped and playing alone.
	ChannelPicker gridSingle(int channels, int n) throws Exception {
		rec = recorder(channels, 0);
		grid = Robolectric.buildActivity(ChannelPicker.class, unit(rec, ChannelPicker.class)).setup();
		ChannelPicker cp = grid.get();
		// every channel's stream started first, so that no late grid stream plays behind the single view
		until("grid frames", () -> IntStream.rangeClosed(1, channels).allMatch(c -> LiveGridTest.shows(cp.gia.myImage[c - 1], c)));
		cp.myGV.performItemClick(cp.myGV.getChildAt(n - 1), n - 1, 0);
		flowing(cp, n, "ch" + n + " enc6 res2;");
		return cp;
	}

	// Waits for three new pictures of channel n in the grid's single view, its stream running on the recorder.
	void flowing(ChannelPicker cp, int n, String stream) {
		Object[] last = { ReflectionHelpers.getField(cp, "displayimage") };
		int[] count = { 0 };
		until("pictures of " + stream, () -> {
			Bitmap b = ReflectionHelpers.getField(cp, "displayimage");
			if (b != null && b != last[0]) {
				synchronized (b) {   // the screen recycles its last picture under this lock
					if (LiveGridTest.shows(b, n)) {
						last[0] = b;
						count[0]++;
					}
				}
			}
			return count[0] >= 3 && streams(rec).contains(stream);
		});
	}

	// Two fingers spread apart from 100 to 500 pixels.
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		for (int i = 0; i <= 10; i++) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			a.x = 300 - 20 * i;
			b.x = 400 + 20 * i;
			a.y = b.y = 200;
			a.pressure = b.pressure = a.size = b.size = 1;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (i == 0) touch(v, MotionEvent.ACTION_DOWN, a.x, a.y, t, t);
			MotionEvent e = MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, pp, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		touch(v, MotionEvent.ACTION_UP, 100, 200, t, t + 300);
	}
}
