/*
 * Unchecked exception that only wraps another throwable as its cause.
 */
package app.almanac;

public class RuntimeExecutionException extends RuntimeException {
	public RuntimeExecutionException(Throwable throwable) {
		super(throwable);
	}
}
