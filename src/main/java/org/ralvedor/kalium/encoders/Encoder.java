package org.ralvedor.kalium.encoders;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Turns bytes into text and back.
 */
public interface Encoder {
    Charset CHARSET = StandardCharsets.UTF_8;

    byte[] decode(String encoded);

    String encode(byte[] decoded);
}
