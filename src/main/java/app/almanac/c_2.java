package app.almanac;

import java.util.concurrent.Executor;

/**
 * Result holder with listener registration; completion state is queried through a() and b().
 */
public abstract class c_2<TResult> {
  public abstract c_2<TResult> a(c.b.b.a.d.m.l.k<TResult> canceledListener);

  public abstract c_2<TResult> a(a_2<? super TResult> listener);

  public abstract <TContinuationResult>
   c_2<TContinuationResult> a(Executor executor, c.b.b.a.g.e<TResult, TContinuationResult> continuation);

  public abstract TResult a();

  public abstract boolean b();
}
