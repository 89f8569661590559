package app.almanac;

import java.util.concurrent.Executor;

/**
 * Listener that, on completion, schedules a continuation and feeds its outcome into the dependent task.
 */
public final class ContinueWithCompletionListener<TResult, TContinuationResult>
    implements CompletionListener<TResult> {
  /**
   * With ImmediateExecutor the continuation runs inline on the thread that calls onComplete.
   */
  public final Executor executor;
  public final c.b.b.a.g.e<TResult, TContinuationResult> continuation;
  /**
   * The dependent task; it is settled only by ContinueWithRunnable, not here.
   */
  public final TaskImpl<TContinuationResult> task;

  public ContinueWithCompletionListener(Executor executor,
           c.b.b.a.g.e<TResult, TContinuationResult> continuation,
           TaskImpl<TContinuationResult> task) {
    this.executor = executor;
    this.continuation = continuation;
    this.task = task;
  }

  /**
   * Continuation work always goes through the executor, never on the completing thread directly.
   */
  @Override public final void onComplete(Task<TResult> completed) {
    executor.execute(new ContinueWithRunnable<TResult, TContinuationResult>(this, completed));
  }
}
