package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import utilities.PreferenceUtils;

/** In hospital mode the start screen hands over to MainActivity, which leads to the reports and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The database and the preferences outlive a test here, as the app's static helpers keep them. */
	@Before
	@After
	public void noReportsAndAmbulanceMode() throws Exception {
		DataBaseManager.openHelper(RuntimeEnvironment.getApplication(), "MainActivity");
		TableUtils.clearTable(DataBaseManager.getHelper("MainActivity").getConnectionSource(), Resultado.class);
		PreferenceUtils.setBoolean("reanibexr800", true);
	}

	@Test
	public void storedReportsOpenOnlyWhenThereAreReports() {
		PreferenceUtils.setBoolean("reanibexr800", false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
		NuevaMedicionActivity nueva = Robolectric.buildActivity(NuevaMedicionActivity.class).setup().get();
		Intent home = shadowOf(nueva).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();

		clickButton(main, "Stored reports");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("No stored reports", ShadowToast.getTextOfLatestToast());

		DataBaseManager.addResultado(new Resultado(), "MainActivity");
		clickButton(main, "Stored reports");
		assertEquals(ListadoMedicionActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		clickButton(main, "Information");
		assertEquals(ListadoConfiguracionActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		assertTrue(found.get(0).performClick());
	}
}
