/*
 * Builds each screen with Robolectric and checks for a view that only its layout has, a started
 * intent, or the fragment put in place. openListado, openSection, clickItem and clickButton are
 * the shared steps the tests combine. The last test checks that string names and arrays in the
 * resources line up with TextIdentifiers and PatientEnums.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivofen.bexencardioscoop.R;

import fragments.FragmentIdioma;
import fragments.FragmentInformacion;
import fragments.FragmentPreferencias;

import interpretation.TextIdentifiers;

import java.util.ArrayList;

import objectUtilities.PatientEnums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each screen opens with its layout, in the phone form and, where there is one, the large-screen
 * form (sw600dp); the settings list opens each of its three sections in both forms.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

	/**
	 * Ordered as the rows of the settings list: row i opens SECTIONS[i], in a side pane on sw600dp
	 * and through ConfiguracionConcretaActivity on a phone.
	 */
	private static final Class<?>[] SECTIONS = {FragmentInformacion.class, FragmentIdioma.class,
			FragmentPreferencias.class};

	@Test
	public void phoneScreensOpenWithTheirLayouts() {
		// The new-measurement screen is built with its Bluetooth and notification permissions
		// granted, as in NuevaMedicionActivityTest.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
		NuevaMedicionActivity nueva = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		assertEquals("Waiting for a connection",
				((TextView) nueva.findViewById(R.id.textViewEstadoConexion)).getText().toString());
		// Clicking the one view reading "Information" must start ListadoConfiguracionActivity; on
		// MainActivity the "Stored reports" click only has to hit exactly one view that handles
		// it.
		clickButton(nueva, "Information");
		assertEquals(ListadoConfiguracionActivity.class.getName(),
				shadowOf(nueva).getNextStartedActivity().getComponent().getClassName());
		clickButton(Robolectric.buildActivity(MainActivity.class).setup().get(), "Stored reports");

		// The four report screens share one intent: a "Datos" Bundle with NombreFichero and Fecha
		// plus a "fecha" extra; each is only checked for a view found in its layout.
		Bundle datos = new Bundle();
		datos.putString("NombreFichero", "none");
		datos.putString("Fecha", "none");
		Intent conDatos = new Intent().putExtra("Datos", datos).putExtra("fecha", "none");
		assertNotNull(Robolectric.buildActivity(DatosDeEnvioActivity.class, conDatos).setup().get()
				.findViewById(R.id.radioGroupSCACEST));
		assertNotNull(Robolectric.buildActivity(DatosDePacienteActivity.class, conDatos).setup().get()
				.findViewById(R.id.timePickerHoraInicioDolor));
		assertEquals(View.VISIBLE, Robolectric.buildActivity(DatosResumenActivity.class, conDatos).setup().get()
				.findViewById(R.id.ModificarDatos).getVisibility());
		assertNotNull(Robolectric.buildActivity(DatosDeInterpretacion.class, conDatos).setup().get()
				.findViewById(R.id.SPAmp_layout));

		// The phone form of the stored-reports screen has no ECG pane, while the sw600dp form in
		// the next test has one.
		ListadoMedicionActivity listado = openListado();
		assertNull(listado.findViewById(R.id.fragmentECG));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void largeScreenFormsShowTheirPanes() {
		ListadoMedicionActivity listado = openListado();
		assertNotNull(listado.findViewById(R.id.fragmentECG));

		ListadoConfiguracionActivity ajustes = Robolectric.buildActivity(ListadoConfiguracionActivity.class)
				.setup().get();
		// On sw600dp a row click swaps the fragment shown in fragmentLayout and starts no
		// activity.
		for (int i = 0; i < SECTIONS.length; i++) {
			clickItem(ajustes, i);
			Fragment shown = ajustes.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
			assertEquals(SECTIONS[i], shown.getClass());
			assertNull(shadowOf(ajustes).getNextStartedActivity());
		}
	}

	@Test
	public void phoneSettingsListOpensEachSection() {
		// A new settings list is built for each section, because on a phone a row click finishes
		// the list and starts ConfiguracionConcretaActivity with the row index as
		// NumeroConfiguracion.
		for (int i = 0; i < SECTIONS.length; i++) {
			ListadoConfiguracionActivity ajustes = Robolectric.buildActivity(ListadoConfiguracionActivity.class)
					.setup().get();
			assertNull(ajustes.findViewById(R.id.fragmentLayout));
			clickItem(ajustes, i);
			Intent next = shadowOf(ajustes).getNextStartedActivity();
			assertEquals(i, next.getIntExtra("NumeroConfiguracion", -1));
			assertTrue(ajustes.isFinishing());
			FragmentActivity seccion = Robolectric.buildActivity(ConfiguracionConcretaActivity.class, next)
					.setup().get();
			Fragment shown = seccion.getSupportFragmentManager().findFragmentById(R.id.fragmentConfiguracion);
			assertEquals(SECTIONS[i], shown.getClass());
		}
		// The sections show the stored defaults: device code, language, and the spinners' choices.
		Activity seccion = openSection(0);
		// Each section is opened straight from an intent and read with the stored defaults, since
		// TestBexenApplication resets PreferenceUtils at every start.
		assertEquals("CAJA666", ((TextView) seccion.findViewById(R.id.textUser)).getText().toString());
		seccion = openSection(1);
		assertEquals("English", ((TextView) seccion.findViewById(R.id.textViewIdiomaSeleccionado)).getText()
				.toString());
		seccion = openSection(2);
		// Spinners are checked by the item they select, so these values are the texts of the
		// default entries.
		assertEquals("6 s", ((Spinner) seccion.findViewById(R.id.spinnerInterlocutor)).getSelectedItem());
		assertEquals("15", ((Spinner) seccion.findViewById(R.id.spinnerDiasMedicion)).getSelectedItem());
		assertEquals("Automatic", ((Spinner) seccion.findViewById(R.id.spinnerAutoConnect)).getSelectedItem()
				.toString());
	}

	@Test
	public void interpretationNamesAndPatientArraysMatchTheCode() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Every name in textIdTable must resolve to a string resource; getIdentifier returns 0
		// when none exists, and the name is the failure message.
		for (String name : new TextIdentifiers().textIdTable.values()) {
			assertNotEquals(name, 0, res.getIdentifier(name, "string", pkg));
		}
		String[] tags = res.getStringArray(R.array.TagDeRaza);
		assertEquals(PatientEnums.Race.values().length, tags.length);
		assertEquals(tags.length, res.getStringArray(R.array.NombreDeRaza).length);
		// Each race's tag sits at index getValue() + 1, so a race with value 0 is at index 1, and
		// it must equal the enum constant's name.
		for (PatientEnums.Race race : PatientEnums.Race.values()) {
			assertEquals(race.name(), tags[race.getValue() + 1]);
		}
		assertEquals(PatientEnums.Gender.values().length, res.getStringArray(R.array.NombreGenero).length);
		// Gender names use the same +1 offset, and U's entry must read "Unknown".
		assertEquals("Unknown", res.getStringArray(R.array.NombreGenero)[PatientEnums.Gender.U.getValue() + 1]);
	}

	/** Opens the stored-reports screen up to its start (with no report stored) and its menu. */
	private ListadoMedicionActivity openListado() {
		// Built only up to start, not resume, and only the views and menu are checked.
		ListadoMedicionActivity listado = Robolectric.buildActivity(ListadoMedicionActivity.class)
				.create().start().get();
		assertNotNull(listado.findViewById(R.id.fragmentMedicionConcreta));
		assertNotNull(listado.findViewById(R.id.layouModuloVerdezul));
		// A DrawerLayout refuses any measure that is not exact, as a baseline-aligned row gives it.
		View contenido = listado.findViewById(android.R.id.content);
		contenido.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// An appcompat MenuBuilder gives a real Menu to fill without an action bar; the screen
		// must add six items, one of them ecg_3x4cabrera.
		Menu menu = new MenuBuilder(listado);
		listado.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		assertNotNull(menu.findItem(R.id.ecg_3x4cabrera));
		return listado;
	}

	private Activity openSection(int numero) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfiguracionConcretaActivity.class)
				.putExtra("NumeroConfiguracion", numero);
		return Robolectric.buildActivity(ConfiguracionConcretaActivity.class, intent).setup().get();
	}

	private void clickItem(Activity activity, int position) {
		ListView lista = activity.findViewById(R.id.listViewListadoConfiguracion);
		// performItemClick with a null view still calls the list's item listener for that row;
		// idling the main looper then runs any fragment transaction or activity start it posted.
		lista.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// The search is limited to the content view and must find exactly one match so the click
		// is unambiguous; performClick returns true only when a click listener handled it.
		activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		assertTrue(found.get(0).performClick());
	}
}
