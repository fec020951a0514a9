package org.ralvedor.kalium.crypto;

import java.security.SecureRandom;

public class Random {
    private static final SecureRandom random = new SecureRandom();

    public byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
