package app.almanac;

/**
 * Deferred cancellation handler that unregisters the listener's entry from its owner.
 */
public final class OnCanceledRunnable<TResult> implements Runnable {
  public final OnCanceledCompletionListener<TResult> dispatcher;
  public final Task<TResult> task;

  public OnCanceledRunnable(OnCanceledCompletionListener<TResult> dispatcher, Task<TResult> task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override public final void run() {
    // Re-checks the listener under the lock, since it may have been cleared after scheduling.
    synchronized (dispatcher.lock) {
      if (dispatcher.listener != null) {
        c.b.b.a.d.m.l.k<TResult> listener = dispatcher.listener;
        // The removal runs while holding dispatcher.lock, so code that clears the listener under
        // that lock waits for it.
        listener.b.b.remove(listener.a);
      }
    }
  }
}
