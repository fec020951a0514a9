/*
 * Checks that XML writes every item of a patient list even when one value is empty. It also checks
 * that writing into a missing folder throws nothing and creates nothing.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void unaListaConUnValorVacioSeEscribeEntera() {
		String carpeta = app.getFilesDir() + "/";
		// Each item is name&value, and "Edad&" has an empty value, so Tipo after it must still be
		// written.
		new XML().createXMLDatosPaciente(carpeta, "p.DatosPaciente.xml", new ArrayList<>(Arrays.asList("Sexo&H", "Edad&", "Tipo&1")));
		Hashtable<String, String> datos = new XML().getXMLDatosPaciente(app, carpeta + "p.DatosPaciente.xml");
		assertEquals("", datos.get("Edad"));
		assertEquals("1", datos.get("Tipo"));
	}

	@Test
	public void sinCarpetaNoSeEscribeNadaYNoFalla() {
		String carpeta = app.getFilesDir() + "/borrada/";
		new XML().createXMLDatosEnvio(carpeta, "e.DatosEnvio.xml", "Hospital Norte", 12, false, false, "0001/", "");
		new XML().createXMLDatosPaciente(carpeta, "p.DatosPaciente.xml", "0", "60", "08:30", "0", "0", "0", "0", "0", "1", "1", "C");
		// No exception was thrown above and no folder exists here, so the writers do not create
		// the folder.
		assertFalse(new File(carpeta).exists());
	}
}
