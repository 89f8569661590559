// Stand-in for Play services' ApiException: a call that failed with a status.
package lib.play.services.core.api.internal;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
	public final Status a;

	public ApiException(Status status) {
		super(status.c + ": " + status.d);
		this.a = status;
	}
}
