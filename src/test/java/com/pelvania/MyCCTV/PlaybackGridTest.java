package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.PlaybackTest.T;
import static com.pelvania.MyCCTV.PlaybackTest.click;
import static com.pelvania.MyCCTV.PlaybackTest.run;
import static com.pelvania.MyCCTV.PlaybackTest.text;
import static com.pelvania.MyCCTV.PlaybackTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.Recorder;

// The playback grid (ChannelPicker_Playback) as ChannelPicker opens it, and the one channel it opens.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DrawnSurfaceView.class)
public class PlaybackGridTest {
	Recorder rec;
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		Host.prepare();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> s : screens)
			s.pause();
		rec.stop();
	}

	<A extends Activity> A start(Class<A> screen, Intent i) {
		ActivityController<A> s = Robolectric.buildActivity(screen, i).setup();
		screens.add(s);
		return s.get();
	}

	// Tiles that show their channel's picture from the recorder; the first tile is channel first.
	static int playing(GridView grid, int first) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView tile = (ImageView) grid.getChildAt(i).findViewById(R.id.channel_item);
			if (tile.getDrawable() instanceof BitmapDrawable && LiveGridTest.shows(((BitmapDrawable) tile.getDrawable()).getBitmap(), first + i))
				n++;
		}
		return n;
	}

	static void tap(View v, float x, float y, long t) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	// A double tap on the grid's first tile: the tap's item click selects it, the second tap within the double-tap
	// time opens it. (The grid's data change with each frame, and a list drops a tap's click while they do: the
	// click is made here.)
	static void doubleTap(GridView grid) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		tap(grid, 10, 10, t);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run(100);
		tap(grid, 10, 10, t + 200);
	}

	@Test
	public void splitsPagesAndOpensOneChannel() throws Exception {
		rec = new Recorder(0, "admin", "1234", 17);
		rec.start();
		SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "PICKER_DIVISION_SETTING", 2);
		ChannelPicker_Playback pb = start(ChannelPicker_Playback.class,
				PlaybackTest.intent(ChannelPicker_Playback.class, rec, 1, 1));
		GridView grid = (GridView) pb.findViewById(R.id.channel_picker);
		assertEquals(3, grid.getNumColumns());	// the stored choice: 3 columns
		for (int col : new int[] { 1, 3, 2, 4 }) {
			click(pb, pb.getResources().getIdentifier("btnCol" + col, "id", pb.getPackageName()));
			assertEquals(col, grid.getNumColumns());
		}
		until(() -> "" + playing(grid, 1), "16");		// the first 16 channels, all on screen in 4 columns
		until(() -> text(pb, R.id.text_picker_time), T + "  1x");

		PlaybackTest.swipe(grid, grid.getWidth() - 10, 10);	// next page: channel 17
		assertEquals("Front Channel  (17-32)", text(pb, R.id.text_montitle));
		until(() -> "" + playing(grid, 17), "1");
		pb.btnBottomShot(null);	// the snapshot button: the one channel of this page
		assertEquals("[127.0.0.1_Ch17]", savedPictures(pb));

		doubleTap(grid);		// its first tile, alone
		run(500);
		assertEquals(View.GONE, pb.findViewById(R.id.grid_layout).getVisibility());
		assertEquals(View.VISIBLE, pb.findViewById(R.id.imageView).getVisibility());
		until(() -> text(pb, R.id.text_picker_time), "CAM17   " + T + "  1x");
		assertEquals("[]", rec.protocolErrors.toString());
	}

	// The names of the pictures saved, without their time.
	static String savedPictures(Activity a) {
		List<String> names = new ArrayList<String>();
		for (File f : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), a.getString(R.string.app_name)).listFiles())
			names.add(f.getName().replaceAll("_\\d+\\.jpg$", ""));
		Collections.sort(names);
		return names.toString();
	}

	static String visibleTiles(Activity a) {
		String tiles = "";
		for (int i = 1; i <= 16; i++)
			if (a.findViewById(a.getResources().getIdentifier("frame" + i + "videoParent", "id", a.getPackageName())).getVisibility() == View.VISIBLE)
				tiles += " " + i;
		return tiles.trim();
	}

	@Test
	public void hardwareGridDivisionsAndOneChannelOnItsOwnScreen() throws Exception {
		rec = new Recorder(0, "admin", "1234");
		rec.start();
		SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "HW_DECODING_SETTING", 0);
		ChannelPicker_Playback grid = start(ChannelPicker_Playback.class,
				PlaybackTest.intent(ChannelPicker_Playback.class, rec, 1, 1));
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16", visibleTiles(grid));
		click(grid, R.id.btnCol2);
		assertEquals("1 2 5 6", visibleTiles(grid));
		click(grid, R.id.btnCol3);
		assertEquals("1 2 3 5 6 7 9 10 11", visibleTiles(grid));
		click(grid, R.id.btnCol4);
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16", visibleTiles(grid));
		shadowOf(grid).clickMenuItem(2);	// "2 columns" from the options menu: for the software grid alone
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16", visibleTiles(grid));

		// a double tap on the second tile opens that channel on the single playback screen
		View tile = grid.findViewById(R.id.frame2video);
		long t = SystemClock.uptimeMillis();
		tap(tile, 10, 10, t);
		tap(tile, 10, 10, t + 150);
		run(300);
		Intent one = shadowOf(grid).getNextStartedActivity();
		assertEquals(ActPlayback.class.getName(), one.getComponent().getClassName());
		assertEquals(2, one.getIntExtra("channelNum", 0));
		assertEquals(200, one.getIntExtra("channel_picker", 0));
		assertEquals(1, one.getIntExtra("use_hw_decoder", 0));
		assertEquals(0, one.getShortExtra("playTime_msec", (short) -1));

		ActPlayback pb = start(ActPlayback.class, one);
		// the TextureView's surface is made when it is first drawn (Robolectric draws none)
		TextureView video = (TextureView) pb.findViewById(R.id.single_video);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		until(() -> text(pb, R.id.singleChannelText), "CAM2 / " + T + "  1x");
		View picture = pb.findViewById(R.id.single_video_layout);
		PlaybackTest.swipe(picture, 10, picture.getWidth() - 10);	// the previous channel: 1
		assertEquals("Channel 1", text(pb, R.id.text_montitle));
		until(() -> text(pb, R.id.singleChannelText), "CAM1 / " + T + "  1x");
		PlaybackTest.swipe(picture, 10, picture.getWidth() - 10);	// and from 1, the last: 4
		assertEquals("Channel 4", text(pb, R.id.text_montitle));
		until(() -> text(pb, R.id.singleChannelText), "CAM4 / " + T + "  1x");
	}
}
