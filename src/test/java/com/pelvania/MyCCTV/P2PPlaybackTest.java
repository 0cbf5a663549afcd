package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.P2PLiveTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.Recorder;

// P2P playback from an event of the P2P log, on the stand-in recorder's recording.
@RunWith(RobolectricTestRunner.class)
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
		int t = (int) (rec.now() / 1000) - 3600;
		ActPlaybackP2P pb = Robolectric.buildActivity(ActPlaybackP2P.class, event(t, 1)).setup().get();
		until(() -> shown(pb) > 0);
		System.out.println("DBG start " + (shown(pb) - t * 1000L));
		View back = pb.findViewById(R.id.Button01), play = pb.findViewById(R.id.Button02), fwd = pb.findViewById(R.id.Button03);
		play.performClick();
		Thread.sleep(2000); ShadowLooper.idleMainLooper();
		System.out.println("DBG play " + (shown(pb) - t * 1000L));
		fwd.performClick();
		long a = shown(pb);
		Thread.sleep(2000); ShadowLooper.idleMainLooper();
		System.out.println("DBG 2x " + (shown(pb) - a) + " speed=" + ReflectionHelpers.getField(pb, "str_speed"));
		play.performClick();
		a = settled(pb);
		System.out.println("DBG paused " + (a - t * 1000L));
		fwd.performClick();
		Thread.sleep(1500); ShadowLooper.idleMainLooper();
		System.out.println("DBG step fwd " + (shown(pb) - a));
		a = shown(pb);
		back.performClick();
		Thread.sleep(1500); ShadowLooper.idleMainLooper();
		System.out.println("DBG step back " + (shown(pb) - a) + " rx=" + rec.received + " err=" + rec.protocolErrors);
	}
}
