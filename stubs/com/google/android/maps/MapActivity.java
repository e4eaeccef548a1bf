// Stand-in for the Google Maps add-on (no registry serves it): the activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity showing a MapView
 */
public abstract class MapActivity extends Activity {

	/**
	 * @return true when the map shows a route
	 */
	protected abstract boolean isRouteDisplayed();
}
