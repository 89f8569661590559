// Stand-in for Play services' API manager (GoogleApiManager): runs a client's call later on the
// main thread and settles the caller's task with the outcome.
package api.internal.tasks;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import app.almanac.TaskCompletionSource;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.common.ConnectionResult;

public final class ConnectionManager {
	public final Handler a = new Handler(Looper.getMainLooper());

	/**
	 * Posts the call (method 0: the client's last location for the request); the task in source
	 * settles when the main looper gets to it, never before this returns.
	 */
	public final void a(c.b.b.a.d.m.d client, int method, LocationRequest request, TaskCompletionSource<Location> source,
			StatusExceptionFactory mapper) {
		a.post(new ResultDispatchTask(new PendingCallHandler(client, client.a, mapper), source));
	}

	/**
	 * Told when the connection behind a call fails.
	 */
	public interface ConnectionCallback extends ResultSink {
		void deliverError(ConnectionResult result);
	}
}
