// Stand-in for the Google Maps add-on (no registry serves it): sets the zoom and centre of its MapView.
package com.google.android.maps;

/**
 * Moves and zooms a MapView
 */
public class MapController {

	private final MapView mapView;

	MapController(final MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(final int zoomLevel) {
		// The stub stores any value and returns nothing, while the add-on clamps the zoom to the
		// map's range and returns the new level.
		mapView.zoomLevel = zoomLevel;
	}

	/**
	 * Centres the map on a point. The stand-in has no animation: it moves at once.
	 */
	public void animateTo(final GeoPoint point) {
		mapView.mapCenter = point;
	}
}
