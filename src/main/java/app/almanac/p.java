package app.almanac;

import java.util.concurrent.Callable;

/**
 * Runs a callable and settles the task with its return value or thrown exception.
 */
public final class p implements Runnable {
   public final o b;
   public final Callable c;

   public p(o task, Callable callable) {
      this.b = task;
      this.c = callable;
   }

   @Override public final void run() {
      try {
         Object result = c.call();
         b.a(result);
      }
      catch (Exception e) {
         // Only Exception is caught; an Error escapes and leaves the task unsettled.
         b.a(e);
      }
   }
}
