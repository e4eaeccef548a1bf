// Stand-in for the Google Maps add-on (no registry serves it): the base of what a MapView lists.
package com.google.android.maps;

/**
 * Something laid over the map. The stand-in draws nothing.
 */
public abstract class Overlay {
}
