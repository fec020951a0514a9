package defib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import ormlite.DBHelper;
import ormlite.DataBaseManager;
import receivers.BluetoothReceiver;
import utilities.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: a fresh copy of the state the app keeps in static fields, and waiting. */
public final class EstadoApp {

	/** The app keeps its database helpers and preferences for the process; a test starts and ends anew. */
	public static void reiniciar() {
		Map<?, DBHelper> ayudantes = ReflectionHelpers.getStaticField(DataBaseManager.class, "lDBHelper");
		for (DBHelper ayudante : ayudantes.values())
			ayudante.close();
		ayudantes.clear();
		OpenHelperManager.setHelper(null);
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "preferenceUtils", null);
		PreferenceUtils.init(RuntimeEnvironment.getApplication());
		BluetoothReceiver.waitStatus = true;
		BluetoothReceiver.automaticConnection = false;
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condicion.getAsBoolean());
	}
}
