package app.almanac;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Holder for the shared main-thread executor.
 */
public final class TaskExecutors {
  /**
   * An {@link Executor} that runs tasks on the main application thread.
   */
  public static final Executor MAIN_THREAD = new MainThreadExecutor();

  /**
   * Posts each command to the main looper, so it runs later, never inline.
   */
  public static final class MainThreadExecutor implements Executor {
    /**
     * Bound to the main looper whichever thread loads the class, so commands wait behind
     * main-thread work already queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override public final void execute(Runnable command) {
      handler.post(command);
    }
  }
}
