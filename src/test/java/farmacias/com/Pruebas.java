/*
 * Helpers shared by the test classes. They give access to the Robolectric application, run the
 * main looper and wait for an activity to start another screen. They also build Farmacia objects
 * with fixed hours, locality, address and group. farmacias(n) lays them out northwards from 42.8,
 * -1.6 with rising distances.
 */
package farmacias.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the tests. */
final class Pruebas {

	private Pruebas() {
	}

	static FarmaciaAplicacion aplicacion() {
		return (FarmaciaAplicacion) RuntimeEnvironment.getApplication();
	}

	static void procesar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the activity has started another one, as worker threads post to it. */
	static Intent esperarInicio(Activity actividad) throws InterruptedException {
		// Polls up to 1000 times with a 10 ms sleep, about ten seconds in all, because the loaders
		// finish on worker threads and post to the main looper at an unknown time.
		for (int i = 0; i < 1000; i++) {
			procesar();
			Intent siguiente = shadowOf(actividad).getNextStartedActivity();
			if (siguiente != null) {
				return siguiente;
			}
			Thread.sleep(10);
		}
		fail("no se ha abierto ninguna pantalla");
		// fail always throws; the return only satisfies the method's signature.
		return null;
	}

	static Farmacia farmacia(String nombre, String telefono, double latitud, double longitud, double distancia) {
		return new Farmacia(nombre, telefono, "9", "22", "PAMPLONA", "Calle Mayor, 1", "GRUPO 1", "1", latitud, longitud, distancia);
	}

	/** n pharmacies a kilometre apart northwards from the position, each name saying its place. */
	static ArrayList<Farmacia> farmacias(int n) {
		ArrayList<Farmacia> lista = new ArrayList<Farmacia>();
		for (int i = 0; i < n; i++) {
			// Each step adds 0.009 degrees of latitude, which is about a kilometre, and the stated
			// distance is i*1000 + 1 m. For example, i = 2 gives latitude 42.818, distance 2001
			// and phone 948000002.
			lista.add(farmacia("FARMACIA " + i, "94800000" + i, 42.8 + i * 0.009, -1.6, i * 1000.0 + 1));
		}
		return lista;
	}
}
