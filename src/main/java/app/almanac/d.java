package app.almanac;

/**
 * Producer side: owns the task it hands out and exposes only its read view.
 */
public class d<TResult> {
	public final o<TResult> a = new o<TResult>();

	public c_2<TResult> a() {
		return a;
	}
}
