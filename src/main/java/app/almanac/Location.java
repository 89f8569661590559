package app.almanac;

import astro.geo.Angle;
import astro.geo.MathUtil;
import app.text.Formatter;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class Location describes a location on Earth. A location consists of the geographic latitude and
 * longitude as well as the altitude above sea level.
 */

public class Location implements Cloneable {
	/** the ephemeris used by this location; by default the shared one of this class */
	public SunMoonEphemeris ephemerisModel = sunMoon;

	/** abbreviations; cache expensive constants related to this location's height above sea level,
   *  do not calculate trig functions of the latitude all the time */
  public double rhoCos, rhoSin;
  
//--- EPHEMERIS ----------------------------------------------------------------------

	/** a source of ephemeris data */
	public static Ephemeris ephemeris = new Ephemeris();

	/** the ephemeris of the Sun and the Moon appropriate for the default location */
	public static SunMoonEphemeris sunMoon;

//--- SYSTEM DEFAULTS ----------------------------------------------------------------

	/** system time zone; here cached for fast access */
	public static TimeZone systemTimeZone = (TimeZone)TimeZone.getDefault().clone();

	/** create the shared ephemeris */
	static {
		// The static initializer runs before any instance exists, so the instance field
		// ephemerisModel of every new location starts out referring to this shared ephemeris.
		sunMoon = new SunMoonEphemeris();
	}

	/**
	 * Create a new location with height above sea level set to sea level.
	 *
	 * @param longitude  the longitude in degrees (East is positive).
	 * @param latitude   the latitude in degrees (North is positive).
	 */

	public Location(double longitude, double latitude) {
		this.longitude = new Angle(longitude, 1);
		this.latitude = new Angle(latitude, 1);
		this.altitude = 0.0;
		this.name = null;

		// get the time zone ID; test for system time zone
		String zoneName = "OS".equals("UTC") ? null : "UTC";
		if (zoneName == null) zone = systemTimeZone;
		else if (zoneName != null) zone = TimeZone.getTimeZone(zoneName);
		// A time zone that is still null falls back to the JVM default and is flagged, so that
		// toString prints "unknown" rather than a zone ID.
		if (zone == null) {
			usesDefaultZone = true;
			zone = TimeZone.getDefault();
		}
		// Must come after latitude and altitude are set, since it reads both; rhoCos and rhoSin go
		// stale if either field changes later without another call.
		updateParallax();
	}

  /**
   * Update the cached abbreviations.  Called by the constructors.
   */
  public final void updateParallax() {
    // correct the geocentric latitude for the effects of a non-spherical Earth
    double theta = latitude.radians;
    // Close to plus or minus pi/2 the tangent of the latitude grows without bound, so the direct
    // formula is used only below the lower threshold, blended between the two thresholds, and
    // skipped beyond the upper one.
    if (Math.abs(theta) > 1.5707915) {
      // latitudes beyond this limit are used unchanged
    } else if (Math.abs(theta) > 1.5707866)
      theta = MathUtil.interpolate(Math.signum(theta)*1.5707915,theta,Math.signum(theta)*1.5707866,theta,
                            Math.atan(Math.tan(1.5707866)*0.9966471416431749));
    else
      theta = Math.atan(latitude.tan() * 0.9966471416431749);
    
    // calculate abbreviations
    rhoSin = 0.9966471416431749*Math.sin(theta)+altitude/6378.14/1000.0*latitude.sin();
    // altitude/6378.14/1000 turns meters into Earth radii of 6378.14 km, so 1000 m adds about
    // 0.000157; this term follows the geographic latitude, not theta.
    rhoCos = Math.cos(theta)+altitude/6378.14/1000.0*latitude.cos();
  }
	
  /** convert a Calendar date to the corresponding Julian Day number; the conversion takes the time
   *  zone of this location into account */
  public double toJulianDay(int y, int m, int d) {
    // The date is taken as local midnight in this location's zone, so the same calendar date gives
    // different Julian Days for different zones.
    return Calendars.dateToJulianDay(y,m,d,0,0,0.0,zone);
  }

	// --- COPYING ------------------------------------------------------------------------------

	/** This location's height above sea level in meters */
	public double altitude;
	
	/** This location's geographic latitude */
	public Angle latitude;
	
	/** This location's geographic longitude */
	public Angle longitude;
	
	  /** This location's name */
  public String name;

