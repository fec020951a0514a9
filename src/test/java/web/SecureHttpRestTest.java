/*
 * Checks that SecureHttpRest with type 3, a JSON POST answered with bytes, reports failure when
 * the PDF it receives cannot be saved.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.KeyValue;
import utilities.PreferenceUtils;

/** Requests of web.SecureHttpRest to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecureHttpRestTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();

	@Test
	public void unPdfQueNoSePuedeGuardarSeDaPorFallido() throws Exception {
		// A file that takes the reports folder's name leaves nowhere to write the PDF.
		File descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// createNewFile returns true only if nothing had that name, so no folder can already be
		// there.
		assertTrue(new File(descargas, "ecgreports").createNewFile());
		List<KeyValue> datos = new ArrayList<>();
		// The data holds a MedicionR800 element, so the server answers 200 with a PDF.
		datos.add(new KeyValue("data", "<MedicionR800><Model>R800</Model></MedicionR800>"));

		byte[] pdf = (byte[]) new SecureHttpRest(PreferenceUtils.getString("wsURL"), "generateEpisode", 3, datos,
				RuntimeEnvironment.getApplication(), "10-03-2011/09:30:17").call();
		// A single-byte array is the answer expected when the save fails.
		assertEquals(1, pdf.length);
	}
}
