package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on's MapController: moves and zooms its MapView.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Centres the map on the point (at once, without animation).
     */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    /**
     * Zooms so that the map's height covers latSpanE6 and its width lonSpanE6, in microdegrees.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.setSpan(latSpanE6, lonSpanE6);
    }
}
