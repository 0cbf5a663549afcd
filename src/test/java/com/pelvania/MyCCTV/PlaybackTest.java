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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubs.Recorder;

// ActPlayback opened as its callers open it, playing the stand-in recorder's H.264 recordings.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DrawnSurfaceView.class)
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

	// Waits until what is shown matches.
	static String until(Supplier<String> shown, String regex) throws InterruptedException {
		String s = shown.get();
		for (int i = 0; i < 150 && !s.matches(regex); i++) {
			run(100);
			s = shown.get();
		}
		assertTrue(s, s.matches(regex));
		return s;
	}

	// Waits until the text drawn on the picture matches.
	static String shown(String regex) throws InterruptedException {
		return until(() -> DrawnSurfaceView.text, regex);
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
		run(300);
	}

	static String last(Recorder rec) {
		return rec.received.get(rec.received.size() - 1);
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
			until(() -> "" + pb.findViewById(R.id.Button02).isEnabled(), "true");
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
		run(2000);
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

	// An item of the QuickAction popup shown last.
	static View item(String title) {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup track = (ViewGroup) ((ViewGroup) content).getChildAt(0);
		for (int i = 0; i < track.getChildCount(); i++)
			if (((TextView) track.getChildAt(i)).getText().toString().equals(title))
				return track.getChildAt(i);
		throw new AssertionError(title);
	}

	static int hms(String s) {
		String[] p = s.split(":");
		return (Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2]);
	}

	@Test
	public void seekBarWindowAndSeek() throws Exception {
		ActPlayback pb = start(ActPlayback.class, notification(1, rec.now() / 1000 - 3600));
		long a = sec(shown("CAM1 / " + T + "  1x"));
		SeekBar bar = (SeekBar) pb.findViewById(R.id.seekBar1);
		assertEquals(86400, bar.getMax());
		assertEquals("00:00:00 23:59:59", text(pb, R.id.textView1) + " " + text(pb, R.id.textView2));
		pb.findViewById(R.id.btnRange).performClick();
		item("5m").performClick();
		assertEquals("5m", text(pb, R.id.btnRange));
		assertEquals(300, bar.getMax());
		int from = hms(text(pb, R.id.textView1));
		assertEquals(300, (hms(text(pb, R.id.textView2)) - from + 86400) % 86400);
		assertTrue(Math.abs((a + 86400 - from) % 86400 - 150) < 5);

		// a tap at a tenth of the bar: 30 s into the window
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 10f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		String target = text(pb, R.id.textCurrentTime);
		assertTrue(target, Math.abs((hms(target) - from + 86400) % 86400 - 30) <= 1);
		long b = sec(fmt(a).substring(0, 11) + target);
		shown("CAM1 / (" + fmt(b) + "|" + fmt(b + 1) + "|" + fmt(b + 2) + ")  1x");

		pb.findViewById(R.id.btnRange).performClick();
		item("24h").performClick();
		assertEquals(86400, bar.getMax());
		assertEquals("00:00:00 23:59:59", text(pb, R.id.textView1) + " " + text(pb, R.id.textView2));
		assertEquals("[]", rec.protocolErrors.toString());
	}

	@Test
	public void audioSnapshotStreamSwipeAndLive() throws Exception {
		rec.addedFunction = 2;		// the recorder serves its sub stream for playback
		ActPlayback pb = start(ActPlayback.class, notification(1, rec.now() / 1000 - 3600));
		shown("CAM1 / " + T + "  1x");

		click(pb, R.id.Button06);
		assertEquals("Audio started.", ShadowToast.getTextOfLatestToast());
		assertEquals("c4 REQ cmd 0x7 len 32", last(rec));	// the request with the channel's sound
		click(pb, R.id.Button03);		// 2x: the sound stops, and is not offered
		assertEquals("c4 REQ cmd 0x7 len 30", last(rec));
		click(pb, R.id.Button06);
		assertEquals("Play speed is set to default.", ShadowToast.getTextOfLatestToast());

		ViewGroup bottom = (ViewGroup) pb.findViewById(R.id.Button06).getParent();
		bottom.getChildAt(6).performClick();		// snapshot
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCCTV");
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName(), shots[0].getName().matches("127\\.0\\.0\\.1_Ch1_\\d{12}\\.jpg"));
		Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
		assertTrue(LiveGridTest.shows(shot, 1));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].getPath()));

		assertEquals("Low", text(pb, R.id.btnstream));
		click(pb, R.id.btnstream);
		assertEquals(View.VISIBLE, pb.findViewById(R.id.stream_btn_layout).getVisibility());
		click(pb, R.id.btn_encType1);
		assertEquals(View.GONE, pb.findViewById(R.id.stream_btn_layout).getVisibility());
		assertEquals("High", text(pb, R.id.btnstream));
		long a = sec(DrawnSurfaceView.text);
		run(1000);
		assertTrue(sec(shown("CAM1 / " + T + "  2x")) > a);

		View picture = pb.findViewById(R.id.imageView1);
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float y = at[1] + picture.getHeight() / 2f;
		pb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		pb.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, y, 0));
		assertEquals("Channel 2", text(pb, R.id.text_montitle));
		click(pb, R.id.Button02);
		shown("CAM2 / " + T + "  1x");

		click(pb, R.id.Button04);		// to the live view of that channel
		Intent live = shadowOf(pb).getNextStartedActivity();
		assertEquals(ActMonitor.class.getName(), live.getComponent().getClassName());
		assertEquals(2, live.getIntExtra("channelNum", 0));
		assertEquals("" + rec.port(), live.getStringExtra("add_port"));
		assertTrue(pb.isFinishing());
		assertEquals("[]", rec.protocolErrors.toString());
	}

	// Paused, it stays paused past the keep-alive that the controller sends while paused, once an earlier
	// login of the app has left the recorder's timeout (seconds) in BaseNetCtrl.
	@Test
	public void pauseOutlastsKeepAlive() throws Exception {
		BaseNetCtrl.timeout = rec.timeoutSec;
		ActPlayback pb = start(ActPlayback.class, notification(1, rec.now() / 1000 - 3600));
		shown("CAM1 / " + T + "  1x");
		click(pb, R.id.Button02);
		run(1000);
		String paused = DrawnSurfaceView.text;
		LiveGridTest.until("keep-alive", () -> Collections.frequency(rec.received, "c4 REQ cmd 0x4 len 1") > 1);
		run(1500);
		assertEquals(paused, DrawnSurfaceView.text);
	}

	// The live view's Playback button (picker 100, no time): playing from 10 minutes before now.
	@Test
	public void opensFromLiveViewPlayingTenMinutesBack() throws Exception {
		long now = rec.now() / 1000;
		start(ActPlayback.class, intent(ActPlayback.class, rec, 100, 2));
		long a = sec(shown("CAM2 / " + T + "  1x"));
		assertTrue(a + " vs " + now, Math.abs(a - (now - 600)) < 10);
	}

	// An event-log record (ActLog: picker 2, hardware path): paused at the record, its frame's time shown.
	@Test
	public void opensPausedAtEventLogRecord() throws Exception {
		long t = rec.now() / 1000 - 1800;
		ActPlayback pb = start(ActPlayback.class, intent(ActPlayback.class, rec, 2, 2).putExtra("playTime", (int) t)
				.putExtra("playTime_msec", (short) 0).putExtra("use_hw_decoder", 1));
		LiveSingleTest.surface(pb.textureView1);
		// the screen's looper stays still until the paused request's one frame has come
		LiveGridTest.until("play request", () -> rec.received.contains("c4 REQ cmd 0x7 len 30"));
		Thread.sleep(1000);
		until(() -> text(pb, R.id.singleChannelText), "CAM2 / " + fmt(t));
	}
}
