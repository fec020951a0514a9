/*
 * Reads the patient summary of the newest demo report, edits it and checks that the summary shows
 * each new value. The path has a fixed order: the modify button opens DatosDeEnvioActivity, its
 * save opens DatosDePacienteActivity, and that save returns to the report list. Both edited parts
 * end up stored as not yet sent.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brivofen.bexencardioscoop.R;

import defib.EstadoApp;


import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DatosResumenActivityTest {

	/**
	 * Checks the radio button whose view tag equals tag inside the group; a tag that matches
	 * nothing fails with a NullPointerException at setChecked.
	 */
	private static void marcar(android.app.Activity a, int grupo, String tag) {
		((RadioButton) ((RadioGroup) a.findViewById(grupo)).findViewWithTag(tag)).setChecked(true);
	}

	@Test
	public void resumenYModificacionDeLosDatos() throws Exception {
		// The hospitals that an activation stores.
		EstadoApp.hospitalesDeActivacion();
		EstadoApp.cargarDemos();
		ListadoMedicionActivity listado = Robolectric.buildActivity(ListadoMedicionActivity.class).setup().get();
		// Lets the list finish its posted work, so a report is shown before the patient-data item
		// is clicked.
		ShadowLooper.idleMainLooper();
		shadowOf(listado).clickMenuItem(R.id.action_datos_paciente);
		DatosResumenActivity resumen = Pantallas.siguiente(listado, DatosResumenActivity.class);

		// The newest demo report: a man of 45, race "O", type 1; the rest as the loader leaves it.
		assertEquals(resumen.getString(R.string.GenderMan), Pantallas.texto(resumen, R.id.textViewSexoValor));
		assertEquals("45", Pantallas.texto(resumen, R.id.textViewEdadValor));
		assertEquals(resumen.getString(R.string.TypePediatric), Pantallas.texto(resumen, R.id.textViewTipoValor));
		assertEquals(resumen.getString(R.string.RaceOther), Pantallas.texto(resumen, R.id.textViewRazaValor));
		// Fields the demo loader leaves unset show as unknown for Killip and as NO for surgery and
		// for the haemodynamics warning.
		assertEquals(resumen.getString(R.string.DatosPacienteRadioButtonUnknown), Pantallas.texto(resumen, R.id.textViewKillipValor));
		assertEquals(resumen.getString(R.string.DatosPacienteNO), Pantallas.texto(resumen, R.id.textViewCirugia));
		assertEquals(resumen.getString(R.string.DatosPacienteNO), Pantallas.texto(resumen, R.id.textViewAvisarHemodinamistaValor));

		Pantallas.pulsar(resumen, R.string.buttomModificarDatos);
		DatosDeEnvioActivity envio = Pantallas.siguiente(resumen, DatosDeEnvioActivity.class);
		((EditText) envio.findViewById(R.id.editTextCodigoActuacion)).setText("7");
		((Spinner) envio.findViewById(R.id.spinnerHospital)).setSelection(2);
		// Hospital spinner position 2 is the third entry, later shown as "Hospital 3", and tag
		// "si" turns the haemodynamics warning on.
		marcar(envio, R.id.radioGroupHemo, "si");
		Pantallas.pulsar(envio, R.string.buttonGuardar);

		DatosDePacienteActivity paciente = Pantallas.siguiente(envio, DatosDePacienteActivity.class);
		// The patient screen opens filled in with the stored age of 45.
		assertEquals("45", Pantallas.texto(paciente, R.id.editTextEdad));
		((EditText) paciente.findViewById(R.id.editTextEdad)).setText("");
		// After the age is cleared, sex tag "1" is read as woman (Gender F has value 1), Killip
		// tag "2" shows as KillipIII, and surgery tag "1" shows as yes.
		marcar(paciente, R.id.radioGroupSexo, "1");
		marcar(paciente, R.id.radioGroupKillip, "2");
		marcar(paciente, R.id.radioGroupCirugia, "1");
		((Spinner) paciente.findViewById(R.id.spinnerType)).setSelection(1);
		((Spinner) paciente.findViewById(R.id.spinnerRaza)).setSelection(3);
		((TimePicker) paciente.findViewById(R.id.timePickerHoraInicioDolor)).setHour(7);
		// Race spinner position 3 is value 3 - 1 = 2, which is Race A and shows as RaceAsian. Type
		// position 1 shows TypeAdult, and hour 7 shows as "07:00".
		Pantallas.pulsar(paciente, R.string.buttonGuardar);

		listado = Pantallas.siguiente(paciente, ListadoMedicionActivity.class);
		ShadowLooper.idleMainLooper();
		shadowOf(listado).clickMenuItem(R.id.action_datos_paciente);
		resumen = Pantallas.siguiente(listado, DatosResumenActivity.class);
		// The action code "7" is shown padded to four digits.
		assertEquals("0007", Pantallas.texto(resumen, R.id.textViewCodigoActuacionValor));
		assertEquals("Hospital 3", Pantallas.texto(resumen, R.id.textViewHospitalADerivarValor));
		assertEquals(resumen.getString(R.string.DatosPacienteSI), Pantallas.texto(resumen, R.id.textViewAvisarHemodinamistaValor));
		assertEquals(resumen.getString(R.string.GenderWoman), Pantallas.texto(resumen, R.id.textViewSexoValor));
		// An age left empty is shown as a single space.
		assertEquals(" ", Pantallas.texto(resumen, R.id.textViewEdadValor));
		assertEquals(resumen.getString(R.string.TypeAdult), Pantallas.texto(resumen, R.id.textViewTipoValor));
		assertEquals(resumen.getString(R.string.RaceAsian), Pantallas.texto(resumen, R.id.textViewRazaValor));
		assertEquals(resumen.getString(R.string.KillipIII), Pantallas.texto(resumen, R.id.textViewKillipValor));
		assertEquals(resumen.getString(R.string.DatosPacienteSI), Pantallas.texto(resumen, R.id.textViewCirugia));
		assertEquals("07:00", Pantallas.texto(resumen, R.id.textViewHoraInicioDolorValor));

		// InterlocutorService sends the two changed parts on its next round.
		Resultado r = DataBaseManager.getListaResultado("test").get(0);
		// The test takes entry 0 as the edited report, and each saved part must have its enviado
		// flag back to false.
		assertFalse(r.datosEnvio.enviado);
		assertFalse(r.datosPaciente.enviado);
	}
}
