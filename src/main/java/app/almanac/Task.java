package app.almanac;

import java.util.concurrent.Executor;

/**
 * Result holder with listener registration; completion state is queried through getResult() and isSuccessful().
 */
public abstract class Task<TResult> {
  public abstract Task<TResult> addOnCanceledListener(c.b.b.a.d.m.l.k<TResult> canceledListener);

  public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

  /**
   * Per ContinueWithRunnable, the returned task takes on the continuation's result or exception,
   * or the source's cancellation.
   */
  public abstract <TContinuationResult>
   Task<TContinuationResult> continueWith(Executor executor, c.b.b.a.g.e<TResult, TContinuationResult> continuation);

  public abstract TResult getResult();

  public abstract boolean isSuccessful();
}
