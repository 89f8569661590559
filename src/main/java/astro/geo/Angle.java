package astro.geo;

/**
 * An immutable angle held in radians. A unit of 1 means the value is in degrees, any other unit
 * radians; a range of -2 puts the angle in [0, 2pi), -3 in (-pi, pi], any other range keeps it.
 */
public class Angle {
	/**
	 * Can be shared freely, since no field of an Angle ever changes.
	 */
	public static final Angle ZERO = new Angle(0.0);

	public final double radians;
	/** equal angles give equal bits */
	public final int hashBits;

	public Angle(double radians) {
		this.radians = radians;
		this.hashBits = Double.hashCode(radians);
	}

	public Angle(double value, int unit) {
		this(unit == 1 ? Math.toRadians(value) : value);
	}

	public Angle(double value, int unit, int range) {
		// new Angle(370, 1, -2) holds 10 degrees, stored as radians.
		this(reduce(unit == 1 ? Math.toRadians(value) : value, range));
	}

	public static double reduce(double radians, int range) {
		if (range == -2) return MathUtil.mod(radians, 2 * Math.PI);
		// 3pi/2 becomes -pi/2; pi stays pi, and -pi becomes pi.
		if (range == -3) return MathUtil.wrap(radians, 2 * Math.PI);
		return radians;
	}

	public double sin() {
		return Math.sin(radians);
	}

	public double cos() {
		return Math.cos(radians);
	}

	public double tan() {
		return Math.tan(radians);
	}

	public double degrees() {
		return Math.toDegrees(radians);
	}

	public Angle add(Angle other) {
		return new Angle(radians + other.radians);
	}

	public Angle subtract(Angle other) {
		return new Angle(radians - other.radians);
	}

	public Angle scaled(double factor, int range) {
		// Unit 0, so the scaled value is taken as radians.
		return new Angle(radians * factor, 0, range);
	}

	public static Angle atan2(double y, double x) {
		return new Angle(Math.atan2(y, x));
	}

	/** the direction of (x, y) in [0, 2pi) */
	public static Angle azimuth(double y, double x) {
		// atan2(-1, 0) = -pi/2 becomes 3pi/2.
		return new Angle(Math.atan2(y, x), 0, -2);
	}

	/** the angle above the plane of a point at height z and distance r from the axis */
	public static Angle elevation(double z, double r) {
		return new Angle(Math.atan2(z, r));
	}

	/**
	 * Writes the magnitude as degrees, minutes and seconds: each run of '#' after '&' is one field,
	 * padded to that many digits and followed by the letter after it, so "&##d&##m" gives "04d53m".
	 */
	public String format(String pattern) {
		// Rounded to whole seconds before splitting, so 59.9996" carries into the minute. The sign
		// is dropped. 4.8833 degrees gives 17580 s, split as 4, 53, 0.
		long seconds = Math.round(Math.abs(degrees()) * 3600.0);
		long[] fields = {seconds / 3600, seconds / 60 % 60, seconds % 60};
		StringBuilder result = new StringBuilder();
		int field = 0;
		for (String part : pattern.split("&")) {
			// A leading '&' leaves an empty first part, which is skipped without using a field.
			if (part.isEmpty()) continue;
			// The '#' run must open the part; whatever follows the last '#' is copied as text.
			int width = part.lastIndexOf('#') + 1;
			// Fields past the third reuse the seconds. A part with no '#' still writes at least
			// one digit.
			result.append(MathUtil.pad("0".repeat(Math.max(width, 1)), (int) fields[Math.min(field++, 2)]))
					.append(part.substring(width));
		}
		return result.toString();
	}

	public boolean equals(Object other) {
		return other instanceof Angle && ((Angle) other).radians == radians;
	}

	public int hashCode() {
		return hashBits;
	}

	public String toString() {
		return degrees() + "\u00b0";
	}
}
