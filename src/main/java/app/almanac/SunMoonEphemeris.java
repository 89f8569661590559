package app.almanac;

import astro.geo.Angle;
import astro.geo.MathUtil;
import astro.geo.SphericalPosition;

/**
 * The app's ephemeris: apparent geocentric positions of the Sun (body 0, Meeus chapter 25) and the
 * Moon (body 10, from MoonPosition), sidereal time, phase, rise and set geometry and the eclipse
 * samples. Times named jdTT are Julian days in TT, jdUT in UT (see TimeScale).
 */
public class SunMoonEphemeris {
	private static final int SUN = 0;
	private static final int MOON = 10;
	/** the Earth's equatorial radius in AU, the sine of the solar parallax at 1 AU */
	private static final double EARTH_RADIUS = 6378.14 / 1.495978707e8;

	public MoonPosition moon = new MoonPosition();

	/** A value sampled for an eclipse search: valid tells whether an eclipse is under way. */
	public static class Sample {
		public boolean valid;
		public double value;

		public Sample(boolean valid, double value) {
			this.valid = valid;
			this.value = value;
		}
	}

	/** Greenwich mean sidereal angle in degrees, [0, 360), at the given Julian day (UT); Meeus 12.4 */
	public static double meanSiderealAngle(double jdUT) {
		// Days from JD 2451545.0; at exactly that date the result is 280.46061837 degrees.
		double d = jdUT - 2451545.0;
		double t = d / 36525.0;
		return MathUtil.mod(280.46061837 + 360.98564736629 * d + t * t * (0.000387933 - t / 38710000.0), 360.0);
	}

	/** Greenwich apparent sidereal angle in degrees: the mean angle plus the equation of the equinoxes */
	public static double apparentSiderealAngle(double jdUT) {
		Angle[] angles = Location.ephemeris.angles(TimeScale.toEphemerisTime(jdUT));
		// angles[0] is nutation in longitude and angles[2] the true obliquity; nutation is
		// evaluated in TT, the mean angle in UT.
		return MathUtil.mod(meanSiderealAngle(jdUT) + angles[0].degrees() * angles[2].cos(), 360.0);
	}

	/**
	 * Apparent geocentric position of the body with the radius in AU: ecliptic longitude and
	 * latitude when flags has bit 4, right ascension and declination otherwise. The location is not
	 * used; other bits of flags change nothing.
	 */
	public SphericalPosition position(int body, double jdTT, Location location, int flags) {
		// Computed once per call: nutation in longitude for both bodies, and the true obliquity
		// for equatorial output.
		Angle[] angles = Location.ephemeris.angles(jdTT);
		double lon;
		double lat;
		double radius;
		if (body == SUN) {
			double t = (jdTT - 2451545.0) / 36525.0;
			double mean = 280.46646 + t * (36000.76983 + t * 0.0003032);
			double anomaly = 357.52911 + t * (35999.05029 - t * 0.0001537);
			double e = 0.016708634 - t * (0.000042037 + t * 0.0000001267);
			double centre = (1.914602 - t * (0.004817 + t * 0.000014)) * MathUtil.sinDeg(anomaly)
					+ (0.019993 - t * 0.000101) * MathUtil.sinDeg(2 * anomaly) + 0.000289 * MathUtil.sinDeg(3 * anomaly);
			// Distance in AU from the eccentricity and the true anomaly, which is anomaly plus
			// centre.
			radius = 1.000001018 * (1 - e * e) / (1 + e * MathUtil.cosDeg(anomaly + centre));
			// aberration: 20.4898" at 1 AU
			lon = mean + centre + angles[0].degrees() - 20.4898 / 3600.0 / radius;
			lat = 0.0;
		} else if (body == MOON) {
			SphericalPosition geometric = moon.pointFor(jdTT, 0.0);
			// Only longitude gets nutation; latitude and distance are used as given.
			lon = geometric.lon.degrees() + angles[0].degrees();
			lat = geometric.lat.degrees();
			radius = geometric.radius;
		} else {
			throw new IllegalArgumentException("no ephemeris for body " + body);
		}
		if ((flags & 4) != 0) {
			return new SphericalPosition(lon, 1, lat, 1, radius);
		}
		// Rotates the ecliptic direction about x by the true obliquity; y and x give right
		// ascension, z the declination.
		double sinE = angles[2].sin();
		double cosE = angles[2].cos();
		double sinLon = MathUtil.sinDeg(lon);
		double y = sinLon * cosE * MathUtil.cosDeg(lat) - MathUtil.sinDeg(lat) * sinE;
		double x = MathUtil.cosDeg(lon) * MathUtil.cosDeg(lat);
		double z = MathUtil.sinDeg(lat) * cosE + MathUtil.cosDeg(lat) * sinE * sinLon;
		return new SphericalPosition(Angle.azimuth(y, x), Angle.elevation(z, Math.sqrt(x * x + y * y)), radius);
	}

	/** Moon minus Sun apparent ecliptic longitude in degrees, [0, 360) */
	public double phaseAngle(double jdTT) {
		return elongation(MOON, jdTT);
	}

	/** the illuminated fraction of the Moon's disk: 0 at new moon, 0.5 at the quarters, 1 at full moon */
	public double age(double jdTT) {
		return illumination(jdTT);
	}

