/*
 * Keeps completion listeners and hands each one the finished task on flush. add and flush share
 * one lock; the flushing flag makes a second or reentrant flush return at once, so a single loop
 * drains every listener, including ones added while it runs.
 */
package app.almanac;

import java.util.ArrayDeque;
import java.util.Queue;

public final class CompletionListenerQueue<TResult> {
  public final Object lock = new Object();
  public Queue<CompletionListener<TResult>> queue;

  /**
   * True while the listeners are being dispatched.
   */
  public boolean flushing;

  /**
   * Dispatches the task to the listeners pending on this queue.
   */
  public final void flush(Task<TResult> task) {
    synchronized (lock) {
      if (queue == null || flushing) {
        return;
      }
      flushing = true;
    }
    while (true) {
      CompletionListener<TResult> listener;
      synchronized (lock) {
        listener = queue.poll();
        if (listener == null) {
          flushing = false;
          return;
        }
      }
      // Called outside the lock, so a listener may call add or flush without blocking on it.
      listener.onComplete(task);
    }
  }

  public final void add(CompletionListener<TResult> listener) {
    synchronized (lock) {
      if (queue == null) {
        queue = new ArrayDeque<CompletionListener<TResult>>();
      }
      queue.add(listener);
    }
  }
}
