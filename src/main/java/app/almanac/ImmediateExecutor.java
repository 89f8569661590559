/*
 * Runs each submitted Runnable at once on the caller's thread.
 */
package app.almanac;

import java.util.concurrent.Executor;

public final class ImmediateExecutor implements Executor {
  @Override
  public final void execute(Runnable runnable) {
    runnable.run();
  }
}
