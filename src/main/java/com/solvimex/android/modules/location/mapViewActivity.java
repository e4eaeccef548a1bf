/*
 * Shows a map centred on coordinates handed in by an intent or by a parent activity, with one
 * marker carrying contact actions, a blinking marker for the device's own position, and POI
 * categories that can be switched on and off. refreshLocation builds the views, overlays and
 * quick-action menu, and then loads the last known position. Location callbacks and a 250 ms blink
 * timer keep replacing the current-position overlay. updatePOIs tracks the category toggles in the
 * STATE_ flags, getPOIs builds category overlays from the JSON in Params.allGeolocPOIs, and
 * setPOIs rebuilds the map's overlay list from whichever overlays are non-empty. Tapping a balloon
 * opens a menu whose entries are matched by their label text.
 */
package com.solvimex.android.modules.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.velolandmetz.R;
import com.solvimex.android.velolandmetz.myapp;
import com.solvimex.mapviewballons.BalloonItemizedOverlay;
import com.solvimex.mapviewballons.BalloonOverlayView;
import com.solvimex.quickaction.ActionItem;
import com.solvimex.quickaction.QuickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationListener, so onResume registers it for updates and onPause must
 * remove it again.
 */
public class mapViewActivity extends MapActivity implements LocationListener {

	// Index list for POI categories
	private static final int QUICKACTION_DEFAULT = -1;
	/**
	 * QUICKACTION_DEFAULT (-1) is not a toggle: updatePOIs then only redraws the map. The other
	 * values are the action ids of the quick-action items, and they also match the order in which
	 * refreshLocation adds those items, because updatePOIs passes them to
	 * quickAction.getActionItem.
	 */
	private static final int QUICKACTION_ALL = 0;
	private static final int QUICKACTION_PARKING = 1;
	private static final int QUICKACTION_TOILETS = 2;
	private static final int QUICKACTION_INFOS = 3;
	private static final int QUICKACTION_HEALTH_CENTER = 4;
	private static final int QUICKACTION_ATM = 5;

	// Keys for json_data
	private static final String JSONKEY_PARK = "parking";
	/**
	 * The five category keys, parking through atm, each select an object in Params.allGeolocPOIs.
	 * The keys after them are the fields getPOIs reads from each POI entry, and of those only lat
	 * and lng must be present.
	 */
	private static final String JSONKEY_WC = "wc";
	private static final String JSONKEY_INFO = "info";
	private static final String JSONKEY_HEALTH = "health";
	private static final String JSONKEY_ATM = "atm";
	private static final String JSONKEY_TITLE = "title";
	private static final String JSONKEY_DESC = "desc";
	private static final String JSONKEY_TEL = "tel";
	private static final String JSONKEY_MAIL = "mail";
	private static final String JSONKEY_COM = "com";
	private static final String JSONKEY_LAT = "lat";
	private static final String JSONKEY_LNG = "lng";
	private static final String JSONKEY_ADDR = "addr";

	// MapView features
	private BlinkyPinOnCurrentPosOverlay blinkyPinOnCurrentPosOverlay;
	/**
	 * There is one overlay per POI category. Each stays null until its toggle is first switched
	 * on, and refreshLocation sets it back to null; setPOIs skips null or empty ones.
	 */
	private ListOfItemizedOverlay overlay_parkings;
	private ListOfItemizedOverlay overlay_toilets;
	private ListOfItemizedOverlay overlay_infos;
	private ListOfItemizedOverlay overlay_healthCenter;
	private ListOfItemizedOverlay overlay_atm;
	/**
	 * Holds at most one item, the device position. BlinkyPinOnCurrentPosOverlay replaces the whole
	 * object on every frame, so do not keep references to it.
	 */
	private ListOfItemizedOverlay overlay_currentPos;
	/**
	 * Holds the single marker for the coordinates passed in, and it is the only overlay built with
	 * TYPEINFO_DEFAULT.
	 */
	private ListOfItemizedOverlay overlay_default;
	/**
	 * This is the MapView's own overlay list, so setPOIs edits what is drawn by clearing and
	 * refilling it.
	 */
	protected List<Overlay> mapOverlays;
	private QuickAction quickAction;
	String allPOIs = "";

	// Different states of POI toogles
	private boolean STATE_ALL = false;
	/**
	 * Each flag is true while that category's pins are shown. STATE_ALL is not set directly:
	 * updatePOIs recomputes it after every toggle as the AND of the other five.
	 */
	private boolean STATE_PARKING = false;
	private boolean STATE_TOILETS = false;
	private boolean STATE_INFOS = false;
	private boolean STATE_HEALTH_CENTER = false;
	private boolean STATE_ATM = false;

	// When map is called from another activity
	protected boolean fullScreenMap = false;

	// Type of Overlay showed on map
	public static enum TypeInfo {
		/**
		 * The value decides which balloon menu ListOfItemizedOverlay builds: DEFAULT adds contact,
		 * call and mail entries, CURRENT_POS drops the route entry, and DYNAMIC rebuilds the menu
		 * on each tap.
		 */
		TYPEINFO_NONE, TYPEINFO_NAME_ADDRESS, TYPEINFO_NAME_ADDRESS_INFO, TYPEINFO_CURRENT_POS, TYPEINFO_DYNAMIC, TYPEINFO_DEFAULT;

		/**
		 * Return corresponding TypeInfo
		 * 
		 * @param int index
		 * @return TypeInfo
		 */
		public static TypeInfo valueOf(final int index) {
			// This overloads the enum's built-in valueOf(String), so intent extras can carry the
			// ordinal. For example, index 3 gives TYPEINFO_CURRENT_POS, while -1 or 6 fall outside
			// 0..5 and give TYPEINFO_NONE.
			TypeInfo[] infosList = values();
			if ((index >= 0) && (index < infosList.length)) {
				return infosList[index];
			} else {
				return TYPEINFO_NONE;
			}
		}
	}

