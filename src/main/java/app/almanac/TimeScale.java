package app.almanac;

/**
 * Converts Julian days between Universal Time and Terrestrial (ephemeris) Time, TT = UT + delta T.
 * From 1972 on delta T is TT - UTC = 32.184 s + TAI - UTC, the leap seconds of IERS Bulletin C
 * (UT1 stays within 0.9 s of UTC; 69.184 s since 2017); before 1972 it is the Espenak-Meeus
 * polynomial of the Five Millennium Canon for the years from 1900, their parabola before that.
 */
public class TimeScale {
	/** the months (yyyymm) from whose first day on TAI - UTC grew by one second, from 10 s in 1972 */
	private static final int[] LEAP_MONTHS = {197207, 197301, 197401, 197501, 197601, 197701, 197801, 197901,
			198001, 198107, 198207, 198307, 198507, 198801, 199001, 199101, 199207, 199307, 199407, 199601,
			199707, 199901, 200601, 200901, 201207, 201507, 201701};

	/**
	 * Entry 0 is 1972 Jan 1 and entry n + 1 is the start of LEAP_MONTHS[n]. The entries ascend
	 * because the months do.
	 */
	private static final double[] LEAP_DAYS = new double[LEAP_MONTHS.length + 1];

	static {
		LEAP_DAYS[0] = Calendars.dateToJulianDayUt(1972, 1, 1, 0, 0, 0.0);
		for (int n = 0; n < LEAP_MONTHS.length; n++) {
			LEAP_DAYS[n + 1] = Calendars.dateToJulianDayUt(LEAP_MONTHS[n] / 100, LEAP_MONTHS[n] % 100, 1, 0, 0, 0.0);
		}
	}

	/** delta T in seconds at the given Julian day (UT) */
	private static double deltaT(double jd) {
		if (jd >= LEAP_DAYS[0]) {
			int leaps = 0;
			while (leaps + 1 < LEAP_DAYS.length && jd >= LEAP_DAYS[leaps + 1]) {
				leaps++;
			}
			// 32.184 s, plus the 10 s of 1972, plus one second per leap passed; after all 27
			// leaps, 42.184 + 27 = 69.184.
			return 42.184 + leaps;
		}
		// Years counted in Julian years from 2000 Jan 1 0h, which is JD 2451544.5.
		double y = 2000.0 + (jd - 2451544.5) / 365.25;
		double t;
		if (y >= 1961.0) {
			t = y - 1975.0;
			return 45.45 + 1.067 * t - t * t / 260.0 - t * t * t / 718.0;
		} else if (y >= 1941.0) {
			t = y - 1950.0;
			return 29.07 + 0.407 * t - t * t / 233.0 + t * t * t / 2547.0;
		} else if (y >= 1920.0) {
			t = y - 1920.0;
			return 21.20 + t * (0.84493 + t * (-0.0761 + t * 0.0020936));
		} else if (y >= 1900.0) {
			t = y - 1900.0;
			return -2.79 + t * (1.494119 + t * (-0.0598939 + t * (0.0061966 - t * 0.000197)));
		}
		// Before 1900 a single parabola in centuries from 1820 is used.
		t = (y - 1820.0) / 100.0;
		return -20.0 + 32.0 * t * t;
	}

	/** the ephemeris time (TT) of a Julian day in UT */
	public static double toEphemerisTime(double jd) {
		return jd + deltaT(jd) / 86400.0;
	}

	/** the Universal Time of a Julian day in TT: the inverse of toEphemerisTime */
	public static double toUniversalTime(double jdTT) {
		// The first guess takes delta T at the TT instant. The second pass takes it at that UT
		// estimate, which matters across a leap-second boundary.
		double jd = jdTT - deltaT(jdTT) / 86400.0;
		return jdTT - deltaT(jd) / 86400.0;
	}
}