  /** Return a shallow copy of this location.
   *
   * @return the cloned location.
   */
  @Override
  public Object clone() {
    // The int hashCache is copied with the rest, so a clone whose coordinates or name are changed
    // afterwards keeps the original's hash code.
    Object result = null;
    try {
        // call super.clone; we know super[=Object].clone always succeeds
        result = super.clone();
    } catch (CloneNotSupportedException e) { }
    // The copy shares the Angle, TimeZone and cached objects with the original, so changing one
    // through a shared object is visible in both.
    return result;
  }
	
	  // --- PRINT METHODS ----------------------------------------------------------------------

  /** the time zone of this location */
  public TimeZone zone = Calendars.utc;

  /** a flag indicating that no time zone was given for this location and the system default is used */
  public boolean usesDefaultZone = false;

  /**
	 * Get a string representation of this location. This method returns a string that can be
	 * used to identify locations. It is prefixed by the letter 'D'.
	 *
	 * @return a string representation of this location.
	 */

	@Override
	public String toString() {
		// Only these locals are reassigned; the fields stay unchanged, so printing never alters
		// the location.
		Angle    displayedLongitude = longitude;
		Angle     displayedLatitude = latitude;
		// A displayed altitude of 0 is left out of the string; any other value follows an
		// underscore before the zone name.
		int displayedAltitude = MathUtil.roundToInt(altitude);
		// The altitude is clamped to five digits in either direction, so for example 123456 m is
		// printed as 99999.
		if (displayedAltitude <= -100000) {
			displayedAltitude = -99999;
		} else if (displayedAltitude >= 100000) {
			displayedAltitude = 99999;
		}
		// Example: longitude -0.5 degrees is negated to 0.5 and printed with suffix W; +0.5 keeps
		// its value with suffix E.
		String longitudeSuffix;
		// Zero longitude and zero latitude count as West and South; the angle is negated so that
		// only its magnitude is printed before the letter.
		if (displayedLongitude.radians <= 0.0) {
			displayedLongitude = displayedLongitude.scaled(-1.0,-3);
      longitudeSuffix = "W";
		} else {
      longitudeSuffix = "E";
		}
		String latitudeSuffix;
		if (displayedLatitude.radians <= 0.0) {
			displayedLatitude = displayedLatitude.scaled(-1.0,-3);
      latitudeSuffix = "S";
		} else {
      latitudeSuffix = "N";
		}
		// scan the name for control or non-Latin-1 characters
		String displayedName = name;
		if (name != null)
			for (int i=0; i<displayedName.length(); i++) {
				char c = name.charAt(i);
				if (('\u0080' <= c && c <= '\u009F') || c > '\u00FF') {
          break;
				}
			}
		// correct the name of the time zone if in doubt
		String displayedZoneName = zone==systemTimeZone ? "OS" :
      usesDefaultZone? "unknown" : zone.getID().replace('/','*');
		// The parts are written in a fixed order: longitude, latitude, optional altitude, zone
		// name, then the name after a double dash.
		return Formatter.start("D")
			.append(displayedLongitude.format("&###d&##m&##s")).append(longitudeSuffix)
      .append(displayedLatitude.format("&##d&##m&##s")).append(latitudeSuffix)
			.append(displayedAltitude==0 ? "" : "_"+displayedAltitude).append("_")
			.append(displayedZoneName).append("--")
			.append(displayedName==null ? "" : displayedName)
			.toString();
	}

  /** time, sidereal angle source and angle of the last call to getSiderealAngle */
  public double cachedTime;
  public boolean cachedEstimate;
  /**
   * Null until the first call, which guarantees that the first call computes.
   */
  public Angle cachedAngle;

  /**
	 * Returns this location's local sidereal angle: the Greenwich sidereal angle at the given point
	 * in time plus the longitude.
	 * The result is cached for repeated calls with the same time value and flag.
	 *
	 * @param  t  the time value in Julian days.
   * @param  acceptEstimate  if true, the apparent sidereal angle is taken from this location's
   *             ephemeris, otherwise the mean one from <code>SunMoonEphemeris.meanSiderealAngle</code>.
	 * @return the angle at <code>t</code>.
	 */

  public synchronized Angle getSiderealAngle(double t, boolean acceptEstimate) {
    // skip the expensive sidereal angle calculations when not necessary
        if (cachedAngle==null || cachedTime!=t || cachedEstimate!=acceptEstimate) {
      // apparentSiderealAngle is static, so this call resolves by the declared type of
      // ephemerisModel and does not depend on which object the field holds.
      double greenwich = (acceptEstimate) ? ephemerisModel.apparentSiderealAngle(t) : SunMoonEphemeris.meanSiderealAngle(t);
      Angle greenwichAngle = new Angle(greenwich, 1);
      // The Greenwich angle and the longitude are added in radians and put in [0, 2pi).
      cachedAngle = new Angle(greenwichAngle.radians + longitude.radians, -2);
      // The cache key uses exact comparison: a t that differs in its last bit recomputes, and a
      // NaN t never matches and recomputes every time.
      cachedTime = t;
      cachedEstimate = acceptEstimate;
    }
    // The same Angle object is returned to every caller until t or acceptEstimate changes.
    return cachedAngle;
  }

