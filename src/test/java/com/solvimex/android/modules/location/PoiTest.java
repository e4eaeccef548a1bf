/*
 * Checks the POI menu that the Show POI button opens, a popup of six entries: All followed by the
 * categories. Clicking a category adds or removes its marker overlay after the default marker and
 * swaps its icon between on and off. The last test feeds a small JSON to show how incomplete POI
 * data is read.
 */
package com.solvimex.android.modules.location;

import static com.solvimex.android.modules.location.MapViewActivityTest.LAT;
import static com.solvimex.android.modules.location.MapViewActivityTest.LNG;
import static com.solvimex.android.modules.location.MapViewActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvimex.android.modules.location.mapViewActivity.ListOfItemizedOverlay;
import com.solvimex.android.modules.location.mapViewActivity.MyOverlayItem;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.velolandmetz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The POI categories of the "Show POI" menu, and the POI data they are read from
 */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {

	/**
	 * Opens the map and its POI menu
	 */
	static ViewGroup openMenu(final mapViewActivity activity) {
		// The menu is the application's latest popup, and its content view holds one child per
		// entry.
		activity.findViewById(R.id.mapShowPOI).performClick();
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView();
	}

	private static int icon(final TextView item) {
		// The shadow records which drawable resource the left icon was made from, which tells the
		// on icon from the off one.
		return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void parkingTogglesItsMarkers() {
		final mapViewActivity activity = open(LAT, LNG, true);
		final ViewGroup menu = openMenu(activity);
		// Six entries: All at 0, then the categories from 1.
		assertEquals(6, menu.getChildCount());
		final TextView parking = (TextView) menu.getChildAt(1);
		assertEquals("Parkings", parking.getText().toString());
		assertEquals(R.drawable.quickaction_parking_off, icon(parking));

		parking.performClick();
		// Overlay 0 stays the default marker, so the first category turned on becomes overlay 1.
		assertEquals(2, activity.mapOverlays.size());
		assertEquals("Parking République", ((ListOfItemizedOverlay) activity.mapOverlays.get(1)).getItem(0).getTitle());
		assertEquals(R.drawable.quickaction_parking, icon(parking));

		parking.performClick();
		assertEquals(1, activity.mapOverlays.size());
		assertEquals(R.drawable.quickaction_parking_off, icon(parking));
	}

	@Test
	public void allTurnsEveryCategoryOnThenOff() {
		final mapViewActivity activity = open(LAT, LNG, true);
		final ViewGroup menu = openMenu(activity);
		final TextView all = (TextView) menu.getChildAt(0);
		// Parking is turned on first, so All must also cover a category that is already on, ending
		// with six overlays rather than seven.
		menu.getChildAt(1).performClick();

		all.performClick();
		assertEquals(6, activity.mapOverlays.size());
		assertEquals("Tout masquer", all.getText().toString());
		assertEquals(R.drawable.quickaction_all, icon(all));

		// A second click removes every category overlay, leaving only the default marker, and the
		// label goes back to Tout.
		all.performClick();
		assertEquals(1, activity.mapOverlays.size());
		assertEquals("Tout", all.getText().toString());
	}

	@Test
	public void poiDataReading() {
		// The parking items are keyed 0, 1 and 3, and the single wc item has no lng.
		Params.allGeolocPOIs = "{\"parking\": {\"0\": {\"title\": null, \"desc\": null, \"lat\": 49.12, \"lng\": 6.18},"
				+ " \"1\": {\"title\": \"B\", \"lat\": 49.13, \"lng\": 6.19}, \"3\": {\"title\": \"D\", \"lat\": 49.14, \"lng\": 6.2}},"
				+ " \"wc\": {\"0\": {\"title\": \"W\", \"lat\": 49.12}}}";
		final mapViewActivity activity = open(LAT, LNG, true);
		final ViewGroup menu = openMenu(activity);

		// A missing item ends the list; null fields become ""
		menu.getChildAt(1).performClick();
		final ListOfItemizedOverlay parkings = (ListOfItemizedOverlay) activity.mapOverlays.get(1);
		// Items are read from key 0 upward until one is missing, so key 3 after the gap is dropped
		// and only 2 items remain.
		assertEquals(2, parkings.size());
		assertEquals("", parkings.getItem(0).getTitle());
		// The details HTML shows the empty title and description, then the coordinates as given in
		// the JSON.
		assertEquals("<b></b><br/><br/><b>Coordonnées : </b>49.12, 6.18", ((MyOverlayItem) parkings.getItem(0)).getMessageHTML());

		// A missing lng stops the category, which stays off the map
		menu.getChildAt(2).performClick();
		// Child 2 is expected to be the category whose only item lacks lng, so the overlay count
		// stays at 2.
		assertEquals(2, activity.mapOverlays.size());
	}
}
