/*
 * Opens the map screen through Robolectric with the extras the app passes and checks what it
 * shows. The tests cover full-screen and embedded modes, moving an embedded map from outside,
 * where Back goes, the screen without coordinates, the toasts for activity results and how type
 * numbers map to TypeInfo. open and the location constants are shared with BalloonTest and
 * PoiTest.
 */
package com.solvimex.android.modules.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.solvimex.android.modules.location.mapViewActivity.TypeInfo;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.velolandmetz.R;
import com.solvimex.android.velolandmetz.myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening the map screen, fullscreen or embedded, and the contact results
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

	/**
	 * The location used across the tests, in degrees.
	 */
	static final double LAT = 49.1193;
	static final double LNG = 6.1757;

	/**
	 * Opens the map screen as Android would, with these extras
	 */
	static mapViewActivity open(final double lat, final double lng, final boolean fullscreen) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), mapViewActivity.class);
		intent.putExtra("latitude", lat).putExtra("longitude", lng).putExtra("fullscreen", fullscreen).putExtra("infosnippet", "Location de vélos");
		// setup runs the activity through create, start and resume, so the returned screen is laid
		// out and visible.
		return Robolectric.buildActivity(mapViewActivity.class, intent).setup().get();
	}

	@Test
	public void opensFullscreenOnTheLocation() {
		final mapViewActivity activity = open(LAT, LNG, true);

		assertEquals(View.VISIBLE, activity.mapView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.myapp_mapnomap).getVisibility());
		// Full screen starts at zoom 15, centred on the extras; the centre is compared in
		// microdegrees, the integer unit of GeoPoint.
		assertEquals(15, activity.mapView.getZoomLevel());
		assertEquals((int) (LAT * 1E6), activity.mapView.getMapCenter().getLatitudeE6());
		assertEquals((int) (LNG * 1E6), activity.mapView.getMapCenter().getLongitudeE6());
		final OverlayItem marker = ((ItemizedOverlay<?>) activity.mapOverlays.get(0)).getItem(0);
		// The default marker takes its title from Params and its snippet from the infosnippet
		// extra.
		assertEquals(Params.locationAddressName, marker.getTitle());
		assertEquals("Location de vélos", marker.getSnippet());

		activity.findViewById(R.id.mapClose).performClick();
		assertTrue(activity.isFinishing());
	}

	/** A parent hosting the embedded map */
	static class Parent extends Activity {
		boolean backPressed;

		/**
		 * Records the call instead of finishing, so the test can see that Back reached the parent.
		 */
		@Override
		public void onBackPressed() {
			backPressed = true;
		}
	}

	@Test
	public void embeddedMapIsMovedByItsParentAndHandsBackToIt() {
		final mapViewActivity activity = open(LAT, LNG, false);
		// In embedded mode the close button is hidden and the screen registers itself in
		// myapp.mapAct, which is how its parent reaches it.
		assertEquals(View.GONE, activity.findViewById(R.id.mapClose).getVisibility());
		assertSame(activity, myapp.mapAct);

		// Moves the map to the new point and replaces the default marker's snippet with Gare; the
		// last argument is the type given as a number.
		myapp.mapAct.refreshLocation(49.11, 6.177, false, "Gare", TypeInfo.TYPEINFO_DEFAULT.ordinal());
		assertEquals((int) (49.11 * 1E6), activity.mapView.getMapCenter().getLatitudeE6());
		assertEquals("Gare", ((ItemizedOverlay<?>) activity.mapOverlays.get(0)).getItem(0).getSnippet());

		final Parent parent = new Parent();
		// With a parent set, Back goes to the parent and the map screen stays open.
		shadowOf(activity).setParent(parent);
		activity.onBackPressed();
		assertTrue(parent.backPressed);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backClosesAMapWithoutMarkerOrParent() {
		// Covers a longitude of 0 followed by a position fix, and then an embedded map with no
		// parent; in both cases Back finishes the screen.
		mapViewActivity activity = open(LAT, 0, true);
		activity.onLocationChanged(PositionTest.fix("gps", LAT, 10));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = open(LAT, LNG, false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noCoordinatesShowTheNoMapText() {
		// Both coordinates at 0 count as no location: the map and the POI button are hidden and
		// the no-map text is shown. An intent with no extras at all gives the same screen.
		mapViewActivity activity = open(0, 0, true);
		assertEquals(View.GONE, activity.mapView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myapp_mapnomap).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mapShowPOI).getVisibility());

		activity = Robolectric.buildActivity(mapViewActivity.class).setup().get();
		assertEquals(View.GONE, activity.mapView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myapp_mapnomap).getVisibility());
	}

	@Test
	public void contactResultsShowAToast() {
		final mapViewActivity activity = open(LAT, LNG, true);

		// Request code 3 puts the Result extra, here 7, into the toast, while request code 14
		// shows a fixed text and needs no data.
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("Result", 7));
		assertEquals("Contact Result: 7", ShadowToast.getTextOfLatestToast());
		activity.onActivityResult(14, Activity.RESULT_OK, null);
		assertEquals("Native Contact Result.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typeInfoOutOfRangeIsNone() {
		// 5 gives the default type, while 6 and -1, being out of range, both give NONE.
		assertSame(TypeInfo.TYPEINFO_DEFAULT, TypeInfo.valueOf(5));
		assertSame(TypeInfo.TYPEINFO_NONE, TypeInfo.valueOf(6));
		assertSame(TypeInfo.TYPEINFO_NONE, TypeInfo.valueOf(-1));
	}
}
