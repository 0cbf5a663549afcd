/*
 * Drives ActMonitor's listen and talk buttons on channel 2 against a Recorder, with Robolectric's
 * audio shadowed at both ends. The Speaker shadow keeps every sample the app writes to an
 * AudioTrack, and that track's rate, in static fields the test polls. The microphone source set in
 * setUp makes a tone and paces itself near real time. The test turns listening on and checks the
 * rate, period and peak of what played. It then turns talking on, checks the byte count the
 * recorder received, and turns both off.
 */
package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.LiveGridTest.recorder;
import static com.pelvania.MyCCTV.LiveGridTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import stubs.Recorder;

// Listen and talk on the channel shown in ActMonitor, against the stand-in recorder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AudioTest.Speaker.class)
public class AudioTest {
	Recorder rec;
	ActivityController<ActMonitor> single;

	// The device's speaker: keeps the 16-bit samples played and the rate they were played at.
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * A CopyOnWriteArrayList, because the app's audio thread appends while the test thread
		 * reads size and elements.
		 */
		static final List<Short> played = new CopyOnWriteArrayList<>();
		static int rate;
		@RealObject AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int off, int n, int format, boolean blocking) {
			// Read from the real track at each write, so it holds the rate of the latest write.
			rate = track.getSampleRate();
			// Copies the n samples that start at off; returning n reports all of them as written.
			for (int i = 0; i < n; i++) played.add(data[off + i]);
			return n;
		}
	}

	@Before
	public void setUp() {
		Host.prepare();
		// The microphone hears a 500 Hz tone, in real time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
				// t keeps counting across calls, so the sine runs on without a jump between
				// buffers: at 8000 samples a second a 500 Hz tone takes 16 samples a period, with
				// amplitude 4000.
				for (int i = 0; i < n; i++, t++) buf[off + i] = (short) (4000 * Math.sin(2 * Math.PI * 500 * t / 8000.0));
				// Eight samples last 1 ms at 8000 Hz, so a 1024-sample read sleeps 128 ms; fewer
				// than 8 samples sleep 0.
				try { Thread.sleep(n / 8); } catch (InterruptedException e) { }
				return n;
			}
		});
	}

	@After
	public void tearDown() {
		if (single != null) single.pause().stop().destroy();
		rec.stop();
	}

	@Test
	public void listenPlaysTheRecordersToneAndTalkSendsTheMicrophone() throws Exception {
		rec = recorder(4, 0);
		single = PtzTest.monitor(rec, 2);
		ActMonitor m = single.get();

		m.findViewById(R.id.Button05).performClick();
		// More than 8000 samples at 8000 Hz is over a second of sound.
		until("a second of sound played", () -> Speaker.played.size() > 8000);
		assertEquals(8000, Speaker.rate);
		// the recorder's 1 kHz tone, 8000 * sin: 8 samples a period, peaks near +-8000
		short max = 0;
		// Starts at 100 to pass the first samples; half a period of 8 is 4 samples, so sample i+4
		// must be the negative of sample i, within 400.
		for (int i = 100; i < 8000; i++) {
			max = (short) Math.max(max, Speaker.played.get(i));
			assertEquals(-Speaker.played.get(i), Speaker.played.get(i + 4), 400);
		}
		assertEquals(8000, max, 400);

		m.findViewById(R.id.Button03).performClick();
		until("microphone packets at the recorder", () -> rec.micPackets.get() >= 3);
		// Total bytes must equal 2048 times the packet count.
		assertEquals(2048 * rec.micPackets.get(), rec.micBytes.get());
		// These clicks turn talking and then listening off before the protocol errors are checked,
		// so the stop messages are checked too.
		m.findViewById(R.id.Button03).performClick();
		m.findViewById(R.id.Button05).performClick();
		assertTrue(rec.protocolErrors.toString(), rec.protocolErrors.isEmpty());
	}
}
