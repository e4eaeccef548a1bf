/*
 * Holds the app's shared values as mutable statics. The location name and its labelled phones and
 * mails are set when the class loads, and the POI JSON is filled in by myapp at start. Tests
 * change these maps and the string, so they must undo their changes.
 */
package com.solvimex.android.modules.params;

import java.util.HashMap;

/**
 * The app's values: the location the map shows, its phones and mails, and the POIs around it
 */
public class Params {

	/** The location's name, the title of the map's default marker */
	public static String locationAddressName = "Maison du vélo";

	/** The location's phones: label -> number */
	public static HashMap<String, String> locationAddressTel = new HashMap<String, String>();

	/** The location's mails: label -> address */
	public static HashMap<String, String> locationAddressMail = new HashMap<String, String>();

	/** The POIs of each category as JSON, read from res/raw/geoloc_pois.json at app start */
	public static String allGeolocPOIs = "";

	static {
		// HashMap keeps no order, so once a map holds more than one entry its entries come out in
		// no set order.
		locationAddressTel.put("Accueil", "03 53 48 00 00");
		locationAddressMail.put("Contact", "contact@example.org");
	}
}
