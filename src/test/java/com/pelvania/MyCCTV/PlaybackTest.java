package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.Recorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DrawnSurfaceView.class)
public class PlaybackTest {
	Recorder rec;

	// A SurfaceView whose holder gives a canvas, as a device's does; the last text drawn on it is kept.
	@Implements(SurfaceView.class)
	public static class DrawnSurfaceView extends ShadowSurfaceView {
		static volatile String text;
		final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.RGB_565)) {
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
		rec = new Recorder(0, "admin", "1234");
		rec.start();
	}

	@After
	public void tearDown() {
		rec.stop();
	}

	static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fromLiveView() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActPlayback.class);
		i.putExtra("bssluse", false);
		i.putExtra("add_alias", "Front");
		i.putExtra("add_ip", "127.0.0.1");
		i.putExtra("add_port", "" + rec.port());
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("win_dvr", 0);
		i.putExtra("add_serial", rec.serial);
		i.putExtra("cnt_channel", "4");
		i.putExtra("channel_enable", 15);
		i.putExtra("channel_picker", 3);
		i.putExtra("bLandScape", false);
		i.putExtra("channelNum", 2);
		i.putExtra("playbackStream1", new StreamInfo((byte) 1, (byte) 6, 5, (byte) 2, (byte) 0, (byte) 6, 5, (byte) 2, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, ""));
		i.putExtra("playbackStream2", new StreamInfo((byte) 2, (byte) 6, 5, (byte) 1, (byte) 0, (byte) 6, 5, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, ""));
		ActPlayback pb = Robolectric.buildActivity(ActPlayback.class, i).setup().get();
		for (int k = 0; k < 10; k++) {
			run(500);
			System.out.println("TEXT " + DrawnSurfaceView.text + " " + rec.received + " " + rec.protocolErrors);
		}
		pb.findViewById(R.id.Button02).performClick();
		for (int k = 0; k < 10; k++) {
			run(500);
			System.out.println("TEXT " + DrawnSurfaceView.text + " " + rec.received.size() + " " + rec.protocolErrors);
		}
	}
}
