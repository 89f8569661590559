package app.almanac;

/**
 * Delivers the task's result to the success callback on the listener's executor.
 */
public final class k<TResult> implements Runnable {
  public final j<TResult> c;
  public final c_2<TResult> b;

  public k(j<TResult> dispatcher,
           c_2<TResult> task) {
    this.c = dispatcher;
    this.b = task;
  }

  @Override public final void run() {
    // The callback runs while holding the lock, so clearing c waits for it to finish.
    synchronized (c.b) {
      if (c.c != null) {
        c.c.a(b.a());
      }
    }
  }
}
