// Stand-in for Play services' ConnectionResult: why a connection failed, and how to resolve it.
package lib.play.services.core.api;

import android.app.PendingIntent;

public final class ErrorResult {
	public final int a;
	public final PendingIntent b;
	public final String c;

	public ErrorResult(int code, PendingIntent resolution, String message) {
		this.a = code;
		this.b = resolution;
		this.c = message;
	}
}
