package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.LiveGridTest.getId;
import static com.pelvania.MyCCTV.LiveGridTest.recorder;
import static com.pelvania.MyCCTV.LiveGridTest.swipe;
import static com.pelvania.MyCCTV.LiveGridTest.touch;
import static com.pelvania.MyCCTV.LiveGridTest.unit;
import static com.pelvania.MyCCTV.LiveGridTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import java.util.List;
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

// One channel in ActMonitor, opened from the hardware-decoding grid, against the stand-in recorder.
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
