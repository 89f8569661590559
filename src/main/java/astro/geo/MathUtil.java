package astro.geo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.Locale;

public class MathUtil {
	public static Locale defaultLocale;

	static {
		defaultLocale = Locale.getDefault();
	};

	public static class NullSafeComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Lets sort handle lists mixing nulls and unrelated types.
			return compareNullSafe(o1,o2); // allows nulls among otherwise non-comparable Objects
		}
	}

	public static int compareNullSafe(Object o1, Object o2) {
		int compared;
		// Nulls sort before every non-null value.
		if (o1 == null && o2 == null) compared =  0;
		else if (o1 == null && o2 != null) compared =  -1;
		else if (o1 != null && o2 == null) compared =  1;
		else if (o1 instanceof Comparable && o1.getClass() == o2.getClass() && !(o1 instanceof String)) {
			compared = ((Comparable)o1).compareTo(o2);
		} else {
			String str1 = o1.toString();
			String str2 = o2.toString();
			compared = str1.compareToIgnoreCase(str2);
			if (compared==0) compared = str1.compareTo(str2);
		}
		return compared;
	}

	public static int toInt(Object o1) {
		int result = 0;
		if (o1 instanceof Number) {
			result = ((Number)o1).intValue();
		} else if (o1 instanceof Boolean) {
			result = ((Boolean)o1).booleanValue() ? 1 : 0; // Boolean
		} else if (o1 instanceof byte[]) {
			final byte[] bytes = (byte[])o1;
			for (int loopBytes=0, num = bytes.length; loopBytes<num; loopBytes++) {
				// Big-endian: each byte is appended below the earlier ones; more than four bytes
				// pushes the first ones out.
				result = result << 8 | (bytes[loopBytes]&0xff);
			}
		} else if (null != o1) {
			String str = o1.toString().trim();
			int radix = 10;
			if ( str.length() != 0) {
				if (str.charAt(0) == '+') str = str.substring(1);
				// Accepts a 0x prefix with optional sign; any parse failure yields 0, as do null
				// and blank input.
				if (str.startsWith("-0x")) {
					radix = 16;
					str = new StringBuilder("-").append(str.substring(3)).toString();
				} else if (str.startsWith("0x")) {
					radix = 16;
					str = str.substring(2);
				}
				try {
					result = Integer.parseInt(str, radix);
				} catch (NumberFormatException e) {
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * Bounds may be given in either order; with equal bounds the result is always that bound.
	 */
	public final static int clamp(int value, int lower, int upper) {
        if (lower == upper) {
            if ( value == lower ) return value;
        } else if (lower < upper) {
            if ( value < lower ) return lower;
            else if ( value > upper ) return upper;
            else return value;
        } else return clamp( value, upper, lower );
        return lower;
	}


	/** the floor of x: the civil day of Julian day j is floorToInt(j + 0.5) */
	public static int floorToInt(double x) {
		return (int) Math.floor(x);
	}

	public static int roundToInt(double x) {
		return (int) Math.round(x);
	}

	public static long floorDiv(long x, long y) {
		return Math.floorDiv(x, y);
	}

	/** x reduced to [0, m) */
	public static double mod(double x, double m) {
		return x - m * Math.floor(x / m);
	}

	/** x reduced to (-m/2, m/2] */
	public static double wrap(double x, double m) {
		return x - m * Math.ceil(x / m - 0.5);
	}

	/** the straight line through (x0, y0) and (x1, y1) at x */
	public static double interpolate(double x0, double x, double x1, double y0, double y1) {
		return y0 + (y1 - y0) * (x - x0) / (x1 - x0);
	}

	public static double clampUnit(double x) {
		return Math.max(-1.0, Math.min(1.0, x));
	}

	public static double sinDeg(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	public static double cosDeg(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	/** the tangent of x degrees */
	public static double tanDeg(double x) {
		return Math.tan(Math.toRadians(x));
	}

	public static String pad(String pattern, int value) {
		return formatNumber(pattern, value);
	}

	/**
	 * '0' and '#' before the point are digits always written, so "-000#" gives "2024" and "-0044";
	 * '#' after the point are digits written when not zero, so "#.#####" gives "0.25" for 0.25.
	 * A leading '-' only marks a sign, written for negative values; other characters are kept.
	 */
	public static String formatNumber(String pattern, double value) {
		int point = pattern.indexOf('.');
		String whole = point < 0 ? pattern : pattern.substring(0, point);
		String fraction = point < 0 ? "" : pattern.substring(point);
		return new DecimalFormat(whole.replace("-", "").replace('#', '0') + fraction, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

}
