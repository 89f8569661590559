/*
 * Robolectric tests of the Preferences activity: summaries of stored choices, geocoding of the
 * place with its three error dialogs, and the time zone round trip through ZoneList. A Geocoder
 * shadow serves canned answers by place name. The default preferences are both the tests' input
 * and the activity's output. waitFor awaits background work while draining the main looper.
 */
package com.velrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreferencesTest.PlaceBook.class)
public class PreferencesTest {

	/** The geocoding server is a host: this shadow answers from the test's own addresses instead. */
	@Implements(Geocoder.class)
	public static class PlaceBook {
		/**
		 * Keyed by the exact place name; a value is an address list to return or an exception to
		 * throw.
		 */
		static final Map<String, Object> answers = new HashMap<>();

		@Implementation
		@SuppressWarnings("unchecked")
		protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
			// A name with no entry becomes an empty list, so an unknown place gets no match.
			Object answer = answers.get(name);
			if (answer instanceof IOException) throw (IOException) answer;
			if (answer instanceof RuntimeException) throw (RuntimeException) answer;
			List<Address> found = answer == null ? Collections.emptyList() : (List<Address>) answer;
			// Caps the result at maxResults: one stored address with maxResults 5 gives subList(0,
			// 1).
			return found.subList(0, Math.min(maxResults, found.size()));
		}
	}

	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Polls up to 500 times, sleeping 10 ms and idling the main looper each turn so results posted
	 * from other threads run; after about five seconds the last assertion fails if the condition
	 * still does not hold.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void showsTheChosenEntriesAsSummaries() {
		// Committed before the activity starts so its setup reads these values into the summaries.
		prefs.edit().putString("prefTimeFormat", "2").putString("prefEersteDagVanDeWeek", "1")
			.putString("prefWidgetRefresh", "3600000").putString("prefLat", "52.37").commit();
		Preferences settings = Robolectric.setupActivity(Preferences.class);
		assertEquals("24-hour", settings.timeFormatPref.getSummary());
		assertEquals("Sunday", settings.firstDayPref.getSummary());
		assertEquals("1 hour", settings.widgetRefreshPref.getSummary());
		assertEquals("52.37", settings.latPref.getSummary());
		// A change after setup must update the summary to the entry's label and leave the widget
		// refresh flag set.
		settings.widgetFontSizePref.setValue("3");
		assertEquals("12", settings.widgetFontSizePref.getSummary());
		assertTrue(Velrovia.widgetRefreshPending);
	}

	@Test
	public void geocodesThePlaceOrShowsWhyNot() throws InterruptedException {
		Address dam = new Address(Locale.getDefault());
		dam.setFeatureName("Dam");
		dam.setLocality("Amsterdam");
		dam.setCountryName("Nederland");
		dam.setLatitude(52.373);
		dam.setLongitude(4.893);
		// Covers a match and both thrown failure kinds; Nowhere has no entry at all.
		PlaceBook.answers.put("Dam", Arrays.asList(dam));
		PlaceBook.answers.put("Offline", new IOException("no network"));
		PlaceBook.answers.put("Broken", new IllegalStateException("server fault"));
		Preferences settings = Robolectric.setupActivity(Preferences.class);

		// Writing the place while the activity runs starts the lookup; its result comes later,
		// hence the wait on prefLat.
		prefs.edit().putString("prefPlace", "Dam").commit();
		waitFor(() -> "52.373".equals(prefs.getString("prefLat", null)));
		assertEquals("4.893", prefs.getString("prefLon", null));
		// The typed name is replaced by feature, locality and country joined with commas.
		assertEquals("Dam, Amsterdam, Nederland", prefs.getString("prefPlace", null));
		assertEquals("Dam, Amsterdam, Nederland", settings.placePref.getSummary());

		String[][] failures = {{"Nowhere", settings.getString(R.string.error_location)},
			{"Offline", settings.getString(R.string.error_network)}, {"Broken", settings.getString(R.string.error_general)}};
		for (String[] failure : failures) {
			prefs.edit().putString("prefPlace", failure[0]).commit();
			// Each failure must leave the latest dialog showing the message for that kind.
			waitFor(() -> {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				return shown.isShowing() && failure[1].equals(String.valueOf(shadowOf(shown).getMessage()));
			});
		}
	}

	@Test
	public void theZoneListReturnsTheTappedZoneAndLeavingRestartsTheMainScreen() {
		prefs.edit().putString("prefTimezone", "Europe/Amsterdam").commit();
		Preferences settings = Robolectric.setupActivity(Preferences.class);
		// The tap must start ZoneList for a result; that intent builds the list and routes the
		// answer back.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.timezonePref);
		Intent toList = shadowOf(settings).getNextStartedActivityForResult().intent;
		ZoneList list = Robolectric.buildActivity(ZoneList.class, toList).setup().get();
		List<String> ids = Arrays.asList(list.zoneIds);
		assertEquals(ids.indexOf("Europe/Amsterdam"), list.getListView().getCheckedItemPosition());

		list.getListView().performItemClick(null, ids.indexOf("Asia/Tokyo"), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The list's result intent is delivered to the settings activity by hand.
		shadowOf(settings).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("Asia/Tokyo", prefs.getString("prefTimezone", null));
		// Only the zone's UTC offset prefix, +09:00 for Tokyo, is checked.
		assertTrue(settings.timezonePref.getSummary().toString().startsWith("GMT+09:00"));

		// Leaving the settings must restart the main screen with the task cleared.
		settings.finish();
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Velrovia.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
