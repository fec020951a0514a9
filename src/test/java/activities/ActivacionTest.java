/*
 * Drives the activation form of InicioAppActivity against BackendDePrueba. Pressing the button
 * with empty fields shows the NotEmptyFields toast. A refused licence shows LicenciaIncorrecta and
 * leaves the "activado" preference false, and the screen neither finishes nor starts another.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brivofen.bexencardioscoop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utilities.PreferenceUtils;
import web.BackendDePrueba;

/** Activation on the first screen, against the backend stand-in, which refuses every licence. */
@RunWith(RobolectricTestRunner.class)
public class ActivacionTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();

	@Test
	public void unCodigoDeLicenciaSeRechazaYLaAppSigueSinActivar() {
		InicioAppActivity a = Robolectric.buildActivity(InicioAppActivity.class).setup().get();
		// The activation button is taken as the first Button that a depth-first walk of the
		// content view reaches.
		Button activar = boton(a.findViewById(android.R.id.content));

		activar.performClick();
		assertEquals(a.getString(R.string.NotEmptyFields), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.editTextCodigo)).setText("LSN_5521_3");
		((EditText) a.findViewById(R.id.EditTextValidation)).setText("8817");
		activar.performClick();
		assertEquals(a.getString(R.string.LicenciaIncorrecta), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceUtils.getBoolean("activado"));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Returns the view itself if it is a Button; otherwise it searches each child in order and
	 * returns the first match, and a view with no Button under it gives null.
	 */
	private static Button boton(View vista) {
		if (vista instanceof Button)
			return (Button) vista;
		for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
			Button boton = boton(((ViewGroup) vista).getChildAt(i));
			if (boton != null)
				return boton;
		}
		return null;
	}
}
