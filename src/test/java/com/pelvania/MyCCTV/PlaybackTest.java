package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubs.Recorder;

// ActPlayback opened as its callers open it, playing the stand-in recorder's H.264 recordings.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlaybackTest.DrawnSurfaceView.class, PlaybackTest.HeardAudioTrack.class })
public class PlaybackTest {
	static final String T = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
	Recorder rec;
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	// A SurfaceView whose holder gives a canvas, as a device's does; the last text drawn on it is kept.
	@Implements(SurfaceView.class)
	public static class DrawnSurfaceView extends ShadowSurfaceView {
		static volatile String text = "";
		final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.RGB_565)) {
					@Override
					public void drawText(String t, float x, float y, Paint p) {
						text = t;
					}
				};
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	// An audio output that counts the samples written to it.
	@Implements(AudioTrack.class)
	public static class HeardAudioTrack extends ShadowAudioTrack {
		static final AtomicInteger samples = new AtomicInteger();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			samples.addAndGet(size);
			return size;
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		DrawnSurfaceView.text = "";
		rec = new Recorder(0, "admin", "1234");
		rec.start();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> s : screens)
			s.pause();
		rec.stop();
	}

	// The extras the callers send for a unit on the stand-in: picker 3 from the live view (ActMonitor), 1 from a
	// ChannelPicker tile, 100 from a notification (with playTime), 200 from the playback grid's double tap.
	static Intent intent(Class<?> screen, Recorder rec, int picker, int channel) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("add_alias", "Front");
		i.putExtra("add_ip", "127.0.0.1");
		i.putExtra("add_port", "" + rec.port());
		i.putExtra("add_id", rec.user);
		i.putExtra("add_pw", rec.password);
		i.putExtra("win_dvr", 0);
		i.putExtra("add_serial", rec.serial);
		i.putExtra("cnt_channel", "" + rec.channels.size());
		i.putExtra("channel_enable", (1 << rec.channels.size()) - 1);
		i.putExtra("channel_picker", picker);
		i.putExtra("channelNum", channel);
		// the unit's H.264 streams as the live view lists them: main CIF, sub QCIF
		i.putExtra("playbackStream1", new StreamInfo((byte) 1, (byte) 6, 5, (byte) 2, (byte) 0, (byte) 6, 5, (byte) 2,
				(byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "CIF"));
		i.putExtra("playbackStream2", new StreamInfo((byte) 2, (byte) 6, 5, (byte) 1, (byte) 0, (byte) 6, 5, (byte) 1,
				(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "QCIF"));
		return i;
	}

	Intent notification(int channel, long playTime) {
		Intent i = intent(ActPlayback.class, rec, 100, channel);
		i.putExtra("playTime", (int) playTime);
		return i;
	}

	<A extends Activity> A start(Class<A> screen, Intent i) {
		ActivityController<A> s = Robolectric.buildActivity(screen, i).setup();
		screens.add(s);
		return s.get();
	}

	// Runs the main looper (and its clock) along with the network threads for ms milliseconds.
	static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	// Waits until the text shown on the picture matches.
	static String shown(String regex) throws InterruptedException {
		String s = DrawnSurfaceView.text;
		for (int i = 0; i < 150 && !s.matches(regex); i++) {
			run(100);
			s = DrawnSurfaceView.text;
		}
		assertTrue(s, s.matches(regex));
		return s;
	}

	static String fmt(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
	}

	// The time in a shown text, in seconds.
	static long sec(String shown) throws Exception {
		Matcher m = Pattern.compile(T).matcher(shown);
		assertTrue(shown, m.find());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.group()).getTime() / 1000;
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		run(100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromLiveViewTileAndNotification() throws Exception {
		long now = rec.now() / 1000;
		for (int picker : new int[] { 3, 1 }) {
			// paused at 10 minutes before the end of the recordings, until play
			ActPlayback pb = start(ActPlayback.class, intent(ActPlayback.class, rec, picker, 2));
			assertEquals("Channel 2", text(pb, R.id.text_montitle));
			for (int i = 0; i < 100 && !pb.findViewById(R.id.Button02).isEnabled(); i++)
				run(100);
			click(pb, R.id.Button02);
			long a = sec(shown("CAM2 / " + T + "  1x"));
			assertTrue(a + " vs " + now, Math.abs(a - (now - 600)) < 10);
			run(1500);
			assertTrue(sec(shown("CAM2 / " + T + "  1x")) > a);
		}
		// a notification's event, from 5 s before it
		start(ActPlayback.class, notification(3, now - 3600 - 5));
		long a = sec(shown("CAM3 / " + T + "  1x"));
		assertTrue(a - (now - 3605) >= 0 && a - (now - 3605) < 3);
		run(1500);
		assertTrue(sec(shown("CAM3 / " + T + "  1x")) > a);
		assertEquals("[]", rec.protocolErrors.toString());
	}

	@Test
	public void playPauseSpeedsAndFrameSteps() throws Exception {
		ActPlayback pb = start(ActPlayback.class, notification(1, rec.now() / 1000 - 3600));
		shown("CAM1 / " + T + "  1x");
		click(pb, R.id.Button03);			// faster: 2x
		long a = sec(shown("CAM1 / " + T + "  2x"));
		run(2000);
		assertTrue(sec(shown("CAM1 / " + T + "  2x")) - a >= 3);
		click(pb, R.id.Button01);			// slower from 2x: reverse at 1x
		a = sec(shown("CAM1 / " + T + "  -1x"));
		for (int k = 0; k < 10; k++) { run(300); System.out.println("REV " + DrawnSurfaceView.text + " " + rec.received.get(rec.received.size() - 1)); }
		assertTrue(sec(shown("CAM1 / " + T + "  -1x")) < a);

		click(pb, R.id.Button02);			// pause: the picture stays
		run(1000);
		String paused = DrawnSurfaceView.text;
		run(1000);
		assertEquals(paused, DrawnSurfaceView.text);
		click(pb, R.id.Button03);			// one step forward
		shown("(CAM1 / )?" + fmt(sec(paused) + 1));

		click(pb, R.id.Button02);			// play, pause again, one step back
		shown("CAM1 / " + T + "  1x");
		click(pb, R.id.Button02);
		run(1000);
		paused = DrawnSurfaceView.text;
		click(pb, R.id.Button01);
		shown("(CAM1 / )?" + fmt(sec(paused) - 1));
		assertEquals("[]", rec.protocolErrors.toString());
	}
}
