/*
 * Starts Velrovia with a manual Amsterdam place and checks three things: the first moon bitmap,
 * the extras sent to CalendarView, and the redraw after a calendar result. litShare measures how
 * much of the drawn disc is lit, which tells a full moon from a first quarter.
 */
package com.velrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

	/** the lit share of the moon's disc, drawn over black: lit pixels against disc pixels */
	static double litShare(Velrovia main) {
		Bitmap moon = ((BitmapDrawable) main.moonView.getDrawable()).getBitmap();
		int disc = 0;
		int lit = 0;
		for (int y = 0; y < moon.getHeight(); y++) {
			for (int x = 0; x < moon.getWidth(); x++) {
				int pixel = moon.getPixel(x, y);
				// Every pixel that is not fully transparent counts toward the disc.
				if (Color.alpha(pixel) > 0) disc++;
				// Red scaled by alpha stands for brightness over black, and a value above 80
				// counts as lit. For example, red 200 at alpha 128 gives 100 and is lit, while at
				// alpha 100 it gives 78 and is not.
				if (Color.red(pixel) * Color.alpha(pixel) / 255 > 80) lit++;
			}
		}
		return lit / (double) disc;
	}

	@Test
	public void showsTheMoonOpensTheCalendarAndShowsTheTappedDay() {
		// The place is manual with a stored zone, so Velrovia uses Europe/Amsterdam and sends it
		// as tz.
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
		// The expected month and year come from today in Amsterdam, because shown starts at the
		// current moment.
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
		assertEquals(4.89, extras.getDouble("lon"), 0);
		assertEquals(52.37, extras.getDouble("lat"), 0);
		assertEquals(today.get(Calendar.MONTH), extras.getInt("maand"));
		assertEquals(today.get(Calendar.YEAR), extras.getInt("jaar"));
		assertEquals(false, extras.getBoolean("prem", true));
		assertEquals(true, extras.getBoolean("qm"));
		assertEquals("Europe/Amsterdam", extras.getString("tz"));

		// This is the full moon of 25 January 2024 at 18:54, with maand 0 standing for January.
		shadowOf(main).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("dag", 25)
			.putExtra("maand", 0).putExtra("jaar", 2024).putExtra("uur", 18).putExtra("min", 54));
		assertTrue(main.dateLabel.getText().toString(), main.dateLabel.getText().toString().startsWith("January 25, 2024"));
		// The result must replace the first bitmap with a new one.
		assertNotSame(now, ((BitmapDrawable) main.moonView.getDrawable()).getBitmap());
		// the full moon is lit whole, the first quarter half
		assertTrue(String.valueOf(litShare(main)), litShare(main) > 0.95);
		// This is the first quarter of 18 January 2024 at 04:52, about half lit.
		shadowOf(main).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("dag", 18)
			.putExtra("maand", 0).putExtra("jaar", 2024).putExtra("uur", 4).putExtra("min", 52));
		assertEquals(0.50, litShare(main), 0.05);
	}
}
