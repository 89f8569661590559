package app.almanac;

/**
 * Completion hook registered on a task's listener queue.
 */
public interface l<TResult> {
  /**
   * Called with the task once it has completed.
   *
   * @param task completed task
   */
  public void a(c_2<TResult> task);
}
