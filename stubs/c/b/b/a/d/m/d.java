// Stand-in for Play services' fused location client (a GoogleApi): its calls go through the
// dispatcher g, and a failed call's status becomes an exception through f.
package c.b.b.a.d.m;

import android.content.Context;

import api.internal.tasks.ConnectionManager;
import api.internal.tasks.ResultSink;
import api.internal.tasks.StatusExceptionFactory;

public class d implements ResultSink {
	/**
	 * The application context the calls read the platform services from.
	 */
	public final Context a;
	public final StatusExceptionFactory f = new StatusExceptionFactory();
	public final ConnectionManager g = new ConnectionManager();

	public d(Context context) {
		this.a = context.getApplicationContext();
	}
}
