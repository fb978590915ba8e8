/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry here serves as
 * running code. It holds only what the map screens call; no tiles are drawn.
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {

	private final int latitudE6, longitudE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudE6 = latitudeE6;
		this.longitudE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudE6;
	}

	public int getLongitudeE6() {
		return longitudE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).latitudE6 == latitudE6 && ((GeoPoint) o).longitudE6 == longitudE6;
	}

	@Override
	public int hashCode() {
		return 31 * latitudE6 + longitudE6;
	}
}
