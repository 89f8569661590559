/*
 * Owns one fresh TaskImpl, which getTask returns to callers as a Task.
 */
package app.almanac;

public class TaskCompletionSource<TResult> {
	public final TaskImpl<TResult> task = new TaskImpl<TResult>();

	public Task<TResult> getTask() {
		return task;
	}
}
