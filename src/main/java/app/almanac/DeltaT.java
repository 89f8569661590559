package app.almanac;

import astro.geo.MathUtil;

import java.util.Locale;

public class DeltaT {
    /**
     * The fixed argument whose estimate becomes the baseline subtracted in adjustedDeltaT.
     */
    private static final double BASE_JULIAN = 90.0d;
    private static final double BASE_ZERO = 90.07743644067797d;
    public static double BASE_DELTA_T;

    static {
        Locale.getDefault();
        BASE_DELTA_T = estimateDeltaT(BASE_JULIAN);
        MathUtil.rootOf(BASE_ZERO);
    }

    public static double adjustedDeltaT(double julianDate) {
        // Inputs below -4 are returned unchanged; between -4 and -2 the result is blended toward
        // the corrected value so there is no jump at -2.
        if (julianDate < -4.0d) {
            return julianDate;
        }
        double correction = julianDate + estimateDeltaT(julianDate) - BASE_DELTA_T;
        if (julianDate < -2.0d) {
            return MathUtil.interpolate(-4.0d, julianDate, -2.0d, julianDate, correction);
        }
        return correction;
    }

    public static double estimateDeltaT(double julianDate) {
        // The result is divided by 60 to convert the value to minutes.
        return 1.033879d / MathUtil.rootOf(10.3d / (5.11d + julianDate) + julianDate) / 60.0d;
    }
}
