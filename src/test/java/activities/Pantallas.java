package activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;

/** Test helpers for the screens: pressing, following. */
final class Pantallas {

	/** Clicks the one view of the screen that shows the given text. */
	static void pulsar(Activity a, int texto) {
		ArrayList<View> vistas = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(vistas, a.getString(texto), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, vistas.size());
		vistas.get(0).performClick();
	}

	/** Starts the activity that a started last, with its intent, through resume. */
	static <T extends Activity> T siguiente(Activity a, Class<T> clase) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	static String texto(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the screen's pending permission request, each permission with the given result, as the system does. */
	static void responderPermisos(Activity a, int resultado) {
		Intent pedida = shadowOf(a).getNextStartedActivityForResult().intent;
		String[] permisos = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		int[] resultados = new int[permisos.length];
		Arrays.fill(resultados, resultado);
		shadowOf(a).receiveResult(pedida, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permisos)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", resultados));
	}
}
