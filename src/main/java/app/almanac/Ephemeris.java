package app.almanac;

import astro.geo.Angle;
import astro.geo.MathUtil;

/**
 * Nutation and the obliquity of the ecliptic (Meeus, Astronomical Algorithms, chapter 22, the
 * short series: within 0.5" in longitude and 0.1" in obliquity).
 */
public class Ephemeris {
	/**
	 * Returns nutation in longitude, nutation in obliquity and the true obliquity of the ecliptic
	 * at the given Julian day in TT.
	 */
	public Angle[] angles(double jdTT) {
		// Julian centuries from JD 2451545.0 TT; for example JD 2488070.0 gives t = 1.
		double t = (jdTT - 2451545.0) / 36525.0;
		// longitude of the Moon's ascending node, mean longitudes of the Sun and of the Moon
		double node = 125.04452 - 1934.136261 * t + 0.0020708 * t * t + t * t * t / 450000.0;
		double sun = 280.4665 + 36000.7698 * t;
		double moon = 218.3165 + 481267.8813 * t;
		double nutationLongitude = -17.20 * MathUtil.sinDeg(node) - 1.32 * MathUtil.sinDeg(2 * sun)
				- 0.23 * MathUtil.sinDeg(2 * moon) + 0.21 * MathUtil.sinDeg(2 * node);
		double nutationObliquity = 9.20 * MathUtil.cosDeg(node) + 0.57 * MathUtil.cosDeg(2 * sun)
				+ 0.10 * MathUtil.cosDeg(2 * moon) - 0.09 * MathUtil.cosDeg(2 * node);
		// mean obliquity in arcseconds
		double mean = 84381.448 + t * (-46.8150 + t * (-0.00059 + t * 0.001813));
		// Each series is in arcseconds and is divided by 3600 for degrees; the true obliquity is
		// the mean plus the nutation in obliquity.
		return new Angle[] { new Angle(nutationLongitude / 3600.0, 1), new Angle(nutationObliquity / 3600.0, 1),
				new Angle((mean + nutationObliquity) / 3600.0, 1) };
	}
}
