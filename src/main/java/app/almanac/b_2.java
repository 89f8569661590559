package app.almanac;

/**
 * Unchecked wrapper so a continuation can throw a checked cause through its signature.
 */
public class b_2 extends RuntimeException {
	public b_2(Throwable throwable) {
		super(throwable);
	}
}
