/*
 * Checks that the keys ManagePairKey stores work with Kalium's Box. A message sealed with the
 * device's private key and the server's public key opens with the server's private key. Decryption
 * throws when another private key is used, or when one byte of the sealed data has changed.
 */
package Crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Hex;
import org.abstractj.kalium.keys.KeyPair;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keys that ManagePairKey stores seal a box that only the other side's pair opens. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

	@Test
	public void boxOpensWhatTheOtherPairSealedAndRefusesTamperedData() throws Exception {
		KeyPair server = new KeyPair();
		ManagePairKey keys = new ManagePairKey(RuntimeEnvironment.getApplication());
		keys.generatePair();
		keys.storeServerPuk(server.getPublicKey().toString());
		keys.restoreKeys();
		// A Box nonce is 24 bytes, and encrypt and decrypt must be given the same nonce.
		byte[] nonce = new Random().randomBytes(24);
		byte[] message = "<data>episodio</data>".getBytes();

		byte[] sealed = new Box(keys.getServerPuKey(), keys.getPrivateKey(), new Hex()).encrypt(nonce, message);
		Box serverBox = new Box(keys.getPublicKey(), server.getPrivateKey().toString(), new Hex());
		assertArrayEquals(message, serverBox.decrypt(nonce, sealed));

		Box stranger = new Box(keys.getPublicKey(), new KeyPair().getPrivateKey().toString(), new Hex());
		assertThrows(RuntimeException.class, () -> stranger.decrypt(nonce, sealed));
		// Flipping one bit in the ciphertext makes the authentication check fail, so decrypt must
		// throw rather than return changed data.
		sealed[sealed.length - 1] ^= 1;
		assertThrows(RuntimeException.class, () -> serverBox.decrypt(nonce, sealed));
	}
}
