/*
 * Checks that the launcher intent resolves to InicioAppActivity, that the app runs as
 * BexenApplication, and that a first start without activation shows both activation fields and
 * stays on that screen. Once the app is activated, a denied permission leads to no activity
 * started for a result.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.brivofen.bexencardioscoop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.PreferenceUtils;

/** The app's start: the application and the launcher activity come up on the activation screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioAppActivityTest {

	@Test
	public void startShowsActivationScreen() {
		// The launch intent comes from the package manager, so the manifest's launcher entry is
		// tested as well.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(InicioAppActivity.class.getName(), launch.getComponent().getClassName());
		InicioAppActivity a = Robolectric.buildActivity(InicioAppActivity.class, launch).setup().get();
		assertTrue(a.getApplication() instanceof BexenApplication);
		assertEquals(View.VISIBLE, a.findViewById(R.id.editTextCodigo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.EditTextValidation).getVisibility());
		assertFalse(a.isFinishing());
		// Without activation, nothing else is started from this screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** An activated app asks for Bluetooth; a refusal that Android no longer prompts for is not asked again. */
	@Test
	public void unPermisoDenegadoNoSeVuelveAPedir() {
		// The preference is set before the activity is built, so its setup takes the activated
		// path.
		PreferenceUtils.setBoolean("activado", true);
		InicioAppActivity a = Robolectric.buildActivity(InicioAppActivity.class).setup().get();
		Pantallas.responderPermisos(a, PackageManager.PERMISSION_DENIED);
		// After the denial, the screen starts no activity for a result.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
