/*
 * Runs one continuation on the executor chosen by ContinueWithCompletionListener and settles that
 * listener's dependent task. A canceled antecedent cancels it, a thrown exception fails it, and
 * otherwise the continuation's return value becomes its result.
 */
package app.almanac;

public final class ContinueWithRunnable<TResult, TContinuationResult> implements Runnable {
  public final ContinueWithCompletionListener<TResult, TContinuationResult> dispatcher;
  public final Task<TResult> task;

  public ContinueWithRunnable(ContinueWithCompletionListener<TResult, TContinuationResult> dispatcher,
           Task<TResult> task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override public final void run() {
    // On cancel, the continuation is never called.
    if (((TaskImpl<TResult>) task).canceled) {
      dispatcher.task.cancel();
      return;
    }
    TContinuationResult result;
    try {
      // If the continuation calls getResult on a failed antecedent, TaskImpl throws
      // RuntimeExecutionException, which the first catch handles.
      result = dispatcher.continuation.a(task);
    }
    catch (RuntimeExecutionException e) {
      // Unwraps RuntimeExecutionException so the dependent task fails with the original exception
      // when it is one; otherwise the wrapper itself is kept.
      if (e.getCause() instanceof Exception) {
        dispatcher.task.setException((Exception) e.getCause());
      }
      else {
        dispatcher.task.setException(e);
      }
      return;
    }
    catch (Exception e) {
      dispatcher.task.setException(e);
      return;
    }
    dispatcher.task.setResult(result);
  }
}
