/*
 * Wraps a Callable as a Runnable: run calls it and stores its return value, or any Exception it
 * throws, on the given task.
 */
package app.almanac;

import java.util.concurrent.Callable;

public final class CallableRunner implements Runnable {
   public final TaskImpl task;
   public final Callable callable;

   public CallableRunner(TaskImpl task, Callable callable) {
      this.task = task;
      this.callable = callable;
   }

   @Override public final void run() {
      try {
         task.setResult(callable.call());
      }
      catch (Exception e) {
         task.setException(e);
      }
   }
}
