package app.text;

/**
 * Starts the string builders that the app's toString and label methods append to.
 */
public class Formatter {
	/**
	 * Starts with the given text; callers append to the returned builder.
	 */
	public static StringBuilder start(String text) {
		return new StringBuilder(text);
	}
}
