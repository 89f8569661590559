package app.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import astro.geo.SphericalPosition;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.Test;

/** Published figures (Meeus, Astronomical Algorithms; almanac times) through the app's own calls. */
public class AlmanacTest {
	private final SunMoonEphemeris ephemeris = new SunMoonEphemeris();
	private final RiseSetCalculator calculator = new RiseSetCalculator(ephemeris);
	private final Location amsterdam = new Location(4.90, 52.37, TimeZone.getTimeZone("Europe/Amsterdam"), "Amsterdam");

	@Test
	public void positionsSiderealAngleAndDeltaT() {
		// Meeus example 47.a, flags as MoonRenderer asks for the ecliptic position
		SphericalPosition moon = ephemeris.position(10, 2448724.5, amsterdam, 140);
		assertEquals(133.1673, moon.lon.degrees(), 0.001);
		assertEquals(-3.2291, moon.lat.degrees(), 0.001);
		// radius is in astronomical units; multiplying by the km per AU gives km.
		assertEquals(368409.7, moon.radius * 1.49597870691e8, 1.0);
		// Meeus example 25.a: ecliptic longitude, and declination from the equatorial position
		SphericalPosition sun = ephemeris.position(0, 2448908.5, amsterdam, 140);
		assertEquals(199.909, sun.lon.degrees(), 0.01);
		assertEquals(0.99766, sun.radius, 0.0001);
		assertEquals(-7.785, ephemeris.position(0, 2448908.5, amsterdam, 136).lat.degrees(), 0.01);
		assertEquals(280.46062, SunMoonEphemeris.meanSiderealAngle(2451545.0), 0.00001);
		double jd2024 = Calendars.dateToJulianDayUt(2024, 7, 1, 0, 0, 0.0);
		// 2024 lies past the last leap month, so delta T is 69.184 s; the tolerance is 2 s.
		assertEquals(69.0, (TimeScale.toEphemerisTime(jd2024) - jd2024) * 86400.0, 2.0);
		// The round trip holds within 1e-9 day, about 0.1 ms.
		assertEquals(jd2024, TimeScale.toUniversalTime(TimeScale.toEphemerisTime(jd2024)), 1e-9);
	}

	@Test
	public void phaseQuartersAsCalendarViewAsks() {
		assertQuarter(0, 2024, 1, 11, 12 * 60 + 57);
		assertQuarter(1, 2024, 1, 18, 4 * 60 + 52);
		// 18:54 in Amsterdam is 17:54 UT in winter time.
		assertQuarter(2, 2024, 1, 25, 18 * 60 + 54);
		// 18 minutes means 00:18 on Feb 3.
		assertQuarter(3, 2024, 2, 3, 18);
		// January 14 holds no quarter.
		assertNull(calculator.findPhaseQuarter(2024, 1, 14, amsterdam));
		assertTrue(ephemeris.illumination(TimeScale.toEphemerisTime(Calendars.dateToJulianDayUt(2024, 1, 25, 17, 54, 0.0))) > 0.99);
		assertTrue(ephemeris.illumination(TimeScale.toEphemerisTime(Calendars.dateToJulianDayUt(2024, 1, 11, 11, 57, 0.0))) < 0.01);
		// a day after new moon the Moon's latitude counts: 1.03% lit, 0.8% from the longitudes alone
		assertEquals(0.0103, ephemeris.illumination(TimeScale.toEphemerisTime(Calendars.dateToJulianDayUt(2025, 12, 21, 1, 0, 0.0))), 0.0003);
	}

	private void assertQuarter(int kind, int year, int month, int day, int minutes) {
		ZonedDateTime quarter = calculator.findPhaseQuarter(year, month, day, amsterdam);
		assertEquals(kind, quarter.kind);
		// Local minutes of the day, within 3.
		assertEquals(minutes, quarter.hour * 60 + quarter.minute, 3);
	}

	@Test
	public void riseAndSetAsTheWidgetAsks() {
		assertEvents(calculator.findEvents(0, 2024, 6, 21, amsterdam), 5 * 60 + 18, 22 * 60 + 6, 2);
		// The Moon sets in the morning and rises in the afternoon, so the rise is the later time.
		assertEvents(calculator.findEvents(10, 2024, 1, 25, amsterdam), 16 * 60 + 33, 9 * 60 + 5, 5);
		Location tromso = new Location(18.96, 69.65, TimeZone.getTimeZone("Europe/Oslo"), "Tromso");
		Vector<ZonedDateTime> midnightSun = calculator.findEvents(0, 2024, 6, 21, tromso);
		// Midnight sun gives a single event, with no rise and set.
		assertEquals(1, midnightSun.size());
		assertEquals(202, midnightSun.get(0).kind);
	}

	private static void assertEvents(Vector<ZonedDateTime> events, int rise, int set, int tolerance) {
		assertEquals(2, events.size());
		for (ZonedDateTime event : events) {
			// Kind 200 is checked against the rise time, any other kind against the set time.
			assertEquals(event.kind == 200 ? rise : set, event.hour * 60 + event.minute, tolerance);
		}
		assertTrue(events.get(0).kind + events.get(1).kind == 401);
	}

	/**
	 * Bounds the long eclipse searches.
	 */
	@Test(timeout = 60000)
	public void findEventSearchesEquinoxAndEclipses() {
		double newYear = Calendars.dateToJulianDayUt(2024, 1, 1, 0, 0, 0.0);
		// December solstice 09:20 UT: LunarAngleOffset must change sign at the target angle; the
		// Sun of Meeus chapter 25 is good to 0.01 deg, 14 minutes of its motion
		assertEvent(calculator.findEvent(0, 103, newYear, amsterdam, false), 12, 21, 10 * 60 + 20, 10);
		// without a location the search starts from the given day in UT
		assertEvent(calculator.findEvent(0, 103, newYear, null, false), 12, 21, 9 * 60 + 20, 10);
		// With no location the times are UT: 17:54 for the full moon of Jan 25.
		assertEvent(calculator.findEvent(0, 2, newYear, null, false), 1, 25, 17 * 60 + 54, 3);
		// a type with no span is not searched
		assertNull(calculator.findEvent(10, 600, newYear, amsterdam, false));
		// total solar eclipse, greatest 18:17 UT; the eclipse sample rides in the label
		ZonedDateTime solar = assertEvent(calculator.findEvent(10, 400, newYear, amsterdam, false), 4, 8, 20 * 60 + 17, 3);
		assertTrue(((SunMoonEphemeris.Sample) solar.label).valid);
		// penumbral lunar eclipse (no umbra), then a partial one (umbra) at 02:44 UT
		ZonedDateTime penumbral = assertEvent(calculator.findEvent(10, 401, newYear, amsterdam, false), 3, 25, 8 * 60 + 13, 3);
		assertFalse(((SunMoonEphemeris.Sample) penumbral.label).valid);
		// Searches on from the penumbral eclipse to the next one.
		ZonedDateTime partial = calculator.findEvent(10, 401, penumbral.toJulianDate(), amsterdam, false);
		// 04:44 local is 02:44 UT in summer time.
		assertEvent(partial, 9, 18, 4 * 60 + 44, 3);
		assertTrue(((SunMoonEphemeris.Sample) partial.label).valid);
	}

	private static ZonedDateTime assertEvent(ZonedDateTime event, int month, int day, int minutes, int tolerance) {
		assertEquals(month * 100 + day, event.month * 100 + event.day);
		assertEquals(minutes, event.hour * 60 + event.minute, tolerance);
		return event;
	}
}
