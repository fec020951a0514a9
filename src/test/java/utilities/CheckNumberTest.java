/*
 * Checks that CheckNumber.checkNum is false on a fresh app and true once a ManagePairKey has been
 * constructed.
 */
package utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Crypt.ManagePairKey;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckNumberTest {

	@Test
	public void elIdPorDefectoNoValeYUnoGeneradoSi() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(CheckNumber.checkNum(app));
		// Construction alone is enough, since no generatePair or restoreKeys call comes before the
		// second check.
		new ManagePairKey(app);
		assertTrue(CheckNumber.checkNum(app));
	}
}
