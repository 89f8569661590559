/*
 * Builds the main screen in code: a date label, Calendar and Settings buttons, and a black square
 * that holds the moon image. showMoon draws the moon for the Calendar shown, in timeZone, at
 * MoonLocation's place. openCalendar passes the place, month, year and zone to CalendarView, and a
 * result carrying a day and time resets shown and redraws. On create the activity also queries the
 * billing inventory for the premium item and listens for purchase updates. onResume acts on two
 * static flags, clearing each one before doing its work.
 */
package com.velrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.almanac.Calendars;
import app.almanac.SunMoonEphemeris;
import app.almanac.Location;
import app.almanac.TimeScale;
import app.billing.BillingHelper;
import app.billing.BillingResult;
import app.billing.Inventory;
import app.lunar.RedrawListener;
import app.lunar.update.UpdateHelper;
import app.lunar.MoonLocation;
import app.lunar.MoonRenderer;
import app.lunar.WidgetAlarms;

import com.android.vending.billing.InAppBillingService;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Main screen: the moon of the shown moment at the stored place, a calendar to pick another day, and
 * the settings.
 */
public class Velrovia extends Activity {
	public static boolean fullscreenEnabled = false;
	/**
	 * These are static, so they can be set without an instance. onResume reads each flag and
	 * clears it before refreshing or rescheduling.
	 */
	public static boolean widgetRefreshPending = false;
	public static boolean moonRefreshPending = false;

	public final MoonLocation moonLocation = MoonLocation.getInstance();
	public TimeZone timeZone;
	public Calendar shown;
	public ImageView moonView;
	public TextView dateLabel;
	public Button calendarButton, settingsButton;
	/** the store's item that removes the ad banner */
	public static final String SKU_PREMIUM = "premium";
	/**
	 * Stays false until an inventory query reports the premium item. Its value is passed to the
	 * calendar as prem.
	 */
	public boolean premium = false;
	public BillingHelper billingHelper;
	public BillingHelper.QueryInventoryListener setupListener;
	public UpdateHelper updateHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The place and settings of preferences.xml hold until the user changes them.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		moonLocation.load(this);
		// The stored zone applies to a manual place only; otherwise the device zone.
		String zone = PreferenceManager.getDefaultSharedPreferences(this).getString("prefTimezone", "");
		// A manual place with prefTimezone set to Europe/Amsterdam uses that zone. An automatic
		// place, or an empty stored string, falls back to the device zone.
		timeZone = moonLocation.manualLocation && zone.length() > 0 ? TimeZone.getTimeZone(zone) : TimeZone.getDefault();
		shown = Calendar.getInstance(timeZone);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		dateLabel = new TextView(this);
		root.addView(dateLabel);
		LinearLayout buttons = new LinearLayout(this);
		calendarButton = new Button(this);
		calendarButton.setText("Calendar");
		calendarButton.setOnClickListener(v -> openCalendar());
		buttons.addView(calendarButton);
		settingsButton = new Button(this);
		settingsButton.setText("Settings");
		settingsButton.setOnClickListener(v -> startActivity(new Intent(this, Preferences.class)));
		buttons.addView(settingsButton);
		root.addView(buttons);
		SquareLayout square = new SquareLayout(this);
		// The shadow is drawn translucent: the night sky behind it shows through.
		square.setBackgroundColor(0xFF000000);
		moonView = new ImageView(this);
		square.addView(moonView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		root.addView(square);
		setContentView(root);
		showMoon();

		billingHelper = new BillingHelper(this);
		setupListener = new BillingHelper.QueryInventoryListener() {
			@Override
			public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
				// A failed query leaves premium unchanged, and the inventory, which can be null on
				// failure, is read only after isFailure has returned false.
				if (!result.isFailure() && inventory.purchases_.containsKey(SKU_PREMIUM)) premium = true;
			}
		};
		billingHelper.update(setupListener);
		updateHelper = new UpdateHelper(new RedrawListener(this));
		// onDestroy unregisters this receiver, so the two calls stay paired over the activity's
		// life.
		registerReceiver(updateHelper, new IntentFilter(InAppBillingService.PURCHASES_UPDATED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(updateHelper);
		billingHelper.dispose();
		super.onDestroy();
	}

	/** Draws the moon of the shown moment at the stored place. */
	public void showMoon() {
		Location location = new Location(MoonLocation.longitude, MoonLocation.latitude, timeZone, null);
		// Epoch milliseconds do not depend on shown's zone. They become a Julian day in UT and
		// then ephemeris time.
		double jdTT = TimeScale.toEphemerisTime(Calendars.millisToJulianDay(shown.getTimeInMillis()));
		MoonRenderer renderer = new MoonRenderer(this);
		// The bitmap is as wide as the screen is in pixels, and the square layout around it holds
		// it.
		moonView.setImageBitmap(renderer.render(new SunMoonEphemeris(), jdTT, getResources().getDisplayMetrics().widthPixels, false, location));
		renderer.recycle();
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		format.setTimeZone(timeZone);
		dateLabel.setText(format.format(shown.getTime()));
	}

	public void openCalendar() {
		Intent intent = new Intent(this, CalendarView.class);
		intent.putExtra("lon", MoonLocation.longitude);
		intent.putExtra("lat", MoonLocation.latitude);
		intent.putExtra("maand", shown.get(Calendar.MONTH));
		intent.putExtra("jaar", shown.get(Calendar.YEAR));
		intent.putExtra("prem", premium);
		intent.putExtra("qm", true);
		// For an automatic place the zone goes out as an empty string rather than as the device
		// zone's ID.
		intent.putExtra("tz", moonLocation.manualLocation ? timeZone.getID() : "");
		// Request code 1 is the one onActivityResult checks before reading the day.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		if (request == 1 && response == RESULT_OK && data != null) {
			Bundle day = data.getExtras();
			// maand is a zero-based Calendar month, as openCalendar sends it, and the seconds are
			// set to 0. For example, jaar 2024, maand 0, dag 25, uur 18 and min 54 give 25 January
			// 2024, 18:54:00 in timeZone.
			shown.set(day.getInt("jaar"), day.getInt("maand"), day.getInt("dag"), day.getInt("uur"), day.getInt("min"), 0);
			showMoon();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (widgetRefreshPending) {
			widgetRefreshPending = false;
			refreshWidgets(this);
		}
		// A new refresh interval takes effect when the alarms are scheduled again.
		if (moonRefreshPending) {
			moonRefreshPending = false;
			// The moon and the sun-and-moon alarms are both scheduled again. The moon provider's
			// onEnabled makes the same call.
			WidgetAlarms.scheduleRefresh(this, "com.velrovia.REFRESH_MOON");
			WidgetAlarms.scheduleRefresh(this, "com.velrovia.REFRESH_SUNMOON");
		}
	}

	/** Starts the main screen afresh, so every setting is read again. */
	public static void restartApp(Context context) {
		Intent intent = new Intent(context, Velrovia.class);
		// NEW_TASK lets a context that is not an activity start it, and CLEAR_TASK drops the
		// existing task, so onCreate runs again.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/** Asks both widget providers to redraw their widgets. */
	public static void refreshWidgets(Context context) {
		// Each intent names its provider class and carries the action that provider's alarm uses.
		// MoonWidgetProvider.onReceive then redraws the placed widgets, or cancels the alarm if
		// none are placed.
		context.sendBroadcast(new Intent("com.velrovia.REFRESH_MOON", null, context, MoonWidgetProvider.class));
		context.sendBroadcast(new Intent("com.velrovia.REFRESH_SUNMOON", null, context, SunMoonWidgetProvider.class));
	}
}
