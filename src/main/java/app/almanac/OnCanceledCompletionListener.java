package app.almanac;

import java.util.concurrent.Executor;

/**
 * Cancellation listener; the lock guards the listener so a cleared listener is never dispatched.
 */
public final class OnCanceledCompletionListener<TResult> implements CompletionListener<TResult> {
  public final Object lock = new Object();

  public final Executor executor;

  public c.b.b.a.d.m.l.k<TResult> listener;

  /**
   * The executor decides which thread runs OnCanceledRunnable.
   */
  public OnCanceledCompletionListener(Executor executor, c.b.b.a.d.m.l.k<TResult> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  /**
   * Runs on every completion; nothing here checks whether the task was actually canceled.
   */
  @Override public final void onComplete(Task<TResult> task) {
    // Checked under the lock, but the executor is called outside it to avoid holding the lock while
    // scheduling.
    synchronized (lock) {
      if (listener == null) {
        return;
      }
    }
    executor.execute(new OnCanceledRunnable<TResult>(this, task));
  }
}
