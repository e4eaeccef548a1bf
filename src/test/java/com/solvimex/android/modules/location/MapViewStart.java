package com.solvimex.android.modules.location;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the map screen under Robolectric as Android would, with the intent's extras
 * taken from -D properties, and prints what the screen shows. Surefire leaves this class out unless
 * it is named with -Dtest (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewStart {

	@Test
	public void start() {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), mapViewActivity.class);
		intent.putExtra("latitude", Double.parseDouble(System.getProperty("latitude", "49.1193")));
		intent.putExtra("longitude", Double.parseDouble(System.getProperty("longitude", "6.1757")));
		intent.putExtra("fullscreen", Boolean.parseBoolean(System.getProperty("fullscreen", "true")));
		intent.putExtra("typeinfo", Integer.parseInt(System.getProperty("typeinfo", "0")));
		intent.putExtra("infosnippet", System.getProperty("infosnippet", "Location de vélos"));

		final mapViewActivity activity = Robolectric.buildActivity(mapViewActivity.class, intent).setup().get();
		System.out.println("=== " + activity.getTitle() + " ===");
		print((View) activity.findViewById(android.R.id.content));
	}

	/**
	 * Prints the visible texts, buttons and maps under a view
	 */
	private static void print(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
		} else if (view instanceof Button) {
			System.out.println("[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
