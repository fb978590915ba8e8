/*
 * Checks the guard map and the all-pharmacies map. Each test places a list in the application,
 * builds the map activity and reads its MapView overlays. It then sends taps through tocar, which
 * walks the overlays top-down the same way the map does. A tap on a marker either starts the guard
 * detail screen or opens a dialog with route and street-view buttons. The tab buttons lead to the
 * AR and list screens.
 */
package farmacias.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The guard map and the all-pharmacies map. */
@RunWith(RobolectricTestRunner.class)
public class MapasTest {

	private final FarmaciaAplicacion app = Pruebas.aplicacion();

	private static GeoPoint punto(double latitud, double longitud) {
		// GeoPoint takes integer microdegrees, so each coordinate is scaled by 10^6 and the
		// fraction is cut; 42.81 becomes 42810000 before truncation.
		return new GeoPoint((int) (latitud * 1000000.0), (int) (longitud * 1000000.0));
	}

	/** Hands a tap at the point to the overlays, top first, as the map does. */
	private static boolean tocar(MapView mapa, GeoPoint punto) {
		List<Overlay> capas = mapa.getOverlays();
		// The last overlay is drawn on top, so it is asked first, and the first overlay that
		// handles the tap stops the walk.
		for (int i = capas.size() - 1; i >= 0; i--) {
			if (capas.get(i).onTap(punto, mapa)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mapaDeGuardiaCentradoConUnMarcadorPorFarmaciaQueAbreSuFicha() {
		ArrayList<Farmacia> farmacias = Pruebas.farmacias(3);
		app.setPosicion(42.81, -1.64, true);
		app.setFarmacias(farmacias);
		ActivityController<MapaFarmacias> controlador = Robolectric.buildActivity(MapaFarmacias.class).setup();
		MapaFarmacias mapaFarmacias = controlador.get();
		MapView mapa = (MapView) mapaFarmacias.findViewById(R.id.mapview);
		assertEquals(punto(42.81, -1.64), mapa.getMapCenter());
		// Three pharmacies give four overlays, which is one per pharmacy plus one more.
		assertEquals(4, mapa.getOverlays().size());
		for (Overlay capa : mapa.getOverlays()) {
			assertTrue(capa instanceof ItemizedOverlay);
		}

		// A tap at the user's own position is handled but opens no screen.
		assertTrue(tocar(mapa, punto(42.81, -1.64)));
		assertNull(shadowOf(mapaFarmacias).getNextStartedActivity());
		assertFalse(tocar(mapa, punto(40, -3)));

		assertTrue(tocar(mapa, punto(farmacias.get(1).getLatitud(), farmacias.get(1).getLongitud())));
		Intent abierta = shadowOf(mapaFarmacias).getNextStartedActivity();
		assertEquals(FarmaciaFicha.class.getName(), abierta.getComponent().getClassName());
		FarmaciaFicha ficha = Robolectric.buildActivity(FarmaciaFicha.class, abierta).setup().get();
		assertEquals("FARMACIA 1", ((TextView) ficha.findViewById(R.id.nombre)).getText().toString());
		// The latest dialog is still showing after the tap; pausing and resuming the map activity
		// must hide it.
		Dialog cargando = ShadowDialog.getLatestDialog();
		assertTrue(cargando.isShowing());
		controlador.pause().resume();
		assertFalse(cargando.isShowing());

		mapaFarmacias.findViewById(R.id.boton_aumentada).performClick();
		assertEquals(RealidadAumentadaFarmacias.class.getName(), shadowOf(mapaFarmacias).getNextStartedActivity().getComponent().getClassName());
		mapaFarmacias.findViewById(R.id.boton_lista).performClick();
		assertEquals(Farmacias.class.getName(), shadowOf(mapaFarmacias).getNextStartedActivity().getComponent().getClassName());
		// Going to the list ends the map screen.
		assertTrue(mapaFarmacias.isFinishing());
	}

	@Test
	public void mapaDeTodasConHasta20MarcadoresYElDialogoDeCadaFarmacia() {
		ArrayList<Farmacia> farmacias = Pruebas.farmacias(25);
		app.setPosicion(42.8, -1.6, true);
		app.setFarmaciasNoGuardia(farmacias);
		MapaFarmaciasNoGuardia mapaFarmacias = Robolectric.buildActivity(MapaFarmaciasNoGuardia.class).setup().get();
		MapView mapa = (MapView) mapaFarmacias.findViewById(R.id.mapview);
		assertEquals(punto(42.8, -1.6), mapa.getMapCenter());
		// Of 25 pharmacies only the first 20 get markers, plus one more overlay, giving 21.
		assertEquals(21, mapa.getOverlays().size());

		Farmacia tocada = farmacias.get(7);
		assertTrue(tocar(mapa, punto(tocada.getLatitud(), tocada.getLongitud())));
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("FARMACIA 7", ((TextView) dialogo.findViewById(R.id.nombre)).getText().toString());
		assertEquals("Calle Mayor, 1", ((TextView) dialogo.findViewById(R.id.direccion)).getText().toString());
		assertEquals(ListasTest.ruta(tocada), ListasTest.pulsar(mapaFarmacias, dialogo.findViewById(R.id.comollegar)));
		assertEquals(ListasTest.streetView(tocada), ListasTest.pulsar(mapaFarmacias, dialogo.findViewById(R.id.streetview)));

		// FARMACIA 22 is past the first 20, so no overlay handles a tap at its coordinates.
		assertFalse(tocar(mapa, punto(farmacias.get(22).getLatitud(), farmacias.get(22).getLongitud())));

		mapaFarmacias.findViewById(R.id.boton_aumentada).performClick();
		assertEquals(RealidadAumentadaFarmaciasNoGuardia.class.getName(), shadowOf(mapaFarmacias).getNextStartedActivity().getComponent().getClassName());
		mapaFarmacias.findViewById(R.id.boton_lista).performClick();
		assertEquals(FarmaciasNoGuardia.class.getName(), shadowOf(mapaFarmacias).getNextStartedActivity().getComponent().getClassName());
	}
}
