/*
 * Small replacement for the Wikitude AR intent library (org.openintents.intents), which no registry
 * here serves. It builds the intent and starts it; the AR app itself is another program and is not
 * here, so Android answers ActivityNotFoundException where no AR app takes the intent.
 */
package org.openintents.intents;

/** One point of interest shown in the AR view. */
public class WikitudePOI {

	final double latitude, longitude, altitude;
	final String name, description;
	String iconresource, detailAction;

	public WikitudePOI(double latitude, double longitude, double altitude, String name, String description) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.name = name;
		this.description = description;
	}

	public void setIconresource(String iconresource) {
		this.iconresource = iconresource;
	}

	public void setDetailAction(String detailAction) {
		this.detailAction = detailAction;
	}
}
