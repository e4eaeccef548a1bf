// Stand-in for the Google Maps add-on (no registry serves it): keeps a list of markers and hands a tap
// at a point to the marker standing there; it draws no marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of markers, each an OverlayItem
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * The default marker is ignored in this stub, while the Maps add-on uses it for items that
	 * have no marker of their own.
	 */
	public ItemizedOverlay(final Drawable defaultMarker) {
	}

	/**
	 * Bounds a marker so that the middle of its bottom edge stands on the point
	 */
	protected static Drawable boundCenterBottom(final Drawable marker) {
		final int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through size() and createItem(int)
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(final int position) {
		return items.get(position);
	}

	/**
	 * Called when the item at this index is tapped
	 */
	protected boolean onTap(final int index) {
		return false;
	}

	/**
	 * The host's tap on the map: the first item standing at this point is tapped.
	 * 
	 * @return true when an item took the tap
	 */
	public boolean onTap(final GeoPoint p, final MapView mapView) {
		// A tap counts here only at exactly an item's point, whereas the add-on hit-tests the
		// marker's drawn bounds.
		for (int i = 0; i < items.size(); i++) {
			final GeoPoint point = items.get(i).getPoint();
			if ((point.getLatitudeE6() == p.getLatitudeE6()) && (point.getLongitudeE6() == p.getLongitudeE6())) {
				return onTap(i);
			}
		}
		return false;
	}
}
