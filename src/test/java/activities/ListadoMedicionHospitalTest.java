/*
 * In hospital mode, one round of EpisodeReceiver fetches reports from BackendDePrueba. Opening the
 * stored reports from MainActivity shows the first report and marks only that one viewed. Its
 * summary shows the server's hospital without the modify button.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.brivofen.bexencardioscoop.R;

import java.util.List;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import receivers.EpisodeReceiver;
import utilities.PreferenceUtils;
import web.BackendDePrueba;

/** Hospital mode: a report shown from the stored reports is marked viewed; its summary is read only. */
@RunWith(RobolectricTestRunner.class)
public class ListadoMedicionHospitalTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();

	@Test
	public void elInformeMostradoQuedaVisto() throws Exception {
		// Setting reanibexr800 to false selects hospital mode before activation.
		PreferenceUtils.setBoolean("reanibexr800", false);
		backend.activar();
		ServiceController<EpisodeReceiver> servicio = Robolectric.buildService(EpisodeReceiver.class).create();
		// Blocks until the service has finished one round with the backend, then destroys it; the
		// reports are stored by then.
		BackendDePrueba.esperarVuelta(servicio.get());
		servicio.destroy();

		MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pantallas.pulsar(inicio, R.string.buttonInformesAlmacenados);
		ListadoMedicionActivity listado = Pantallas.siguiente(inicio, ListadoMedicionActivity.class);
		// "88" is the heart rate of the first report received.
		assertEquals("88", Pantallas.texto(listado, R.id.textViewValorHR));
		// The helper is opened under the "test" name to read the database the screens wrote.
		DataBaseManager.openHelper(RuntimeEnvironment.getApplication(), "test");
		List<Resultado> resultados = DataBaseManager.getListaResultado("test");
		// Only the report shown is marked visualizado; entry 1 stays false.
		assertTrue(resultados.get(0).visualizado);
		assertFalse(resultados.get(1).visualizado);

		// The summary shows the server's data, and only ambulances modify it.
		shadowOf(listado).clickMenuItem(R.id.action_datos_paciente);
		DatosResumenActivity resumen = Pantallas.siguiente(listado, DatosResumenActivity.class);
		assertEquals("Hospital Norte", Pantallas.texto(resumen, R.id.textViewHospitalADerivarValor));
		assertEquals(View.GONE, resumen.findViewById(R.id.ModificarDatos).getVisibility());
	}
}
