package app.almanac;

import astro.geo.MathUtil;

/**
 * Atmospheric refraction by Saemundsson's formula, in degrees of altitude.
 */
public class Refraction {
    /**
     * The altitude of the zenith, whose refraction is the baseline subtracted in apparentAltitude.
     */
    private static final double ZENITH = 90.0d;
    public static double ZENITH_REFRACTION;

    static {
        // ZENITH is a compile-time constant, so refraction(ZENITH) sees 90 here; subtracting the
        // result makes apparentAltitude(90) return 90.
        ZENITH_REFRACTION = refraction(ZENITH);
    }

    public static double apparentAltitude(double altitude) {
        // Inputs below -4 are returned unchanged; between -4 and -2 the result is blended toward
        // the corrected value so there is no jump at -2.
        if (altitude < -4.0d) {
            return altitude;
        }
        double correction = altitude + refraction(altitude) - ZENITH_REFRACTION;
        if (altitude < -2.0d) {
            return MathUtil.interpolate(-4.0d, altitude, -2.0d, altitude, correction);
        }
        return correction;
    }

    /**
     * Altitude in degrees. Example: 0 gives 10.3/5.11 = 2.016 degrees, a tangent of about 0.0352,
     * so 29.4 arcminutes or 0.49 degrees.
     */
    public static double refraction(double altitude) {
        // The formula gives arcminutes; dividing by 60 gives degrees.
        return 1.033879d / MathUtil.tanDeg(10.3d / (5.11d + altitude) + altitude) / 60.0d;
    }
}