	/**
	 * This is read from the "typeinfo" extra as an ordinal and stored here. refreshLocation takes
	 * its own value, but the overlays it builds are created with fixed TypeInfo values.
	 */
	public TypeInfo typeInfo = TypeInfo.TYPEINFO_NONE; // default

	// Layout objects
	protected MapView mapView;
	protected MapController mc;
	protected TextView mapNoMapText;
	/**
	 * The pair 0.0, 0.0 means no location is known: refreshLocation then hides the map and shows
	 * the no-map text, and zeroLocation reports it.
	 */
	protected double lat = 0.0;
	protected double lng = 0.0;

	// GPS Location
	LocationManager locationManager;

	// INFOS
	protected String infoTitle;
	protected String infoSnippet;
	protected HashMap<String, String> infoTel;
	protected HashMap<String, String> infoMail;

	/****************************************************************************************************/

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapview);

		// Get intent's extras
		try {
			// If the intent has no extras, getExtras() returns null and the call throws; the catch
			// keeps lat and lng at 0.0, which later selects the no-map view.
			lat = getIntent().getExtras().getDouble("latitude");
			lng = getIntent().getExtras().getDouble("longitude");
		} catch (final Exception e) {
			// Do nothing
		}

		// Full screen mode or not
		fullScreenMap = getIntent().getBooleanExtra("fullscreen", fullScreenMap);

		// Typeinfo
		typeInfo = TypeInfo.valueOf(getIntent().getIntExtra("typeinfo", typeInfo.ordinal()));

		// Snippet
		infoSnippet = getIntent().getStringExtra("infosnippet");

		// The same path a parent activity uses to re-target an embedded map, so all view and
		// overlay setup lives in refreshLocation instead of here.
		refreshLocation(lat, lng, fullScreenMap, infoSnippet, typeInfo.ordinal());
	}

	/**
	 * Update location if provided (can be call by parent activity)
	 * 
	 * @param newLat
	 * @param newLng
	 * @param fullscreen
	 * @param snippet
	 */
	public void refreshLocation(final double newLat, final double newLng, final boolean fullscreen, final String snippet, final int newTypeInfo) {

		// MapView features
		mapView = (MapView) findViewById(R.id.myapp_mapview);
		// Views, the controller and the overlay list are looked up again on each call because
		// refreshLocation may run many times on the same activity.
		mc = mapView.getController();
		mapNoMapText = (TextView) findViewById(R.id.myapp_mapnomap);
		mapOverlays = mapView.getOverlays();
		// Each call builds a new menu, which is filled below only when the coordinates are
		// non-zero.
		quickAction = new QuickAction(this, 1);
		// Category overlays are dropped so the next setPOIs cannot draw pins from an earlier
		// location; the STATE_ flags are left as they are.
		overlay_default = null;
		overlay_parkings = null;
		overlay_toilets = null;
		overlay_infos = null;
		overlay_healthCenter = null;
		overlay_atm = null;

		// Close button instance
		final Button btnClose = (Button) findViewById(R.id.mapClose);

		// Show POI instance
		final Button btnShowPOI = (Button) findViewById(R.id.mapShowPOI);

		// Full screen mode or not
		fullScreenMap = fullscreen;
		// A full-screen map has its own close button. An embedded map instead registers itself in
		// myapp.mapAct, so that the hosting code can reach it and call refreshLocation.
		if (fullScreenMap) {

			// Show close button
			btnClose.setVisibility(View.VISIBLE);

			// Define close onClickListener if full screen mode
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// Go to parent activity when clicked
					finish();
				}
			});
		} else {
			// ref to MapView activity
			myapp.mapAct = this;

			// Hide close button
			btnClose.setVisibility(View.GONE);
		}

		// Check if location is different than 0, 0
		if ((newLat == 0.0) && (newLng == 0.0)) {
			// Only the exact pair 0.0, 0.0 counts as missing. Every other pair, including one with
			// a single zero coordinate, shows the map.
			Log.e(getString(R.string.app_name), "[Location Map] : error while reading coordinates value");
			mapView.setVisibility(View.GONE);
			mapNoMapText.setVisibility(View.VISIBLE);
		} else {
			mapNoMapText.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);

			// The fields change only in this branch, so a zero request keeps the last valid centre
			// for centerMap and zeroLocation.
			lat = newLat;
			lng = newLng;
			typeInfo = TypeInfo.valueOf(newTypeInfo);
			infoSnippet = snippet;

			// Snippets must not be null, because MyOverlayItem and getMessageHTML call length() on
			// them.
			if (infoSnippet == null)
				infoSnippet = "";

			// Set zoom
			mc.setZoom(15);
			// The map was made visible just above; centerMap does nothing while the map is GONE.
			centerMap();

			// Display position marker if coordinates exist
			if ((newLat != 0.0) && (newLng != 0.0)) {

				// get phone
				String cTel = null;
				try {
					// Takes the first value of the phone map. An empty map throws
					// NoSuchElementException and the catch leaves cTel null; the same pattern is
					// used for the mail value below.
					cTel = Params.locationAddressTel.values().iterator().next();
				} catch (final Exception e) {
				}

				// get mail
				String cMail = null;
				try {
					cMail = Params.locationAddressMail.values().iterator().next();
				} catch (final Exception e) {
				}

				final String cName = Params.locationAddressName;

				// The address and comment are empty strings, so getMessageHTML leaves those lines
				// out for this marker.
				final MyOverlayItem overlayitem = new MyOverlayItem(newLat, newLng, cName, infoSnippet, cTel, cMail, "", "");

				final Drawable drawable = getResources().getDrawable(R.drawable.bubble);
				// The bubble drawable's height sets the balloon offset in ListOfItemizedOverlay,
				// so the balloon opens above the pin.
				overlay_default = new ListOfItemizedOverlay(drawable, mapView, TypeInfo.TYPEINFO_DEFAULT);
				overlay_default.addOverlay(overlayitem);

				// update POI
				updatePOIs(QUICKACTION_DEFAULT);
			}

			// Register current location overlay
			overlay_currentPos = new ListOfItemizedOverlay(getResources().getDrawable(R.drawable.mapview_currentloc_on), mapView,
					TypeInfo.TYPEINFO_CURRENT_POS);

			// Blinky pin overlay
			blinkyPinOnCurrentPosOverlay = new BlinkyPinOnCurrentPosOverlay();
			// run() draws the first frame at once and schedules the next one, so blinking starts
			// without waiting for onResume.
			blinkyPinOnCurrentPosOverlay.run();

			// Toggle map mode
			mapView.setSatellite(false);
			mapView.setTraffic(false);
			mapView.setBuiltInZoomControls(true);

			// Add elements in quick action items
			ActionItem itemAll = new ActionItem(QUICKACTION_ALL, getString(R.string.mapView_all), getResources().getDrawable(R.drawable.quickaction_all_off));
			// Every item starts with its _off icon; updatePOIs swaps the icon when a category is
			// toggled.
			ActionItem itemParking = new ActionItem(QUICKACTION_PARKING, getString(R.string.mapView_parking), getResources().getDrawable(R.drawable.quickaction_parking_off));
			ActionItem itemToilets = new ActionItem(QUICKACTION_TOILETS, getString(R.string.mapView_toilets), getResources().getDrawable(R.drawable.quickaction_wc_off));
			ActionItem itemInfos = new ActionItem(QUICKACTION_INFOS, getString(R.string.mapView_infos), getResources().getDrawable(R.drawable.quickaction_infos_off));
			ActionItem itemHealthCenter = new ActionItem(QUICKACTION_HEALTH_CENTER, getString(R.string.mapView_healthCenter), getResources().getDrawable(
					R.drawable.quickaction_health_off));
			ActionItem itemATM = new ActionItem(QUICKACTION_ATM, getString(R.string.mapView_atm), getResources().getDrawable(R.drawable.quickaction_atm_off));

			// Set sticky option
			itemAll.setSticky(true);
			// Sticky items presumably keep the menu open after a tap, so several categories can be
			// toggled in a row.
			itemParking.setSticky(true);
			itemToilets.setSticky(true);
			itemInfos.setSticky(true);
			itemHealthCenter.setSticky(true);
			itemATM.setSticky(true);

			// This add order must match the QUICKACTION_ index values, because updatePOIs looks
			// items up by those indices.
			quickAction.addActionItem(itemAll);
			quickAction.addActionItem(itemParking);
			quickAction.addActionItem(itemToilets);
			quickAction.addActionItem(itemInfos);
			quickAction.addActionItem(itemHealthCenter);
			quickAction.addActionItem(itemATM);

			// The menu passes the action id, one of the QUICKACTION_ values, straight to
			// updatePOIs.
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(final QuickAction source, final int pos, final int actionId) {
					updatePOIs(actionId);
				}
			});
			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
				public void onDismiss() {

				}
			});

			btnShowPOI.setTextColor(Color.BLACK);
			btnShowPOI.setVisibility(View.VISIBLE);
			btnShowPOI.setOnClickListener(new Button.OnClickListener() {
				// Open balloons on the main marker are closed first, so they do not overlap the
				// menu.
				public void onClick(final View v) {

					if (overlay_default != null) {
						overlay_default.hideAllBalloons();
					}
					quickAction.show(v);
				}
			});

			// Instance location object
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Need to enable gps, display a message
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				// The dialog only offers to open the system location settings; the map keeps
				// working either way, because onResume falls back to the network provider.
				final AlertDialog.Builder dialogAlert = new AlertDialog.Builder(this);
				dialogAlert.setMessage(getString(R.string.mapView_enableGPS)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Call settings for GPS
						final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.no), null).show();
			}

			// Update map
			final Criteria crit = new Criteria();
			// With an empty Criteria and enabledOnly false, a provider is chosen even if it is
			// off. If it has no last fix, getLastKnownLocation gives null, the call in
			// updateLocation throws, and that exception is swallowed, leaving the position overlay
			// empty.
			final String bestProvider = locationManager.getBestProvider(crit, false);
			updateLocation(locationManager.getLastKnownLocation(bestProvider));
		}
	}

	/**
	 * Return true if lat & lng are equal to zero
	 * 
	 * @return
	 */
	public boolean zeroLocation() {
		// This tests the fields, which refreshLocation updates only for a non-zero request.
		return (lat == 0.0) && (lng == 0.0);
	}

	/**
	 * Update POIs on map
	 * 
	 * @param pos
	 */
	private void updatePOIs(final int pos) {

		// Manage states and overlay items
		boolean allTrue;
		// Each branch first clears the category's old overlay, then either marks the category off
		// or builds a new overlay from the JSON. A category switched on therefore always reloads
		// its pins.
		if (pos != QUICKACTION_DEFAULT) {
			switch (pos) {
				// If not everything is on, every flag is reset first so that each call below
				// switches its category on. If everything is on, each call switches its category
				// off. For example, with only parking on, all five end up on and STATE_ALL becomes
				// true.
				case QUICKACTION_ALL:
					if (!STATE_ALL) {
						STATE_PARKING = STATE_TOILETS = STATE_INFOS = STATE_HEALTH_CENTER = STATE_ATM = false;
					}
					// Call updates in other index
					updatePOIs(QUICKACTION_PARKING);
					updatePOIs(QUICKACTION_TOILETS);
					updatePOIs(QUICKACTION_INFOS);
					updatePOIs(QUICKACTION_HEALTH_CENTER);
					updatePOIs(QUICKACTION_ATM);
					break;
				case QUICKACTION_PARKING:
					if (overlay_parkings != null) {
						overlay_parkings.clear();
					}
					if (STATE_PARKING) {
						STATE_PARKING = false;
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_parking_off));
					} else {
						// The overlay is built before the icon changes, but the pins are not drawn
						// until setPOIs runs at the end of this call.
						STATE_PARKING = true;

						// Update overlay_parkings
						overlay_parkings = getPOIs(JSONKEY_PARK, R.drawable.quickaction_parking_pin);

						// Toggle to on state
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_parking));
					}
					break;
				case QUICKACTION_TOILETS:
					if (overlay_toilets != null) {
						overlay_toilets.clear();
					}
					if (STATE_TOILETS) {
						STATE_TOILETS = false;
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_wc_off));
					} else {
						STATE_TOILETS = true;

						// Update overlay_toilets
						overlay_toilets = getPOIs(JSONKEY_WC, R.drawable.quickaction_wc_pin);

						// Toggle to on state
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_wc));
					}
					break;
				case QUICKACTION_INFOS:
					if (overlay_infos != null) {
						overlay_infos.clear();
					}
					if (STATE_INFOS) {
						STATE_INFOS = false;
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_infos_off));
					} else {
						STATE_INFOS = true;

						// Update overlay_infos
						overlay_infos = getPOIs(JSONKEY_INFO, R.drawable.quickaction_infos_pin);

						// Toggle to on state
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_infos));
					}
					break;

				case QUICKACTION_HEALTH_CENTER:
					if (overlay_healthCenter != null) {
						overlay_healthCenter.clear();
					}
					if (STATE_HEALTH_CENTER) {
						STATE_HEALTH_CENTER = false;
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_health_off));
					} else {
						STATE_HEALTH_CENTER = true;

						// Update overlay_healthCenter
						overlay_healthCenter = getPOIs(JSONKEY_HEALTH, R.drawable.quickaction_health_pin);

						// Toggle to on state
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_health));
					}
					break;

				case QUICKACTION_ATM:
					if (overlay_atm != null) {
						overlay_atm.clear();
					}
					if (STATE_ATM) {
						STATE_ATM = false;
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_atm_off));
					} else {
						STATE_ATM = true;

						// Update overlay_atm
						overlay_atm = getPOIs(JSONKEY_ATM, R.drawable.quickaction_atm_pin);

						// Toggle to on state
						quickAction.getActionItem(pos).setIcon(getResources().getDrawable(R.drawable.quickaction_atm));
					}
					break;
			}
		}

		// Check if all is true
		if (pos != QUICKACTION_DEFAULT) {
			// The non-short-circuit & gives the same result as && here. STATE_ALL and the ALL
			// item's icon and title must be recomputed after every single toggle, so that the ALL
			// toggle knows whether the next tap turns everything on or off.
			allTrue = STATE_PARKING & STATE_TOILETS & STATE_INFOS & STATE_HEALTH_CENTER & STATE_ATM;
			if (allTrue) {
				STATE_ALL = true;
				quickAction.getActionItem(QUICKACTION_ALL).setIcon(getResources().getDrawable(R.drawable.quickaction_all));
				quickAction.getActionItem(QUICKACTION_ALL).setTitle(getString(R.string.mapView_all_off));
			} else {
				STATE_ALL = false;
				quickAction.getActionItem(QUICKACTION_ALL).setIcon(getResources().getDrawable(R.drawable.quickaction_all_off));
				quickAction.getActionItem(QUICKACTION_ALL).setTitle(getString(R.string.mapView_all));
			}
			// Redraws only the toggled item and the ALL item in the menu.
			quickAction.refresh(pos);
			quickAction.refresh(QUICKACTION_ALL);
		}

		// For the ALL toggle, each nested call has already run setPOIs, so redrawing again would
		// be redundant.
		if (pos != QUICKACTION_ALL) {
			setPOIs();
		}
	}

	/**
	 * Parse json data and return an overlay with its POIs
	 * 
	 * @param json_key
	 * @return
	 */
	private ListOfItemizedOverlay getPOIs(final String json_key, final int draw) {

		// The overlay is TYPEINFO_DYNAMIC, so its balloon menu is rebuilt for each tapped item
		// from that item's own phone and mail.
		final ListOfItemizedOverlay myList = new ListOfItemizedOverlay(getResources().getDrawable(draw), mapView, TypeInfo.TYPEINFO_DYNAMIC);

		// Read all geolocPOIs for this app
		try {

			// Parsing global JSON
			final JSONObject allDatas = new JSONObject(Params.allGeolocPOIs);

			// Get the json list for JSON key
			Log.e("debugging", "JSON key : " + json_key);
			// A missing category key throws JSONException, and the method then returns an empty
			// overlay.
			final JSONObject listOfPOI = allDatas.getJSONObject(json_key);

			// Get all POI from the list
			JSONObject obj;
			// Entries are read by the keys "0", "1", and so on, up to length() - 1. A gap in that
			// numbering throws, and the loop stops there.
			for (int i = 0; i < listOfPOI.length(); i++) {

				// Get JSON object
				obj = listOfPOI.getJSONObject(String.valueOf(i));

				// Get values
				final Double latitude = obj.getDouble(JSONKEY_LAT);
				final Double longitude = obj.getDouble(JSONKEY_LNG);
				// Missing or null text fields become "" instead of throwing, so only lat and lng
				// are mandatory for each entry.
				final String titre = obj.isNull(JSONKEY_TITLE) ? "" : obj.getString(JSONKEY_TITLE);
				final String description = obj.isNull(JSONKEY_DESC) ? "" : obj.getString(JSONKEY_DESC);
				final String tel = obj.isNull(JSONKEY_TEL) ? "" : obj.getString(JSONKEY_TEL);
				final String mail = obj.isNull(JSONKEY_MAIL) ? "" : obj.getString(JSONKEY_MAIL);
				final String adresse = obj.isNull(JSONKEY_ADDR) ? "" : obj.getString(JSONKEY_ADDR);
				final String commentaire = obj.isNull(JSONKEY_COM) ? "" : obj.getString(JSONKEY_COM);

				// Create new overlayItem and populate data
				final MyOverlayItem overlayitem = new MyOverlayItem(latitude, longitude, titre, description, tel, mail, adresse, commentaire);

				// Add overlayItem to list
				myList.addOverlay(overlayitem);
			}
		} catch (final JSONException e) {
			// Entries added before the failure stay in the overlay that is returned, so a bad
			// entry hides only itself and the entries after it.
			e.printStackTrace();
		}

		return myList;
	}

	/**
	 * Set POIs on map depending on user preferences
	 */
	private void setPOIs() {
		// The order below is the order of the map's overlay list: the current position first, then
		// the main marker, then the categories.
		mapOverlays.clear();
		if ((overlay_currentPos != null) && (overlay_currentPos.size() > 0)) {
			mapOverlays.add(overlay_currentPos);
		}
		if ((overlay_default != null) && (overlay_default.size() > 0)) {
			mapOverlays.add(overlay_default);
		}
		if ((overlay_parkings != null) && (overlay_parkings.size() > 0)) {
			mapOverlays.add(overlay_parkings);
		}
		if ((overlay_toilets != null) && (overlay_toilets.size() > 0)) {
			mapOverlays.add(overlay_toilets);
		}
		if ((overlay_infos != null) && (overlay_infos.size() > 0)) {
			mapOverlays.add(overlay_infos);
		}
		if ((overlay_healthCenter != null) && (overlay_healthCenter.size() > 0)) {
			mapOverlays.add(overlay_healthCenter);
		}
		if ((overlay_atm != null) && (overlay_atm.size() > 0)) {
			mapOverlays.add(overlay_atm);
		}

		// Refresh map with POI overlays
		mapView.postInvalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Instance location object
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Register updater for GPS if exists
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Updates come every 10 seconds at the earliest, with no minimum distance. Only one
			// provider is registered, GPS if it is on and network otherwise.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
		} else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
		}

		// Restart location pin if finished
		if (blinkyPinOnCurrentPosOverlay == null) {
			// onPause sets the timer to null, so it is restarted here; on the first resume after a
			// normal create it already exists and is not doubled.
			blinkyPinOnCurrentPosOverlay = new BlinkyPinOnCurrentPosOverlay();
			blinkyPinOnCurrentPosOverlay.run();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister updater
		locationManager.removeUpdates(this);
		// Stops the pending frame; without this, the handler would keep rebuilding overlays while
		// the activity is paused.
		blinkyPinOnCurrentPosOverlay.finish();
		blinkyPinOnCurrentPosOverlay = null;

		// call Garbage collector
		System.gc();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The balloon is hidden because updateLocation rebuilds the item it was showing.
	 */
	public void onLocationChanged(final Location location) {

		// Hide actual pin
		if (overlay_currentPos != null) {
			overlay_currentPos.hideBalloon();
		}

		// Update location
		updateLocation(location);
	}

	/**
	 * Update location
	 */
	private void updateLocation(final Location location) {
		try {
			// These locals shadow the fields, so a position update moves the pin but never
			// re-centres the map or changes zeroLocation.
			final double lat = location.getLatitude();
			final double lng = location.getLongitude();
			final double accuracy = location.getAccuracy();

			Log.e("debugging", "Loc updated : " + lat + ", " + lng);

			// Clear overlays
			overlay_currentPos.clear();

			// Add overlay for current position
			final MyOverlayItem overlayItem_currentPos = new MyOverlayItem(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), getString(R.string.youarehere), "");
			// Only this type value, "currentLoc", makes getSnippet return the plain snippet and
			// makes getMessageHTML show provider, status and accuracy. The status holds an
			// "updated" text until onStatusChanged replaces it.
			overlayItem_currentPos.provider = location.getProvider();
			overlayItem_currentPos.status = getString(R.string.provider_status_upd);
			overlayItem_currentPos.accuracy = accuracy;
			overlayItem_currentPos.type = "currentLoc";
			overlay_currentPos.addOverlay(overlayItem_currentPos);

			// Update POIs
			updatePOIs(QUICKACTION_DEFAULT);
		} catch (final Exception e) {
		}
	}

	public void onProviderDisabled(final String provider) {

	}

	public void onProviderEnabled(final String provider) {

	}

	/**
	 * Stores one of three constant names that getStatusFormated maps to localized text. Any other
	 * status code stores "", which getStatusFormated shows as it is.
	 */
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {

		String newStatus = "";

		switch (status) {
			case LocationProvider.AVAILABLE:
				newStatus = "AVAILABLE";
				break;
			case LocationProvider.OUT_OF_SERVICE:
				newStatus = "OUT_OF_SERVICE";
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				newStatus = "TEMPORARILY_UNAVAILABLE";
				break;
		}

		// Update status
		if ((overlay_currentPos != null) && (overlay_currentPos.size() > 0)) {
			// This edits the live item; the next blink frame copies it, so the new status survives
			// the overlay being replaced.
			overlay_currentPos.getItem(0).status = newStatus;
		}
	}

	/**
	 * Timer for display pin over current location
	 * 
	 */
	private class BlinkyPinOnCurrentPosOverlay implements Runnable {
		/**
		 * The handler is created on the thread that builds this object, here the UI thread, so
		 * run() and every overlay rebuild happen on the UI thread.
		 */
		Handler blinkPinHandler = new Handler();

		/**
		 * These are the four frames of the position pin, shown one after another.
		 */
		int pinDrawables[] = { R.drawable.mapview_currentloc_1, R.drawable.mapview_currentloc_2, R.drawable.mapview_currentloc_3, R.drawable.mapview_currentloc_4, };
		int currentImage = 0;

		public void run() {
			setPin();
			final int BLINK_DELAY = 1000; // 1 seconde
			// 1000 ms divided by 4 frames schedules a frame every 250 ms, so one full cycle takes
			// a second.
			blinkPinHandler.postDelayed(this, BLINK_DELAY / pinDrawables.length);
		}

		void setPin() {
			if ((overlay_currentPos != null) && (overlay_currentPos.size() > 0)) {

				// Wraps back to 0 after the last frame, so the index goes 0, 1, 2, 3, 0, and so
				// on. It only advances while a position item exists.
				currentImage = currentImage >= pinDrawables.length ? 0 : currentImage;

				// getItem returns MyOverlayItem, so the full copy constructor runs and the
				// provider, status, accuracy and type are kept.
				final MyOverlayItem tempOverlay = new MyOverlayItem(overlay_currentPos.getItem(0));
				final BalloonOverlayView tempBalloon = overlay_currentPos.getBallonView();
				// The frame changes by building a new overlay with the next drawable. Reusing the
				// old balloon view keeps an open balloon on screen across frames.
				overlay_currentPos = new ListOfItemizedOverlay(getResources().getDrawable(pinDrawables[currentImage]), mapView, TypeInfo.TYPEINFO_CURRENT_POS);
				overlay_currentPos.setBallonView(tempBalloon);
				overlay_currentPos.addOverlay(tempOverlay);

				// Set and refresh map
				updatePOIs(QUICKACTION_DEFAULT);

				// This advances only after a frame was drawn, so with no position item the
				// animation stays on the same frame.
				currentImage++;
			}
		}

		public void finish() {
			// This only removes the pending callback; the same object can be started again, but
			// onPause discards it.
			blinkPinHandler.removeCallbacks(this);
		}
	}

	/**
	 * Overlay item with custom features in snippet area
	 * 
	 */
	public class MyOverlayItem extends OverlayItem {

		// Custom extra's
		private String type = "default";
		/**
		 * These are decimal degrees kept beside the GeoPoint, because getSnippet and the route
		 * link need doubles.
		 */
		private double lat = 0.0;
		private double lng = 0.0;
		private String title = "";
		private String description = "";
		private String tel = "";
		private String mail = "";
		private String address = "";
		private String commentaire = "";
		private String provider;
		private String status;
		private double accuracy;

		public MyOverlayItem(final double latitude, final double longitude, final String titre, final String description, final String tel, final String mail,
				final String adresse, final String commentaire) {
			// GeoPoint uses integer microdegrees, and the cast cuts off the fraction: for example,
			// 49.1234567 becomes 49123456.
			super(new GeoPoint((int) (1E6 * latitude), (int) (1E6 * longitude)), titre, description);
			lat = latitude;
			lng = longitude;
			title = titre;
			this.description = description;
			this.tel = tel;
			this.mail = mail;
			address = adresse;
			this.commentaire = commentaire;
		}

		public MyOverlayItem(final GeoPoint p, final String title, final String snippet) {
			super(p, title, snippet);
			// The extras not set here keep their defaults, "" and type "default". provider and
			// status stay null until updateLocation sets them.
			lat = p.getLatitudeE6() / 1E6;
			lng = p.getLongitudeE6() / 1E6;
			this.title = title;
			description = snippet;
		}

		public MyOverlayItem(final OverlayItem item) {
			super(item.getPoint(), item.getTitle(), item.getSnippet());
			lat = item.getPoint().getLatitudeE6() / 1E6;
			lng = item.getPoint().getLongitudeE6() / 1E6;
			title = item.getTitle();
			description = item.getSnippet();
		}

		/**
		 * This copies every extra, which the blink timer needs when it moves the position item
		 * into a new overlay.
		 */
		public MyOverlayItem(final MyOverlayItem item) {
			super(item.getPoint(), item.getTitle(), item.getSnippet());
			type = item.type;
			lat = item.lat;
			lng = item.lng;
			title = item.title;
			description = item.description;
			tel = item.tel;
			mail = item.mail;
			address = item.address;
			commentaire = item.commentaire;
			provider = item.provider;
			status = item.status;
			accuracy = item.accuracy;
		}

		@Override
		public String getSnippet() {

			String messageOut = "";
			final String meterS = " m";
			final String kilometerS = " km";

			// Items other than the position item show their distance from the device position
			// instead of their description, once a position is known.
			if (type.equalsIgnoreCase("currentLoc")) {
				messageOut = super.getSnippet();
			} else if ((overlay_currentPos != null) && (overlay_currentPos.size() > 0)) {
				final double currentLat = overlay_currentPos.getItem(0).lat;
				final double currentLng = overlay_currentPos.getItem(0).lng;

				// The distance is rounded up to ten metres. For example, 1234 m becomes 1240 and
				// is shown as 1240 / 100 = 12, then 12 / 10.0 = 1.2 km; 1000 m is not over 1000
				// and stays "1000 m".
				int dist = roundAtNextDecade((int) distMeter(lat, lng, currentLat, currentLng));

				messageOut = getString(R.string.mapView_a) + " " + (dist > 1000 ? dist / 100 / 10.0 + kilometerS : dist + meterS);
			} else {
				messageOut = super.getSnippet();
			}
			return messageOut;
		}

		/**
		 * Rounds integer at next decade
		 * 
		 * @param n
		 * @return
		 */
		public int roundAtNextDecade(final int n) {
			// Integer division rounds up to the next multiple of ten for values of zero or more:
			// 1231 becomes 1240, 1230 stays 1230, and 0 stays 0.
			final int x = ((n + 9) / 10) * 10;

			Log.e("debugging", n + " - " + x);

			return x;
		}

		/**
		 * HTML formatting for AlertDialog display multiple items
		 * 
		 * @return
		 */
		public String getMessageHTML() {

			String message = "";

			if (type.equalsIgnoreCase("currentLoc")) {
				// Accuracy is cut to whole metres and uses the same format as the snippet: 2570
				// gives 2.5 km, and 850 gives "850 m".
				final int acc = (int) accuracy;
				message = "<b>" + getString(R.string.mapView_localisationBy) + " : </b>" + getProviderFormated() + "<br />";
				message += "<b>Status : </b>" + getStatusFormated() + "<br />";
				message += "<b>" + getString(R.string.mapView_precision) + " : </b>" + (acc > 1000 ? acc / 100 / 10.0 + " km" : acc + " m") + "<br />";
			} else {
				// Create message with infos
				message = "<b>" + title + "</b>";
				// These fields are built as "" by getPOIs and refreshLocation, so length() is safe
				// for those items. A constructor that takes an OverlayItem or a GeoPoint leaves
				// the tel, mail, address and comment at "".
				message += description.length() > 0 ? "<br/>" + description : "";
				message += "<br/>";
				message += address.length() > 0 ? "<br/><b>" + getString(R.string.address) + " : </b>" + address : "";
				message += "<br/><b>" + getString(R.string.coordinates) + " : </b>" + lat + ", " + lng;
				message += tel.length() > 0 ? "<br/><b>" + getString(R.string.tel) + " : </b>" + tel : "";
				message += mail.length() > 0 ? "<br/><b>" + getString(R.string.mail) + " : </b>" + mail : "";
				message += commentaire.length() > 0 ? "<br/><b>" + getString(R.string.comments) + " : </b>" + commentaire : "";
			}

			return message;
		}

		/**
		 * Format string provider
		 * 
		 * @return
		 */
		public String getProviderFormated() {
			// provider must be set, which only updateLocation does; this is why only "currentLoc"
			// items call it.
			String s = provider;
			if (provider.equalsIgnoreCase("gps")) {
				s = "GPS";
			} else if (provider.equalsIgnoreCase("network")) {
				s = getString(R.string.provider_network);
			} else if (provider.equalsIgnoreCase("passive")) {
				s = getString(R.string.provider_passive);
			}

			return s;
		}

		/**
		 * Format string status
		 * 
		 * @return
		 */
		public String getStatusFormated() {
			String s = status;
			// status must not be null. It is set by updateLocation and by onStatusChanged, so this
			// is called only for the position item.
			if (status.equalsIgnoreCase("AVAILABLE")) {
				s = getString(R.string.provider_available);
			} else if (status.equalsIgnoreCase("OUT_OF_SERVICE")) {
				s = getString(R.string.provider_oof);
			} else if (status.equalsIgnoreCase("TEMPORARILY_UNAVAILABLE")) {
				s = getString(R.string.provider_temp_una);
			}

			return s;
		}
	}

	/**
	 * Custom ItemizedOverlay for custom marker and balloon display
	 * 
	 * 
	 */
	public class ListOfItemizedOverlay extends BalloonItemizedOverlay<MyOverlayItem> {

		/**
		 * The ItemizedOverlay reads its items through size and createItem from this list.
		 */
		private ArrayList<MyOverlayItem> m_overlays = new ArrayList<MyOverlayItem>();
		private Context mContext;
		private TypeInfo typeInfo = TypeInfo.TYPEINFO_NONE;
		private ArrayList<String> actions;

		public ListOfItemizedOverlay(final Drawable defaultMarker, final MapView mapView, final TypeInfo typeInfo) {
			// The marker's bottom centre sits on the point, and the balloon is raised by the
			// marker height, so it opens just above the pin.
			super(boundCenterBottom(defaultMarker), mapView);
			super.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());
			this.typeInfo = typeInfo;

			if ((typeInfo != TypeInfo.TYPEINFO_NONE) || (typeInfo != TypeInfo.TYPEINFO_DYNAMIC)) {
				// Menu elements. Relative to the info of this item
				actions = new ArrayList<String>();
				// Menu entries are matched by their label text in onBalloonTap, so every label
				// must start with the same string resource that the click handler compares
				// against.
				actions.add(getString(R.string.details));

				// Add route for all but current position
				if (typeInfo != TypeInfo.TYPEINFO_CURRENT_POS) {
					actions.add(getString(R.string.route));
				}

				// Add extra's if default overlayItem
				if (typeInfo == TypeInfo.TYPEINFO_DEFAULT) {

					// add add contact button
					actions.add(getString(R.string.addContactButtonLabel));

					// Add phone buttons
					String s;
					// Each key of the phone map becomes a label such as the call text plus " :
					// Office". An empty key gives the bare call text. The key is later used to
					// look the number up again.
					Iterator<String> iterator = Params.locationAddressTel.keySet().iterator();
					while (iterator.hasNext()) {
						s = iterator.next();
						String sAdd = getString(R.string.call);
						if (s.length() > 0)
							sAdd += " : " + s;
						actions.add(sAdd);
					}

					// Add mail button
					iterator = Params.locationAddressMail.keySet().iterator();
					while (iterator.hasNext()) {
						s = iterator.next();
						String sAdd = getString(R.string.mail);
						if (s.length() > 0)
							sAdd += " : " + s;
						actions.add(sAdd);
					}
				}

				actions.add(getString(R.string.cancel));
			}

			mContext = mapView.getContext();
		}

		/**
		 * populate() must run after each change so that the overlay re-reads size and createItem;
		 * otherwise a new item is not drawn or tappable.
		 */
		public void addOverlay(final MyOverlayItem overlay) {
			m_overlays.add(overlay);
			populate();
		}

		/**
		 * This empties only the list. setPOIs then leaves the overlay off the map because its size
		 * is zero.
		 */
		public void clear() {
			m_overlays.clear();
		}

		@Override
		protected MyOverlayItem createItem(final int i) {
			// The index comes from populate and always lies between 0 and size() - 1.
			return m_overlays.get(i);
		}

		@Override
		public int size() {
			return m_overlays.size();
		}

		/**
		 * When a Balloon is tapped
		 * 
		 * @param index
		 * @param item
		 * @return
		 */
		@Override
		protected boolean onBalloonTap(final int index, final MyOverlayItem item) {

			boolean returnValue;

			// A null item or an overlay with TYPEINFO_NONE returns false, so the tap is not
			// consumed and the balloon library treats it as unhandled.
			if ((item == null) || (typeInfo == TypeInfo.TYPEINFO_NONE)) {
				returnValue = false;
			} else {

				// Change menu for adapt to item features
				if (typeInfo == TypeInfo.TYPEINFO_DYNAMIC) {
					// Call and mail appear only when the tapped item has them; for example, a POI
					// with a phone number but no mail gets details, route, call and cancel.
					actions = new ArrayList<String>();
					actions.add(getString(R.string.details));
					actions.add(getString(R.string.route));
					if (!(item.tel == null) && !(item.tel.equals(""))) {
						actions.add(getString(R.string.call));
					}
					if (!(item.mail == null) && !(item.mail.equals(""))) {
						actions.add(getString(R.string.mail));
					}
					actions.add(getString(R.string.cancel));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(item.getTitle());
				builder.setItems(actions.toArray(new String[actions.size()]), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// The label chosen picks the action. Details and route match exactly,
						// while call and mail use startsWith, because their labels may end with "
						// : key".
						String act = actions.get(which);

						if (act.equals(getString(R.string.details))) {
							// Details
							new AlertDialog.Builder(mContext).setMessage(Html.fromHtml(item.getMessageHTML())).setNegativeButton("Ok", null).show();
						} else if (act.equals(getString(R.string.route))) {
							// Route
							String geoURI = "http://maps.google.com/maps?daddr=" + item.lat + "," + item.lng;
							// The destination is passed as decimal degrees in a maps URL, so any
							// app that handles that link can show the route.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoURI));
							startActivity(intent);
						} else if (act.equals(getString(R.string.addContactButtonLabel))) {
							// Add to contact
							myapp.nativeFeatures.addContactNative(item.title, item.tel, item.mail);
						} else if (act.startsWith(getString(R.string.call))) {
							// Call
							String[] divCall = act.split(" : ");
							// The split on " : " gives the key back: "call : Office" yields
							// "Office". A bare label gives "", the key used when the key itself is
							// empty.
							String phone = divCall.length > 1 ? divCall[1] : "";
							// For the main marker the number is looked up in
							// Params.locationAddressTel by that key; for POIs the item's own tel
							// is used.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (typeInfo == TypeInfo.TYPEINFO_DEFAULT ? Params.locationAddressTel.get(phone) : item.tel)));
							startActivity(intent);
						} else if (act.startsWith(getString(R.string.mail))) {
							// Mail
							String[] divMail = act.split(" : ");
							// Mail works the same way: the key from the label is looked up in
							// Params.locationAddressMail for the main marker, and POIs use
							// item.mail.
							String mail = divMail.length > 1 ? divMail[1] : "";
							myapp.nativeFeatures.createMail("", "", typeInfo == TypeInfo.TYPEINFO_DEFAULT ? Params.locationAddressMail.get(mail) : item.mail);
						} else {
							// Any label that does not match, such as cancel, just closes the menu.
							dialog.dismiss();
						}
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

				returnValue = true;
			}

			return returnValue;
		}
	}

	@Override
	public void onBackPressed() {
		// Open balloons on the main marker are closed before the activity or its parent handles
		// Back.
		Log.d(getString(R.string.app_name), "mapView onBackPressed");

		// Clear default balloons first
		if ((mapOverlays.size() > 0) && (overlay_default != null))
			overlay_default.hideAllBalloons();

		// Return to relaunch or stop this activity
		if (fullScreenMap || (getParent() == null)) {
			// Fullscreen maps, and maps no parent hosts, close normally. Embedded ones hand Back
			// to the parent activity.
			super.onBackPressed();
		} else
			getParent().onBackPressed();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only two request codes are handled, and both just show a short toast; code 3 also shows
		// the int extra "Result".
		if ((resultCode == RESULT_OK) && (requestCode == 3)) {
			final int result = data.getExtras().getInt("Result");
			final Toast toast = Toast.makeText(this, "Contact Result: " + Integer.toString(result), Toast.LENGTH_SHORT);
			toast.show();
		} else if ((resultCode == RESULT_OK) && (requestCode == 14)) {
			final Toast toast = Toast.makeText(this, "Native Contact Result.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * centerMap
	 */
	public void centerMap() {
		// This uses the lat and lng fields and skips the animation while the no-map text is shown.
		if (mapView.getVisibility() != View.GONE) {
			final GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			mc.animateTo(p);
		}
	}

	/**
	 * Distance between 2 points
	 * 
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
	private double distMeter(double lat_a, final double lng_a, double lat_b, final double lng_b) {

		// The constants multiply to an earth radius of roughly 6,366,800 m, so the result is in
		// metres.
		final double pi80 = Math.PI / 180;
		final double earthRadiusInNauticalMiles = 3437.74677;
		final double nauticalMilesToMiles = 1.1508;
		final double milesToKilometres = 1.6093470878864446;
		final double kilometresToMeters = 1000.0;

		lat_a *= pi80;
		lat_b *= pi80;
		final double lng_a_rad = lng_a * pi80;
		final double lng_b_rad = lng_b * pi80;
		double dist = 0.0;

		// Spherical law of cosines: this is the cosine of the central angle between the two
		// points, in the range -1 to 1.
		dist = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_a_rad - lng_b_rad);
		// This is acos written with atan: atan(-x / sqrt(1 - x²)) + π/2. When x is exactly 1 the
		// division gives negative infinity, and the sum comes to 0, so identical points give 0 m.
		dist = Math.atan(-dist / Math.sqrt(-dist * dist + 1)) + 2 * Math.atan(1);
		// The angle times the radius is rounded to whole metres; getSnippet then casts it to int
		// and rounds it up to ten metres.
		dist = Math.round(dist * earthRadiusInNauticalMiles * nauticalMilesToMiles * milesToKilometres * kilometresToMeters);

		return dist;

	}
}
