/*
 * Checks the AR screens. They start an external AR intent carrying parallel arrays of names,
 * coordinates, descriptions, icons and detail actions for each pharmacy. The guard AR screen gives
 * each point a detail action, and resolving that action with a point index opens FarmaciaFicha for
 * that pharmacy. The all-pharmacies screen sends at most 20 points and no detail actions. When no
 * app handles the intent, a dialog offers a market search or leaves the screen.
 */
package farmacias.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.intents.WikitudeARIntent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The AR views, and the AR path into the guard detail. */
@RunWith(RobolectricTestRunner.class)
public class RealidadAumentadaTest {

	private final FarmaciaAplicacion app = Pruebas.aplicacion();

	private Intent intentoAR(Activity pantalla) {
		Intent ar = shadowOf(pantalla).getNextStartedActivity();
		// Both AR screens send the same title, "Farmacias de Guardia", so intentoAR checks it for
		// either.
		assertEquals(WikitudeARIntent.ACTION, ar.getAction());
		assertEquals("Farmacias de Guardia", ar.getStringExtra(WikitudeARIntent.EXTRA_TITLE));
		return ar;
	}

	@Test
	public void realidadAumentadaDeGuardiaLlevaUnPoiPorFarmaciaConSuDetalleQueAbreLaFicha() {
		ArrayList<Farmacia> farmacias = Pruebas.farmacias(2);
		app.setFarmacias(farmacias);
		RealidadAumentadaFarmacias pantalla = Robolectric.buildActivity(RealidadAumentadaFarmacias.class).setup().get();
		Intent ar = intentoAR(pantalla);
		assertArrayEquals(new String[] {"FARMACIA 0", "FARMACIA 1"}, ar.getStringArrayExtra(WikitudeARIntent.EXTRA_NAMES));
		// The coordinates match Pruebas.farmacias: the second pharmacy sits 0.009 degrees further
		// north.
		assertArrayEquals(new double[] {42.8, 42.809}, ar.getDoubleArrayExtra(WikitudeARIntent.EXTRA_LATITUDES), 1e-9);
		assertArrayEquals(new double[] {-1.6, -1.6}, ar.getDoubleArrayExtra(WikitudeARIntent.EXTRA_LONGITUDES), 1e-9);
		// Each description joins the address and the locality with ", ".
		assertEquals("Calle Mayor, 1, PAMPLONA", ar.getStringArrayExtra(WikitudeARIntent.EXTRA_DESCRIPTIONS)[1]);
		assertEquals("farmacias.com:drawable/icono_ar", ar.getStringArrayExtra(WikitudeARIntent.EXTRA_ICONS)[1]);
		String detalle = ar.getStringArrayExtra(WikitudeARIntent.EXTRA_DETAIL_ACTIONS)[1];
		assertEquals("wikitudeapi.farmacias", detalle);

		// The detail action arrives with the selected point's index. Index 1 must select FARMACIA
		// 1 from the guard list.
		Intent accion = new Intent(detalle).putExtra("com.mobilizy.wikitude.SELECTED_POI_INDEX", 1);
		ResolveInfo destino = app.getPackageManager().resolveActivity(accion, 0);
		assertEquals(FarmaciaFicha.class.getName(), destino.activityInfo.name);
		FarmaciaFicha ficha = Robolectric.buildActivity(FarmaciaFicha.class, accion).setup().get();
		assertEquals("FARMACIA 1", ((TextView) ficha.findViewById(R.id.nombre)).getText().toString());

		// A returned result with request code 1 ends the AR screen.
		shadowOf(pantalla).receiveResult(ar, 1, null);
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void realidadAumentadaDeTodasLlevaHasta20PoisSinDetalle() {
		app.setFarmaciasNoGuardia(Pruebas.farmacias(25));
		RealidadAumentadaFarmaciasNoGuardia pantalla = Robolectric.buildActivity(RealidadAumentadaFarmaciasNoGuardia.class).setup().get();
		Intent ar = intentoAR(pantalla);
		assertEquals(20, ar.getStringArrayExtra(WikitudeARIntent.EXTRA_NAMES).length);
		assertEquals("FARMACIA 19", ar.getStringArrayExtra(WikitudeARIntent.EXTRA_NAMES)[19]);
		// The all-pharmacies screen sends a detail-action array whose entries are null.
		assertEquals(null, ar.getStringArrayExtra(WikitudeARIntent.EXTRA_DETAIL_ACTIONS)[0]);
	}

	@Test
	public void sinLaAplicacionDeRealidadAumentadaOfreceDescargarlaOVolver() {
		app.setFarmacias(Pruebas.farmacias(2));
		// checkActivities(true) makes starting an intent with no handler fail, which leads the
		// screen to its "Aplicacion no encontrada" dialog.
		shadowOf(app).checkActivities(true);
		RealidadAumentadaFarmacias pantalla = Robolectric.buildActivity(RealidadAumentadaFarmacias.class).setup().get();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Aplicacion no encontrada", shadowOf(dialogo).getTitle());
		// Turned off again so the market intent, which also has no handler here, is recorded
		// instead of failing.
		shadowOf(app).checkActivities(false);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pruebas.procesar();
		assertEquals("market://search?q=wikitude", shadowOf(pantalla).getNextStartedActivity().getDataString());
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Pruebas.procesar();
		// The negative button ends the AR screen.
		assertTrue(pantalla.isFinishing());
	}
}
