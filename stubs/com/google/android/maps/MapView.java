// Stand-in for the Google Maps add-on (no registry serves it, and a map renderer is not rebuilt):
// it keeps the overlays, the zoom and the centre, holds child views such as balloons, and draws no map.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view
 */
public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	int zoomLevel = 1;
	GeoPoint mapCenter = new GeoPoint(0, 0);

	public MapView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * @return the overlays, in drawing order; callers change this list
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	/**
	 * No tiles are drawn, so there is no satellite view to switch to.
	 */
	public void setSatellite(final boolean on) {
	}

	/**
	 * No tiles are drawn, so there is no traffic layer to switch to.
	 */
	public void setTraffic(final boolean on) {
	}

	/**
	 * Zooming is done through the MapController alone here.
	 */
	public void setBuiltInZoomControls(final boolean on) {
	}
}
