/*
 * Exercises BillingHelper against InAppBillingService: an inventory query with and without a
 * recorded premium purchase, a store error code, a query after dispose, and the purchases-updated
 * broadcast reaching an UpdateHelper. The helper delivers its answer on the main looper. Each
 * query is therefore followed by a loop that idles the looper until the listener has been called.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import app.lunar.update.UpdateEvent;
import app.lunar.update.UpdateHelper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BillingHelper helper = new BillingHelper(context);
	private final List<BillingResult> results = new ArrayList<BillingResult>();
	private final List<Inventory> inventories = new ArrayList<Inventory>();
	private final BillingHelper.QueryInventoryListener listener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			// Fails the test if an answer is delivered anywhere but the main looper's thread.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			results.add(result);
			inventories.add(inventory);
		}
	};

	/** Runs update(listener) and waits until the listener has heard the answer on the main looper. */
	private void update() throws InterruptedException {
		int before = results.size();
		helper.update(listener);
		// Waits at most five seconds, sleeping 10 ms and idling the main looper each round so that
		// a posted answer can run. The assert after the loop fails the test if no answer came.
		long end = System.currentTimeMillis() + 5000;
		while (results.size() == before && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before + 1, results.size());
	}

	@Test
	public void unpaidOwnsNothingUntilTheStoreRecordsAPurchase() throws Exception {
		update();
		assertFalse(results.get(0).isFailure());
		assertFalse(inventories.get(0).purchases_.containsKey("premium"));

		// The purchase is recorded before the second update, so that update must report it.
		InAppBillingService.connect(context).addPurchase("premium");
		update();
		assertFalse(results.get(1).isFailure());
		Inventory inv = inventories.get(1);
		assertEquals("premium", inv.purchases_.get("premium").sku);
		// getSkusOfType lists the owned SKUs of the inapp type, here only premium.
		assertEquals("[premium]", inv.getSkusOfType("inapp").toString());
		assertEquals("premium", inv.skuDetails_.get("premium").sku);
	}

	@Test
	public void purchasesUpdatedBroadcastReachesTheUpdateListener() {
		final List<UpdateEvent> events = new ArrayList<UpdateEvent>();
		context.registerReceiver(new UpdateHelper(new UpdateHelper.UpdateListener() {
			@Override
			public void onEvent(UpdateEvent event) {
				events.add(event);
			}
		}), new IntentFilter(InAppBillingService.PURCHASES_UPDATED));
		InAppBillingService.connect(context).addPurchase("premium");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.size());
		// One recorded purchase yields exactly one broadcast event, and that event carries
		// response 0.
		assertEquals(0, events.get(0).response);
	}

	@Test
	public void storeErrorReachesTheListenerAsAFailure() throws Exception {
		// With failWith(3) the listener is still called, but with a failure result carrying code 3
		// and its description, and with a null inventory.
		InAppBillingService.connect(context).failWith(3);
		update();
		assertTrue(results.get(0).isFailure());
		assertEquals(3, results.get(0).result);
		assertTrue(results.get(0).message.contains(BillingHelper.getResponseDescription(3)));
		assertNull(inventories.get(0));


		// After dispose, a direct query throws BillingResultException carrying a failure result.
		helper.dispose();
		try {
			helper.queryInventory(false, null);
			fail("a disposed helper queried the store");
		}
		catch (BillingResultException e) {
			assertTrue(e.result.isFailure());
		}
	}
}
