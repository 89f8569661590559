/*
 * Update listener that, on a non-null event whose response is 0, has the app's billing helper
 * update with the app's setup listener; every other event is ignored.
 */
package app.lunar;

import app.lunar.update.UpdateEvent;
import app.lunar.update.UpdateHelper;

import com.velrovia.Velrovia;

public class RedrawListener implements UpdateHelper.UpdateListener {
	public final Velrovia app;

	public RedrawListener(final Velrovia velrovia) {
		this.app = velrovia;
	}

    private boolean isSuccess(UpdateEvent event) {
        return event != null && event.response == 0;
    }

	@Override
	public void onEvent(final UpdateEvent event) {
		if (isSuccess(event)) {
			app.billingHelper.update(app.setupListener);
		}
	}
}
