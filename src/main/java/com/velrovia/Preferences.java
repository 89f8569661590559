/*
 * Settings screen that keeps preference summaries in step with stored values, reacts to each
 * changed key by setting a refresh flag on Velrovia, and turns a typed place name into
 * coordinates. The change listener is registered in onResume and removed in onPause, so writes
 * made while another activity is in front never reach onSharedPreferenceChanged. A new prefPlace
 * value shows a progress dialog and starts a GeocodeThread. The handler later dismisses that
 * dialog and, on result code 0, writes place, latitude and longitude from the address field back
 * into the preferences. Choosing the timezone entry opens ZoneList, and the picked id comes back
 * through onActivityResult.
 */
package com.velrovia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import c.b.b.a.d.n.q;
import app.lunar.GeocodeThread;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Created in the prefPlace case; handleMessage dismisses it without a null check, so a message
	 * is expected only after that case has shown it.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Loaded from prefTimezone with the device zone as fallback. It is replaced by a ZoneList
	 * result or a prefTimezone change, and is passed back to ZoneList as the "tz" extra.
	 */
	public String timezoneId;
	public ListPreference widgetRefreshPref; 
    public ListPreference widgetFontSizePref;
    public ListPreference timeFormatPref;
    public ListPreference twilightPref;
    public ListPreference firstDayPref;
    public EditTextPreference latPref;
	public EditTextPreference lonPref;
	public EditTextPreference placePref;
	public Preference currentLocationPref;
	public Preference timezonePref;
	public List<Address> addresses;
    /**
     * Read by the handler when a message with what 0 arrives; if it is still null then, nothing is
     * stored.
     */
    public Address address;
    
	//Handler waarmee Preference scherm wordt geupdate na afloop van de GeocodeThread.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the code is checked, so every outcome ends the
			// progress display. Codes -3, -2 and -1 each show an error alert with its own message,
			// 0 applies the address, and any other code only closes the dialog.
			progressDialog.dismiss();
			if (msg.what==-3) {
				//Foutafhandeling
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Preferences.this);
	        	alertDialog.setIcon(0);
	        	alertDialog.setTitle(R.string.error_label);
	        	alertDialog.setPositiveButton("Ok", null);
	        	alertDialog.setMessage(R.string.error_location);
	        	AlertDialog dialog = alertDialog.create();
	        	dialog.show();
			} else if (msg.what==-2) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Preferences.this);
	        	alertDialog.setIcon(0);
	        	alertDialog.setTitle(R.string.error_label);
	        	alertDialog.setPositiveButton("Ok", null);
	        	alertDialog.setMessage(R.string.error_general);
	        	AlertDialog dialog = alertDialog.create();
	        	dialog.show();
			} else if (msg.what==-1) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Preferences.this);
	        	alertDialog.setIcon(0);
	        	alertDialog.setTitle(R.string.error_label);
	        	alertDialog.setPositiveButton("Ok", null);
	        	alertDialog.setMessage(R.string.error_network);
	        	AlertDialog dialog = alertDialog.create();
	        	dialog.show();
        	} else if (msg.what==0) {
			
	    		if (address!=null) {
	
	    			String featureName = "";
	    			String adminArea = "";
	    			String locality = "";
	    			String countryName = "";
	    			String place = "";
					if (address.getFeatureName()!=null) featureName = address.getFeatureName();
					if (address.getAdminArea()!=null) adminArea = address.getAdminArea();
					if (address.getLocality()!=null) locality = address.getLocality();
					if (address.getCountryName()!=null) countryName = address.getCountryName(); 
					// When locality differs from the feature name it replaces the admin area. For
					// example, feature "A", locality "B", admin "C" and country "D" give "A, B,
					// D", while a locality of "A" keeps "A, C, D". A missing locality with a
					// non-empty feature name clears the admin part and gives "A, D".
					if (!locality.equals(featureName)) adminArea = locality;
	    			// Pieces are joined with ", " only between non-empty parts, so an address with
	    			// only a country gives that country alone, and one with nothing set gives an
	    			// empty place.
	    			if (!featureName.equals("")) place = place + featureName;
	        		if (!adminArea.equals("")) {
	        			if (!place.equals("")) place = place + ", ";
	        			place = place + adminArea;
	        		}
	        		if (!countryName.equals("")){
	        			if (!place.equals("")) place = place + ", ";
	        			place = place + countryName;
	        		}
	        		
	        		String lat = String.valueOf(address.getLatitude());
	    			String lon = String.valueOf(address.getLongitude());
	
	    			SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
	    			// The listener is taken off while these values are written, because setText
	    			// and the editor both store prefPlace, and that would otherwise reach the
	    			// prefPlace case and start another lookup for the text just saved. It is put
	    			// back after apply.
	    			sharedPrefs.unregisterOnSharedPreferenceChangeListener(Preferences.this);
	
	    			Editor editor = PreferenceManager.getDefaultSharedPreferences(Preferences.this).edit();
	    			
	    			// Summaries are set here as well, so the visible screen matches the stored
	    			// strings without waiting for the next onResume.
	    			latPref.setSummary(lat);
	    			lonPref.setSummary(lon);
	    			placePref.setSummary(place);
	    			placePref.setText(place);
	    			latPref.setText(lat);
	    			lonPref.setText(lon);
	    			editor.putString("prefLat", lat);
	    			editor.putString("prefLon", lon);
	    			editor.putString("prefPlace", place);
	    			editor.apply();
	    			
	        		sharedPrefs.registerOnSharedPreferenceChangeListener(Preferences.this);
	    		}
    		}
		}
	};
	
	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference) {
		// Only the timezone entry is handled here; returning false lets the framework continue its
		// default handling for every click.
		if (preference == timezonePref) {
			Bundle bundle = new Bundle();
			bundle.putString("tz", timezoneId);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, ZoneList.class);
			// Request code 200 must match the check in onActivityResult.
			startActivityForResult(intent, 200);
		}
		return false;
	}
	
	// Callback voor wijzigen timezone.
	@Override
	public void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		// This runs before onResume registers the listener again, so the widget refresh flag is
		// set here directly instead of by the prefTimezone case. A missing "tz" extra keeps the
		// current id.
		if ((request == 200)&&(response == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				timezoneId = bundle.getString("tz", timezoneId);
			}
			timezonePref.setSummary(formatTimezone());
			Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString("prefTimezone", timezoneId);
			Velrovia.widgetRefreshPending = true; 
			editor.apply();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The XML must be inflated before the findPreference calls below. The casts assume each
    	// key is declared there with the matching preference type.
    	addPreferencesFromResource(R.xml.preferences);

		timezoneId = getPreferenceScreen().getSharedPreferences().getString("prefTimezone", TimeZone.getDefault().getID());
    	widgetRefreshPref = (ListPreference) getPreferenceScreen().findPreference("prefWidgetRefresh");
        widgetFontSizePref = (ListPreference) getPreferenceScreen().findPreference("prefWidgetFontSize");
        timeFormatPref = (ListPreference) getPreferenceScreen().findPreference("prefTimeFormat");
        twilightPref = (ListPreference) getPreferenceScreen().findPreference("prefTwilight");
        firstDayPref = (ListPreference) getPreferenceScreen().findPreference("prefEersteDagVanDeWeek");
        latPref =  (EditTextPreference) getPreferenceScreen().findPreference("prefLat");
        lonPref =  (EditTextPreference) getPreferenceScreen().findPreference("prefLon");
        placePref =  (EditTextPreference) getPreferenceScreen().findPreference("prefPlace");
        timezonePref =  getPreferenceScreen().findPreference("prefTimezone");
        currentLocationPref = getPreferenceScreen().findPreference("prefCurrentLocation");
        // Shows or hides the current-location entry to match prefLocManual before the screen first
        // appears.
        updateCurrentLocationPref();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Update summary.
        firstDayPref.setSummary(firstDayPref.getEntry());
        widgetRefreshPref.setSummary(widgetRefreshPref.getEntry());
        twilightPref.setSummary(twilightPref.getEntry());
        widgetFontSizePref.setSummary(widgetFontSizePref.getEntry());
        timeFormatPref.setSummary(timeFormatPref.getEntry());
        // Text entries get a summary only when a value is stored.
        if (latPref.getText()!=null) latPref.setSummary(latPref.getText());
        if (lonPref.getText()!=null) lonPref.setSummary(lonPref.getText());
        if (placePref.getText()!=null) placePref.setSummary(placePref.getText());
        
        // Timezone
		timezoneId = getPreferenceScreen().getSharedPreferences().getString("prefTimezone", TimeZone.getDefault().getID());
      	// Re-read on each resume, because the stored id may have changed while the listener was
      	// off.
      	timezonePref.setSummary(formatTimezone());

        // Set up a listener whenever a key changes            
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener whenever a key changes            
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        
    }

    @Override
    public void finish() {
        // Every finish of this screen also calls Velrovia.restartApp, after the activity's own
        // finish has run.
        super.finish();
        Context context = this;
        Velrovia.restartApp(context);
    }	    
	    
    
	// Locatie in DMS-notatie opslaan in de voorkeuren.
	public static void saveLocationDms(Context context, double lat, double lon) {
		
		String latDMS;
		String lonDMS;
		String locDMS = "";
		
		// This method is static and only needs a Context. It writes just prefLocDMS, which
		// updateCurrentLocationPref later shows as the current-location summary.
		Editor editor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
		String[] windrichtingen = context.getResources().getStringArray(R.array.windrichtingen);
		latDMS = q.a(lat);
		// A positive value takes entry 4 for latitude or entry 6 for longitude of windrichtingen;
		// anything else, including exactly 0.0, takes entry 0 or entry 2. For example, a latitude
		// of -33.9 gets entry 0.
		latDMS = latDMS + " " + ((lat>0.0)?windrichtingen[4]:windrichtingen[0]);
		lonDMS = q.a(lon);
		lonDMS = lonDMS + " " + ((lon>0.0)?windrichtingen[6]:windrichtingen[2]); 
		locDMS = latDMS + ", " + lonDMS;
		editor.putString("prefLocDMS", locDMS);
		editor.apply();

	}
	
	
	
    public final String formatTimezone() {
        // An unknown or empty id makes TimeZone.getTimeZone return GMT, so a summary is still
        // produced.
        TimeZone timeZone = TimeZone.getTimeZone(this.timezoneId);
        Calendar calendar = Calendar.getInstance(timeZone);
        TimeZone tz = calendar.getTimeZone();
        
        StringBuilder sb = new StringBuilder();
        // Daylight saving is judged at the current instant, so both the offset and the long name
        // follow the rule in force today.
        boolean daylight = tz.inDaylightTime(new java.util.Date());
        int offset = tz.getRawOffset();
        if (daylight)
            offset += tz.getDSTSavings();
        
        // Example: a raw offset of 3,600,000 ms plus 3,600,000 ms of DST gives 120 minutes,
        // written as GMT+02:00.
        offset = offset / 1000 / 60; // Convert to minutes
        
        char[] text = new char[] {'G', 'M', 'T', '+', '0', '0', ':', '0', '0' };
        
        // For a negative offset the sign is set and the magnitude is formatted. For example,
        // -19,800,000 ms gives -330 minutes, which becomes 5 hours 30 minutes and GMT-05:30.
        if (offset < 0) {
            text[3] = '-';
            offset = -offset;
        }
        
        int hours = offset / 60;
        int minutes = offset % 60;
        
        // Tens and units digits are written into fixed slots of the template, which holds two
        // digits for hours.
        text[4] = (char)('0' + hours / 10);
        text[5] = (char)('0' + hours % 10);
        
        text[7] = (char)('0' + minutes / 10);
        text[8] = (char)('0' + minutes % 10);

        sb.append(new String(text));
        sb.append(", ");
        sb.append(tz.getDisplayName(daylight, TimeZone.LONG));
        return sb.toString();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    	
       	ListPreference pref;
    	EditTextPreference textPref;
        
        // Each key sets the refresh flag its change calls for and, for list entries, copies the
        // chosen entry into the summary. prefWidgetRefresh sets moonRefreshPending instead of
        // widgetRefreshPending, and keys with no case, such as prefLocDMS, do nothing.
        switch (key) {
        	case "prefWidgetFontSize":
            	Velrovia.widgetRefreshPending = true; 
            	pref = widgetFontSizePref;
            	pref.setSummary(pref.getEntry());        	
        		break;
        	case "prefEersteDagVanDeWeek": 
        		pref = firstDayPref;
            	pref.setSummary(pref.getEntry());        	
        		break;
        	case "prefWidgetRefresh":
            	Velrovia.moonRefreshPending = true; 
            	pref = widgetRefreshPref;
            	pref.setSummary(pref.getEntry());        	
        		break;
        	case "prefWidgetAlpha":
        	case "prefUseWidgetAlpha":
            	Velrovia.widgetRefreshPending = true; 
        		break;
        	case "prefTimeFormat":
            	Velrovia.widgetRefreshPending = true; 
            	pref = timeFormatPref;
            	pref.setSummary(pref.getEntry());
        		break;
        
        	// Ander Timezone -> widget updaten
        	case "prefTimezone":
            	Velrovia.widgetRefreshPending = true; 
        		// Only the field is updated here; the summary keeps its old text until onResume or
        		// a ZoneList result calls formatTimezone.
        		timezoneId = sharedPrefs.getString(key, "");
        		break;
        		
    		case "prefTwilight": 
        		pref = twilightPref;
            	pref.setSummary(pref.getEntry());        	
        		break;
        		
        	case "prefLat": 
            	Velrovia.widgetRefreshPending = true; 
            	textPref = latPref;
            	// The summary shows the stored string, or stays empty if the key holds no value.
            	textPref.setSummary(sharedPrefs.getString(key, ""));        	
        		break;
        	case "prefLon":
            	Velrovia.widgetRefreshPending = true; 
            	textPref = lonPref;
            	textPref.setSummary(sharedPrefs.getString(key, ""));        	
        		break;
        
        	case "prefLocManual":
            	Velrovia.widgetRefreshPending = true; 
        		// Shows or hides the current-location entry to match the new flag.
        		updateCurrentLocationPref();
        		break;
        		
        	
        	// 	Start GeocodeThread voor ophalen coordinaten.
        	case "prefPlace":
        		
		    	// The dialog is indeterminate and not cancelable, so it stays until handleMessage
		    	// dismisses it.
		    	progressDialog = ProgressDialog.show(Preferences.this, getResources().getString(R.string.progress_title), getResources().getString(R.string.progress_location), true, false);
		    	LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
		    	// Background dimming is turned off and blur is requested instead.
		    	layoutParams.dimAmount = 0.0f;
		    	progressDialog.getWindow().setAttributes(layoutParams);
		    	progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		    				
		    	// Every write to prefPlace starts a lookup, including an empty string; the
		    	// handler's own writes avoid this by unregistering the listener first.
		    	String locationName = sharedPrefs.getString(key, "");
		    	new GeocodeThread(Preferences.this, this, locationName).start();
            	Velrovia.widgetRefreshPending = true; 
		    	
				break;
     
			default:
				break;
        }
	    

    }
    
    
    public final void updateCurrentLocationPref() {
    	
    	SharedPreferences sharedPrefs;
    	PreferenceCategory prefCat; 
    	
    	sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
    	prefCat = (PreferenceCategory)findPreference("globalSettings");
    	// The summary shows prefLocDMS, or is empty if no location has been saved. The entry is
    	// removed from or added to globalSettings depending on prefLocManual.
    	if (currentLocationPref != null) {
    		
    		// Altijd locatie op het scherm tonen.
    		currentLocationPref.setSummary(sharedPrefs.getString("prefLocDMS", ""));
    		
    		// Afhankelijk instelling prefLocManual Current Location zichtbaar of 
    		// juist onzichtbaar. 
    		if (sharedPrefs.getBoolean("prefLocManual", false)) {
    			// weghalen preference current location bij handmatige locatie.
    			prefCat.removePreference(currentLocationPref);
    		} else {
    			// tonen preference current location bij automatische locatie.
    			prefCat.addPreference(currentLocationPref);
    		}
    	}
    }

}
