/*
 * Singleton that sets the observer coordinates kept in the static latitude and longitude. load
 * reads a manual flag and two coordinate strings from the default shared preferences. In manual
 * mode the stored values are used directly. Otherwise it needs a location permission, asking for
 * fine location when given an Activity, and then waits for an asynchronous location result; a
 * result that differs from the current coordinates is saved and the widgets are refreshed.
 */
package app.lunar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.LocationRequest;
import c.b.b.a.i.b_2;
import app.almanac.OnSuccessListener;
import app.almanac.TaskCompletionSource;

import com.velrovia.Velrovia;
import com.velrovia.Preferences;

public class MoonLocation {

	public static class Holder {
		/**
		 * The JVM initialises Holder only when getInstance first reads it, so the single instance
		 * is created lazily and once.
		 */
		public static final MoonLocation INSTANCE = new MoonLocation();
	}


	public static MoonLocation getInstance() {
		return Holder.INSTANCE;
	}

	private MoonLocation() {

	}

	/**
	 * Static, so every reader sees the last values set by load or the location callback; until
	 * then these defaults apply.
	 */
	public static double latitude = 52.0;
	public static double longitude = 4.0;
	public boolean manualLocation = true;

	public double prefLatitude;
	public double prefLongitude;

	public void load(final Context ctx) {
		// The later callback uses the application context rather than ctx, since it may run after
		// ctx is gone.
		final Context appContext = ctx.getApplicationContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				// read preferences...
				manualLocation = prefs.getBoolean("prefLocManual", true);
				prefLatitude = readCoordinate(prefs, "prefLat");
				prefLongitude = readCoordinate(prefs, "prefLon");
				if (manualLocation) {
					// staat op handmatig
					latitude = prefLatitude;
					longitude = prefLongitude;
				}
				else {

					if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
						) {

						// geen permissie, dan vragen we 'm maar
						if (ctx instanceof Activity) {
							Activity a = (Activity) ctx;
							ActivityCompat.requestPermissions(
								a,
								new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
								2812);
						}
						// Without permission nothing is read and the coordinates keep their
						// previous values; nothing here retries after a grant.
						return;
					}


					// anders lezen
					c.b.b.a.d.m.d mFusedLocationProviderClient = b_2.a(appContext);


					LocationRequest request = new LocationRequest();
					TaskCompletionSource<Location> source = new TaskCompletionSource<>();
					mFusedLocationProviderClient.g.a(mFusedLocationProviderClient, 0, request, source, mFusedLocationProviderClient.f);
					// Only the success path is handled; a null location changes nothing.
					source.getTask().addOnSuccessListener(new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							// We have a location
							if (location != null) {
								double oldLon = longitude;
								double oldLat = latitude;
								longitude = location.getLongitude();
								latitude = location.getLatitude();

								// if location has changed, save loc and refresh widgets
								if (longitude != oldLon || latitude != oldLat) {
									Preferences.saveLocationDms(appContext, latitude, longitude);
									Velrovia.refreshWidgets(appContext);
								}
							}
						}
					});
				}
	}

	/**
	 * Reads a coordinate stored as text: a missing key gives "0.0" and an empty string gives 0.0,
	 * for example "52.37" gives 52.37, while text Double.valueOf cannot parse throws
	 * NumberFormatException out of load.
	 */
	public final double readCoordinate(final SharedPreferences prefs, final String prefLocManual) {
		double result;
		String val = prefs.getString(prefLocManual, "0.0");
		if (val == null || val.length() <= 0)
			result = 0.0;
		else
			result = Double.valueOf(val).doubleValue();
		return result;
	}

}
