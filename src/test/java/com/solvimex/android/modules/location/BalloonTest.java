/*
 * Drives the map screen's balloons. A tap on a marker shows its balloon, a tap on the balloon
 * opens a list dialog of actions, and each action is checked by the intent it starts or the dialog
 * it shows. The default marker offers details, route, add to contacts, one call per phone and one
 * mail per address in Params, while a POI offers only what its JSON holds. The last test checks
 * the rounding used for distances.
 */
package com.solvimex.android.modules.location;

import static com.solvimex.android.modules.location.MapViewActivityTest.LAT;
import static com.solvimex.android.modules.location.MapViewActivityTest.LNG;
import static com.solvimex.android.modules.location.MapViewActivityTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.solvimex.android.modules.location.mapViewActivity.ListOfItemizedOverlay;
import com.solvimex.android.modules.location.mapViewActivity.MyOverlayItem;
import com.solvimex.android.modules.params.Params;
import com.solvimex.mapviewballons.BalloonOverlayView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * Balloons over the markers, and the actions of their menu
 */
@RunWith(RobolectricTestRunner.class)
public class BalloonTest {

	/**
	 * Child 0 is the title line and child 1 the snippet, in the order BalloonOverlayView adds
	 * them.
	 */
	private static String text(final BalloonOverlayView balloon, final int line) {
		return ((TextView) balloon.getChildAt(line)).getText().toString();
	}

	/**
	 * Taps the balloon and returns the menu it opens
	 */
	private static ShadowAlertDialog menu(final BalloonOverlayView balloon) {
		balloon.performClick();
		// The balloon's click opens an AlertDialog, and the newest one is taken as its menu.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void defaultMarkerBalloonAndItsActions() {
		final mapViewActivity activity = open(LAT, LNG, true);
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final ListOfItemizedOverlay marker = (ListOfItemizedOverlay) activity.mapOverlays.get(0);
		// The point is built in microdegrees, so 49.1193 becomes about 49119300, the default
		// marker's point; the map's onTap for a GeoPoint then taps that item.
		assertTrue(marker.onTap(new GeoPoint((int) (1E6 * LAT), (int) (1E6 * LNG)), activity.mapView));
		final BalloonOverlayView balloon = marker.getBallonView();
		// The balloon lives inside the MapView, where onTap added it.
		assertEquals(activity.mapView, balloon.getParent());
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals(Params.locationAddressName, text(balloon, 0));
		assertEquals("Location de vélos", text(balloon, 1));

		final ShadowAlertDialog menu = menu(balloon);
		assertEquals("[Détails, Itinéraire, Ajouter aux contacts, Appeler : Accueil, Mail : Contact, Annuler]", Arrays.toString(menu.getItems()));

		// Every action is clicked on the same dialog shadow, and each check looks only at the
		// newest dialog or the next started intent.
		menu.clickOnItem(0);
		final String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains(Params.locationAddressName) && details.contains("Coordonnées : 49.1193, 6.1757")
				&& details.contains("Tél : 03 53 48 00 00") && details.contains("Mail : contact@example.org"));

		menu.clickOnItem(1);
		// The route is a web maps link whose daddr holds the location's latitude and longitude.
		assertEquals("http://maps.google.com/maps?daddr=49.1193,6.1757", app.getNextStartedActivity().getDataString());

