package app.almanac;

/**
 * Callback that receives the task's result, invoked only after the task succeeded.
 */
public interface a_2<TResult> {
  public void a(TResult result);
}
