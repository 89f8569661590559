package app.almanac;

/**
 * Deferred cancellation handler that unregisters the listener's entry from its owner.
 */
public final class i<TResult> implements Runnable {
  public final h<TResult> c;
  public final c_2<TResult> b;

  public i(h<TResult> dispatcher, c_2<TResult> task) {
    this.c = dispatcher;
    this.b = task;
  }

  @Override public final void run() {
    // Re-checks c under the lock, since it may have been cleared after scheduling.
    synchronized (c.b) {
      if (c.c != null) {
        c.b.b.a.d.m.l.k<TResult> listener = c.c;
        listener.b.b.remove(listener.a);
      }
    }
  }
}
