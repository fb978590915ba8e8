/*
 * Small replacement for the Wikitude AR intent library (org.openintents.intents), which no registry
 * here serves. It builds the intent and starts it; the AR app itself is another program and is not
 * here, so Android answers ActivityNotFoundException where no AR app takes the intent.
 */
package org.openintents.intents;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

/** The intent that opens the AR view on a list of POIs. */
public class WikitudeARIntent extends Intent {

	public static final String ACTION = "org.openintents.intents.WIKITUDE_AR";
	public static final String EXTRA_TITLE = "title", EXTRA_PRINT_MARKER_SUBTEXT = "printMarkerSubText",
			EXTRA_LATITUDES = "latitudes", EXTRA_LONGITUDES = "longitudes", EXTRA_ALTITUDES = "altitudes",
			EXTRA_NAMES = "names", EXTRA_DESCRIPTIONS = "descriptions", EXTRA_ICONS = "icons",
			EXTRA_DETAIL_ACTIONS = "detailActions";

	private final ArrayList<WikitudePOI> pois = new ArrayList<WikitudePOI>();
	private String titulo;
	private boolean subtexto;

	public WikitudeARIntent(Application application, String applicationName, String apiKey, String developerName) {
		super(ACTION);
		putExtra("applicationName", applicationName);
		putExtra("apiKey", apiKey);
		putExtra("developerName", developerName);
		putExtra("packageName", application.getPackageName());
	}

	public ArrayList<WikitudePOI> getPOIs() {
		return pois;
	}

	public void addTitleText(String title) {
		titulo = title;
	}

	public void setPrintMarkerSubText(boolean print) {
		subtexto = print;
	}

	/** Puts the title, the flag and every POI into the extras and starts the AR view for a result. */
	public void startIntent(Activity activity) {
		int n = pois.size();
		double[] latitudes = new double[n], longitudes = new double[n], altitudes = new double[n];
		String[] nombres = new String[n], descripciones = new String[n], iconos = new String[n], acciones = new String[n];
		for (int i = 0; i < n; i++) {
			WikitudePOI poi = pois.get(i);
			latitudes[i] = poi.latitude;
			longitudes[i] = poi.longitude;
			altitudes[i] = poi.altitude;
			nombres[i] = poi.name;
			descripciones[i] = poi.description;
			iconos[i] = poi.iconresource;
			acciones[i] = poi.detailAction;
		}
		putExtra(EXTRA_TITLE, titulo);
		putExtra(EXTRA_PRINT_MARKER_SUBTEXT, subtexto);
		putExtra(EXTRA_LATITUDES, latitudes);
		putExtra(EXTRA_LONGITUDES, longitudes);
		putExtra(EXTRA_ALTITUDES, altitudes);
		putExtra(EXTRA_NAMES, nombres);
		putExtra(EXTRA_DESCRIPTIONS, descripciones);
		putExtra(EXTRA_ICONS, iconos);
		putExtra(EXTRA_DETAIL_ACTIONS, acciones);
		activity.startActivityForResult(this, 0);
	}
}
