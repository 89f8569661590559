package app.almanac;

import java.util.concurrent.Executor;

/**
 * Success listener: dispatches only when the task reports isSuccessful() true and a listener remains.
 */
public final class OnSuccessCompletionListener<TResult> implements CompletionListener<TResult> {
  public final Object lock = new Object();

  public final Executor executor;

  /**
   * The wildcard lets a listener for a supertype of TResult receive the result.
   */
  public OnSuccessListener<? super TResult> listener;

  public OnSuccessCompletionListener(Executor executor, OnSuccessListener<? super TResult> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  /**
   * This listener check is only a shortcut; OnSuccessRunnable checks again under the lock before
   * calling it.
   */
  @Override public final void onComplete(Task<TResult> task) {
    // Tasks where isSuccessful() is false produce no callback at all.
    if (task.isSuccessful()) {
      synchronized (lock) {
        if (listener == null) {
          return;
        }
      }
    }
    else {
      return;
    }

    executor.execute(new OnSuccessRunnable<TResult>(this, task));
  }
}
