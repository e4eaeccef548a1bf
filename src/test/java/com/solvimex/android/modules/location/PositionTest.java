/*
 * These tests drive mapViewActivity under Robolectric: each opens it through the shared open
 * helper, feeds it position fixes either through the shadowed LocationManager (simulateLocation,
 * then idling the main looper) or by calling onLocationChanged and onStatusChanged directly, and
 * then reads the pin from the first entry of activity.mapOverlays. Dialogs are read back through
 * ShadowAlertDialog's latest dialog, so each check must run right after the click that opens that
 * dialog.
 */
package com.solvimex.android.modules.location;

import static com.solvimex.android.modules.location.MapViewActivityTest.LAT;
import static com.solvimex.android.modules.location.MapViewActivityTest.LNG;
import static com.solvimex.android.modules.location.MapViewActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.solvimex.android.modules.location.mapViewActivity.ListOfItemizedOverlay;
import com.solvimex.android.modules.location.mapViewActivity.MyOverlayItem;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user's position: the GPS dialog, the blinking pin and its details
 */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds a fix whose longitude is always LNG, so only the provider, latitude and accuracy vary
	 * between fixes.
	 */
	static Location fix(final String provider, final double lat, final float accuracy) {
		final Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(LNG);
		location.setAccuracy(accuracy);
		return location;
	}

	/**
	 * Assumes the pin overlay is the first entry of mapOverlays and holds at least one item;
	 * otherwise the call throws on an index or a cast.
	 */
	private static MyOverlayItem pin(final mapViewActivity activity) {
		return (MyOverlayItem) ((ListOfItemizedOverlay) activity.mapOverlays.get(0)).getItem(0);
	}

	@Test
	public void gpsOffOffersTheLocationSettings() {
		// GPS is switched off before the activity opens, so the activity must show its alert
		// dialog while it starts.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		final mapViewActivity activity = open(LAT, LNG, true);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work, so the settings intent has been recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void aFixPutsABlinkingPinWhoseDetailsFollowTheStatus() {
		final mapViewActivity activity = open(LAT, LNG, true);
		// Accuracy is 1500 metres, which the details must show as 1.5 km (1500 / 1000).
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 49.12, 1500));
		shadowOf(Looper.getMainLooper()).idle();
		final ListOfItemizedOverlay pin = (ListOfItemizedOverlay) activity.mapOverlays.get(0);
		assertEquals("Vous êtes ici", pin.getItem(0).getTitle());

		// Its balloon stays open on the next frame
		pin.onTap(pin.getItem(0).getPoint(), activity.mapView);
		// After 250 ms the activity must have replaced the overlay with a new object that reuses
		// the very same balloon view, still visible.
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		final ListOfItemizedOverlay next = (ListOfItemizedOverlay) activity.mapOverlays.get(0);
		assertNotSame(pin, next);
		assertSame(pin.getBallonView(), next.getBallonView());
		assertEquals(View.VISIBLE, next.getBallonView().getVisibility());

		// Called directly rather than through the shadow, so the status takes effect before the
		// next tap, with no idling needed.
		activity.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		next.onTap(next.getItem(0).getPoint(), activity.mapView);
		// Clicking the balloon opens a two-item menu, and its first item opens the details dialog
		// whose message is checked.
		next.getBallonView().performClick();
		final ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, menu.getItems().length);
		menu.clickOnItem(0);
		final String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains("Localisation par : GPS") && details.contains("Status : Hors service") && details.contains("Précision : 1.5 km"));
	}

	@Test
	public void providerAndStatusLabels() {
		final mapViewActivity activity = open(LAT, LNG, true);
		// "fused" has no label of its own and is expected back unchanged.
		final String[][] providers = { { "gps", "GPS" }, { "network", "Réseau" }, { "passive", "Passive" }, { "fused", "fused" } };
		for (final String[] provider : providers) {
			// Each fix rebuilds the pin, so pin(activity) is read again after every call.
			activity.onLocationChanged(fix(provider[0], LAT, 10));
			assertEquals(provider[1], pin(activity).getProviderFormated());
		}
		// The expected label before any status change has been reported.
		assertEquals("Mise à jour", pin(activity).getStatusFormated());

		// 42 is not one of the LocationProvider status constants, and an unknown status must give
		// an empty label.
		final Object[][] statuses = { { LocationProvider.AVAILABLE, "Disponible" }, { LocationProvider.OUT_OF_SERVICE, "Hors service" },
				{ LocationProvider.TEMPORARILY_UNAVAILABLE, "Temporairement indisponible" }, { 42, "" } };
		for (final Object[] status : statuses) {
			activity.onStatusChanged("gps", (Integer) status[0], null);
			assertEquals(status[1], pin(activity).getStatusFormated());
		}
	}
}
