/*
 * Runs an inventory query on whichever thread executes it and hands the outcome to a listener
 * through the handler. A thrown BillingResultException replaces the default success result and
 * leaves the inventory null. Nothing is posted when there is no listener.
 */
package app.billing;

import android.os.Handler;

import java.util.List;

public class InventoryRefresher implements Runnable {
  public final BillingHelper helper;
  public final boolean querySkuDetails;
  public final List moreSkus;
  public final BillingHelper.QueryInventoryListener listener;

  public final Handler handler;
  public InventoryRefresher(BillingHelper helper,boolean querySkuDetails, List moreSkus, BillingHelper.QueryInventoryListener listener,Handler handler) {
    this.helper=helper;
    this.querySkuDetails=querySkuDetails;
    this.moreSkus=moreSkus;
    this.listener=listener;
    this.handler=handler;

  }

  @Override
  public void run() {
    Inventory inv = null;
    BillingResult result = new BillingResult(0,
            "Inventory refresh successful.");
    try {
      inv = helper.queryInventory(querySkuDetails, moreSkus);
    }
    catch (BillingResultException ex) {
      result = ex.result;
    }
    // Checked after the query returns, so a helper disposed in the meantime gets no callback.
    if (helper.disposed)return;
    // post the result through the handler if we have a listener
    if (listener != null) {
      final BillingResult resultCopy= result;
      final Inventory inventoryCopy= inv;
      handler.post(new Runnable() {
        @Override public void run() {
          listener.onQueryInventoryFinished(resultCopy, inventoryCopy);
        }
      });
    }
  }
}