		menu.clickOnItem(2);
		Intent intent = app.getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, intent.getAction());
		// The insert intent must carry the location name and the first entry of both Params maps.
		assertArrayEquals(new String[] { Params.locationAddressName, "03 53 48 00 00", "contact@example.org" },
				new String[] { intent.getStringExtra(ContactsContract.Intents.Insert.NAME), intent.getStringExtra(ContactsContract.Intents.Insert.PHONE),
						intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL) });

		menu.clickOnItem(3);
		intent = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// The dial intent carries the number after tel: exactly as written in Params, spaces
		// included.
		assertEquals("tel:03 53 48 00 00", intent.getDataString());

		menu.clickOnItem(4);
		intent = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("contact@example.org", intent.getData().getSchemeSpecificPart());

		// Back closes the balloon with the screen
		activity.onBackPressed();
		assertEquals(View.GONE, balloon.getVisibility());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void defaultMarkerCallsAndMailsTheChosenEntry() {
		// The second entries turn menu items 3 to 6 into two call items and two mail items. Their
		// order follows the HashMap, so each expected value is looked up from the label shown.
		Params.locationAddressTel.put("Atelier", "03 53 48 00 01");
		Params.locationAddressMail.put("Ventes", "ventes@example.org");
		try {
			final mapViewActivity activity = open(LAT, LNG, true);
			final ListOfItemizedOverlay marker = (ListOfItemizedOverlay) activity.mapOverlays.get(0);
			marker.onTap(marker.getItem(0).getPoint(), activity.mapView);
			final ShadowAlertDialog menu = menu(marker.getBallonView());
			for (int i = 3; i < 7; i++) {
				// A label such as Appeler : Atelier splits into the action word and the Params
				// key.
				final String[] entry = menu.getItems()[i].toString().split(" : ");
				menu.clickOnItem(i);
				final Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(entry[0].equals("Appeler") ? "tel:" + Params.locationAddressTel.get(entry[1]) : Params.locationAddressMail.get(entry[1]),
						entry[0].equals("Appeler") ? intent.getDataString() : intent.getData().getSchemeSpecificPart());
			}
		} finally {
			// Params is static and shared by every test in the process, so the added entries are
			// removed even when an assertion fails.
			Params.locationAddressTel.remove("Atelier");
			Params.locationAddressMail.remove("Ventes");
		}
	}

	@Test
	public void poiBalloonShowsItsDistanceAndOffersWhatThePoiHas() {
		// Places three POIs due north of the location, 0.003, 0.00895 and 0.0091 degrees of
		// latitude away, which is about 334 m, 995 m and 1012 m; only A has a phone.
		Params.allGeolocPOIs = "{\"info\": {\"0\": {\"title\": \"A\", \"tel\": \"0102\", \"lat\": 49.1223, \"lng\": 6.1757},"
				+ " \"1\": {\"title\": \"B\", \"lat\": 49.12825, \"lng\": 6.1757}, \"2\": {\"title\": \"C\", \"lat\": 49.1284, \"lng\": 6.1757}}}";
		final mapViewActivity activity = open(LAT, LNG, true);
		// Gives the screen a current position at the location, which the POI distances in the
		// snippets are measured from.
		activity.onLocationChanged(PositionTest.fix("gps", LAT, 10));
		// Child 3 of the POI menu has to be the category the JSON above fills, which then lands as
		// overlay 2.
		PoiTest.openMenu(activity).getChildAt(3).performClick();
		final ListOfItemizedOverlay infos = (ListOfItemizedOverlay) activity.mapOverlays.get(2);

		// Rounded up to the next ten; km with one decimal above 1000 m
		final String[] snippets = { "à 340 m", "à 1000 m", "à 1.0 km" };
		// 334 rounds up to 340, 995 rounds up to 1000 and still shows in metres, and 1012 is above
		// 1000 so it shows as 1.0 km.
		for (int i = 0; i < snippets.length; i++) {
			infos.onTap(infos.getItem(i).getPoint(), activity.mapView);
			assertEquals(snippets[i], text(infos.getBallonView(), 1));
		}

		infos.onTap(infos.getItem(0).getPoint(), activity.mapView);
		final ShadowAlertDialog menu = menu(infos.getBallonView());
		// A has only a phone, so the menu has no contact or mail entries, and Appeler carries no
		// label here.
		assertEquals("[Détails, Itinéraire, Appeler, Annuler]", Arrays.toString(menu.getItems()));
		menu.clickOnItem(2);
		assertEquals("tel:0102", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void roundAtNextDecade() {
		final MyOverlayItem item = open(LAT, LNG, true).new MyOverlayItem(new GeoPoint(0, 0), "", "");
		// 1234 goes up to 1240, while an exact multiple of ten such as 1230, and 0, stay as they
		// are.
		assertEquals(1240, item.roundAtNextDecade(1234));
		assertEquals(1230, item.roundAtNextDecade(1230));
		assertEquals(0, item.roundAtNextDecade(0));
	}
}
