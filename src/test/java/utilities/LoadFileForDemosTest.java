/*
 * Checks that loading the demonstration reports twice leaves exactly three stored results, each
 * with patient data.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import defib.EstadoApp;

import java.util.List;
import java.util.stream.Collectors;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadFileForDemosTest {

	@Test
	public void guardaLosTresInformesDeDemostracionUnaSolaVez() throws Exception {
		EstadoApp.cargarDemos();
		// The second call must add nothing, since a repeated load would show up as six rows or as
		// repeated dates.
		EstadoApp.cargarDemos();
		Application app = RuntimeEnvironment.getApplication();
		DataBaseManager.openHelper(app, "test");
		List<Resultado> resultados = DataBaseManager.getListaResultado("test");
		// Three distinct dates and three rows together rule out both duplicates and missing
		// reports.
		assertEquals(3, resultados.stream().map(r -> r.fecha).collect(Collectors.toSet()).size());
		assertEquals(3, resultados.size());
		for (Resultado resultado : resultados)
			assertNotNull(resultado.datosPaciente);
	}
}
