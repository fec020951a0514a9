/*
 * Sends type 0 requests through SecureHttpRestBkup to BackendServer, which reads GET query values
 * URL-decoded. It checks that an integer value and a value with a space arrive whole.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.KeyValue;
import utilities.PreferenceUtils;

/** GET requests of web.SecureHttpRestBkup to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecureHttpRestBkupTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();

	private JSONObject get(String accion, Object caja) {
		List<KeyValue> datos = new ArrayList<>();
		datos.add(new KeyValue("mobileID", caja));
		return (JSONObject) new SecureHttpRestBkup(PreferenceUtils.getString("wsURL"), accion, 0, datos,
				RuntimeEnvironment.getApplication()).call();
	}

	@Test
	public void unGetConUnValorEnteroTraeLaRespuesta() throws Exception {
		// hospitalList ignores mobileID and names the first hospital, id 11, as the default.
		assertEquals(11, get("hospitalList", 7).getInt("defaultHospitalID"));
	}

	/** The stand-in seals a token only for the registered device that the query names. */
	@Test
	public void unGetConEspaciosEnUnValorLlegaEntero() throws Exception {
		// Set before activar, which registers the device key under the name in codigoCaja. The
		// token is sealed only if the decoded mobileID matches that file name exactly.
		PreferenceUtils.setString("codigoCaja", "Caja 7");
		backend.activar();
		assertTrue(get("receiveToken", "Caja 7").has("token"));
	}
}
