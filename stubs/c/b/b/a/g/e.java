// Stand-in for the Play services tasks library's continuation interface (Continuation):
// turns a settled task into the result of the task that follows it.
package c.b.b.a.g;

import app.almanac.Task;

public interface e<TResult, TContinuationResult> {
	TContinuationResult a(Task<TResult> task) throws Exception;
}
