/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry here serves as
 * running code. It holds only what the map screens call; no tiles are drawn.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint punto;
	private final String titulo, snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.punto = point;
		this.titulo = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return punto;
	}

	public String getTitle() {
		return titulo;
	}

	public String getSnippet() {
		return snippet;
	}
}
