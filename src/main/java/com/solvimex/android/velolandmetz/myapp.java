/*
 * Sets up the shared objects when the process starts. It creates a NativeFeatures bound to the
 * application context and copies the whole bundled POI resource into Params.allGeolocPOIs before
 * any screen reads it. mapAct is left for the map screen to set.
 */
package com.solvimex.android.velolandmetz;

import android.app.Application;

import com.solvimex.android.modules.location.mapViewActivity;
import com.solvimex.android.modules.nativefeatures.NativeFeatures;
import com.solvimex.android.modules.params.Params;

import java.util.Scanner;

/**
 * The application: reads the POIs shipped with the app at start, and holds what the screens share
 */
public class myapp extends Application {

	/** The embedded map screen, which its parent moves with refreshLocation */
	public static mapViewActivity mapAct;

	/** Contacts and mail */
	public static NativeFeatures nativeFeatures;

	@Override
	public void onCreate() {
		super.onCreate();

		nativeFeatures = new NativeFeatures(getApplicationContext());

		// Read all POIs
		final Scanner scanner = new Scanner(getResources().openRawResource(R.raw.geoloc_pois), "UTF-8");
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one token; an empty resource makes next() throw NoSuchElementException.
		Params.allGeolocPOIs = scanner.useDelimiter("\\A").next();
		scanner.close();
	}
}
