/*
 * Drives the new-measurement screen under Robolectric, with ShadowAdaptadorBluetooth in place of
 * the Bluetooth adapter. In most tests, abrir builds the activity and runs the BluetoothReceiver
 * service it asked to start. A Desfibrilador then connects and sends frames while the main looper
 * is idled. Outcomes are read from the status text, the latest toast, the Resultado rows of the
 * "test" database and the files they name, and the server sockets recorded by the shadow adapter.
 * Other tests cover starting and stopping listening by button, leaving with a long back press, and
 * refused permissions, which are answered through Pantallas.responderPermisos.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivofen.bexencardioscoop.R;

import defib.Desfibrilador;
import defib.EstadoApp;
import defib.ShadowAdaptadorBluetooth;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import objectUtilities.PatientEnums;
import ormlite.DataBaseManager;
import ormlite.dao.Resultado;
import receivers.BluetoothReceiver;
import receivers.InterlocutorService;
import utilities.PreferenceUtils;
import utilities.XML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdaptadorBluetooth.class)
public class NuevaMedicionActivityTest {

	/**
	 * The application Robolectric creates for each test; granted permissions, started and stopped
	 * services and toasts are all read from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private NuevaMedicionActivity activity;

	@Before
	public void setUp() {
		// Granted before each test so that every screen built later finds these permissions in
		// place; the last two tests deny some of them again before building the activity.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.POST_NOTIFICATIONS);
	}

	/** Opens the screen and runs the service it starts, as the system would. */
	private ServiceController<BluetoothReceiver> abrir() {
		// setup() runs the activity through create, start and resume, so by the next line it has
		// already asked to start its service.
		activity = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothReceiver.class.getName(), servicio.getComponent().getClassName());
		// Robolectric only records a started service; building BluetoothReceiver from that same
		// intent and calling startCommand runs it, which is what makes the app listen for the
		// device.
		return Robolectric.buildService(BluetoothReceiver.class, servicio).create().startCommand(0, 1);
	}

	private String estado() {
		return ((TextView) activity.findViewById(R.id.textViewEstadoConexion)).getText().toString();
	}

	/**
	 * Order matters: the frames are sent only once the status reads the receiving text
	 * (EstadoApp.esperar polls for up to 10 s), and the looper is then drained so that messages
	 * posted from the receiving side reach the screen before the caller asserts; returns the bytes
	 * the app answered.
	 */
	private byte[] recibir(Desfibrilador equipo, byte[][] tramas) throws Exception {
		equipo.conectar();
		EstadoApp.esperar(() -> estado().equals(app.getString(R.string.R800TextViewRecibiendo)));
		byte[] respuesta = equipo.enviar(tramas);
		shadowOf(Looper.getMainLooper()).idle();
		return respuesta;
	}

	/**
	 * The helper for "test" is opened before listing, because TestBexenApplication closes and
	 * clears the static helpers at every app start.
	 */
	private List<Resultado> resultados() {
		DataBaseManager.openHelper(app, "test");
		return DataBaseManager.getListaResultado("test");
	}

	private List<BluetoothServerSocket> servidores() {
		// Server sockets opened so far through the default adapter, as recorded by its
		// ShadowAdaptadorBluetooth; the tests count them to tell how often the app has listened.
		return ((ShadowAdaptadorBluetooth) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).servidores;
	}

	@Test
	public void recibeYGuardaUnInformeEnModoAutomatico() throws Exception {
		abrir();
		Desfibrilador equipo = new Desfibrilador();
		// An accepted report is answered with 1000 bytes, while a rejected one gets an empty
		// array, as in the checksum test below.
		assertEquals(1000, recibir(equipo, equipo.tramas()).length);
		assertEquals(app.getString(R.string.msgNewEpisodesMSG), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.R800TextViewConectando), estado());

		// The row's file names are built from its date, so 10-03-2011/09:30:17 gives the prefix
		// 20110310.093017 checked below.
		Resultado resultado = resultados().get(0);
		assertEquals("10-03-2011/09:30:17", resultado.fecha);
		String carpeta = app.getFilesDir() + "/";
		for (String fichero : new String[] {resultado.nombreFicheroExtranet, resultado.datosEnvio.nombreFichero,
				resultado.datosPaciente.nombreFichero, resultado.datosInterpretacion.nombreFichero})
			assertTrue(fichero, new File(carpeta + fichero).exists());
		assertEquals("20110310.093017.DatosPaciente.xml", resultado.datosPaciente.nombreFichero);
		java.util.Hashtable<String, String> paciente = new XML().getXMLDatosPaciente(app, carpeta + resultado.datosPaciente.nombreFichero);
		assertEquals(String.valueOf(PatientEnums.Gender.M.getValue()), paciente.get("Sexo"));
		assertEquals("60", paciente.get("Edad"));
		assertEquals("true", new XML().getXMLDatosInterpretacion(app, carpeta + resultado.datosInterpretacion.nombreFichero).get("Enable"));
		// Listening again for the next report.
		assertEquals(2, servidores().size());
	}

	@Test
	public void unInformeRecibidoDosVecesSeGuardaUnaVez() throws Exception {
		abrir();
		Desfibrilador equipo = new Desfibrilador();
		recibir(equipo, equipo.tramas());
		recibir(equipo, equipo.tramas());
		// The second identical report is recognised as already stored: a different toast shows and
		// the database still holds one row.
		assertEquals(app.getString(R.string.InicioAppDialogToast), ShadowToast.getTextOfLatestToast());
		assertEquals(1, resultados().size());
	}

	@Test
	public void unaTramaConChecksumErroneoNoGuardaNada() throws Exception {
		abrir();
		Desfibrilador equipo = new Desfibrilador();
		byte[][] tramas = equipo.tramas();
		// Changing the last byte of frame 40 spoils that frame's checksum, so the whole report is
		// refused: empty answer, error status, no row stored.
		tramas[40][999]++;
		assertEquals(0, recibir(equipo, tramas).length);
		assertEquals(app.getString(R.string.R800TextViewError), estado());
		assertEquals(0, resultados().size());
	}

	@Test
	public void enModoManualElBotonArrancaYParaLaEscucha() throws Exception {
		// With automatic connection off, opening the screen starts no service; the first click on
		// buttonConnect starts BluetoothReceiver and the second stops it.
		PreferenceUtils.setBoolean("autoConnection", false);
		activity = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedService());

		activity.findViewById(R.id.buttonConnect).performClick();
		ServiceController<BluetoothReceiver> servicio = Robolectric.buildService(BluetoothReceiver.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals(1, servidores().size());

		activity.findViewById(R.id.buttonConnect).performClick();
		assertEquals(BluetoothReceiver.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop request; destroy() runs the service's teardown, after
		// which accept on the socket it listened on fails with "Socket closed".
		servicio.destroy();
		IOException cerrado = assertThrows(IOException.class, () -> servidores().get(0).accept(1));
		assertEquals("Socket closed", cerrado.getMessage());
	}

	@Test
	public void salirConPulsacionLargaParaLosServicios() {
		abrir();
		// Lists BluetoothReceiver as running in the ActivityManager shadow, as the app would see
		// it on a device when it leaves.
		ActivityManager.RunningServiceInfo enMarcha = new ActivityManager.RunningServiceInfo();
		enMarcha.service = new ComponentName(app, BluetoothReceiver.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(enMarcha));

		// A plain back press first, then one flagged FLAG_LONG_PRESS with repeat count 1;
		// confirming the dialog that follows stops the services and finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(BluetoothReceiver.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Stops are read back in the order they were requested: BluetoothReceiver first, then
		// InterlocutorService.
		assertEquals(InterlocutorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Bluetooth refused: the screen does not ask again at once, and its buttons still work. */
	@Test
	public void sinPermisoDeBluetoothNoSeVuelveAPedirYLosBotonesSiguen() {
		// Only the Bluetooth permissions are denied; responderPermisos answers the screen's
		// pending request with PERMISSION_DENIED for every permission it asked for.
		shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		activity = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Pantallas.responderPermisos(activity, PackageManager.PERMISSION_DENIED);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Called directly with a null view, and it still starts ListadoConfiguracionActivity.
		activity.pulsaBotonInformacion(null);
		assertEquals(ListadoConfiguracionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinPermisoDeNotificacionesNoSeVuelveAPedir() {
		// The same check for POST_NOTIFICATIONS denied alone.
		shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		activity = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Pantallas.responderPermisos(activity, PackageManager.PERMISSION_DENIED);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
