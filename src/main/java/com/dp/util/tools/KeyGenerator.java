package com.dp.util.tools;

import java.security.SecureRandom;

public final class KeyGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh random 8-byte session key for the handshake. */
    public static byte[] generate() {
        // Always 8 bytes; HandshakeTest reads the key as the 8 bytes after the header.
        byte[] key = new byte[8];
        RANDOM.nextBytes(key);
        return key;
    }
}
