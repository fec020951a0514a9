package activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import defib.EstadoApp;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utilities.LoadFileForDemos;

/** Test helpers for the screens: the demo reports as the app loads them, pressing, following. */
final class Pantallas {

	/** Runs the demo loader as a started service until it stops itself (three reports). */
	static void cargarDemos() throws InterruptedException {
		LoadFileForDemos servicio = Robolectric.buildService(LoadFileForDemos.class).create().startCommand(0, 1).get();
		EstadoApp.esperar(() -> shadowOf(servicio).isStoppedBySelf());
	}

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
}
