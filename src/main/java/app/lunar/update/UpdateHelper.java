package app.lunar.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * Receives the store's purchases-updated broadcast (register it for InAppBillingService.PURCHASES_UPDATED)
 * and hands each one to the listener.
 */
public class UpdateHelper extends BroadcastReceiver {
	public final UpdateListener listener;

	public UpdateHelper(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Registered with no handler, as Velrovia does, this runs on the main thread, so the listener
	 * does too.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A notice without a code still means the purchases changed.
		listener.onEvent(new UpdateEvent(intent.getIntExtra(InAppBillingService.RESPONSE_CODE, 0)));
	}

	public interface UpdateListener {
		void onEvent(UpdateEvent event);
	}
}
