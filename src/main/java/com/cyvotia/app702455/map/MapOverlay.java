package com.cyvotia.app702455.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a marker for each item added to it on a MapView.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {
	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();

	/**
	 * @param defaultMarker The marker drawn for each item, its bottom centre on the item's point.
	 */
	public MapOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		this.overlays.add(overlay);
		// populate reads the items back through size and createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return this.overlays.get(i);
	}

	@Override
	public int size() {
		return this.overlays.size();
	}
}
