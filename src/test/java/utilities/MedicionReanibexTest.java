/*
 * Decodes Desfibrilador's frames through MedicionReanibex with a fixed NIBP time. It does so for
 * the current model and for one with an empty model name, which is read as the old version.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import defib.Desfibrilador;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class MedicionReanibexTest {

	/** Decodes the stand-in's frames, with the NIBP time 2011-03-10 09:30:17 in the vital signs. */
	private static MedicionGeneric decodificar(Desfibrilador equipo) {
		byte[][] tramas = equipo.tramas();
		byte[] bio = tramas[tramas.length - 1];
		// The bytes run second, minute, hour, day, month and year after 2000, so 17, 30, 9, 10, 3,
		// 11 gives 2011-03-10 09:30:17.
		byte[] hora = {17, 30, 9, 10, 3, 11};
		System.arraycopy(hora, 0, bio, 67, 6);
		// The first frame goes in as the header, and the middle frames as the rest.
		return new MedicionReanibex(bio, tramas[0], Arrays.copyOfRange(tramas, 1, tramas.length - 1)).getMedicion();
	}

	@Test
	public void laHoraDeLaTensionSeLeeComoLasDemasFechas() {
		Desfibrilador antiguo = new Desfibrilador();
		antiguo.modelo = "";
		for (MedicionGeneric datos : new MedicionGeneric[] {decodificar(new Desfibrilador()), decodificar(antiguo)})
			assertEquals("2011-03-10 09:30:17", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(datos.NIBPtime));
	}

	@Test
	public void unaSaturacionDel100SeGuardaEnLaVersionAntigua() {
		Desfibrilador equipo = new Desfibrilador();
		equipo.modelo = "";
		// Index 2 of constantes is the value that comes back as SPO2 below.
		equipo.constantes[2] = 100;
		MedicionGeneric datos = decodificar(equipo);
		assertTrue(datos instanceof MedicionR800OldVersion);
		assertEquals(100f, datos.SPO2, 0);
	}
}
