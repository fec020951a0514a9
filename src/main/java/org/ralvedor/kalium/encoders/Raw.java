package org.ralvedor.kalium.encoders;

/**
 * Null passes through as null in both directions.
 */
public class Raw implements Encoder {

    public byte[] decode(String encoded) {
        if (encoded != null) {
            return encoded.getBytes(CHARSET);
        }
        return null;
    }

    public String encode(byte[] decoded) {
        if (decoded != null) {
            return new String(decoded, CHARSET);
        }
        return null;
    }
}
