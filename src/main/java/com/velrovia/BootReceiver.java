/*
 * On any broadcast it receives, schedules refresh alarms for two action strings through
 * WidgetAlarms.scheduleRefresh, whatever the intent's action.
 */
package com.velrovia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lunar.WidgetAlarms;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		WidgetAlarms.scheduleRefresh(context, "com.velrovia.REFRESH_MOON");
		WidgetAlarms.scheduleRefresh(context, "com.velrovia.REFRESH_SUNMOON");
	}
}