	/** the illuminated fraction of the Moon's disk, (1 - cos E) / 2 with E the angle between the Moon and the Sun */
	public double illumination(double jdTT) {
		// Example: Sun and Moon 90 degrees apart give (1 - 0) / 2 = 0.5. The null location is fine
		// since position ignores it.
		return (1 - position(MOON, jdTT, null, 4).angularDistanceTo(position(SUN, jdTT, null, 4)).cos()) / 2;
	}

	/** the body's apparent ecliptic longitude less the Sun's, in degrees, [0, 360) */
	public double elongation(int body, double jdTT) {
		return MathUtil.mod(position(body, jdTT, null, 4).lon.degrees() - position(SUN, jdTT, null, 4).lon.degrees(), 360.0);
	}

	/** the hour angle of the body, (-pi, pi], at the given Julian day (UT) */
	public Angle horizonState(int body, double jdUT, Location location, int flags) {
		// Clears bit 4 so position returns right ascension, which the hour angle needs.
		SphericalPosition equatorial = position(body, TimeScale.toEphemerisTime(jdUT), location, flags & ~4);
		return new Angle(location.getSiderealAngle(jdUT, true).radians - equatorial.lon.radians, 0, -3);
	}

	/**
	 * Azimuth (from North through East) and altitude of the body seen from the location at the given
	 * Julian day (UT), with parallax and without refraction; the radius is the distance in AU.
	 */
	public SphericalPosition topocentricPosition(int body, double jdUT, Location location) {
		SphericalPosition equatorial = position(body, TimeScale.toEphemerisTime(jdUT), location, 0);
		Angle hourAngle = location.getSiderealAngle(jdUT, true).subtract(equatorial.lon);
		// geocentric vector with x towards the meridian on the equator, y towards the East, z north
		double x = equatorial.radius * equatorial.lat.cos() * hourAngle.cos() - location.rhoCos * EARTH_RADIUS;
		double y = -equatorial.radius * equatorial.lat.cos() * hourAngle.sin();
		double z = equatorial.radius * equatorial.lat.sin() - location.rhoSin * EARTH_RADIUS;
		// Rotates by the geographic latitude into the horizon frame: up along the vertical, north
		// along the meridian.
		double up = location.latitude.cos() * x + location.latitude.sin() * z;
		double north = location.latitude.cos() * z - location.latitude.sin() * x;
		return new SphericalPosition(Angle.azimuth(y, north), Angle.elevation(up, Math.sqrt(north * north + y * y)),
				Math.sqrt(x * x + y * y + z * z));
	}

	/** the synodic period in days: the lunation for the Moon, the tropical year for the Sun */
	public double searchPeriod(int body) {
		return period(body, 29.530588853, 365.24219);
	}

	/** the anomalistic period in days */
	public double orbitPeriod(int body) {
		return period(body, 27.554549886, 365.259636);
	}

	private static double period(int body, double moonDays, double sunDays) {
		if (body != SUN && body != MOON) {
			throw new IllegalArgumentException("no ephemeris for body " + body);
		}
		return body == MOON ? moonDays : sunDays;
	}

	/**
	 * The angle between the centres of the Sun and the Moon in degrees; valid when the Moon's
	 * penumbra touches the Earth, a solar eclipse somewhere.
	 */
	public Sample sample(double jdTT) {
		SphericalPosition sun = position(SUN, jdTT, null, 4);
		SphericalPosition moon = position(MOON, jdTT, null, 4);
		double separation = moon.angularDistanceTo(sun).degrees();
		double moonParallax = parallax(moon.radius);
		return new Sample(separation < semidiameter(sun) + 0.2725076 * moonParallax + moonParallax - parallax(sun.radius),
				separation);
	}

	/**
	 * The angle between the Moon's centre and the centre of the Earth's shadow in degrees; valid
	 * while the Moon touches the penumbra, or the umbra when umbra is true (Danjon's shadow radii).
	 */
	public Sample sampleAdjusted(double jdTT, boolean umbra) {
		SphericalPosition sun = position(SUN, jdTT, null, 4);
		SphericalPosition moon = position(MOON, jdTT, null, 4);
		// The shadow centre lies opposite the Sun: longitude plus 180 degrees, latitude negated,
		// same distance.
		double separation = moon.angularDistanceTo(new SphericalPosition(sun.lon.degrees() + 180.0, 1,
				-sun.lat.degrees(), 1, sun.radius)).degrees();
		double moonParallax = parallax(moon.radius);
		double shadow = 1.02 * (0.99834 * moonParallax + parallax(sun.radius) + (umbra ? -1 : 1) * semidiameter(sun));
		return new Sample(separation < shadow + 0.2725076 * moonParallax, separation);
	}

	/** the horizontal parallax in degrees of a body at the given distance in AU */
	private static double parallax(double radius) {
		// Example: 0.0025696 AU gives 4.2635e-5 / 0.0025696 = 0.01659, whose arcsine is about 0.95
		// degrees.
		return Math.toDegrees(Math.asin(EARTH_RADIUS / radius));
	}

	/** the Sun's semidiameter in degrees */
	private static double semidiameter(SphericalPosition sun) {
		// 959.63 arcseconds at 1 AU, shrinking with distance: 0.98 AU gives 959.63 / 3600 / 0.98,
		// about 0.272 degrees.
		return 959.63 / 3600.0 / sun.radius;
	}
}
