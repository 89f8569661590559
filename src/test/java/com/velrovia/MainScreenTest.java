package com.velrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	@Test
	public void showsTheMoonOpensTheCalendarAndShowsTheTappedDay() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("prefLocManual", true).putString("prefLat", "52.37").putString("prefLon", "4.89")
			.putString("prefTimezone", "Europe/Amsterdam").commit();
		Velrovia main = Robolectric.setupActivity(Velrovia.class);
		Bitmap now = ((BitmapDrawable) main.moonView.getDrawable()).getBitmap();
		assertTrue(now.getWidth() > 10);

		main.calendarButton.performClick();
		Intent calendar = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CalendarView.class.getName(), calendar.getComponent().getClassName());
		Bundle extras = calendar.getExtras();
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
		assertEquals(4.89, extras.getDouble("lon"), 0);
		assertEquals(52.37, extras.getDouble("lat"), 0);
		assertEquals(today.get(Calendar.MONTH), extras.getInt("maand"));
		assertEquals(today.get(Calendar.YEAR), extras.getInt("jaar"));
		assertEquals(false, extras.getBoolean("prem", true));
		assertEquals(true, extras.getBoolean("qm"));
		assertEquals("Europe/Amsterdam", extras.getString("tz"));

		shadowOf(main).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("dag", 25)
			.putExtra("maand", 0).putExtra("jaar", 2024).putExtra("uur", 18).putExtra("min", 54));
		assertTrue(main.dateLabel.getText().toString(), main.dateLabel.getText().toString().startsWith("January 25, 2024"));
		assertNotSame(now, ((BitmapDrawable) main.moonView.getDrawable()).getBitmap());
	}
}
