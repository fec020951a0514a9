/*
 * Checks how UpdateHospitals replaces the three hospitals saved at activation (Hospital 1 to 3,
 * ids 1 to 3, with Hospital 1 chosen). The replacement is BackendServer's list of Central 11,
 * Norte 12 and Sur 13, with the first as default. A chosen id that the server lists is kept, and
 * one it does not list gives way to the server's default. When the server gives no answer, the
 * saved list and choice stay.
 */
package utilities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import activities.DatosDeEnvioActivity;

import com.brivofen.bexencardioscoop.R;

import defib.EstadoApp;

import java.util.ArrayList;
import java.util.List;

import ormlite.DataBaseManager;
import ormlite.dao.Hospital;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import web.BackendDePrueba;

/** The hospital list comes from the backend stand-in (stubs/backend/data/hospitals.txt). */
@RunWith(RobolectricTestRunner.class)
public class UpdateHospitalsTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();
	private final Application app = RuntimeEnvironment.getApplication();

	/** An activated device with the three hospitals of an offline activation, the first chosen. */
	@Before
	public void hospitalesGuardados() throws Exception {
		backend.activar();
		EstadoApp.hospitalesDeActivacion();
		PreferenceUtils.setString("hospital", "Hospital 1");
		PreferenceUtils.setInt("hospitalid", 1);
	}

	private List<String> hospitales() {
		List<String> nombres = new ArrayList<>();
		for (Hospital hospital : DataBaseManager.getListaHospital("test"))
			nombres.add(hospital.nombre + "=" + hospital.identifier);
		return nombres;
	}

	@Test
	public void laPantallaDeDatosDeEnvioTraeLosHospitalesDelServidor() throws Exception {
		Bundle datos = new Bundle();
		datos.putString("NombreFichero", "20110310.093017");
		datos.putString("Fecha", "10-03-2011/09:30:17");
		DatosDeEnvioActivity a = Robolectric.buildActivity(DatosDeEnvioActivity.class,
				new Intent(app, DatosDeEnvioActivity.class).putExtra("Datos", datos)).setup().get();
		Spinner hospital = a.findViewById(R.id.spinnerHospital);
		// The list arrives after setup() returns, so the test waits until the spinner's first item
		// is the server's.
		EstadoApp.esperar(() -> "Hospital Central".equals(hospital.getItemAtPosition(0)));

		assertEquals(3, hospital.getCount());
		assertEquals(0, hospital.getSelectedItemPosition());
		assertEquals(List.of("Hospital Central=11", "Hospital Norte=12", "Hospital Sur=13"), hospitales());
		// Hospital 1 (id 1) is not in the server's list, so the choice moves to the default,
		// Central with id 11.
		assertEquals("Hospital Central", PreferenceUtils.getString("hospital"));
		assertEquals(11, PreferenceUtils.getInt("hospitalid"));
	}

	@Test
	public void elHospitalElegidoSeMantieneSiElServidorLoTiene() {
		PreferenceUtils.setInt("hospitalid", 12);
		UpdateHospitals lista = new UpdateHospitals(app, false);
		lista.refresh();
		assertEquals(12, PreferenceUtils.getInt("hospitalid"));
		assertEquals("Hospital Norte", PreferenceUtils.getString("hospital"));
		// Norte is second in the server's list, hence position 1.
		assertEquals(1, lista.getDefaultHospitalPos());
	}

	@Test
	public void sinRespuestaDelServidorLaListaGuardadaNoCambia() {
		// parar stops the server but leaves wsURL pointing at it, so refresh gets no answer.
		backend.parar();
		new UpdateHospitals(app, false).refresh();
		assertEquals(List.of("Hospital 1=1", "Hospital 2=2", "Hospital 3=3"), hospitales());
		assertEquals("Hospital 1", PreferenceUtils.getString("hospital"));
		assertEquals(1, PreferenceUtils.getInt("hospitalid"));
	}
}
