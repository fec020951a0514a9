package org.ralvedor.kalium.crypto;

import com.codahale.xsalsa20poly1305.SecretBox;

import org.ralvedor.kalium.encoders.Encoder;

/**
 * NaCl crypto_box (Curve25519, XSalsa20, Poly1305) between our private key and the other side's
 * public key. Nonces are 24 bytes; the ciphertext is the 16-byte tag followed by the data.
 */
public class Box {
    private final SecretBox box;

    public Box(String publicKey, String privateKey, Encoder encoder) {
        box = new SecretBox(encoder.decode(publicKey), encoder.decode(privateKey));
    }

    public byte[] encrypt(byte[] nonce, byte[] message) {
        return box.seal(nonce, message);
    }

    /**
     * Throws RuntimeException when the keys do not match or the data was changed.
     */
    public byte[] decrypt(byte[] nonce, byte[] ciphertext) {
        return box.open(nonce, ciphertext)
                .orElseThrow(() -> new RuntimeException("Decryption failed. Ciphertext failed verification"));
    }
}
