package app.almanac;

/**
 * Completion hook registered on a task's listener queue.
 */
public interface CompletionListener<TResult> {
  /**
   * Called with the task once it has completed.
   *
   * @param task completed task
   */
  public void onComplete(Task<TResult> task);
}
