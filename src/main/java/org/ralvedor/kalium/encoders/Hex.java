package org.ralvedor.kalium.encoders;

/**
 * Lower-case hexadecimal text.
 */
public class Hex implements Encoder {

    public byte[] decode(String encoded) {
        return org.bouncycastle.util.encoders.Hex.decode(encoded);
    }

    public String encode(byte[] decoded) {
        return org.bouncycastle.util.encoders.Hex.toHexString(decoded);
    }
}
