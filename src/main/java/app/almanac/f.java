package app.almanac;

import java.util.concurrent.Executor;

/**
 * Listener that, on completion, schedules a continuation and feeds its outcome into task c.
 */
public final class f<TResult, TContinuationResult>
    implements l<TResult> {
  public final Executor a;
  public final c.b.b.a.g.e<TResult, TContinuationResult> b;
  public final o<TContinuationResult> c;

  public f(Executor executor,
           c.b.b.a.g.e<TResult, TContinuationResult> continuation,
           o<TContinuationResult> task) {
    this.a = executor;
    this.b = continuation;
    this.c = task;
  }

  /**
   * Continuation work always goes through executor a, never on the completing thread directly.
   */
  @Override public final void a(c_2<TResult> task) {
    a.execute(new g<TResult, TContinuationResult>(this, task));
  }
}
