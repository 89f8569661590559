/*
 * Checks Calendars' conversions between Julian days and civil fields in both directions, including
 * the 1582 calendar switch and a zone offset, and checks ZonedDateTime's output for several format
 * codes.
 */
package app.almanac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import org.junit.Test;

public class CalendarsTest {

	@Test
	public void julianDaysAndCivilDates() {
		assertEquals(2451545.0, Calendars.dateToJulianDayUt(2000, 1, 1, 12, 0, 0.0), 1e-9);
		// The fields run year, month, day, hour, minute and second, then two more. With no zone
		// the last one is 0.
		assertArrayEquals(new int[] {2000, 1, 1, 12, 0, 0, 0, 0}, Calendars.julianDayToFields(2451545.0, false, false, null));
		// the civil day is the floor of j + 0.5, not the nearest day
		assertArrayEquals(new int[] {2000, 1, 1, 16, 48, 0, 0, 0}, Calendars.julianDayToFields(2451545.2, false, false, null));
		// the Julian calendar's 1582-10-04 is the day before the Gregorian 1582-10-15
		assertEquals(1.0, Calendars.dateToJulianDayUt(1582, 10, 15, 0, 0, 0.0) - Calendars.dateToJulianDayUt(1582, 10, 4, 0, 0, 0.0), 1e-9);
		// Amsterdam is UT+1 in January, so noon UT shows as hour 13, and the last field holds the
		// offset, 60 minutes.
		int[] local = Calendars.julianDayToFields(2451545.0, false, false, TimeZone.getTimeZone("Europe/Amsterdam"));
		assertEquals(13, local[3]);
		assertEquals(60, local[7]);
	}

	@Test
	public void formatsTimesAndDates() {
		// The hour is given as a fraction, so 5 + 7/60 is 05:07.
		ZonedDateTime morning = new ZonedDateTime(2024, 1, 25, 5 + 7 / 60.0, 0, 0.0, null);
		ZonedDateTime evening = new ZonedDateTime(2024, 1, 25, 17 + 7 / 60.0, 0, 0.0, null);
		assertEquals("05:07", morning.formatAs(3));
		// Code 7 gives the 12-hour form with AM or PM, and code 3 gives the 24-hour form.
		assertEquals("05:07 AM", morning.formatAs(7));
		assertEquals("17:07", evening.formatAs(3));
		assertEquals("05:07 PM", evening.formatAs(7));
		assertEquals("2024-01-25", evening.formatAs(0));
		assertEquals("-0044-03-15", ZonedDateTime.formatDateTime(0, -44, 3, 15));
		// Code 8 gives the date and the fraction of the day: 17:07 is 1027 minutes, and 1027 /
		// 1440 = 0.71319.
		assertEquals("2024-01-25.71319", evening.formatAs(8));
		// 330 minutes is five and a half hours.
		assertEquals("UT+05:30", Calendars.formatUtOffset(330, false, false));
	}
}
