package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps add-on's MapView: a plain light background with its overlays drawn
 * on it. Points are placed by a linear projection around the map centre, where the view's height
 * covers the latitude span and its width the longitude span.
 */
public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    // The whole world until zoomToSpan.
    private int latSpanE6 = 180000000;
    private int lonSpanE6 = 360000000;
    private ZoomControls zoomControls;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    /**
     * Shows or hides zoom buttons in the bottom right corner; each tap halves or doubles the span.
     */
    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setOnZoomInClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setSpan(latSpanE6 / 2, lonSpanE6 / 2);
                }
            });
            zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setSpan(latSpanE6 * 2, lonSpanE6 * 2);
                }
            });
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        } else if (!on && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    /**
     * Returns the pixel of this view where the point lies.
     */
    public Point toPixels(GeoPoint point) {
        long dLat = point.getLatitudeE6() - center.getLatitudeE6();
        long dLon = point.getLongitudeE6() - center.getLongitudeE6();
        return new Point((int) (getWidth() / 2 + dLon * getWidth() / lonSpanE6),
                (int) (getHeight() / 2 - dLat * getHeight() / latSpanE6));
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    void setSpan(int latSpanE6, int lonSpanE6) {
        this.latSpanE6 = latSpanE6;
        this.lonSpanE6 = lonSpanE6;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 240, 224));
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this);
        }
    }
}
