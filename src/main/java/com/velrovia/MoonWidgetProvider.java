/*
 * Renders one moon bitmap for the current moment at the place MoonLocation holds, and puts it into
 * each widget id it is given along with a tap intent that opens Velrovia. Enabling the provider
 * schedules the REFRESH_MOON alarm and disabling it cancels that alarm. When that broadcast
 * arrives, onReceive looks up the placed moon widgets and runs onUpdate for them, or cancels the
 * alarm if none are left.
 */
package com.velrovia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import app.almanac.Calendars;
import app.almanac.SunMoonEphemeris;
import app.almanac.Location;
import app.almanac.TimeScale;
import app.lunar.MoonLocation;
import app.lunar.MoonRenderer;
import app.lunar.WidgetAlarms;

import java.util.TimeZone;

/**
 * Draws the moon of this moment at the stored place into every placed moon widget; a tap opens the
 * app.
 */
public class MoonWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The static longitude and latitude read two lines below are filled by load, so load must
		// run first.
		MoonLocation.getInstance().load(context);
		// Wall-clock milliseconds become a Julian day in UT and then ephemeris time, the time
		// argument the renderer takes.
		double T = TimeScale.toEphemerisTime(Calendars.millisToJulianDay(System.currentTimeMillis()));
		Location location = new Location(MoonLocation.longitude, MoonLocation.latitude, TimeZone.getDefault(), null);
		MoonRenderer moonRenderer = new MoonRenderer(context.getApplicationContext());
		float scale = context.getResources().getDisplayMetrics().density;
		// The size is 70 dp turned into pixels, so a density of 2.0 gives 140. The one bitmap is
		// shared by every widget in the loop.
		Bitmap bmp = moonRenderer.render(new SunMoonEphemeris(), T, (int) (70.0 * scale), false, location);
		// The renderer is released as soon as render has returned the bitmap, which goes on being
		// used below.
		moonRenderer.recycle();
		PendingIntent pendingActivityIntent = PendingIntent.getActivity(context, 0, new Intent(context, Velrovia.class), 0);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.moonwidget);
			remoteViews.setImageViewBitmap(R.id.ImageViewWidgetMoon, bmp);
			remoteViews.setOnClickPendingIntent(R.id.moonFrameLayout, pendingActivityIntent);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		WidgetAlarms.cancelRefresh(context, "com.velrovia.REFRESH_MOON");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetAlarms.scheduleRefresh(context, "com.velrovia.REFRESH_MOON");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only the moon refresh action is handled here. Every other broadcast, including the
		// standard widget updates, is handled by the superclass call above.
		if ("com.velrovia.REFRESH_MOON".equals(intent.getAction())) {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MoonWidgetProvider.class));
			// When no widgets are placed, the alarm has nothing to redraw, so it is cancelled
			// instead of firing on.
			if (widgetIds.length > 0) onUpdate(context, widgetManager, widgetIds);
			else WidgetAlarms.cancelRefresh(context, "com.velrovia.REFRESH_MOON");
		}
	}
}
