package app.almanac;

/**
 * Runs one continuation and settles the dependent task with its result, error or cancellation.
 */
public final class g<TResult, TContinuationResult> implements Runnable {
  public final f<TResult, TContinuationResult> c;
  public final c_2<TResult> b;

  public g(f<TResult, TContinuationResult> dispatcher,
           c_2<TResult> task) {
    this.c = dispatcher;
    this.b = task;
  }

  @Override public final void run() {
    // A canceled source cancels the dependent task without running the continuation.
    if (((o<TResult>) b).d) {
      c.c.c();
      return;
    }
    TContinuationResult result;
    try {
      result = c.b.a(b);
    }
    catch (b_2 e) {
      // Unwraps b_2 so the dependent task fails with the original exception when it is one;
      // otherwise the wrapper itself is kept.
      if (e.getCause() instanceof Exception) {
        c.c.a((Exception) e.getCause());
      }
      else {
        c.c.a(e);
      }
      return;
    }
    catch (Exception e) {
      c.c.a(e);
      return;
    }
    // Reached only when the continuation returned without throwing.
    c.c.a(result);
  }
}
