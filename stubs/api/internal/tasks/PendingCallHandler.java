// Stand-in for Play services' pending location call: answers it from the platform
// LocationManager's last known location.
package api.internal.tasks;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.almanac.TaskCompletionSource;
import com.google.android.gms.common.api.Status;

public final class PendingCallHandler {
	/**
	 * Status code of a call that found no location (Play services' INTERNAL_ERROR).
	 */
	public static final int NO_LOCATION = 8;

	/**
	 * The client the call belongs to.
	 */
	public final ResultSink sink;
	public final Context context;
	public final StatusExceptionFactory mapper;

	public PendingCallHandler(ResultSink sink, Context context, StatusExceptionFactory mapper) {
		this.sink = sink;
		this.context = context;
		this.mapper = mapper;
	}

	/**
	 * Settles the task with the newest last known location of the enabled providers, or with the
	 * mapper's exception when there is none or the location permission is gone.
	 */
	public static void deliverResult(PendingCallHandler handler, TaskCompletionSource<Location> source) {
		LocationManager manager = (LocationManager) handler.context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String message = "No last known location";
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		}
		catch (SecurityException e) {
			best = null;
			message = e.getMessage();
		}
		if (best != null) {
			source.task.setResult(best);
		}
		else {
			// With no location this stub fails the task, while Play services' getLastLocation
			// succeeds with null.
			source.task.setException(handler.mapper.createException(new Status(NO_LOCATION, message, null)));
		}
	}
}
