/*
 * Robolectric tests that the premium flag and the calendar's ad banner follow the purchases held
 * by the stub billing store. One test covers a purchase broadcast while the app runs, the other a
 * purchase owned before the app starts.
 */
package com.velrovia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

	/** Lets the inventory query's thread finish and its answer reach the main looper. */
	private static void settle(Velrovia main, boolean premium) throws InterruptedException {
		// Polls for up to five seconds until premium matches, idling the main looper so the
		// inventory answer is applied; a timeout is left to the caller's assertion.
		long end = System.currentTimeMillis() + 5000;
		while (main.premium != premium && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last short sleep and idle let any posts queued after the flag change run before the
		// caller checks the screen.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Follows the calendar button's startActivityForResult intent; the built CalendarView's adView
	 * is expected non-null when unpaid and null when premium.
	 */
	private static CalendarView openCalendar(Velrovia main) {
		main.calendarButton.performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CalendarView.class, intent).setup().get();
	}

	@Test
	public void unpaidShowsTheBannerUntilAPurchaseIsBroadcast() throws Exception {
		Velrovia main = Robolectric.setupActivity(Velrovia.class);
		settle(main, false);
		assertFalse(main.premium);
		assertNotNull(openCalendar(main).adView);

		// the store broadcasts purchases-updated; the app queries the inventory again
		InAppBillingService.connect(RuntimeEnvironment.getApplication()).addPurchase(Velrovia.SKU_PREMIUM);
		settle(main, true);
		assertTrue(main.premium);
		assertNull(openCalendar(main).adView);
	}

	@Test
	public void anOwnedPurchaseIsFoundAtTheStart() throws Exception {
		InAppBillingService.connect(RuntimeEnvironment.getApplication()).addPurchase(Velrovia.SKU_PREMIUM);
		Velrovia main = Robolectric.setupActivity(Velrovia.class);
		settle(main, true);
		assertTrue(main.premium);
		assertNull(openCalendar(main).adView);
	}
}
