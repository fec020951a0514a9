/*
 * Writes a DatosPaciente XML without Sexo or Killip elements into the app's files folder. It then
 * opens DatosDePacienteActivity on it through a "Datos" Bundle and checks, by tag, which radio
 * button each group marks.
 */
package fragments;

import static org.junit.Assert.assertEquals;

import activities.DatosDePacienteActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.brivofen.bexencardioscoop.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The patient form loads a stored file. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDatosPacienteTest {

	/**
	 * Returns the tag of the checked button; with none checked getCheckedRadioButtonId gives -1,
	 * findViewById returns null and the test fails with an exception.
	 */
	private static String marcado(Activity a, int grupo) {
		RadioGroup g = a.findViewById(grupo);
		return a.findViewById(g.getCheckedRadioButtonId()).getTag().toString();
	}

	@Test
	public void unFicheroSinSexoNiKillipMarcaSusValoresPorDefecto() throws Exception {
		File fichero = new File(RuntimeEnvironment.getApplication().getFilesDir(), "informe.DatosPaciente.xml");
		Files.writeString(fichero.toPath(), "<DatosPaciente><Edad>60</Edad><Tipo>1</Tipo><Raza>C</Raza>"
				+ "<HoraInicioDolor>08:30</HoraInicioDolor><Cateterismo>1</Cateterismo><Cirugia>0</Cirugia>"
				+ "<Anticoagulado>0</Anticoagulado><InsuficienciaRenal>0</InsuficienciaRenal>"
				+ "<AlergiaContraste>0</AlergiaContraste></DatosPaciente>");
		Bundle datos = new Bundle();
		// The name is given without ".DatosPaciente.xml"; the file written above is found only
		// with that suffix added.
		datos.putString("NombreFichero", "informe");
		datos.putString("Fecha", "10-03-2011/09:30:17");
		Activity a = Robolectric.buildActivity(DatosDePacienteActivity.class, new Intent().putExtra("Datos", datos))
				.setup().get();

		// The missing Sexo marks tag "0" and the missing Killip tag "-1", while Cateterismo 1 in
		// the file marks tag "1".
		assertEquals("0", marcado(a, R.id.radioGroupSexo));
		assertEquals("-1", marcado(a, R.id.radioGroupKillip));
		assertEquals("1", marcado(a, R.id.radioGroupCateterismo));
	}
}
