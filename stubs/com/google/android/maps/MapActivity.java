package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps add-on's MapActivity: the Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

    /**
     * Whether the map shows a route.
     */
    protected abstract boolean isRouteDisplayed();
}
