package app.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service: queries the items this app owns.
 */
public class BillingHelper {
	private static final String ITEM_TYPE_INAPP = "inapp";
	/** Helper's own code: the store's answer could not be read. */
	private static final int BAD_RESPONSE = -1002;
	/** Helper's own code: the helper was disposed. */
	private static final int DISPOSED = -1003;

	/**
	 * Indexed by the store response code, 0 to 8; getResponseDescription(7) gives "7:Item already
	 * owned".
	 */
	private static final String[] DESCRIPTIONS = { "OK", "User canceled", "Service unavailable",
			"Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
			"Item not owned" };

	public volatile boolean disposed = false;
	private final String packageName;
	private InAppBillingService service;

	public BillingHelper(Context context) {
		packageName = context.getPackageName();
		service = InAppBillingService.connect(context);
	}

	/** The text of a store response code, or of one of the helper's own codes. */
	public static String getResponseDescription(int code) {
		if (code >= 0 && code < DESCRIPTIONS.length) return code + ":" + DESCRIPTIONS[code];
		if (code == BAD_RESPONSE) return code + ":Bad response from the store";
		if (code == DISPOSED) return code + ":Billing helper disposed";
		return code + ":Unknown error";
	}

	/**
	 * Asks the store for the owned in-app items and, when querySkuDetails, the details of those and of moreSkus.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws BillingResultException {
		// Read once into a local so that a dispose() on another thread cannot null the service
		// mid-query.
		InAppBillingService store = service;
		if (disposed || store == null) throw new BillingResultException(DISPOSED, null);
		Inventory inv = new Inventory();
		try {
			Bundle owned = store.getPurchases(3, packageName, ITEM_TYPE_INAPP);
			check(owned, InAppBillingService.PURCHASE_DATA_LIST, "Error refreshing inventory (querying owned items).");
			for (String json : owned.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST)) {
				Purchase p = new Purchase(ITEM_TYPE_INAPP, json, null);
				// Keyed by sku: when a sku appears twice, the later entry in the list wins.
				inv.purchases_.put(p.sku, p);
			}
			if (querySkuDetails) {
				// Details are asked for every owned item as well as for the extra skus.
				ArrayList<String> skus = new ArrayList<String>(inv.purchases_.keySet());
				if (moreSkus != null) {
					// Each extra must be a String, or the cast throws ClassCastException. Skus
					// already listed are not added twice.
					for (Object sku : moreSkus) if (!skus.contains(sku)) skus.add((String) sku);
				}
				// With nothing to ask, the details call is skipped and skuDetails_ stays empty.
				if (!skus.isEmpty()) {
					Bundle query = new Bundle();
					query.putStringArrayList(InAppBillingService.ITEM_ID_LIST, skus);
					Bundle found = store.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
					check(found, InAppBillingService.DETAILS_LIST, "Error refreshing inventory (querying prices of items).");
					for (String json : found.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
						SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
						inv.skuDetails_.put(d.sku, d);
					}
				}
			}
		}
		catch (JSONException e) {
			// Only JSON errors become BAD_RESPONSE here; no other exception is caught.
			throw new BillingResultException(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	private static void check(Bundle answer, String list, String message) throws BillingResultException {
		// A missing response code counts as a bad response, not as OK.
		int code = answer.getInt(InAppBillingService.RESPONSE_CODE, BAD_RESPONSE);
		if (code != 0) throw new BillingResultException(code, message);
		// Code 0 without the expected list is still a bad response.
		if (answer.getStringArrayList(list) == null) throw new BillingResultException(BAD_RESPONSE, message);
	}

	/** Lets go of the store; later queries fail and results still under way are dropped. */
	public void dispose() {
		// Set before the service is dropped; the volatile write lets a running query see it.
		disposed = true;
		service = null;
	}

	/** Queries the inventory with item details on a background thread; the listener hears it on the main thread. */
	public void update(QueryInventoryListener listener) {
		// Each call starts its own thread, so two calls run side by side.
		new Thread(new InventoryRefresher(this, true, null, listener, new Handler(Looper.getMainLooper()))).start();
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}
}
