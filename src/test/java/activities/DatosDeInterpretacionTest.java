/*
 * Opens the stored-report list over the demo reports and checks that the interpretation menu item
 * is visible. It then follows that item to DatosDeInterpretacion, whose measurement fields and
 * interpretation text must match the newest demo report.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.brivofen.bexencardioscoop.R;

import defib.EstadoApp;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DatosDeInterpretacionTest {

	@Test
	public void muestraLasMedidasYLasFrasesDelInforme() throws Exception {
		EstadoApp.cargarDemos();
		ListadoMedicionActivity listado = Robolectric.buildActivity(ListadoMedicionActivity.class).setup().get();
		// Runs the work posted to the main thread, so a report is loaded before the options menu
		// is read.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(listado).getOptionsMenu().findItem(R.id.action_interpreta).isVisible());
		shadowOf(listado).clickMenuItem(R.id.action_interpreta);
		DatosDeInterpretacion d = Pantallas.siguiente(listado, DatosDeInterpretacion.class);

		// The newest demo report: HR 92, QRS 90, QT 380, QTc 410, T axis 50, texts 5120 and 5124.
		assertEquals("HR 92 bpm", Pantallas.texto(d, R.id.heartRate));
		// Durations have "ms" right after the number, while heart rate has a space before "bpm".
		assertEquals("QRS 90ms", Pantallas.texto(d, R.id.tQRS));
		assertEquals("QT 380ms", Pantallas.texto(d, R.id.tQT));
		assertEquals("QTc 410ms", Pantallas.texto(d, R.id.tQTc));
		assertEquals("T 50°", Pantallas.texto(d, R.id.tAxis_T));
		assertEquals(View.VISIBLE, d.findViewById(R.id.SPAmp_layout).getVisibility());
		// The interpretation phrases arrive as one string, so each expected phrase is checked by
		// containment, with the whole text as the failure message.
		String frases = Pantallas.texto(d, R.id.interpretationText);
		assertTrue(frases, frases.contains(d.getString(R.string.eTXT_INT_1_1)));
		assertTrue(frases, frases.contains(d.getString(R.string.eTXT_INT_2_9)));
		assertTrue(frases, frases.contains(d.getString(R.string.ext_SinConfirmar)));
	}
}
