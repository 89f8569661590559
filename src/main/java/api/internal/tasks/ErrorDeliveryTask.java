package api.internal.tasks;

import com.google.android.gms.common.ConnectionResult;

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
        ((ConnectionManager.ConnectionCallback) this.handler.sink).deliverError(new ConnectionResult(4, null, null));
    }
}
