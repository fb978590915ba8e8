/*
 * Checks how the guard loader turns an XML feed into the guard list held by the application. Each
 * test builds a feed from records made by registro and serves it from a local ServidorGuardias.
 * cargar points the loader's settings at that server, holds a position so no position dialogs
 * appear, and waits until the loader opens the list screen. The assertions then read the shared
 * list through the application. The expected lists always include the two 24-hour entries "YANGUAS
 * 24H" and "RIPAGAINA 24H", which never appear in any feed.
 */
package farmacias.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import farmacias.stubs.ServidorGuardias;

/** The guard list loaded from the feed. */
@RunWith(RobolectricTestRunner.class)
public class GuardiasTest {

	private final FarmaciaAplicacion app = Pruebas.aplicacion();

	/**
	 * Builds one FARMACIAGUARDIA record dated diasAtras days before today in dd/MM/yyyy form; for
	 * example, 1 gives yesterday's date. DESDE and HASTA carry the hours as given, and every
	 * record shares the group, pharmacy code and phone.
	 */
	private static String registro(int diasAtras, String desde, String hasta, String farmacia, String direccion, String localidad) {
		Calendar dia = Calendar.getInstance();
		dia.add(Calendar.DATE, -diasAtras);
		return "<FARMACIAGUARDIA><FECHA>" + new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime()) + "</FECHA><DESDE>" + desde
				+ "</DESDE><HASTA>" + hasta + "</HASTA><LOCALIDAD>" + localidad + "</LOCALIDAD><GRUPO>G1</GRUPO><DIRECCION>"
				+ direccion + "</DIRECCION><FARMACIA>" + farmacia + "</FARMACIA><Cod_FARMACIA>7</Cod_FARMACIA><TELEFONO>948111111</TELEFONO></FARMACIAGUARDIA>";
	}

	/** Loads the guard list from the feed at url, from a held position in Pamplona's Plaza del Castillo. */
	private CargarFarmacias cargar(String url) throws Exception {
		// The loader reads the feed address from the "ajustes" preferences. commit() writes
		// synchronously, so the value is in place before the activity is built.
		app.getSharedPreferences("ajustes", Context.MODE_PRIVATE).edit().putString("urlGuardias", url).commit();
		// A held position makes the loader skip its position dialogs, as PosicionTest shows, and
		// puts the origin at the Plaza del Castillo address used in the feeds.
		app.setPosicion(42.8169, -1.6432, true);
		CargarFarmacias cargador = Robolectric.buildActivity(CargarFarmacias.class).setup().get();
		// Blocks until the worker thread has posted the start of the list screen, so the list is
		// complete when cargar returns.
		assertEquals(Farmacias.class.getName(), Pruebas.esperarInicio(cargador).getComponent().getClassName());
		return cargador;
	}

	private List<String> nombres() {
		List<String> nombres = new ArrayList<String>();
		for (Farmacia f : app.getFarmacias()) {
			nombres.add(f.getNombre());
		}
		return nombres;
	}

	@Test
	public void guardasAbiertasAhoraMasLasDe24hLaMasCercanaPrimero() throws Exception {
		String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GUARDIAS>"
				+ registro(0, "0", "10", "TUDELA ABIERTA", "Calle Gaztambide 14", "TUDELA")
				+ registro(1, "0", "23", "AYER CERRADA", "Calle Estafeta 5", "PAMPLONA")
				+ registro(9, "0", "10", "OTRO DIA", "Calle Estafeta 5", "PAMPLONA")
				+ registro(0, "0", "24", "CASTILLO ABIERTA", "Plaza del Castillo 10", "PAMPLONA")
				+ "</GUARDIAS>";
		// The server is closed only after cargar has waited for the list, so the download has
		// already finished.
		try (ServidorGuardias servidor = new ServidorGuardias(feed.getBytes(StandardCharsets.UTF_8))) {
			cargar(servidor.url());
		}
		// Today's rows are kept and the rows dated yesterday and nine days back are dropped. The
		// list is ordered by distance, so the row at the held position comes first and the Tudela
		// row, more than 80 km away, comes last.
		assertEquals(List.of("CASTILLO ABIERTA", "YANGUAS 24H", "RIPAGAINA 24H", "TUDELA ABIERTA"), nombres());
		List<Farmacia> lista = app.getFarmacias();
		// The held position and the castle row share an address, so the distance is 0 within 1 m.
		assertEquals(0, lista.get(0).getDistancia(), 1);
		// The feed carries no coordinates, so this latitude comes from the app placing the Tudela
		// row's address.
		assertEquals(42.0610, lista.get(3).getLatitud(), 1e-9);
		assertEquals("948111111", lista.get(3).getTelefono());
		assertEquals(530, lista.get(1).getDistancia(), 30);
		assertTrue(lista.get(3).getDistancia() > 80000);
	}

	@Test
	public void unaGuardiaQueNoSeSabeSituarSeDejaFueraYLasDemasQuedan() throws Exception {
		// Both rows in locality NINGUNA cannot be placed. They sit on either side of a placeable
		// row to show that dropping one does not disturb its neighbours.
		String feed = "<GUARDIAS>" + registro(0, "0", "24", "SIN SITIO", "Calle Nueva 1", "NINGUNA")
				+ registro(0, "0", "24", "CASTILLO ABIERTA", "Plaza del Castillo 10", "PAMPLONA")
				+ registro(0, "0", "24", "OTRA SIN SITIO", "Calle Nueva 2", "NINGUNA") + "</GUARDIAS>";
		try (ServidorGuardias servidor = new ServidorGuardias(feed.getBytes(StandardCharsets.UTF_8))) {
			cargar(servidor.url());
		}
		assertEquals(List.of("CASTILLO ABIERTA", "YANGUAS 24H", "RIPAGAINA 24H"), nombres());
	}

	@Test
	public void unaDescargaFallidaAbreLaListaUnaVezConLasDe24h() throws Exception {
		String url;
		// The server is closed before anything connects, so the URL leads nowhere and the download
		// fails.
		try (ServidorGuardias cerrado = new ServidorGuardias(new byte[0])) {
			url = cerrado.url();
		}
		CargarFarmacias cargador = cargar(url);
		// The sleep and the looper run give a late second start time to appear, and assertNull
		// checks that the list opened only once. Only the 24-hour entries remain.
		Thread.sleep(300);
		Pruebas.procesar();
		assertNull(shadowOf(cargador).getNextStartedActivity());
		assertEquals(List.of("YANGUAS 24H", "RIPAGAINA 24H"), nombres());
	}
}
