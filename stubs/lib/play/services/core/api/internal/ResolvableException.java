// Stand-in for Play services' ResolvableApiException: a failed call the user can resolve
// through the status's intent.
package lib.play.services.core.api.internal;

import com.google.android.gms.common.api.Status;

public class ResolvableException extends ApiException {
	public ResolvableException(Status status) {
		super(status);
	}
}
