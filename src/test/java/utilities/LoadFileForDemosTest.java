package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import defib.EstadoApp;

import java.util.List;
import java.util.stream.Collectors;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadFileForDemosTest {

	@Test
	public void guardaLosTresInformesDeDemostracionUnaSolaVez() throws Exception {
		for (int vez = 0; vez < 2; vez++) {
			LoadFileForDemos servicio = Robolectric.buildService(LoadFileForDemos.class).create().startCommand(0, 1).get();
			EstadoApp.esperar(() -> shadowOf(servicio).isStoppedBySelf());
		}
		Application app = RuntimeEnvironment.getApplication();
		DataBaseManager.openHelper(app, "test");
		List<Resultado> resultados = DataBaseManager.getListaResultado("test");
		assertEquals(3, resultados.stream().map(r -> r.fecha).collect(Collectors.toSet()).size());
		assertEquals(3, resultados.size());
		for (Resultado resultado : resultados)
			assertNotNull(resultado.datosPaciente);
	}
}
