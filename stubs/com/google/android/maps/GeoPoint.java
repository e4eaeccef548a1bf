// Stand-in for the Google Maps add-on (no registry serves it): a point in microdegrees.
package com.google.android.maps;

/**
 * A point on the map, in microdegrees
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(final int latitudeE6, final int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
