package api.internal.tasks;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class StatusExceptionFactory {

    /**
     * Never returns null; the only choice between the two exception types is whether the status
     * has a resolution.
     */
    public Exception createException(Status status) {
        // A status that carries a resolution yields a resolvable exception
        boolean hasResolution = status.hasResolution();
        if (hasResolution) {
            return new ResolvableApiException(status);
        }
        return new ApiException(status);
    }
}
