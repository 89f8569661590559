/*
 * Robolectric tests of the home screen widgets: what the sun and moon widget shows for a fixed
 * place and clock, that the moon widget draws a bitmap, and which refresh alarms remain after
 * enabling, disabling, a refresh and a boot. Widgets are created through the shadow
 * AppWidgetManager, which runs the provider's update and keeps the resulting view. Alarms are read
 * back from the shadow AlarmManager as component and action pairs.
 */
package com.velrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lunar.WidgetAlarms;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadows of the real managers, so created widgets and set alarms can be inspected.
	 */
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	static boolean hasBitmap(View widget, int id) {
		// Requires a BitmapDrawable wider than 10 pixels; any other drawable type fails with a
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap().getWidth() > 10;
	}

	@Test
	@Config(instrumentedPackages = "com.velrovia") // so the provider's System.currentTimeMillis reads the test clock
	public void sunAndMoonWidgetForAManualPlace() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefLocManual", true)
			.putString("prefLat", "52.37").putString("prefLon", "4.89").putString("prefTimezone", "Europe/Amsterdam")
			.putString("prefTimeFormat", "2").putBoolean("prefUseWidgetAlpha", true).putInt("prefWidgetAlpha", 40).commit();
		// 3 January 2024, 12:00 in Amsterdam: the Moon sets at 12:07 and rises only after midnight.
		SystemClock.setCurrentTimeMillis(1704279600000L);
		// Creating the widget runs the provider's update for the new id, so the view is filled at
		// once.
		int id = widgets.createWidget(SunMoonWidgetProvider.class, R.layout.sunmoonwidget);
		View widget = widgets.getViewFor(id);
		assertTrue(hasBitmap(widget, R.id.ImageViewWidget2Moon));
		assertEquals("56.5%", text(widget, R.id.TextViewWidget2Perc));
		// Time format 2 gives 24-hour clock times.
		assertEquals("--:-- 12:07 08:50 16:39", text(widget, R.id.TextViewWidget2MoonRise) + " " + text(widget, R.id.TextViewWidget2MoonSet)
			+ " " + text(widget, R.id.TextViewWidget2SunRise) + " " + text(widget, R.id.TextViewWidget2SunSet));
		// The assertion expects 255 minus 102, and 102 is 40 percent of 255, so the stored 40
		// takes 40 percent off full opacity.
		assertEquals(255 - 102, ((ColorDrawable) widget.findViewById(R.id.sunmoonFrameLayout).getBackground()).getAlpha());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefTimeFormat", "1").commit();
		// The update is run by hand so the new format is applied; format 1 gives 12-hour times
		// with AM and PM.
		new SunMoonWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
		widget = widgets.getViewFor(id);
		assertEquals("--:-- 12:07 PM 08:50 AM 04:39 PM", text(widget, R.id.TextViewWidget2MoonRise) + " " + text(widget, R.id.TextViewWidget2MoonSet)
			+ " " + text(widget, R.id.TextViewWidget2SunRise) + " " + text(widget, R.id.TextViewWidget2SunSet));
	}

	@Test
	public void moonWidgetSetsItsBitmap() {
		int id = widgets.createWidget(MoonWidgetProvider.class, R.layout.moonwidget);
		assertTrue(hasBitmap(widgets.getViewFor(id), R.id.ImageViewWidgetMoon));
	}

	/**
	 * Each alarm's saved intent becomes its short class name, which keeps the leading dot, plus
	 * its action, so alarms compare as a set regardless of order.
	 */
	Set<String> scheduledActions() {
		Set<String> actions = new HashSet<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent refresh = shadowOf(alarm.operation).getSavedIntent();
			actions.add(refresh.getComponent().getShortClassName() + " " + refresh.getAction());
		}
		return actions;
	}

	@Test
	public void enablingSchedulesDisablingAndRefreshWithoutWidgetsCancelAndBootSchedulesBoth() {
		new MoonWidgetProvider().onEnabled(app);
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The repeat interval is 1800000 ms, thirty minutes.
		assertEquals(1800000, scheduled.get(0).interval);
		assertEquals(Set.of(".MoonWidgetProvider com.velrovia.REFRESH_MOON"), scheduledActions());
		new MoonWidgetProvider().onDisabled(app);
		// Disabling the last moon widget must cancel its alarm.
		assertEquals(Set.of(), scheduledActions());

		WidgetAlarms.scheduleRefresh(app, "com.velrovia.REFRESH_SUNMOON");
		// With no sun and moon widget created in this test, a refresh for them must cancel the
		// alarm just scheduled.
		new SunMoonWidgetProvider().onReceive(app, new Intent("com.velrovia.REFRESH_SUNMOON"));
		assertEquals(Set.of(), scheduledActions());

		// Boot must schedule the refresh of both widget kinds.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Set.of(".MoonWidgetProvider com.velrovia.REFRESH_MOON",
			".SunMoonWidgetProvider com.velrovia.REFRESH_SUNMOON"), scheduledActions());
	}
}
