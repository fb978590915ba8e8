/*
 * Covers loading all pharmacies from the bundled data, plus the guard list and the all-pharmacies
 * list with their detail screens. Most tests place a list in the application with setFarmacias or
 * setFarmaciasNoGuardia, hold the position 42.8, -1.6 and build the list activity. They then read
 * rows through fila and texto and click buttons through pulsar. ruta and streetView rebuild the
 * URIs the screens are expected to open, so their origin only matches when the position is 42.8,
 * -1.6. The detail screens receive only a name in their intent and look the pharmacy up in the
 * list the application holds.
 */
package farmacias.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bundled load, both lists and both detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

	/**
	 * Forty-three characters long, which is past the 35-character cut the rows apply.
	 */
	static final String LARGO = "FARMACIA DE GUARDIA CON UN NOMBRE MUY LARGO";

	private final FarmaciaAplicacion app = Pruebas.aplicacion();

	/**
	 * Expects a walking route (dirflg=w) from the fixed origin 42.8,-1.6 to the pharmacy's
	 * coordinates.
	 */
	static String ruta(Farmacia f) {
		return "http://maps.google.com/maps?saddr=42.8,-1.6&daddr=" + f.getLatitud() + "," + f.getLongitud() + "&dirflg=w&view=map&t=m";
	}

	static String streetView(Farmacia f) {
		return "google.streetview:cbll=" + f.getLatitud() + "," + f.getLongitud() + "&cbp=1,99.56,,1,-5.27&mz=21";
	}

	static View fila(Activity lista, int i) {
		ListView vista = (ListView) lista.findViewById(android.R.id.list);
		// Passing null as the recycled view makes the adapter build a fresh row for position i
		// each time.
		return vista.getAdapter().getView(i, null, vista);
	}

	static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the URI of the screen it opened. */
	static String pulsar(Activity actividad, View boton) {
		boton.performClick();
		// getNextStartedActivity consumes the recorded intent, so each call to pulsar sees only
		// the screen its own click opened.
		return shadowOf(actividad).getNextStartedActivity().getDataString();
	}

	/**
	 * The list is copied into a new ArrayList because List.of is immutable and the activity may
	 * reorder or change it.
	 */
	private Farmacias listaDeGuardia(Farmacia... farmacias) {
		app.setPosicion(42.8, -1.6, true);
		app.setFarmacias(new ArrayList<Farmacia>(List.of(farmacias)));
		return Robolectric.buildActivity(Farmacias.class).setup().get();
	}

	@Test
	public void cargaDeTodasDesdeLaPosicionTenidaLaMasCercanaPrimero() throws Exception {
		app.setPosicion(42.8169, -1.6432, true);
		// No list is placed beforehand, so the ten pharmacies come from the data the loader
		// carries.
		CargarFarmaciasNoGuardia cargador = Robolectric.buildActivity(CargarFarmaciasNoGuardia.class).setup().get();
		assertEquals(FarmaciasNoGuardia.class.getName(), Pruebas.esperarInicio(cargador).getComponent().getClassName());
		List<Farmacia> todas = app.getFarmaciasNoGuardia();
		assertEquals(10, todas.size());
		assertEquals("ECHEVERRIA GOÑI, ANA", todas.get(0).getNombre());
		assertEquals("Plaza del Castillo, 10", todas.get(0).getDireccion());
		assertEquals("31001", todas.get(0).getCodigo());
		assertEquals(0, todas.get(0).getDistancia(), 1);
		assertEquals("TUDELA", todas.get(9).getLocalidad());
		// Checks that the bundled list is sorted by distance from the held position, with equal
		// distances allowed.
		for (int i = 1; i < todas.size(); i++) {
			assertTrue(todas.get(i - 1).getDistancia() <= todas.get(i).getDistancia());
		}
	}

	@Test
	public void listaDeGuardiaYSuFicha() {
		Farmacia cercana = Pruebas.farmacia("FARMACIA CERCANA", "948222333", 42.801, -1.601, 850.7);
		Farmacias lista = listaDeGuardia(cercana);
		View fila = fila(lista, 0);
		assertEquals("FARMACIA CERCANA", texto(fila, R.id.nombre));
		assertEquals("PAMPLONA", texto(fila, R.id.localidad));
		// 850.7 m is shown as "850 metros", so the metre value is cut, not rounded.
		assertEquals("850 metros", texto(fila, R.id.distancia));
		fila.performClick();
		Intent abierta = shadowOf(lista).getNextStartedActivity();
		assertEquals(FarmaciaFicha.class.getName(), abierta.getComponent().getClassName());
		FarmaciaFicha ficha = Robolectric.buildActivity(FarmaciaFicha.class, abierta).setup().get();
		View pantalla = ficha.getWindow().getDecorView();
		assertEquals("FARMACIA CERCANA", texto(pantalla, R.id.nombre));
		assertEquals("Calle Mayor, 1", texto(pantalla, R.id.direccion));
		assertEquals("948222333", texto(pantalla, R.id.telefono));
		// The hours "9" and "22" from Pruebas.farmacia are rendered as "Horario de 9 h a 22 h".
		assertEquals("Horario de 9 h a 22 h", texto(pantalla, R.id.horaapertura));
		assertEquals("PAMPLONA", texto(pantalla, R.id.localidad));
		assertEquals("GRUPO 1", texto(pantalla, R.id.grupo));
		assertEquals(ruta(cercana), pulsar(ficha, ficha.findViewById(R.id.comollegar)));
		assertEquals(streetView(cercana), pulsar(ficha, ficha.findViewById(R.id.streetview)));
		ficha.findViewById(R.id.llamada).performClick();
		Intent llamada = shadowOf(ficha).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:948222333", llamada.getDataString());
	}

	@Test
	public void sinListaTenidaLasFichasSeCierranEnVezDeRomperse() {
		for (Class<? extends Activity> clase : List.of(FarmaciaFicha.class, FarmaciaFichaNoGuardia.class)) {
			// This test places no list, so looking up the name finds nothing. Both detail screens
			// must then finish instead of failing.
			Intent intent = new Intent(app, clase).putExtra("nombre", "FARMACIA 0");
			assertTrue(Robolectric.buildActivity(clase, intent).setup().get().isFinishing());
		}
	}

	@Test
	public void alRecalcularDistanciasUnaFarmaciaQueNoSeSabeSituarConservaSuPosicion() {
		// Has coordinates 42.5, -1.9 but an address in locality NINGUNA that cannot be placed.
		Farmacia sinSitio = new Farmacia("SIN SITIO", "", "9", "22", "NINGUNA", "Calle Nueva 1", "", "1", 42.5, -1.9, 1.0);
		Farmacias lista = listaDeGuardia(Pruebas.farmacia("CERCANA", "", 42.8, -1.6, 1), sinSitio);
		lista.calcularDistancias();
		// The same sinSitio object is placed in both lists, so the assertions see the effect of
		// both calcularDistancias calls. The stored coordinates must survive the address not being
		// found.
		app.setFarmaciasNoGuardia(new ArrayList<Farmacia>(List.of(Pruebas.farmacia("CERCANA", "", 42.8, -1.6, 1), sinSitio)));
		Robolectric.buildActivity(FarmaciasNoGuardia.class).setup().get().calcularDistancias();
		assertEquals(42.5, sinSitio.getLatitud(), 0);
		assertEquals(-1.9, sinSitio.getLongitud(), 0);
	}

	@Test
	public void textoDeLaDistanciaEnMetrosHasta1000YEnKilometrosMasAlla() {
		Farmacias lista = listaDeGuardia(Pruebas.farmacia("A", "", 42.8, -1.6, 999.9),
				Pruebas.farmacia("B", "", 42.8, -1.6, 1000), Pruebas.farmacia("C", "", 42.8, -1.6, 1530));
		// 999.9 m is cut to 999 and 1000 m is still shown in metres. Only past 1000 does the text
		// switch to kilometres with one decimal, so 1530 m becomes 1.5.
		assertEquals("999 metros", texto(fila(lista, 0), R.id.distancia));
		assertEquals("1000 metros", texto(fila(lista, 1), R.id.distancia));
		assertEquals("1.5 kilómetros", texto(fila(lista, 2), R.id.distancia));
	}

	@Test
	public void unNombreLargoSeCortaA35YLaFichaLoEncuentraSinTelefono() {
		// The first name matches LARGO in its first 34 characters, so a lookup by the cut text or
		// a prefix could open the wrong pharmacy. The ficha must show the full LARGO.
		Farmacias lista = listaDeGuardia(Pruebas.farmacia(LARGO.substring(0, 34) + "X", "", 42.8, -1.6, 10),
				Pruebas.farmacia(LARGO, "", 42.802, -1.6, 20));
		View fila = fila(lista, 1);
		assertEquals(LARGO.substring(0, 35) + "...", texto(fila, R.id.nombre));
		fila.performClick();
		FarmaciaFicha ficha = Robolectric.buildActivity(FarmaciaFicha.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		assertEquals(LARGO, ((TextView) ficha.findViewById(R.id.nombre)).getText().toString());
		// An empty phone shows "Sin teléfono", and the call button then starts nothing.
		assertEquals("Sin teléfono", ((TextView) ficha.findViewById(R.id.telefono)).getText().toString());
		ficha.findViewById(R.id.llamada).performClick();
		assertNull(shadowOf(ficha).getNextStartedActivity());
	}

	@Test
	public void listaDeGuardiaVaciaLoDiceYSusPestanasAbrenMapaYRealidadAumentada() {
		Farmacias lista = listaDeGuardia();
		assertEquals("Ninguna farmacia de guardia disponible en este momento", ShadowToast.getTextOfLatestToast());
		lista.findViewById(R.id.boton_aumentada).performClick();
		assertEquals(RealidadAumentadaFarmacias.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
		lista.findViewById(R.id.boton_mapa).performClick();
		assertEquals(MapaFarmacias.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
		// Opening the map ends the list screen, while the AR tab leaves it running.
		assertTrue(lista.isFinishing());
	}

	@Test
	public void listaDeTodasMuestraLas20PrimerasHasta150KmConSusBotonesYFicha() {
		ArrayList<Farmacia> todas = Pruebas.farmacias(25);
		// A distance of exactly 150000 m is excluded. Of the first 20 pharmacies only 19 remain,
		// and every row after index 3 shifts up by one: row 3 is FARMACIA 4 and row 18 is FARMACIA
		// 19.
		todas.get(3).setDistancia(150000);
		todas.set(5, Pruebas.farmacia(LARGO, "", 42.9, -1.65, 4000));
		app.setPosicion(42.8, -1.6, true);
		app.setFarmaciasNoGuardia(todas);
		FarmaciasNoGuardia lista = Robolectric.buildActivity(FarmaciasNoGuardia.class).setup().get();
		ListView vista = (ListView) lista.findViewById(android.R.id.list);
		assertEquals(19, vista.getAdapter().getCount());
		assertEquals("FARMACIA 4", texto(fila(lista, 3), R.id.nombre));
		assertEquals("FARMACIA 19", texto(fila(lista, 18), R.id.nombre));
		View fila = fila(lista, 4);
		assertEquals(LARGO.substring(0, 35) + "...", texto(fila, R.id.nombre));
		// The all-pharmacies row shows the locality followed by the address in one field, and 4000
		// m reads as "4 kilómetros".
		assertEquals("PAMPLONA Calle Mayor, 1", texto(fila, R.id.localidad));
		assertEquals("4 kilómetros", texto(fila, R.id.distancia));
		assertEquals(ruta(todas.get(5)), pulsar(lista, fila.findViewById(R.id.comollegar)));
		assertEquals(streetView(todas.get(5)), pulsar(lista, fila.findViewById(R.id.streetview)));

		fila = fila(lista, 0);
		fila.performClick();
		Intent abierta = shadowOf(lista).getNextStartedActivity();
		assertEquals(FarmaciaFichaNoGuardia.class.getName(), abierta.getComponent().getClassName());
		FarmaciaFichaNoGuardia ficha = Robolectric.buildActivity(FarmaciaFichaNoGuardia.class, abierta).setup().get();
		assertEquals("FARMACIA 0", ((TextView) ficha.findViewById(R.id.nombre)).getText().toString());
		assertEquals("Calle Mayor, 1", ((TextView) ficha.findViewById(R.id.direccion)).getText().toString());
		assertEquals(ruta(todas.get(0)), pulsar(ficha, ficha.findViewById(R.id.comollegar)));
		assertEquals(streetView(todas.get(0)), pulsar(ficha, ficha.findViewById(R.id.streetview)));
	}
}
