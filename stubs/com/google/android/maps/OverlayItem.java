// Stand-in for the Google Maps add-on (no registry serves it): a marker's point, title and snippet.
package com.google.android.maps;

/**
 * One marker of an ItemizedOverlay
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(final GeoPoint point, final String title, final String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
