/*
 * Runs the map screen once and prints it as text, so its behaviour can be checked without a
 * device. start builds the intent from system properties with defaults, sets the GPS provider,
 * creates the activity and feeds it an optional position. It then replays the clicks in order,
 * letting the main looper run after each one, and prints the view tree, the open popup, the open
 * dialog and every started intent. click searches for its label in a fixed order: screen views,
 * popup views, dialog items and buttons, then marker titles.
 */
package com.solvimex.android.modules.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.solvimex.mapviewballons.BalloonOverlayView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: opens the map screen under Robolectric as Android would, with the intent's extras
 * taken from -D properties, turns GPS off with -Dgps=false, gives it a position with -Dhere=lat,lng,
 * clicks what -Dclicks names, then prints what the screen shows. Surefire leaves this class out unless it is
 * named with -Dtest (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewStart {

	/**
	 * Set by start and read by click, so click works only after start has created the activity.
	 */
	private mapViewActivity activity;
	private ShadowApplication app;

	@Test
	public void start() {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), mapViewActivity.class);
		// Each property falls back to the values the tests use, so a run with no -D options opens
		// the full-screen map on the usual location.
		intent.putExtra("latitude", Double.parseDouble(System.getProperty("latitude", "49.1193")));
		intent.putExtra("longitude", Double.parseDouble(System.getProperty("longitude", "6.1757")));
		intent.putExtra("fullscreen", Boolean.parseBoolean(System.getProperty("fullscreen", "true")));
		intent.putExtra("typeinfo", Integer.parseInt(System.getProperty("typeinfo", "0")));
		intent.putExtra("infosnippet", System.getProperty("infosnippet", "Location de vélos"));
		final LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Set before the activity is built, so the screen sees the provider state when it is
		// created.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, Boolean.parseBoolean(System.getProperty("gps", "true")));
		activity = Robolectric.buildActivity(mapViewActivity.class, intent).setup().get();
		app = shadowOf(RuntimeEnvironment.getApplication());

		if (System.getProperty("here") != null) {
			// here must be lat,lng in degrees; a value with no comma or a number that does not
			// parse throws before anything is printed.
			final String[] here = System.getProperty("here").split(",");
			final Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(here[0]));
			location.setLongitude(Double.parseDouble(here[1]));
			// The shadow manager hands this location to the listeners the screen registered.
			shadowOf(locationManager).simulateLocation(location);
		}
		// Runs the messages posted to the main thread, so the position and any delayed work reach
		// the screen before the first click.
		shadowOf(Looper.getMainLooper()).idle();
		// Labels are separated by semicolons; the default empty string splits into one empty
		// label, which the length check skips, as it also skips the gaps left by doubled
		// semicolons.
		for (final String label : System.getProperty("clicks", "").split(";")) {
			if (label.length() > 0) {
				// Echoes each label and adds introuvable when no view, dialog item or marker
				// carried that text.
				System.out.println("> " + label + (click(label) ? "" : " : introuvable"));
				shadowOf(Looper.getMainLooper()).idle();
			}
		}

		// The title line is marked fermé when a click has finished the screen.
		System.out.println("=== " + activity.getTitle() + (activity.isFinishing() ? " (fermé)" : "") + " ===");
		print(activity.findViewById(android.R.id.content));
		// Only the newest popup is printed, and only while it is still showing; QuickAction menus
		// appear there.
		final PopupWindow popup = app.getLatestPopupWindow();
		if ((popup != null) && popup.isShowing()) {
			System.out.println("--- Menu ---");
			print(popup.getContentView());
		}
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if ((dialog != null) && dialog.isShowing()) {
			final ShadowAlertDialog shadow = shadowOf(dialog);
			System.out.println("--- Dialogue : " + (shadow.getTitle() == null ? "" : shadow.getTitle()) + " ---");
			// A dialog with a message prints that message, and a list dialog prints its items
			// instead.
			System.out.println(shadow.getMessage() == null ? Arrays.toString(shadow.getItems()) : shadow.getMessage());
		}
		// Drains the recorded started intents, oldest first, until none are left.
		for (Intent started = app.getNextStartedActivity(); started != null; started = app.getNextStartedActivity()) {
			System.out.println("Ouvre : " + started.toUri(0));
		}
	}

	/**
	 * Clicks the visible view, the item of the open dialog or the marker with this text
	 * 
	 * @return false when nothing has this text
	 */
	private boolean click(final String label) {
		final PopupWindow popup = app.getLatestPopupWindow();
		// The screen's own views are searched first, so a label found both on the screen and in
		// the popup clicks the screen's view.
		View view = find(activity.getWindow().getDecorView(), label);
		if ((view == null) && (popup != null) && popup.isShowing()) {
			view = find(popup.getContentView(), label);
		}
		if (view != null) {
			// A match may be text inside a row, so this climbs to the first clickable ancestor; if
			// none is clickable, the topmost view reached is clicked.
			while (!view.isClickable() && (view.getParent() instanceof View)) {
				view = (View) view.getParent();
			}
			return view.performClick();
		}
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if ((dialog != null) && dialog.isShowing()) {
			// A dialog without a list view has no items, so -1 sends the search on to its buttons.
			final int item = dialog.getListView() == null ? -1 : Arrays.asList(shadowOf(dialog).getItems()).indexOf(label);
			if (item >= 0) {
				shadowOf(dialog).clickOnItem(item);
				return true;
			}
			final View button = find(dialog.getWindow().getDecorView(), label);
			return (button != null) && button.performClick();
		}
		// Markers are matched by exact title, overlay by overlay and item by item, and the first
		// match is tapped at its own point so the map picks that item.
		for (final Overlay overlay : activity.mapOverlays) {
			final ItemizedOverlay<?> markers = (ItemizedOverlay<?>) overlay;
			for (int i = 0; i < markers.size(); i++) {
				if (label.equals(markers.getItem(i).getTitle())) {
					return markers.onTap(markers.getItem(i).getPoint(), activity.mapView);
				}
			}
		}
		return false;
	}

	/**
	 * @return the visible view under this one that shows the text, or null
	 */
	private static View find(final View view, final String text) {
		// A hidden view hides its whole subtree, so labels under it are never found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts.
		if ((view instanceof TextView) && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Searches depth first in child order, so the first match in layout order wins.
		for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
			final View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Prints the visible texts, buttons and maps under a view
	 */
	private static void print(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints the centre in degrees, the microdegree values divided by 1E6, followed by every
		// marker of every overlay.
		if (view instanceof MapView) {
			final MapView map = (MapView) view;
			System.out.println("Carte : zoom " + map.getZoomLevel() + ", centre " + map.getMapCenter().getLatitudeE6() / 1E6 + ", "
					+ map.getMapCenter().getLongitudeE6() / 1E6);
			for (final Overlay overlay : map.getOverlays()) {
				final ItemizedOverlay<?> markers = (ItemizedOverlay<?>) overlay;
				for (int i = 0; i < markers.size(); i++) {
					System.out.println("  marqueur : " + markers.getItem(i).getTitle() + " - " + markers.getItem(i).getSnippet());
				}
			}
		} else if (view instanceof BalloonOverlayView) {
			System.out.println("  bulle :");
		} else if (view instanceof Button) {
			// Checked before the TextView branch, since a Button is also a TextView; buttons print
			// in brackets so they can be told apart from plain text.
			System.out.println("[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		// Children are printed for every group, the MapView included, so an open balloon's title
		// and snippet follow its bulle line.
		for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
