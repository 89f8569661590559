package api.internal.tasks;

import lib.play.services.core.api.ErrorResult;

/**
 * Throws ClassCastException when run unless the handler's sink is a
 * ConnectionManager.ConnectionCallback.
 */
public final class ErrorDeliveryTask implements Runnable {
    public final PendingCallHandler handler;

    public ErrorDeliveryTask(PendingCallHandler pendingCallHandler) {
        this.handler = pendingCallHandler;
    }

    @Override
    public final void run() {
        // Reports an error result with code 4 to the handler's sink
        ((ConnectionManager.ConnectionCallback) this.handler.sink).deliverError(new ErrorResult(4, null, null));
    }
}
