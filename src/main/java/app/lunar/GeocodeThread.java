/*
 * Background thread that looks up a place name with Android's Geocoder, asking for at most one
 * address, and reports through the handler in preferences. The list goes to preferences.addresses
 * and its first entry to preferences.address. The handler gets -1 on IOException, -2 on any other
 * exception or a null list, and 0 after a list, preceded by -3 when that list is empty.
 */
package app.lunar;

import android.content.Context;
import android.location.Geocoder;

import com.velrovia.Preferences;

import java.io.IOException;
import java.util.Locale;

public class GeocodeThread extends Thread {

    public final String query;
    public final Preferences preferences;
    public final Context context;

    public GeocodeThread(Preferences preferences, Context context, String query) {
        this.preferences = preferences;
        this.context = context;
        this.query = query;
    }

    @Override
    public void run() {
        Geocoder coder = new Geocoder(context, Locale.getDefault());

        // Cleared first, so a failed or empty lookup leaves no earlier result behind.
        preferences.addresses = null;
        preferences.address = null;
        try {
            // A null query skips the lookup, so the list stays null and the handler gets -2.
            if (query != null) {
                preferences.addresses = coder.getFromLocationName(
                        query, // Name of the place
                        1); // Only 1 address resolved
            }
        } catch (IOException ex) {
            // resolver doesn't work ;-)
            preferences.handler.sendEmptyMessage(-1);
            return;
        } catch (Exception ex) {
            preferences.handler.sendEmptyMessage(-2);
            return;
        }

        if (preferences.addresses == null) {
            preferences.handler.sendEmptyMessage(-2);
        } else {
            if (preferences.addresses.size() == 0) {
                preferences.handler.sendEmptyMessage(-3);
            } else {
                preferences.address = preferences.addresses.get(0);
            }
            preferences.handler.sendEmptyMessage(0);
        }
    }
}
