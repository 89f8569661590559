/*
 * Defers result delivery as a Runnable: when run, it hands the stored handler and completion
 * source to PendingCallHandler's static deliverResult.
 */
package api.internal.tasks;

import app.almanac.TaskCompletionSource;

public final class ResultDispatchTask implements Runnable {
    public final PendingCallHandler handler;
    public final TaskCompletionSource source;

    public ResultDispatchTask(PendingCallHandler pendingCallHandler, TaskCompletionSource taskSource) {
        this.handler = pendingCallHandler;
        this.source = taskSource;
    }

    @Override
    public final void run() {
        // The handler is passed explicitly because deliverResult is static.
        PendingCallHandler.deliverResult(this.handler, this.source);
    }
}
