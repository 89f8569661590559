/*
 * Drives CalendarView through Robolectric with an intent shaped like Velrovia's, for Amsterdam. It
 * checks the 42 day cells of January 2024 for their tags and backgrounds, the day returned on a
 * tap, month stepping across a year boundary, and a Sunday-first week setting.
 */
package com.velrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarViewTest {

	/**
	 * maand is zero-based, as in Calendar, so 0 opens January.
	 */
	static CalendarView open(int maand, int jaar) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarView.class).putExtra("lon", 4.89)
			.putExtra("lat", 52.37).putExtra("maand", maand).putExtra("jaar", jaar).putExtra("prem", false)
			.putExtra("qm", true).putExtra("tz", "Europe/Amsterdam");
		return Robolectric.buildActivity(CalendarView.class, intent).setup().get();
	}

	static int background(View cell) {
		// The background sits on the cell's parent view and is compared by the resource ID it was
		// created from.
		return shadowOf(((View) cell.getParent()).getBackground()).getCreatedFromResId();
	}

	@Test
	public void january2024MarksTheQuarterDaysAndReturnsTheTappedDay() {
		CalendarView cal = open(0, 2024);
		assertEquals("January 2024", cal.monthLabel.getText().toString());
		// Published quarters in Amsterdam time (cell: minutes of the day): last 4 Jan 04:30, new 11 Jan
		// 12:57, first 18 Jan 04:52, full 25 Jan 18:54, last 3 Feb 00:18.
		Map<Integer, Integer> quarters = Map.of(3, 4 * 60 + 30, 10, 12 * 60 + 57, 17, 4 * 60 + 52, 24, 18 * 60 + 54, 33, 18);
		Calendar day = Calendar.getInstance();
		day.set(2024, 0, 1);
		for (int i = 0; i < 42; i++) {
			// A tag reads day;month;year;hour;minute with a zero-based month, as the assert below
			// rebuilds it.
			String tag = (String) cal.dayCells[i].getTag();
			String[] parts = tag.split(";");
			assertEquals(tag, day.get(Calendar.DAY_OF_MONTH) + ";" + day.get(Calendar.MONTH) + ";" + day.get(Calendar.YEAR),
				parts[0] + ";" + parts[1] + ";" + parts[2]);
			boolean weekend = day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
			boolean event = quarters.containsKey(i);
			// The new moon of 9 Feb 23:59 sits on the day boundary: the cells from 9 Feb on are left out.
			if (i < 39) {
				int minutes = Integer.parseInt(parts[3]) * 60 + Integer.parseInt(parts[4]);
				// A day with no quarter carries noon, 720 minutes, and a quarter day carries the
				// quarter's time, both within two minutes.
				assertEquals(tag, event ? quarters.get(i) : 12 * 60, minutes, 2);
				// backgroundResIds is indexed by 0 for a weekday or 2 for a weekend, plus 3 for a
				// quarter day, so a weekend quarter day uses index 5.
				assertEquals(tag, cal.backgroundResIds[(weekend ? 2 : 0) + (event ? 3 : 0)], background(cal.dayCells[i]));
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		// a tap beside the grid, on the scroll view, leaves the calendar open
		cal.findViewById(R.id.ScrollViewCalendar).performClick();
		assertFalse(cal.isFinishing());
		// Cell 24 is 25 January, the full moon. The returned extras must rebuild its tag field by
		// field.
		cal.dayCells[24].performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
		Bundle result = shadowOf(cal).getResultIntent().getExtras();
		assertEquals(cal.dayCells[24].getTag(), result.getInt("dag") + ";" + result.getInt("maand") + ";" + result.getInt("jaar")
			+ ";" + result.getInt("uur") + ";" + result.getInt("min"));
	}

	@Test
	public void previousAndNextWrapTheYear() {
		CalendarView cal = open(0, 2024);
		cal.prevButton.performClick();
		assertEquals("December 2023", cal.monthLabel.getText().toString());
		// 1 December 2023 is a Friday, so a Monday-first grid starts on 27 November, month 10.
		assertEquals("27;10;2023;", ((String) cal.dayCells[0].getTag()).substring(0, 11));
		cal.nextButton.performClick();
		assertEquals("January 2024", cal.monthLabel.getText().toString());
	}

	@Test
	public void sundayFirstLabelsTheColumnsFromSunday() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("prefEersteDagVanDeWeek", "1").commit();
		CalendarView cal = open(0, 2024);
		assertEquals("Sun", ((TextView) cal.findViewById(R.id.TextViewMa)).getText().toString());
		assertEquals("Mon", ((TextView) cal.findViewById(R.id.TextViewDi)).getText().toString());
		assertEquals("Sat", ((TextView) cal.findViewById(R.id.TextViewZo)).getText().toString());
		// 1 January 2024 is a Monday, so a Sunday-first grid opens on 31 December 2023.
		assertTrue(((String) cal.dayCells[0].getTag()).startsWith("31;11;2023;"));
	}
}
