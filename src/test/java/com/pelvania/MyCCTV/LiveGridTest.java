package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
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
import stubs.Recorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveGridTest {
	Recorder rec;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234", 4);
		rec.channel(3).enabled = false;
		rec.start();
	}

	@After
	public void tearDown() {
		rec.stop();
	}

	static Intent unit(Recorder r, int channels, int mask) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelPicker.class);
		i.putExtra("bssluse", false);
		i.putExtra("add_alias", "Stand-in");
		i.putExtra("add_ip", "127.0.0.1");
		i.putExtra("add_port", Integer.toString(r.port()));
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("win_dvr", 0);
		i.putExtra("cnt_channel", Integer.toString(channels));
		i.putExtra("channel_enable", mask);
		i.putExtra("service_channel", 0);
		i.putExtra("add_magic", new short[] {1, 0x0C, 0, 0});
		i.putExtra("startFlag", 1);
		return i;
	}

	static boolean until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (c.getAsBoolean()) return true;
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		return c.getAsBoolean();
	}

	@Test
	public void grid() {
		ActivityController<ChannelPicker> c = Robolectric.buildActivity(ChannelPicker.class, unit(rec, 4, 0xB)).setup();
		ChannelPicker cp = c.get();
		until(() -> false, 12000);
		System.out.println("RECEIVED " + rec.received);
		System.out.println("ERRORS " + rec.protocolErrors);
		for (int i = 0; i < 4; i++) {
			Bitmap b = cp.gia.myImage[i];
			System.out.println("IMG " + i + " " + (b == null ? null : b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(5, 5))));
		}
		c.pause().stop().destroy();
	}
}
