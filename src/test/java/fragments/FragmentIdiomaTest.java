/*
 * Opens the language section (NumeroConfiguracion 1) in ConfiguracionConcretaActivity, clicks the
 * row whose value in idiomasvalor is "es", and builds both activities that click starts to check
 * they show Spanish texts. The @After step stores "en" again as "idioma" once the test ends.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import activities.ConfiguracionConcretaActivity;
import activities.ListadoConfiguracionActivity;

import com.brivofen.bexencardioscoop.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.PreferenceUtils;

/** Choosing a language changes the texts of the screens opened afterwards. */
@RunWith(RobolectricTestRunner.class)
public class FragmentIdiomaTest {

	@After
	public void englishAgain() {
		PreferenceUtils.setString("idioma", "en");
	}

	@Test
	public void choosingSpanishShowsSpanishTexts() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfiguracionConcretaActivity.class)
				.putExtra("NumeroConfiguracion", 1);
		Activity idioma = Robolectric.buildActivity(ConfiguracionConcretaActivity.class, intent).setup().get();
		String[] valores = idioma.getResources().getStringArray(R.array.idiomasvalor);
		// The row is found through the value array, so the test does not rely on where Spanish
		// sits in the list.
		int es = Arrays.asList(valores).indexOf("es");
		ListView lista = idioma.findViewById(R.id.listViewIdioma);
		lista.performItemClick(null, es, es);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(idioma.isFinishing());

		// The language screen starts the settings list, then the language section on top of it.
		Intent seccion = shadowOf(idioma).getNextStartedActivity();
		// The section's intent, started last, is taken first; the settings list's intent is the
		// one after it.
		Intent listado = shadowOf(idioma).getNextStartedActivity();
		assertEquals(ListadoConfiguracionActivity.class.getName(), listado.getComponent().getClassName());
		Activity ajustes = Robolectric.buildActivity(ListadoConfiguracionActivity.class, listado).setup().get();
		ListView secciones = ajustes.findViewById(R.id.listViewListadoConfiguracion);
		// The settings list built afterwards names its three sections in Spanish.
		assertEquals(Arrays.asList("Información", "Idioma", "Preferencias"), Arrays.asList(
				secciones.getAdapter().getItem(0), secciones.getAdapter().getItem(1), secciones.getAdapter().getItem(2)));
		// The language section reopened from its own intent shows "Español" as the chosen
		// language.
		Activity idiomaNuevo = Robolectric.buildActivity(ConfiguracionConcretaActivity.class, seccion).setup().get();
		assertEquals("Español", ((TextView) idiomaNuevo.findViewById(R.id.textViewIdiomaSeleccionado)).getText()
				.toString());
	}
}
