/*
 * App widget that shows the moon image, the illumination percentage, and moon and sun rise and set
 * times for the stored location. onEnabled registers a refresh with WidgetAlarms under a custom
 * action, and onDisabled cancels it. onReceive turns that action into an onUpdate call for every
 * placed widget, or cancels the refresh when none remain. onUpdate computes all values once from
 * the location, the current time and the preferences, then builds the same RemoteViews for each
 * widget id.
 */
package com.velrovia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import app.lunar.MoonLocation;
import app.lunar.MoonRenderer;
import app.lunar.WidgetAlarms;
import app.almanac.RiseSetCalculator;
import app.almanac.Location;
import app.almanac.SunMoonEphemeris;
import app.almanac.Calendars;
import app.almanac.ZonedDateTime;
import app.almanac.TimeScale;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class SunMoonWidgetProvider extends AppWidgetProvider {
	
	public TimeZone timeZone = TimeZone.getDefault();
    public double longitude;
    public double latitude;
	public int widgetAlpha = 0;
	public float fontSize = 9f;
	public boolean compactLayout = true; 
	public int timeFormatMode = 3;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent;

        MoonLocation moonLocation = MoonLocation.getInstance();
        // The location is loaded into MoonLocation and then read from its static longitude and
        // latitude fields.
        moonLocation.load(context);
        longitude = MoonLocation.longitude;
        latitude = MoonLocation.latitude;

		Calendar cal = Calendar.getInstance();
		// Read through System, so a test clock can fix the day.
		cal.setTimeInMillis(System.currentTimeMillis());
		int year = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added before the month is passed to
		// findEvents.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// T is the current instant turned into a Julian day and then into ephemeris time; it
		// drives both the moon image and the illumination.
		double T = TimeScale.toEphemerisTime(Calendars.millisToJulianDay(cal.getTimeInMillis()));
    	MoonRenderer moonRenderer = new MoonRenderer(context.getApplicationContext());

		
    	// Load configuratie
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean prefManualLocation = pref.getBoolean("prefLocManual", false);
		boolean useAlpha = pref.getBoolean("prefUseWidgetAlpha", false);
   		widgetAlpha = pref.getInt("prefWidgetAlpha", 0);
       	// The stored size is an offset added to 9; for example, "2" gives 11f.
       	fontSize = 9f + Float.valueOf(pref.getString("prefWidgetFontSize", "0")); 
       	timeZone = TimeZone.getDefault();
    	// The stored timezone is used only with a manual location; otherwise, or when the id is
    	// empty, the device zone stays.
    	if (prefManualLocation) {
    		String timezoneId = pref.getString("prefTimezone", timeZone.getID());
    		if ((timezoneId != null) && (timezoneId.length() > 0)) {
    			timeZone = TimeZone.getTimeZone(timezoneId);
    		}
    	}
		// Mode in 24hr of 12hr?
		String timeFormat = pref.getString("prefTimeFormat", "0");
        boolean use24hr;
        // "0" follows the system 12/24-hour setting, "1" forces 12-hour, and any other value
        // forces 24-hour.
        if (timeFormat.contentEquals("0")) {
        	use24hr = DateFormat.is24HourFormat(context);
        } else if (timeFormat.contentEquals("1")) {
        	use24hr = false;
        } else {
        	use24hr = true;
        }
        // Mode 3 goes with 24-hour and mode 7 with 12-hour; the mode is passed to formatAs for
        // every event.
        this.timeFormatMode = (use24hr)?(3):(7);
		this.compactLayout = true;
		// Compact stays on unless the font is larger than 9 and 12-hour times are used; when it is
		// off, the percentage text is hidden.
		if ((this.fontSize > 9f) && !use24hr) this.compactLayout = false;
		
    	float scale = context.getResources().getDisplayMetrics().density;
    	SunMoonEphemeris ephemeris = new SunMoonEphemeris();

	    Location location = new Location(longitude, latitude, timeZone, null);
	    RiseSetCalculator riseSetCalc = new RiseSetCalculator(ephemeris);
	    // The image edge is 70 scaled by screen density, for example 140 px at density 2.
	    Bitmap bmp = moonRenderer.render(ephemeris, T, (int)(70.0 * scale), false, location);
	    moonRenderer.recycle();

	    // Bodies 10 and 0 are the moon and the sun; kinds 200 and 201 below are rise and set.
	    Vector<ZonedDateTime> moonRiseSet = riseSetCalc.findEvents(10, year, month, day, location);
	    Vector<ZonedDateTime> sunRiseSet  = riseSetCalc.findEvents(0, year, month, day, location);

	    String moonRise = "--:--";
	    String moonSet = "--:--";

	    // Illumination is truncated, not rounded, to one decimal: 0.4567 gives floor(456.7) / 10 =
	    // 45.6, shown as "45.6%".
	    String perc = Double.toString(Math.floor(ephemeris.illumination(T) * 1000.0) / 10.0) + "%"; 
	    
	    for (int i = 0; i < appWidgetIds.length; i++) {
	        int appWidgetId = appWidgetIds[i];
	        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sunmoonwidget);


    		// Option compact: tonen percentage.
    		if (compactLayout) {
    			remoteViews.setInt(R.id.TextViewWidget2Perc, "setVisibility", View.VISIBLE);
    		}
    		else {
    			remoteViews.setInt(R.id.TextViewWidget2Perc, "setVisibility", View.INVISIBLE);
    		}  		
	        
	    	// Tekstgrootte instellen.
        	remoteViews.setFloat(R.id.TextViewWidget2MoonRise, "setTextSize", this.fontSize);
        	remoteViews.setFloat(R.id.TextViewWidget2MoonSet, "setTextSize", this.fontSize);
        	remoteViews.setFloat(R.id.TextViewWidget2Perc, "setTextSize", this.fontSize);
        	remoteViews.setFloat(R.id.TextViewWidget2SunRise, "setTextSize", this.fontSize);
        	remoteViews.setFloat(R.id.TextViewWidget2SunSet, "setTextSize", this.fontSize);

	    	remoteViews.setBitmap(R.id.ImageViewWidget2Moon, "setImageBitmap", bmp);
            // widgetAlpha lowers the alpha of a black background by about 2.55 per unit, and 0
            // gives opaque black.
            remoteViews.setInt(R.id.sunmoonFrameLayout, "setBackgroundColor", Color.argb(255 - (int) (this.widgetAlpha * 2.55), 0, 0, 0));
	
	        ZonedDateTime moonEvent;
	        
	        // These are reset for each widget because the same two strings are reused for the sun.
	        // A kind missing from the list stays "--:--", and if a kind appears more than once,
	        // the last one wins.
	        moonRise = "--:--";
	        moonSet = "--:--";
	        for (int j = 0; j < moonRiseSet.size(); j++) {
	        	moonEvent = moonRiseSet.get(j);
		        if (moonEvent.kind == 200) moonRise = moonEvent.formatAs(timeFormatMode);
		        if (moonEvent.kind == 201) moonSet = moonEvent.formatAs(timeFormatMode);
	        }

	        remoteViews.setTextViewText(R.id.TextViewWidget2Perc, perc);
	        remoteViews.setTextViewText(R.id.TextViewWidget2MoonRise, moonRise);
	        remoteViews.setTextViewText(R.id.TextViewWidget2MoonSet, moonSet);

	        
	        moonRise = "--:--";
	        moonSet = "--:--";
	        for (int j = 0; j < sunRiseSet.size(); j++) {
	        	// The same scan runs over the sun's events, with moonRise and moonSet reused to
	        	// hold its rise and set.
	        	moonEvent = sunRiseSet.get(j);
		        if (moonEvent.kind == 200) moonRise = moonEvent.formatAs(timeFormatMode);
		        if (moonEvent.kind == 201) moonSet = moonEvent.formatAs(timeFormatMode);
	        }

	        // Zon op- en ondergang tonen
	        remoteViews.setTextViewText(R.id.TextViewWidget2SunRise, moonRise);
	        remoteViews.setTextViewText(R.id.TextViewWidget2SunSet, moonSet);
	        
			intent = new Intent(context, Velrovia.class);
			// Tapping anywhere on the frame opens the Velrovia activity.
			PendingIntent pendingActivityIntent = PendingIntent.getActivity(context, 0, intent, 0);
			
	        remoteViews.setOnClickPendingIntent(R.id.sunmoonFrameLayout, pendingActivityIntent);
	        
	        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    }
		
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	    
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
    	// The refresh is cancelled once the last widget of this provider is removed.
    	WidgetAlarms.cancelRefresh(context, "com.velrovia.REFRESH_SUNMOON");
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
		WidgetAlarms.scheduleRefresh(context, "com.velrovia.REFRESH_SUNMOON");
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// super handles the standard widget broadcasts first; only the custom refresh action is
		// handled below.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action != null && action.equals("com.velrovia.REFRESH_SUNMOON"))
		{
		    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		    ComponentName widgetComponent = new ComponentName(context.getPackageName(), SunMoonWidgetProvider.class.getName());
		    int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			// If the refresh fires with no widgets left, it is cancelled instead of running an
			// update.
			if (widgetIds.length > 0)
			{
				onUpdate(context, widgetManager, widgetIds);
			}
			else
			{
		    	WidgetAlarms.cancelRefresh(context, "com.velrovia.REFRESH_SUNMOON");
			}
		}
	}
		
	
}
