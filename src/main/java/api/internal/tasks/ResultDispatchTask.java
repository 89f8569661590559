package api.internal.tasks;

import app.almanac.d;

/**
 * Keeps both references until run, so delivery happens on whichever thread executes this task.
 */
public final class ResultDispatchTask implements Runnable {
    public final PendingCallHandler handler;
    public final d source;

    public ResultDispatchTask(PendingCallHandler pendingCallHandler, d taskSource) {
        this.handler = pendingCallHandler;
        this.source = taskSource;
    }

    @Override
    public final void run() {
        PendingCallHandler.deliverResult(this.handler, this.source);
    }
}
