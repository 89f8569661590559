package app.almanac;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Lazily created listener queue drained once per completion.
 */
public final class m<TResult> {
  public final Object a = new Object();
  public Queue<l<TResult>> b;

  /**
   * True while the listeners are being dispatched.
   */
  public boolean c;

  /**
   * Dispatches the task to the listeners pending on this queue.
   */
  public final void a(c_2<TResult> task) {
    synchronized (a) {
      // Returns early if nothing was ever queued or another thread is already draining, so each
      // listener runs once.
      if (b == null || c) {
        return;
      }
      c = true;
    }
    while (true) {
      l<TResult> listener;
      synchronized (a) {
        // Polls under the lock but calls the listener outside it, so listeners may enqueue more
        // without deadlock.
        listener = b.poll();
        if (listener == null) {
          // Flag is cleared in the same lock as the empty poll, so a later add sees a fresh
          // dispatch.
          c = false;
          return;
        }
      }
      listener.a(task);
    }
  }

  public final void a(l<TResult> listener) {
    synchronized (a) {
      if (b == null) {
        b = new ArrayDeque<l<TResult>>();
      }
      b.add(listener);
    }
  }
}
