package defib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import ormlite.DataBaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utilities.LoadFileForDemos;

/** Test helpers: waiting for the app's background work, and the data a test starts from. */
public final class EstadoApp {

	/** Runs the main looper until the condition holds, for up to 10 s. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condicion.getAsBoolean());
	}

	/** Runs the demo loader as a started service until it stops itself (three reports). */
	public static void cargarDemos() throws InterruptedException {
		LoadFileForDemos servicio = Robolectric.buildService(LoadFileForDemos.class).create().startCommand(0, 1).get();
		esperar(() -> shadowOf(servicio).isStoppedBySelf());
	}

	/** The three hospitals that an offline activation stores (InicioAppActivity.saveOfflineData). */
	public static void hospitalesDeActivacion() {
		DataBaseManager.openHelper(RuntimeEnvironment.getApplication(), "test");
		for (int i = 1; i < 4; i++)
			DataBaseManager.addHospital("Hospital " + i, "Hospital " + i, "" + i, "test");
	}
}
