package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps add-on's Overlay: something a MapView draws over its background.
 */
public abstract class Overlay {

    /**
     * Draws this overlay onto the map's canvas, placing points with MapView.toPixels.
     */
    public abstract void draw(Canvas canvas, MapView mapView);
}
