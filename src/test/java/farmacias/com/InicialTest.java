/*
 * Checks the launcher entry screen. arrancar proves through the package manager that the
 * manifest's MAIN/LAUNCHER activity is Inicial, then starts it with the launcher intent. The tests
 * check that its two buttons start the guard and all-pharmacies loaders, and that leaving the
 * screen clears the position the application holds. They also cover closing the settings dialog,
 * which clears that position only when option1 is checked.
 */
package farmacias.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen that the manifest launches, and its settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class InicialTest {

	/** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. */
	static Inicial arrancar() throws Exception {
		// setPackage confines resolution to this app, so the resolved activity is the one declared
		// in its own manifest.
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("farmacias.com");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
		Class<? extends android.app.Activity> clase = Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
		assertEquals(Inicial.class, clase);
		// The activity is built with the same launcher intent, so anything it reads from its
		// intent matches a real launch.
		return (Inicial) Robolectric.buildActivity(clase, lanzador).setup().get();
	}

	@Test
	public void elLanzadorAbreLaPantallaInicialYSusBotonesCarganLasListas() throws Exception {
		Inicial inicial = arrancar();
		assertTrue(inicial.getApplication() instanceof FarmaciaAplicacion);
		inicial.findViewById(R.id.boton_guardia).performClick();
		assertEquals(CargarFarmacias.class.getName(), shadowOf(inicial).getNextStartedActivity().getComponent().getClassName());
		inicial.findViewById(R.id.boton_no_guardia).performClick();
		assertEquals(CargarFarmaciasNoGuardia.class.getName(), shadowOf(inicial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void atrasBorraLaPosicion() throws Exception {
		Inicial inicial = arrancar();
		FarmaciaAplicacion app = (FarmaciaAplicacion) inicial.getApplication();
		// A position is set first so that the assertion shows the back key cleared it rather than
		// it never being there.
		app.setPosicion(42.8, -1.6, true);
		inicial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(app.hayPosicion());
	}

	@Test
	public void cerrarAjustesBorraLaPosicionSoloConOption1Marcada() throws Exception {
		Inicial inicial = arrancar();
		FarmaciaAplicacion app = (FarmaciaAplicacion) inicial.getApplication();
		// The position is set again on each pass, because the checked pass is meant to clear it.
		// The unchecked pass runs first, so a clear that happened regardless of option1 would fail
		// that pass.
		for (boolean marcada : new boolean[] {false, true}) {
			app.setPosicion(42.8, -1.6, true);
			inicial.findViewById(R.id.configuracion).performClick();
			AlertDialog ajustes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((RadioButton) ajustes.findViewById(R.id.option1)).setChecked(marcada);
			ajustes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the dismissal and its listener run before the dialog and
			// the position are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ajustes.isShowing());
			assertEquals(!marcada, app.hayPosicion());
		}
	}
}
