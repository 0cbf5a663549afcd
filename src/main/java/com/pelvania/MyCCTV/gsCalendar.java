/*
 * Every setter must run before initCalendar, because drawCalendar reads the colours, sizes,
 * control buttons and text views without null checks. initCalendar pins the calendar to day 1 and
 * wires the month buttons. Each press moves the calendar one month, and drawCalendar rebuilds the
 * whole layout from scratch. myClickEvent is empty here, so a day tap does something only in a
 * subclass that overrides it.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Month calendar built into a given LinearLayout: a row of weekday names and six rows of days.
 * The log maps year*100+month (month 1..12) to a bit set of the days with recordings (bit d-1 for
 * day d); those days get the mark colour. Buttons [2] and [3] of the control array go to the
 * previous and next month, text views [0] and [1] show the year and the month. A tap on a day
 * calls myClickEvent(year, month, day) with the month 0-based as java.util.Calendar counts it.
 */
public class gsCalendar {

	public static class gsCalendarColorParam {
		public int m_cellColor;
		public int m_textColor;
		public int m_saturdayTextColor;
		public int m_sundayTextColor;
		public int m_lineColor;
		public int m_topCellColor;
		public int m_topTextColor;
		public int m_topSundayTextColor;
		public int m_topSaturdatTextColor;
	}

	// background of the days that have recordings
	private static final int MARK_CELL_COLOR = 0xff1565c0;

	private Context m_context;
	private LinearLayout m_layout;
	private gsCalendarColorParam m_param;
	private int m_width;
	private int m_height;
	private int m_topCellHeight;
	private Button[] m_btns;
	private TextView[] m_tvs;
	/**
	 * Keys are looked up as boxed Integer values, so entries stored under Long or String keys
	 * never match; the values may be any Number.
	 */
	private HashMap m_log;
	private Calendar m_calendar;

	public gsCalendar(Context context, LinearLayout layout) {
		m_context = context;
		m_layout = layout;
	}

	public void setColorParam(gsCalendarColorParam param) {
		m_param = param;
	}

	public void setCalendarSize(int width, int height) {
		m_width = width;
		m_height = height;
	}

	public void setTopCellSize(int height) {
		m_topCellHeight = height;
	}

	public void setControl(Button[] btns) {
		m_btns = btns;
	}

	public void setViewTarget(TextView[] tvs) {
		m_tvs = tvs;
	}

	public void setLog(HashMap log) {
		m_log = log;
	}

	public void initCalendar() {
		m_calendar = Calendar.getInstance();
		// Holding day 1 lets DAY_OF_WEEK give the column of the first day, and the month buttons
		// never land on a clamped day such as the end of February.
		m_calendar.set(Calendar.DAY_OF_MONTH, 1);

		m_btns[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_calendar.add(Calendar.MONTH, -1);
				drawCalendar();
			}
		});
		m_btns[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_calendar.add(Calendar.MONTH, 1);
				drawCalendar();
			}
		});

		drawCalendar();
	}

	public void myClickEvent(int year, int month, int day) {
	}

	private void drawCalendar() {
		final int year = m_calendar.get(Calendar.YEAR);
		final int month = m_calendar.get(Calendar.MONTH);

		m_tvs[0].setText(String.valueOf(year));
		m_tvs[1].setText(String.valueOf(month + 1));

		int days = 0;
		if (m_log != null) {
			// Month is 0-based here, so March 2024 (month 2) is looked up under 202403.
			Object bits = m_log.get(year * 100 + month + 1);
			if (bits != null)
				days = ((Number) bits).intValue();
		}

		m_layout.removeAllViews();

		// Integer division drops spare pixels: a 700 by 660 area with a 60 px top row gives 100 by
		// 100 cells.
		int cellWidth = m_width / 7;
		int cellHeight = (m_height - m_topCellHeight) / 6;

		// weekday names, Sunday first
		String[] names = new DateFormatSymbols().getShortWeekdays();
		LinearLayout row = new LinearLayout(m_context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 7; i++) {
			int color = m_param.m_topTextColor;
			if (i == 0)
				color = m_param.m_topSundayTextColor;
			else if (i == 6)
				color = m_param.m_topSaturdatTextColor;
			// getShortWeekdays is indexed by the Calendar constants, with SUNDAY being 1, so
			// SUNDAY + i walks from Sunday to Saturday.
			row.addView(makeCell(names[Calendar.SUNDAY + i], m_param.m_topCellColor, color),
					new LinearLayout.LayoutParams(cellWidth, m_topCellHeight));
		}
		m_layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// This is the column of day 1, with 0 being Sunday; a month starting on Wednesday gives
		// DAY_OF_WEEK 4 and first 3.
		int first = m_calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int last = m_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int r = 0; r < 6; r++) {
			row = new LinearLayout(m_context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 7; i++) {
				// With first 3, row 0 column 3 holds day 1. Six rows of seven cells cover the
				// worst case, a 31-day month starting on Saturday, which ends in row 5.
				final int day = r * 7 + i - first + 1;
				TextView cell;
				if (day < 1 || day > last) {
					cell = makeCell("", m_param.m_cellColor, m_param.m_textColor);
				} else {
					int color = m_param.m_textColor;
					if (i == 0)
						color = m_param.m_sundayTextColor;
					else if (i == 6)
						color = m_param.m_saturdayTextColor;
					// Day d tests bit d-1, so 31 days fit in an int; a value of 5 marks days 1 and
					// 3.
					boolean recorded = (days & (1 << (day - 1))) != 0;
					cell = makeCell(String.valueOf(day), recorded ? MARK_CELL_COLOR : m_param.m_cellColor, color);
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// year and month are final locals, so each cell reports the month it
							// was drawn for, with the month still 0-based.
							myClickEvent(year, month, day);
						}
					});
				}
				row.addView(cell, new LinearLayout.LayoutParams(cellWidth, cellHeight));
			}
			m_layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private TextView makeCell(String text, int cellColor, int textColor) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(cellColor);
		background.setStroke(1, m_param.m_lineColor);

		TextView cell = new TextView(m_context);
		cell.setText(text);
		cell.setTextColor(textColor);
		cell.setGravity(Gravity.CENTER);
		cell.setBackground(background);
		return cell;
	}
}
