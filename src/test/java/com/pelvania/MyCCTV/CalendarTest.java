package com.pelvania.MyCCTV;

import static com.pelvania.MyCCTV.PlaybackTest.T;
import static com.pelvania.MyCCTV.PlaybackTest.fmt;
import static com.pelvania.MyCCTV.PlaybackTest.sec;
import static com.pelvania.MyCCTV.PlaybackTest.shown;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Recorder;

// The calendar of ActPlayback: the days the recorder's month bitmaps mark, and a day and a time picked.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DrawnSurfaceView.class)
public class CalendarTest {
	Recorder rec;
	ActivityController<ActPlayback> screen;
	long day10;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		rec = new Recorder(0, "admin", "1234");
		// recordings on the 10th and the 11th of this month only
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 10, 0, 0, 0);
		day10 = c.getTimeInMillis() / 1000;
		rec.recordings.clear();
		rec.recordings.add(new Recorder.Recording(1, day10, day10 + 2 * 86400 - 1));
		rec.start();
	}

	@After
	public void tearDown() {
		screen.pause();
		rec.stop();
	}

	// The day cells of the calendar shown last, by day number.
	static Map<Integer, TextView> days() {
		ViewGroup grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.calendar_lLayout);
		Map<Integer, TextView> days = new TreeMap<Integer, TextView>();
		for (int r = 1; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView cell = (TextView) row.getChildAt(i);
				if (cell.length() > 0)
					days.put(Integer.valueOf(cell.getText().toString()), cell);
			}
		}
		return days;
	}

	// Picks a day in the calendar, then a time in the time picker that follows.
	void pick(ActPlayback pb, int day, int hour, int minute) {
		// Android prepares a managed dialog at each show, Robolectric only when it makes it: drop the one made before
		pb.removeDialog(2);
		pb.findViewById(R.id.Button05).performClick();
		days().get(day).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void marksRecordedDaysAndJumpsToTheDayAndTimePicked() throws Exception {
		screen = Robolectric.buildActivity(ActPlayback.class,
				PlaybackTest.intent(ActPlayback.class, rec, 100, 1).putExtra("playTime", (int) day10 + 3600)).setup();
		ActPlayback pb = screen.get();
		shown("CAM1 / " + T + "  1x");

		pb.findViewById(R.id.Button05).performClick();
		TreeSet<Integer> marked = new TreeSet<Integer>();
		for (Map.Entry<Integer, TextView> d : days().entrySet())
			if (((GradientDrawable) d.getValue().getBackground()).getColor().getDefaultColor() != 0)
				marked.add(d.getKey());
		assertEquals("[10, 11]", marked.toString());
		ShadowDialog.getLatestDialog().cancel();

		pick(pb, 11, 13, 30);
		long at = day10 + 86400 + 13 * 3600 + 30 * 60;
		shown("CAM1 / (" + fmt(at) + "|" + fmt(at + 1) + "|" + fmt(at + 2) + ")  1x");

		// a day with no recording: the recorder reports the end of the data there, and the screen pauses on it
		pick(pb, 20, 13, 30);
		assertEquals(day10 + 10 * 86400 + 13 * 3600 + 30 * 60, sec(shown(T)));
		assertEquals("[]", rec.protocolErrors.toString());
	}
}
