/*
 * Drives the whole path from screen to server. NuevaMedicionActivity starts the services,
 * Desfibrilador sends two reports through the shadowed Bluetooth adapter, BluetoothReceiver stores
 * them, and one InterlocutorService pass sends them to BackendServer. Both services are built with
 * the intents the activity actually started. Cutting one report's file checks that an unreadable
 * report stays pending, while the other is sent and its file deleted.
 */
package receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import activities.NuevaMedicionActivity;

import com.brivofen.bexencardioscoop.R;

import defib.Desfibrilador;
import defib.EstadoApp;
import defib.ShadowAdaptadorBluetooth;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import web.BackendDePrueba;

/** Ambulance mode online: reports from the defibrillator go to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdaptadorBluetooth.class)
public class InterlocutorServiceTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();
	private final Application app = RuntimeEnvironment.getApplication();

	private List<Resultado> resultados() {
		DataBaseManager.openHelper(app, "test");
		return DataBaseManager.getListaResultado("test");
	}

	@Test
	public void losInformesRecibidosSeEnvianYLosQueElServidorNoLeeQuedanPendientes() throws Exception {
		backend.activar();
		// These permissions are granted before setup(), so the activity's start-up runs with
		// Bluetooth and notification access.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.POST_NOTIFICATIONS);
		NuevaMedicionActivity pantalla = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Map<String, Intent> servicios = new HashMap<>();
		// Each call to getNextStartedService pops one recorded start, and it returns null once
		// none is left.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
			servicios.put(i.getComponent().getClassName(), i);
		ServiceController<BluetoothReceiver> bluetooth = Robolectric.buildService(BluetoothReceiver.class,
				servicios.get(BluetoothReceiver.class.getName())).create().startCommand(0, 1);
		TextView estado = pantalla.findViewById(R.id.textViewEstadoConexion);
		for (int[] fecha : new int[][] {{2011, 3, 10, 9, 30, 17}, {2011, 3, 10, 17, 18, 0}}) {
			Desfibrilador equipo = new Desfibrilador();
			equipo.fecha = fecha;
			equipo.conectar();
			// Frames are sent only after the screen shows the receiving status for this
			// connection.
			EstadoApp.esperar(() -> estado.getText().toString().equals(app.getString(R.string.R800TextViewRecibiendo)));
			equipo.enviar(equipo.tramas());
			// Runs the main-thread work posted by the frames before the next device connects.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The test also waits for the first result's datosPaciente, because a stored result can
		// still lack it.
		EstadoApp.esperar(() -> resultados().size() == 2 && resultados().get(0).datosPaciente != null);
		bluetooth.destroy();
		// The newer report's file is cut short, so the server can't read what is sent for it.
		File carpeta = app.getFilesDir(), cortado = new File(carpeta, resultados().get(0).nombreFicheroExtranet);
		// store finds no MedicionR800 in what it parses and answers 0, so the result stays unsent
		// and its file is kept.
		Files.writeString(cortado.toPath(), "<MedicionR800><InformacionR800>");

		ServiceController<InterlocutorService> interlocutor = Robolectric.buildService(InterlocutorService.class,
				servicios.get(InterlocutorService.class.getName())).create().startCommand(0, 1);
		BackendDePrueba.esperarVuelta(interlocutor.get());
		interlocutor.destroy();

		// Index 0 is the newer report, whose file was cut; index 1 is the older one, taken at
		// 09:30:17.
		Resultado pendiente = resultados().get(0), enviado = resultados().get(1);
		assertFalse(pendiente.enviado);
		assertTrue(cortado.exists());
		assertTrue(enviado.enviado && enviado.datosEnvio.enviado && enviado.datosPaciente.enviado);
		assertFalse(new File(carpeta, enviado.nombreFicheroExtranet).exists());
		// Only the readable report reached received/, as 1.xml, since the folder was empty. Its
		// data parts travel inside it, as the Hospital element shows.
		assertArrayEquals(new String[] {"1.xml"}, backend.recibidos());
		String recibido = Files.readString(new File(backend.datos, "received/1.xml").toPath());
		assertTrue(recibido, recibido.contains("2011-03-10 09:30:17") && recibido.contains("<Hospital>Hospital Central</Hospital>"));
	}
}
