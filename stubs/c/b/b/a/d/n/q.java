// Stand-in for the text helpers of the play-services library that the app calls: padding a number
// and writing an angle as degrees, minutes and seconds.
package c.b.b.a.d.n;

public final class q {
	/** the magnitude of an angle in degrees as degrees, minutes and seconds, e.g. 52°22'12" */
	public static String a(double degrees) {
		long seconds = Math.round(Math.abs(degrees) * 3600.0);
		return (seconds / 3600) + "\u00b0" + (seconds / 60 % 60) + "'" + (seconds % 60) + "\"";
	}

	/** the number left-padded with the character to the width */
	public static String a(int value, char padding, int width) {
		StringBuilder text = new StringBuilder(Integer.toString(value));
		while (text.length() < width) text.insert(0, padding);
		return text.toString();
	}
}