	/**
	 * Creates a location with the given position, time zone and name.
	 *
	 * @param longitude  the longitude in degrees (East is positive).
	 * @param latitude   the latitude in degrees (North is positive).
	 * @param altitude   the height above sea level in meters.
	 * @param timezone  the time zone; if null, the system default is used.
	 * @param name    the name of the location.
	 */

	public Location(double longitude, double latitude, double altitude, TimeZone timezone, String name) {
		this.longitude = new Angle(longitude, 1);
		this.latitude = new Angle(latitude, 1);
		this.altitude = altitude;
		this.name = name;
		// A null zone is replaced by TimeZone.getDefault() and flagged, so toString prints unknown
		// instead of the zone ID.
		if (timezone == null) {
			usesDefaultZone = true;
			zone = TimeZone.getDefault();
		} else zone = timezone;
		// Runs last so the cached abbreviations match the final latitude and altitude.
		updateParallax();
	}
	
	/**
	 * Same as the full constructor with the altitude at sea level.
	 */
	public Location(double longitude, double latitude, TimeZone timezone, String name) {
		this(longitude, latitude, 0.0, timezone, name);
	}

	// --- SPECIAL LOCATIONS ----------------------------------------------------------------------
	
	/**
	 * Constructs an instance of class <b>Location</b> set to 0&deg; 51.477&deg; N,
	 * 0&thinsp;m elevation, UTC time zone.  The name is set to <code>null</code>.
	 */
	public Location() {
		// An explicit UTC zone is passed, so usesDefaultZone stays false here.
		this(0.0, 51.477, 0.0, TimeZone.getTimeZone("UTC"), null);
	}

	// --- TIME ZONE AND DAYLIGHT SAVING TIME CALCULATIONS ----------------------------------------
	
	/**
	 * Returns the length of the specified day at this location in minutes. Most days have
	 * 1440 minutes per day, but days entering or leaving daylight saving time differ.
	 *
	 * @param y  the date's 4-digit year.
	 * @param m  the date's month, between 1 and 12.
	 * @param d  the date's day in month, between 1 and 31.
	 * @return the minutes per day for the specified date in the time zone of this location.
	 */
	public int minutesInDay(int y, int m, int d) {
		// Daylight saving changes are handled by measuring one calendar day in the zone instead of
		// assuming 24 hours.
		Calendar c = Calendars.createCalendar(y,m,d,0,0,0,zone);
		// clear() resets every field, milliseconds included, so t0 is exactly local midnight of
		// the given date.
		c.clear();
		// Calendar months count from zero, hence m-1: m = 6 sets index 5.
		c.set(y,m-1,d,0,0);
		long t0 = c.getTimeInMillis();
		// Adding one DATE keeps local midnight, so a day losing an hour gives 23 h = 1380 minutes
		// and a day gaining one gives 1500.
		c.add(Calendar.DATE,1);
		long t1 = c.getTimeInMillis();
		// Example: an ordinary day spans 86400000 ms, and 86400000 / 60000 = 1440 minutes.
		return (int)((t1-t0)/60000L);
	}
	
	/**
	 * Returns the geographic latitude of this location.
	 * 
	 * @return this location's geographic latitude.
	 */
	public Angle getLatitude() {
		// Returns the field itself, so the caller shares this location's Angle object.
		return latitude;
	}
	
  // hash code calculation
  public int hashCache = -1;
	
  /**
   * Returns a hash code for this location. This hash code is based on the location's geographic
   * longitude and latitude, its name, altitude, and time zone.
   * 
   * @return the hash code for this location.
   */
  @Override
  public int hashCode() {
    // The hash is computed once from name, coordinates, altitude and raw offset; later changes to
    // these fields do not change the cached value.
    if (hashCache == -1) {
      // A null name is concatenated as the text null. A computed hash of exactly -1 looks uncached
      // and is recomputed on every call.
      hashCache = (name + longitude + latitude + altitude + zone.getRawOffset()).hashCode();
    }
    return hashCache;
  }
}
