/*
 * Checks how CargarFarmaciasNoGuardia chooses the origin before loading. When GPS is off it first
 * asks about GPS. It then offers three options: current position, a typed address, or the last
 * saved position. The chosen position is held in the application and also saved as floats in the
 * "posicionVieja" preferences. Tests drive the dialogs through dialogo and elegir, feed location
 * readings through the shadow LocationManager, and use assertCargaDesde to wait for the list
 * screen and check the held position. The last test binds ServicioGPS so that the loader's
 * serviceBinder receives the reading.
 */
package farmacias.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Choosing the position in the loaders, and the bound GPS service. */
@RunWith(RobolectricTestRunner.class)
public class PosicionTest {

	private final FarmaciaAplicacion app = Pruebas.aplicacion();
	/**
	 * Shadow of the app's LocationManager. Tests use it to switch providers on and off, inject
	 * locations and inspect the registered listeners.
	 */
	private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

	private CargarFarmaciasNoGuardia cargar() {
		return Robolectric.buildActivity(CargarFarmaciasNoGuardia.class).setup().get();
	}

	private static AlertDialog dialogo() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void elegir(int opcion) {
		// Items are numbered as the dialog lists them: 0 current position, 1 typed address, 2 last
		// saved position.
		shadowOf(dialogo()).clickOnItem(opcion);
		Pruebas.procesar();
	}

	private SharedPreferences posicionVieja() {
		return app.getSharedPreferences("posicionVieja", Context.MODE_PRIVATE);
	}

	private static Location fijo(String proveedor, double latitud, double longitud) {
		Location fijo = new Location(proveedor);
		fijo.setLatitude(latitud);
		fijo.setLongitude(longitud);
		// The reading is stamped with the current time, so it is not old when the loader receives
		// it.
		fijo.setTime(System.currentTimeMillis());
		return fijo;
	}

	private void assertCargaDesde(CargarFarmaciasNoGuardia cargador, double latitud, double longitud) throws Exception {
		assertEquals(FarmaciasNoGuardia.class.getName(), Pruebas.esperarInicio(cargador).getComponent().getClassName());
		assertTrue(app.hayPosicion());
		// The tolerance of 1e-5 absorbs the float storage of saved positions; 42.1f read back as a
		// double is not exactly 42.1.
		assertEquals(latitud, app.getLatitud(), 1e-5);
		assertEquals(longitud, app.getLongitud(), 1e-5);
	}

	@Test
	public void conElGpsApagadoPreguntaYAmbasRespuestasLlevanALasTresOpciones() {
		for (int boton : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			CargarFarmaciasNoGuardia cargador = cargar();
			assertEquals("GPS Desactivado", shadowOf(dialogo()).getTitle());
			dialogo().getButton(boton).performClick();
			Pruebas.procesar();
			assertEquals(3, shadowOf(dialogo()).getItems().length);
			// Both answers reach the three options, but the loader's gps flag is true only after
			// the positive button.
			assertEquals(boton == DialogInterface.BUTTON_POSITIVE, cargador.gps);
		}
	}

	@Test
	public void posicionActualGuardaElPrimerFijoYCarga() throws Exception {
		CargarFarmaciasNoGuardia cargador = cargar();
		elegir(0);
		gps.simulateLocation(fijo(LocationManager.GPS_PROVIDER, 42.5, -1.7));
		Pruebas.procesar();
		assertCargaDesde(cargador, 42.5, -1.7);
		assertEquals(42.5f, posicionVieja().getFloat("latitud", 0), 0);
		assertEquals(-1.7f, posicionVieja().getFloat("longitud", 0), 0);
		// Once the first reading is taken, no location listener may stay registered.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void sinFijoATiempoUsaLaUltimaPosicionOLaDeFabrica() throws Exception {
		for (boolean guardada : new boolean[] {false, true}) {
			// Clears any position left by the previous pass. The stored float values are written
			// only on the second pass.
			app.borrarPosicion();
			if (guardada) {
				posicionVieja().edit().putFloat("latitud", 42.1f).putFloat("longitud", -1.9f).commit();
			}
			CargarFarmaciasNoGuardia cargador = cargar();
			elegir(0);
			cargador.returnHandler2().sendEmptyMessage(0); // the test fires the time-out itself
			// With nothing saved the loader falls back to its built-in default, shown here with
			// its expected values. On the second pass it uses the saved 42.1f and -1.9f.
			assertCargaDesde(cargador, guardada ? 42.1 : 42.816814, guardada ? -1.9 : -1.642842);
			cargador.hayposicion = true; // keeps the loader's own time-out quiet
			assertTrue(gps.getLocationUpdateListeners().isEmpty());
			// The timeout path must also hide the loader's waiting dialog.
			assertFalse(cargador.dialog.isShowing());
		}
	}

