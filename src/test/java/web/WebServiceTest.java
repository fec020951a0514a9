/*
 * Checks that one getHospitalList call through WebService leaves no executor thread running once
 * it has returned.
 */
package web;

import static org.junit.Assert.assertNotNull;

import defib.EstadoApp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.PreferenceUtils;

/** Calls of web.WebService to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();

	/** The threads of the executors that Executors' default factory names. */
	private static Set<Thread> hilosDePool() {
		Set<Thread> hilos = new HashSet<>();
		for (Thread hilo : Thread.getAllStackTraces().keySet())
			if (hilo.getName().matches("pool-\\d+-thread-\\d+"))
				hilos.add(hilo);
		return hilos;
	}

	@Test
	public void unaLlamadaNoDejaHilosVivos() throws Exception {
		// Threads that were already alive before the call are allowed to stay.
		Set<Thread> antes = hilosDePool();
		WebService ws = new WebService(null, PreferenceUtils.getString("wsURL"), RuntimeEnvironment.getApplication());
		// A non-null answer shows that the request reached the server.
		assertNotNull(ws.getHospitalList("Caja", false));
		// Passes once every pool thread now alive was also alive before, so any thread the call
		// started must have ended.
		EstadoApp.esperar(() -> antes.containsAll(hilosDePool()));
	}
}
