package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.P2PLiveTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.Recorder;

// P2P playback from an event of the P2P log, on the stand-in recorder's recording.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DrawnSurfaceView.class)
public class P2PPlaybackTest {
	Recorder rec;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
		System.setProperty("ntil.peer." + P2PLiveTest.ID, "127.0.0.1:" + rec.port());
	}

	@After
	public void tearDown() {
		P2PConnector.getInstance().Deinitialize();
		rec.stop();
	}

	// What the P2P log sends for an event of channel ch at time t (ActLogP2P, "Move to PlayBack").
	static Intent event(int t, int ch) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActPlaybackP2P.class);
		i.putExtra("add_alias", "Shop");
		i.putExtra("add_ip", P2PLiveTest.ID);
		i.putExtra("add_port", "0");
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("win_dvr", 0);
		i.putExtra("cnt_channel", "4");
		i.putExtra("channel_enable", 0);
		i.putExtra("channel_picker", 2);
		i.putExtra("playTime", t);
		i.putExtra("playTime_msec", (short) 0);
		i.putExtra("channelNum", ch);
		return i;
	}

	// The time of the frame on screen (epoch ms).
	static long shown(ActPlaybackP2P pb) {
		return ReflectionHelpers.getField(pb, "img_time");
	}

	// The shown time once frames stop coming.
	static long settled(ActPlaybackP2P pb) throws InterruptedException {
		long a;
		do {
			a = shown(pb);
			Thread.sleep(700);
			ShadowLooper.idleMainLooper();
		} while (a != shown(pb));
		return a;
	}

	@Test
	public void playPauseSpeedStepSeekCalendar() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) < 2 ? -3 : -1);		// an event an hour or so ago, not near midnight
		int t = (int) (c.getTimeInMillis() / 1000);
		ActPlaybackP2P pb = Robolectric.buildActivity(ActPlaybackP2P.class, event(t, 1)).setup().get();
		until(() -> shown(pb) == t * 1000L);		// paused on the event's frame
		assertEquals(t * 1000L, settled(pb));
		View back = pb.findViewById(R.id.Button01), play = pb.findViewById(R.id.Button02), fwd = pb.findViewById(R.id.Button03);

		play.performClick();
		until(() -> shown(pb) >= t * 1000L + 1000);
		fwd.performClick();		// 2x
		until(() -> PlaybackTest.DrawnSurfaceView.text.equals(" 2x"));
		Thread.sleep(1000);
		long a = shown(pb), at = System.currentTimeMillis();
		Thread.sleep(1500);
		assertTrue((shown(pb) - a) > 1.4 * (System.currentTimeMillis() - at));

		play.performClick();		// pause, then a step forward and one back
		long p = settled(pb);
		fwd.performClick();
		until(() -> shown(pb) > p);
		long f = shown(pb);
		back.performClick();
		assertTrue(settled(pb) <= f);

		SeekBar bar = (SeekBar) pb.findViewById(R.id.seekBar1);		// the seek bar, ten minutes back
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		long from = shown(pb);
		drag.onStartTrackingTouch(bar);
		bar.setProgress(bar.getProgress() - 600);
		drag.onStopTrackingTouch(bar);
		until(() -> Math.abs(shown(pb) - (from - 600000)) < 1000);

		pb.findViewById(R.id.Button05).performClick();		// the calendar: today, then 00:00 on the time picker
		Calendar day = Calendar.getInstance();
		ViewGroup cells = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.calendar_lLayout);
		for (int r = 1; r < cells.getChildCount(); r++)
			for (int i = 0; i < 7; i++) {
				TextView cell = (TextView) ((ViewGroup) cells.getChildAt(r)).getChildAt(i);
				if (cell.getText().toString().equals("" + day.get(Calendar.DAY_OF_MONTH)))
					cell.performClick();
			}
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(0, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		until(() -> shown(pb) == day.getTimeInMillis());
	}

	// Left while loading (Home) and opened again: once the picture is there, no loading dialog stays over it.
	@Test
	public void loadingDialogGoesAfterLeavingWhileLoading() throws Exception {
		int t = (int) (rec.now() / 1000) - 3600;
		// visible before resume, so that the dialog onResume shows is on screen as on a device
		ActivityController<ActPlaybackP2P> c = Robolectric.buildActivity(ActPlaybackP2P.class, event(t, 1)).create().start()
				.postCreate(null).visible().resume();
		c.pause().stop().restart().start().resume();
		ActPlaybackP2P pb = c.get();
		until(() -> shown(pb) == t * 1000L);
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
