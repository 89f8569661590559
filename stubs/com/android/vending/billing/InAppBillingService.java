// Stands in for the store's in-app billing service (the store app's record of this app's purchases): answers unpaid.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One store per application: it holds the purchases and item details it knows and answers with their JSON.
 * Nothing is owned and every call answers OK until a test calls addPurchase or failWith.
 */
public class InAppBillingService {
	public static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String DETAILS_LIST = "DETAILS_LIST";

	private static final Map<Context, InAppBillingService> stores = new WeakHashMap<Context, InAppBillingService>();

	private final Context context;
	private final Map<String, String> purchases = new LinkedHashMap<String, String>();
	private final Map<String, String> details = new LinkedHashMap<String, String>();
	private int error = 0;

	private InAppBillingService(Context context) {
		this.context = context;
	}

	/** The store of the application the context belongs to. */
	public static synchronized InAppBillingService connect(Context context) {
		Context app = context.getApplicationContext();
		InAppBillingService store = stores.get(app);
		if (store == null) {
			store = new InAppBillingService(app);
			stores.put(app, store);
		}
		return store;
	}

	/** The owned items of the type: RESPONSE_CODE and, when 0, PURCHASE_DATA_LIST with one JSON per purchase. */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
		Bundle b = answer();
		if (error == 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (String json : purchases.values()) {
				if (type.equals(field(json, "type"))) list.add(json);
			}
			// Only the purchase data list is put, while the Play Store service also returns item,
			// signature and continuation-token lists.
			b.putStringArrayList(PURCHASE_DATA_LIST, list);
		}
		return b;
	}

	/** Details of the known items among the ITEM_ID_LIST of skus: RESPONSE_CODE and DETAILS_LIST. */
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		Bundle b = answer();
		if (error == 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (String sku : skus.getStringArrayList(ITEM_ID_LIST)) {
				String json = details.get(sku);
				if (json != null && type.equals(field(json, "type"))) list.add(json);
			}
			b.putStringArrayList(DETAILS_LIST, list);
		}
		return b;
	}

	/** For tests only: the user buys the in-app item; the store broadcasts PURCHASES_UPDATED. */
	public void addPurchase(String sku) {
		try {
			synchronized (this) {
				long now = System.currentTimeMillis();
				purchases.put(sku, new JSONObject().put("orderId", "order." + (purchases.size() + 1))
						.put("packageName", context.getPackageName()).put("productId", sku).put("type", "inapp")
						.put("purchaseTime", now).put("purchaseState", 0)
						.put("purchaseToken", context.getPackageName() + "." + sku + "." + now).toString());
				details.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
						.put("title", sku).put("description", sku).toString());
			}
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(new Intent(PURCHASES_UPDATED).putExtra(RESPONSE_CODE, 0));
	}

	/** For tests only: every later call answers with this response code (0 answers again). */
	public synchronized void failWith(int code) {
		error = code;
	}

	private Bundle answer() {
		Bundle b = new Bundle();
		b.putInt(RESPONSE_CODE, error);
		return b;
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).optString(name);
		}
		catch (JSONException e) {
			return null;
		}
	}
}
