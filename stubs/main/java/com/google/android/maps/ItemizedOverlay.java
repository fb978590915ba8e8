/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry here serves as
 * running code. It holds only what the map screens call; no tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of items that share one default marker. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marcador;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marcador = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int ancho = balloon.getIntrinsicWidth(), alto = balloon.getIntrinsicHeight();
		balloon.setBounds(-ancho / 2, -alto, ancho - ancho / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** Finds the populated item at the tapped point and hands its index to onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Only an item whose point equals the tapped point exactly is found here, while the real
		// overlay hit-tests the tap against each marker's drawn bounds.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint().equals(p)) {
				return onTap(i);
			}
		}
		return false;
	}
}
