package app.almanac;

import java.util.concurrent.Executor;

/**
 * Success listener: dispatches only when the task reports b() true and a listener remains.
 */
public final class j<TResult> implements l<TResult> {
  public final Object b = new Object();

  public final Executor a;

  public a_2<? super TResult> c;

  public j(Executor executor, a_2<? super TResult> listener) {
    this.a = executor;
    this.c = listener;
  }

  @Override public final void a(c_2<TResult> task) {
    // Tasks where b() is false produce no callback at all.
    if (task.b()) {
      synchronized (b) {
        if (c == null) {
          return;
        }
      }
    }
    else {
      return;
    }

    a.execute(new k<TResult>(this, task));
  }
}
