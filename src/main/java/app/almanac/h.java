package app.almanac;

import java.util.concurrent.Executor;

/**
 * Cancellation listener; the lock b guards c so a cleared listener is never dispatched.
 */
public final class h<TResult> implements l<TResult> {
  public final Object b = new Object();

  public final Executor a;

  public c.b.b.a.d.m.l.k<TResult> c;

  public h(Executor executor, c.b.b.a.d.m.l.k<TResult> listener) {
    this.a = executor;
    this.c = listener;
  }

  @Override public final void a(c_2<TResult> task) {
    // Checked under the lock, but the executor is called outside it to avoid holding b while
    // scheduling.
    synchronized (b) {
      if (c == null) {
        return;
      }
    }
    a.execute(new i<TResult>(this, task));
  }
}
