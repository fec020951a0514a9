package activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivofen.bexencardioscoop.R;

import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import objectUtilities.Episode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import utilities.PreferenceUtils;

/** The vital signs on the stored-report screen are those of the report picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class StoredReportVitalSignsTest {

	/** The database and the preferences outlive a test here, as the app's static helpers keep them. */
	@Before
	@After
	public void noReportsAndAmbulanceMode() throws Exception {
		DataBaseManager.openHelper(RuntimeEnvironment.getApplication(), "test");
		TableUtils.clearTable(DataBaseManager.getHelper("test").getConnectionSource(), Resultado.class);
		PreferenceUtils.setBoolean("reanibexr800", true);
	}

	@Test
	public void vitalSignsFollowTheSelectedReport() throws Exception {
		// Hospital mode: reports are episodes received from the server, stored as EpisodeReceiver does.
		PreferenceUtils.setBoolean("reanibexr800", false);
		store(1, "72");
		store(2, "130");

		ListadoMedicionActivity listado = Robolectric.buildActivity(ListadoMedicionActivity.class).setup().get();
		TextView hr = listado.findViewById(R.id.textViewValorHR);
		assertEquals("130", hr.getText().toString());

		shadowOf(listado).clickMenuItem(R.id.action_lista_mediciones);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialogo = (DialogFragment) listado.getSupportFragmentManager()
				.findFragmentByTag("fragment_lista_mediciones");
		ListView lista = dialogo.getView().findViewById(R.id.left_drawer);
		lista.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("72", hr.getText().toString());
	}

	private static void store(int id, String hr) throws Exception {
		JSONObject medidas = new JSONObject();
		for (String clave : ("hr spo2 etco2 awrr spmet spco sys dya map sys1 dya1 map1 sys2 dya2 map2 temp1 temp2 zp pr "
				+ "hrunits spo2Units etco2Units awrrUnits spmetUnits spcoUnits sysUnits dyaUnits mapUnits ibp1Units "
				+ "ibp2Units tempUnits").split(" ")) {
			medidas.put(clave, "");
		}
		medidas.put("hr", hr);
		JSONObject json = new JSONObject().put("episodeID", id).put("clientID", 4).put("dateReception", 0)
				.put("actionCode", "A" + id).put("modeloReanibex", "Reanibex 800").put("acquisitionTime", id * 60000L)
				.put("episodeStartTime", id * 60000L).put("hospitalID", 1).put("hospitalName", "Hospital 1")
				.put("meassurement", medidas).put("ecgData", new JSONArray());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(new Episode(json));
		Resultado resultado = new Resultado();
		resultado.bytesR800 = bytes.toByteArray();
		resultado.nombreFicheroBinario = "Episode_" + id + ".txt";
		resultado.enviado = true;
		resultado.visualizado = false;
		DataBaseManager.addResultado(resultado, "test");
	}
}
