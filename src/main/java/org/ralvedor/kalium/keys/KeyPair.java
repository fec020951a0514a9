package org.ralvedor.kalium.keys;

import com.codahale.xsalsa20poly1305.Keys;

import org.ralvedor.kalium.encoders.Hex;

/**
 * A fresh Curve25519 key pair; both keys are given as hex text.
 */
public class KeyPair {
    private final byte[] privateKey = Keys.generatePrivateKey();

    public String getPrivateKey() {
        return new Hex().encode(privateKey);
    }

    public String getPublicKey() {
        return new Hex().encode(Keys.generatePublicKey(privateKey));
    }
}
