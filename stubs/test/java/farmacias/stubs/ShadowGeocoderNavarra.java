/*
 * Plain stand-in for the geocoding service behind android.location.Geocoder, which can't be had
 * here: a Robolectric shadow, registered in robolectric.properties, that answers name look-ups from
 * a small table of Navarra places.
 */
package farmacias.stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoderNavarra {

	/** Name, latitude, longitude; longest names first, so a street wins over its town. */
	private static final Object[][] LUGARES = {
		{"avenida de baja navarra", 42.8140, -1.6360},
		{"yanguas y miranda", 42.8123, -1.6452},
		{"plaza del castillo", 42.8169, -1.6432},
		{"calle estafeta", 42.8178, -1.6430},
		{"erripagaña", 42.8151, -1.6075},
		{"zizur mayor", 42.7870, -1.6900},
		{"pamplona", 42.8169, -1.6432},
		{"barañain", 42.8060, -1.6780},
		{"sangüesa", 42.5750, -1.2820},
		{"elizondo", 43.1440, -1.5150},
		{"pío xii", 42.8080, -1.6600},
		{"burlada", 42.8260, -1.6180},
		{"estella", 42.6710, -2.0320},
		{"tafalla", 42.5280, -1.6740},
		{"alsasua", 42.8970, -2.1690},
		{"villava", 42.8330, -1.6100},
		{"huarte", 42.8300, -1.5900},
		{"tudela", 42.0610, -1.6060},
		{"olite", 42.4820, -1.6510},
	};

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> resultado = new ArrayList<Address>();
		// A null name throws NullPointerException here, not the real Geocoder's
		// IllegalArgumentException.
		String consulta = locationName.toLowerCase(Locale.ROOT);
		for (Object[] lugar : LUGARES) {
			// Only table names found as substrings match, with no network look-up: "Calle
			// Estafeta, Pamplona" gives the street, then the town.
			if (resultado.size() < maxResults && consulta.contains((String) lugar[0])) {
				Address direccion = new Address(Locale.getDefault());
				direccion.setFeatureName((String) lugar[0]);
				direccion.setLatitude((Double) lugar[1]);
				direccion.setLongitude((Double) lugar[2]);
				resultado.add(direccion);
			}
		}
		return resultado;
	}
}
