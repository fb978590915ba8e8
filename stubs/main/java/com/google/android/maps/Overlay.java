/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry here serves as
 * running code. It holds only what the map screens call; no tiles are drawn.
 */
package com.google.android.maps;

/** Something drawn over the map. The map hands a user's tap at a point to onTap. */
public abstract class Overlay {

	/** Returns true when the overlay handled the tap. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
