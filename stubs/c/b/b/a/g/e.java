// Stand-in for the Play services tasks library's continuation interface (Continuation):
// turns a settled task into the result of the task that follows it.
package c.b.b.a.g;

import app.almanac.c_2;

public interface e<TResult, TContinuationResult> {
	TContinuationResult a(c_2<TResult> task) throws Exception;
}
