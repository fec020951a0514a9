/*
 * Joins Desfibrilador's version 3 frames into one message and checks how the Informe constructor
 * takes it under each value of reanibexr800.
 */
package utilities;

import static org.junit.Assert.assertArrayEquals;

import defib.Desfibrilador;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformeTest {

	/** A version 3 report (127 frames) as one message, as stored and loaded again. */
	private static byte[] mensaje() throws Exception {
		Desfibrilador equipo = new Desfibrilador();
		equipo.version = 3;
		ByteArrayOutputStream mensaje = new ByteArrayOutputStream();
		for (byte[] trama : equipo.tramas())
			mensaje.write(trama);
		return mensaje.toByteArray();
	}

	@Test
	public void unInformeDe127TramasSeGuardaEntero() throws Exception {
		PreferenceUtils.setBoolean("reanibexr800", true);
		byte[] mensaje = mensaje();
		// Equal arrays show that none of the 127 frames is cut when the report is kept.
		assertArrayEquals(mensaje, new Informe(mensaje).getByteBD());
	}

	@Test(expected = IllegalArgumentException.class)
	public void enModoHospitalUnInformeQueNoEsUnEpisodioNoSeDaPorLeido() throws Exception {
		// With the flag false the constructor itself must throw, and the test fails if it returns.
		PreferenceUtils.setBoolean("reanibexr800", false);
		new Informe(mensaje());
	}
}