	@Test
	public void direccionEscrita() throws Exception {
		// The empty string and an unknown street must both fail. Only the Plaza del Castillo
		// address is placed and saved.
		for (String direccion : new String[] {"", "Calle Inventada 3", "Plaza del Castillo 10, Pamplona"}) {
			CargarFarmaciasNoGuardia cargador = cargar();
			elegir(1);
			AlertDialog pregunta = dialogo();
			((EditText) shadowOf(pregunta).getView()).setText(direccion);
			pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Pruebas.procesar();
			if (direccion.startsWith("Plaza")) {
				assertCargaDesde(cargador, 42.8169, -1.6432);
				// Compared exactly as a float because the loader saves positions with putFloat.
				assertEquals(42.8169f, posicionVieja().getFloat("latitud", 0), 0);
			} else {
				// A failed address leaves no position and brings back the three-option dialog.
				assertEquals("Direccion no encontrada", ShadowToast.getTextOfLatestToast());
				assertEquals(3, shadowOf(dialogo()).getItems().length);
				assertFalse(app.hayPosicion());
			}
		}
	}

	@Test
	public void ultimaPosicionGuardada() throws Exception {
		CargarFarmaciasNoGuardia cargador = cargar();
		elegir(2);
		// With nothing saved, option 2 shows a toast and offers the three options again. The same
		// dialog is used once the position has been saved.
		assertEquals("No hay posiciones anteriores guardadas", ShadowToast.getTextOfLatestToast());
		assertEquals(3, shadowOf(dialogo()).getItems().length);
		posicionVieja().edit().putFloat("latitud", 42.1f).putFloat("longitud", -1.9f).commit();
		elegir(2);
		assertCargaDesde(cargador, 42.1, -1.9);
	}

	@Test
	public void unaPosicionYaTenidaSeSaltaLosDialogos() throws Exception {
		app.setPosicion(42.6, -1.8, true);
		CargarFarmaciasNoGuardia cargador = cargar();
		// A held position skips every dialog, so no dialog has been shown at all.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertCargaDesde(cargador, 42.6, -1.8);
	}

	@Test
	public void elServicioGpsLigadoGuardaElPrimerFijoYDejaDeEscuchar() throws Exception {
		// GPS starts off so that the loader asks about it and turns to the bound service after the
		// positive answer.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ServicioGPS servicio = Robolectric.setupService(ServicioGPS.class);
		// Makes bindService for ServicioGPS hand back the service's own binder. assertSame then
		// shows the loader holds the service itself.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicioGPS.class),
				servicio.onBind(new Intent(app, ServicioGPS.class)));
		CargarFarmaciasNoGuardia cargador = cargar();
		dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pruebas.procesar();
		elegir(0);
		cargador.hayposicion = true; // no network fix comes: keeps the loader's time-out quiet
		assertSame(servicio, cargador.serviceBinder);
		// The provider is enabled only now so that the reading reaches the service's listener.
		// Afterwards no GPS listener may remain.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.simulateLocation(fijo(LocationManager.GPS_PROVIDER, 42.3, -1.5));
		Pruebas.procesar();
		assertTrue(app.hayPosicion());
		assertEquals(42.3, app.getLatitud(), 1e-9);
		assertEquals(42.3f, posicionVieja().getFloat("latitud", 0), 0);
		assertEquals(-1.5f, posicionVieja().getFloat("longitud", 0), 0);
		assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
