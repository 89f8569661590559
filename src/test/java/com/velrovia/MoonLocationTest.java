/*
 * Checks how MoonLocation.load treats an automatic place under Robolectric. With permission and a
 * last known GPS fix, it adopts the fix, stores it in degrees, minutes and seconds, and broadcasts
 * both widget refreshes. With no fix, it keeps the old place and sends nothing. Without
 * permission, starting Velrovia requests fine location and the place stays as it was.
 */
package com.velrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.lunar.MoonLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoonLocationTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void automaticAtAnOldPlace() {
		// Each test starts from an automatic place at latitude 10 and longitude 20 with GPS
		// enabled, so any change must come from load.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefLocManual", false).commit();
		MoonLocation.latitude = 10.0;
		MoonLocation.longitude = 20.0;
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	List<String> refreshes() {
		List<String> actions = new ArrayList<>();
		// Collects the actions of every broadcast the application has sent, in the order they were
		// sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction());
		return actions;
	}

	void loadAndSettle() {
		MoonLocation.getInstance().load(app);
		// Idling the main looper lets any work that load posted finish before the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLastKnownLocationBecomesThePlace() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.37);
		fix.setLongitude(4.89);
		fix.setTime(1000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		loadAndSettle();
		assertEquals("52.37 4.89", MoonLocation.latitude + " " + MoonLocation.longitude);
		// 0.37 degree is 22.2 minutes, or 22'12", and 0.89 degree is 53.4 minutes, or 53'24".
		assertEquals("52°22'12\" N, 4°53'24\" E", PreferenceManager.getDefaultSharedPreferences(app).getString("prefLocDMS", null));
		assertEquals(List.of("com.velrovia.REFRESH_MOON", "com.velrovia.REFRESH_SUNMOON"), refreshes());
	}

	@Test
	public void withoutPermissionTheRequestIsMadeAndThePlaceKept() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Velrovia main = Robolectric.setupActivity(Velrovia.class);
		// The first permission in the request must be the fine one.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10.0 20.0", MoonLocation.latitude + " " + MoonLocation.longitude);
	}

	@Test
	public void noLastKnownLocationKeepsThePlace() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		loadAndSettle();
		assertEquals("10.0 20.0", MoonLocation.latitude + " " + MoonLocation.longitude);
		assertEquals(List.of(), refreshes());
	}
}
