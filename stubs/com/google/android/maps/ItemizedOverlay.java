package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps add-on's ItemizedOverlay: draws one marker, with the item's title
 * under it, at the point of each item that the subclass gives through size and createItem.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param defaultMarker The marker for every item, drawn with its bounds offset to the item's
     *            point (see boundCenterBottom).
     */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(24);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the drawable's bounds to its own size with the bottom centre at (0, 0), so that its tip
     * sits on the point it marks.
     */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads all the items again from the subclass; to be called after they change.
     */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    /**
     * Returns the item read at position i by the last populate.
     */
    public Item getItem(int i) {
        return items.get(i);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        for (Item item : items) {
            Point point = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(point.x, point.y);
            defaultMarker.draw(canvas);
            // A missing title leaves only the marker.
            if (item.getTitle() != null) {
                canvas.drawText(item.getTitle(), 0, titlePaint.getTextSize(), titlePaint);
            }
            canvas.restore();
        }
    }
}
