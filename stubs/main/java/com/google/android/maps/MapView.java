/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry here serves as
 * running code. It holds only what the map screens call; no tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A map view that keeps its centre, zoom and overlays. */
public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controlador = new MapController();
	private GeoPoint centro;
	private int zoom;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controlador;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Empty body: the flag is ignored and no zoom buttons ever appear, unlike the real MapView.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return centro;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public class MapController {

		public void setCenter(GeoPoint point) {
			centro = point;
		}

		public int setZoom(int zoomLevel) {
			return zoom = zoomLevel;
		}
	}
}
