package app.lunar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrovia.MoonWidgetProvider;
import com.velrovia.SunMoonWidgetProvider;

/**
 * Schedules and cancels the repeating widget refresh alarms.
 */
public class WidgetAlarms {

	public static void scheduleRefresh(final Context context, final String refreshAction) {
		// maak een Intent aan, die moet worden uitgevoerd als de alarmtimer
		// wordt 'getriggerd', en de timer zelf

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null)
			return;

		// De alarmtimer gaat om de x miliseconden 'afgaan', geef dat hieronder op
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Refresh interval in milliseconds, defaulting to 1800000, which is 30 minutes.
		String s = preferences.getString("prefWidgetRefresh", "1800000"); // standaard
		// A non-numeric preference throws NumberFormatException.
		long updateFrequency = Long.parseLong(s);       //..volgende update
		long currentTime = System.currentTimeMillis();     // vanaf nu


		PendingIntent pi = null;
		Intent intent;


		if (refreshAction.contentEquals("com.velrovia.REFRESH_MOON")) {
			intent = new Intent(context, MoonWidgetProvider.class);
			intent.setAction(refreshAction);
			// The explicit intent targets the widget provider; the request code 0 and the action
			// identify this alarm.
			pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		} else if (refreshAction.contentEquals("com.velrovia.REFRESH_SUNMOON")) {
			intent = new Intent(context, SunMoonWidgetProvider.class);
			intent.setAction(refreshAction);
			pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		}

		if (pi != null) {
			// Cancels any matching alarm first so repeated calls don't stack alarms.
			am.cancel(pi);
			// First trigger is now; inexact repeating lets the system batch the wakeups.
			am.setInexactRepeating(AlarmManager.RTC, currentTime, updateFrequency, pi);
		}

	}

	public static void cancelRefresh(final Context context, final String refreshAction) {
		// maak een Intent aan, die moet worden uitgevoerd als de alarmtimer
		// wordt 'getriggerd'
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(refreshAction, null, context, refreshAction.contentEquals("com.velrovia.REFRESH_MOON") ? MoonWidgetProvider.class : SunMoonWidgetProvider.class), 0);
		// en de timer zelf
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			am.cancel(pi);
		}
	}
}
