/*
 * Checks that restoreKeys() still reads back the server public key given to storeServerPuk after
 * update() has rewritten a key store that was already saved.
 */
package Crypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.abstractj.kalium.keys.KeyPair;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key store that ManagePairKey keeps in trans.keystore. */
@RunWith(RobolectricTestRunner.class)
public class ManagePairKeyTest {

	@Test
	public void trasUnUpdateSobreElAlmacenYaGuardadoConElPidSeSigueLeyendo() throws Exception {
		String servidor = new KeyPair().getPublicKey().toString();
		ManagePairKey keys = new ManagePairKey(RuntimeEnvironment.getApplication());
		keys.generatePair();
		keys.storeServerPuk(servidor);

		// The order matters: update() runs only after the pair and the server key have been
		// stored.
		keys.update();
		keys.restoreKeys();
		assertEquals(servidor, keys.getServerPuKey());
	}
}
