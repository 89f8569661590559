/*
 * Lists every time zone ID the runtime offers as a single-choice list, and checks and scrolls to
 * the ID passed in the tz extra. A tap returns the tapped ID as tz with RESULT_OK and closes the
 * screen.
 */
package com.velrovia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The time zone IDs in a list with the "tz" extra chosen; a tap returns the tapped zone as "tz".
 */
public class ZoneList extends ListActivity {
	public final String[] zoneIds = TimeZone.getAvailableIDs();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, zoneIds));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A missing or unknown tz gives -1, so nothing is checked or scrolled to.
		int chosen = Arrays.asList(zoneIds).indexOf(getIntent().getStringExtra("tz"));
		if (chosen >= 0) {
			getListView().setItemChecked(chosen, true);
			getListView().setSelection(chosen);
		}
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// position indexes zoneIds directly, because the adapter shows that same array in the same
		// order.
		setResult(RESULT_OK, new Intent().putExtra("tz", zoneIds[position]));
		finish();
	}
}
