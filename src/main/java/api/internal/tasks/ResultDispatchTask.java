package api.internal.tasks;

import lib.play.services.core.async.completion.TaskSource;

/**
 * Keeps both references until run, so delivery happens on whichever thread executes this task.
 */
public final class ResultDispatchTask implements Runnable {
    public final PendingCallHandler handler;
    public final TaskSource source;

    public ResultDispatchTask(PendingCallHandler pendingCallHandler, TaskSource taskSource) {
        this.handler = pendingCallHandler;
        this.source = taskSource;
    }

    @Override
    public final void run() {
        PendingCallHandler.deliverResult(this.handler, this.source);
    }
}
