/*
 * Walks from NuevaMedicionActivity through the settings list into two sections. The information
 * section shows the stored user, the licence and two flags. The preferences section writes each
 * spinner choice through PreferenceUtils. With automatic connection off, the next start screen
 * shows an enabled connect button.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivofen.bexencardioscoop.R;

import defib.EstadoApp;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import utilities.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ListadoConfiguracionActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens settings from the start screen and picks a section of the list. */
	private ConfiguracionConcretaActivity seccion(int n) {
		NuevaMedicionActivity inicio = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Pantallas.pulsar(inicio, R.string.buttonInformacion);
		ListadoConfiguracionActivity listado = Pantallas.siguiente(inicio, ListadoConfiguracionActivity.class);
		ListView lista = listado.findViewById(R.id.listViewListadoConfiguracion);
		// A null view with n as both position and id selects section n; the list screen finishes
		// once it has started the section.
		lista.performItemClick(null, n, n);
		assertTrue(listado.isFinishing());
		return Pantallas.siguiente(listado, ConfiguracionConcretaActivity.class);
	}

	private static void elegir(Activity a, int spinner, int posicion) {
		((Spinner) a.findViewById(spinner)).setSelection(posicion);
		// The spinner's selection listener runs from posted work, so the main looper is run before
		// the preferences are read.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void informacionYPreferencias() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.POST_NOTIFICATIONS);
		EstadoApp.hospitalesDeActivacion();
		PreferenceUtils.setString("licenceNum", "LSN_7");

		ConfiguracionConcretaActivity info = seccion(0);
		// The user shown comes from the state that hospitalesDeActivacion stores, and the licence
		// from the preference set above.
		assertEquals("CAJA666", Pantallas.texto(info, R.id.textUser));
		assertEquals("LSN_7", Pantallas.texto(info, R.id.textLicence));
		assertEquals("true", Pantallas.texto(info, R.id.textViewOffline));
		assertEquals("true", Pantallas.texto(info, R.id.textViewR800Active));

		ConfiguracionConcretaActivity pref = seccion(2);
		// Positions map to stored values: hospital 1 gives "Hospital 2" with id 2, interlocutor 0
		// gives 30, days 2 gives "30", and auto-connect 0 gives false.
		elegir(pref, R.id.spinnerHospital, 1);
		elegir(pref, R.id.spinnerInterlocutor, 0);
		elegir(pref, R.id.spinnerDiasMedicion, 2);
		elegir(pref, R.id.spinnerAutoConnect, 0);
		assertEquals("Hospital 2", PreferenceUtils.getString("hospital"));
		assertEquals(2, PreferenceUtils.getInt("hospitalid"));
		assertEquals(30, PreferenceUtils.getInt("frecuenciaInterlocutor"));
		assertEquals("30", PreferenceUtils.getString("diasMedicion"));
		assertFalse(PreferenceUtils.getBoolean("autoConnection"));

		// The next start connects by hand.
		NuevaMedicionActivity inicio = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		// With autoConnection false, the connect button is enabled and its layout is visible.
		assertTrue(inicio.findViewById(R.id.buttonConnect).isEnabled());
		assertEquals(View.VISIBLE, inicio.findViewById(R.id.layoutConnectionBtn).getVisibility());
	}
}
