package api.internal.tasks;

import com.google.android.gms.common.api.Status;
import lib.play.services.core.api.internal.ApiException;
import lib.play.services.core.api.internal.ResolvableException;

public class StatusExceptionFactory {

    /**
     * Never returns null; the only choice between the two exception types is whether status.e is
     * set.
     */
    public Exception createException(Status status) {
        // A status that carries a resolution yields a resolvable exception
        boolean hasResolution = status.e != null;
        if (hasResolution) {
            return new ResolvableException(status);
        }
        return new ApiException(status);
    }
}
