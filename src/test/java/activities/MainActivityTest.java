/*
 * With reanibexr800 false and the app activated, NuevaMedicionActivity hands over to MainActivity.
 * The stored-reports button shows msgEmptyMeasures until the EpisodeReceiver that the start screen
 * started has fetched one round of reports. After that, the button opens ListadoMedicionActivity,
 * and the information button opens the settings.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.brivofen.bexencardioscoop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import receivers.EpisodeReceiver;
import utilities.PreferenceUtils;
import web.BackendDePrueba;

/** In hospital mode the start screen hands over to MainActivity, which leads to the reports and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();

	@Test
	public void storedReportsOpenOnlyWhenThereAreReports() throws Exception {
		PreferenceUtils.setBoolean("reanibexr800", false);
		backend.activar();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
		NuevaMedicionActivity nueva = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		MainActivity main = Pantallas.siguiente(nueva, MainActivity.class);

		Pantallas.pulsar(main, R.string.buttonInformesAlmacenados);
		// With an empty results list, the button starts nothing and only shows the toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.msgEmptyMeasures), ShadowToast.getTextOfLatestToast());

		// The reports of this mode come from the server, through the service the start screen starts.
		EpisodeReceiver receptor = Robolectric.buildService(EpisodeReceiver.class, shadowOf(nueva).getNextStartedService())
				.create().startCommand(0, 1).get();
		// The service is built from the intent the start screen sent, which tests that the start
		// screen starts it; the round must finish before the button is pressed again.
		BackendDePrueba.esperarVuelta(receptor);
		Pantallas.pulsar(main, R.string.buttonInformesAlmacenados);
		Pantallas.siguiente(main, ListadoMedicionActivity.class);
		// Each button press is checked against the activity it starts, in the order pressed.
		Pantallas.pulsar(main, R.string.buttonInformacion);
		Pantallas.siguiente(main, ListadoConfiguracionActivity.class);
	}
}
