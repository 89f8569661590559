package app.almanac;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Holder for the shared main-thread executor.
 */
public final class e {
  /**
   * An {@link Executor} that runs tasks on the main application thread.
   */
  public static final Executor a = new a_2();

  /**
   * Posts each command to the main looper, so it runs later, never inline.
   */
  public static final class a_2 implements Executor {
    public final Handler b = new Handler(Looper.getMainLooper());

    @Override public final void execute(Runnable command) {
      b.post(command);
    }
  }
}
