/*
 * Covers the stored-report list. With no reports, the start screen only shows msgEmptyMeasures.
 * With the demo reports, picking one in the list dialog shows its time, vital signs and modules. A
 * second test adds a report received over Bluetooth and checks that the interpretation item
 * follows the report picked, not the one shown first.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.brivofen.bexencardioscoop.R;

import defib.Desfibrilador;
import defib.EstadoApp;
import defib.ShadowAdaptadorBluetooth;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import receivers.BluetoothReceiver;

@RunWith(RobolectricTestRunner.class)
public class ListadoMedicionActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
	}

	@Test
	public void informesAlmacenadosMuestraElElegidoConSusConstantes() throws Exception {
		NuevaMedicionActivity inicio = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Pantallas.pulsar(inicio, R.string.buttonInformesAlmacenados);
		// Before cargarDemos there is no result, so the button shows the toast and starts nothing.
		assertEquals(inicio.getString(R.string.msgEmptyMeasures), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(inicio).getNextStartedActivity());

		EstadoApp.cargarDemos();
		ListadoMedicionActivity listado = abrir(inicio);
		// Position 1 of three is the second newest report; the action bar title is its
		// Date.toString(), and GregorianCalendar counts months from 0, so 2 is March.
		DialogFragment dialogo = elegir(listado, 3, 1);

		// The second newest demo report: 2011-03-10 09:30:17, HR 78, with NIBP, EtCO2 and SpO2.
		assertEquals(new GregorianCalendar(2011, 2, 10, 9, 30, 17).getTime().toString(),
				listado.getSupportActionBar().getTitle());
		assertEquals("78", Pantallas.texto(listado, R.id.textViewValorHR));
		assertEquals(View.VISIBLE, listado.findViewById(R.id.layouModuloMagenta).getVisibility());
		assertEquals(View.GONE, listado.findViewById(R.id.layouModuloVerde).getVisibility());
		// "---" stands for a value this report lacks.
		assertEquals("---", Pantallas.texto(listado, R.id.textViewValorZP));
		// Picking an item dismisses the dialog.
		assertFalse(dialogo.isAdded());
	}

	/**
	 * Presses the stored-reports button, takes the list screen it started, and runs its posted
	 * work so a report is loaded.
	 */
	private static ListadoMedicionActivity abrir(NuevaMedicionActivity inicio) {
		Pantallas.pulsar(inicio, R.string.buttonInformesAlmacenados);
		ListadoMedicionActivity listado = Pantallas.siguiente(inicio, ListadoMedicionActivity.class);
		ShadowLooper.idleMainLooper();
		return listado;
	}

	/** Picks a report in the list dialog, which must show n of them. */
	private static DialogFragment elegir(ListadoMedicionActivity listado, int n, int posicion) {
		// The menu item shows the dialog, which is found by its tag; the row count is asserted
		// before the click so that a wrong number of reports fails early.
		shadowOf(listado).clickMenuItem(R.id.action_lista_mediciones);
		ShadowLooper.idleMainLooper();
		DialogFragment dialogo = (DialogFragment) listado.getSupportFragmentManager().findFragmentByTag("fragment_lista_mediciones");
		ListView lista = dialogo.getDialog().findViewById(R.id.left_drawer);
		assertEquals(n, lista.getAdapter().getCount());
		// A real row view from the adapter is passed, so the click handler gets the view for that
		// position.
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		ShadowLooper.idleMainLooper();
		return dialogo;
	}

	/** The interpretation item follows the report shown, not the first one. */
	@Test
	@Config(shadows = ShadowAdaptadorBluetooth.class)
	public void elMenuSigueAlInformeElegido() throws Exception {
		EstadoApp.cargarDemos();
		NuevaMedicionActivity inicio = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		// Builds BluetoothReceiver from the intent the start screen sent and runs its start
		// command under ShadowAdaptadorBluetooth.
		Robolectric.buildService(BluetoothReceiver.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Desfibrilador equipo = new Desfibrilador();
		// The device's report is dated 2012 and so is newer than the demo reports; with medidas
		// null, the first report shown hides the interpretation item.
		equipo.medidas = null;
		equipo.fecha = new int[] {2012, 1, 1, 10, 0, 0};
		equipo.conectar();
		// The frames are sent only after the start screen shows R800TextViewRecibiendo.
		EstadoApp.esperar(() -> Pantallas.texto(inicio, R.id.textViewEstadoConexion).equals(app.getString(R.string.R800TextViewRecibiendo)));
		equipo.enviar(equipo.tramas());
		shadowOf(Looper.getMainLooper()).idle();

		ListadoMedicionActivity listado = abrir(inicio);
		assertFalse(shadowOf(listado).getOptionsMenu().findItem(R.id.action_interpreta).isVisible());
		// There are now four reports, the three demos plus the one received, and position 1 is a
		// demo report that offers interpretation.
		elegir(listado, 4, 1);
		assertTrue(shadowOf(listado).getOptionsMenu().findItem(R.id.action_interpreta).isVisible());
	}
}
