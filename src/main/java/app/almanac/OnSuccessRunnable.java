package app.almanac;

/**
 * Delivers the task's result to the success callback on the listener's executor.
 */
public final class OnSuccessRunnable<TResult> implements Runnable {
  public final OnSuccessCompletionListener<TResult> dispatcher;
  public final Task<TResult> task;

  public OnSuccessRunnable(OnSuccessCompletionListener<TResult> dispatcher,
           Task<TResult> task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override public final void run() {
    // The callback runs while holding the lock, so clearing the listener waits for it to finish.
    synchronized (dispatcher.lock) {
      if (dispatcher.listener != null) {
        // The callback must not wait on another thread that needs dispatcher.lock, or both would
        // block.
        dispatcher.listener.onSuccess(task.getResult());
      }
    }
  }
}
