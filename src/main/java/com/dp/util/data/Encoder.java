package com.dp.util.data;

/**
 * The handshake's protocol encoding: the session data is folded into a checksum, the checksum
 * gives the key, and encode mixes data, key and the state carried from the previous encode.
 */
public final class Encoder {

    /** Number of mixing rounds; set before encode. */
    public static int mode = 1;
    /**
     * Static, so every caller shares it: each encode depends on the one before, and both sides
     * must run encodes in the same order from a reset.
     */
    private static int carried = 0;

    /** Clears the state that one encode carries into the next. */
    public static void reset() {
        carried = 0;
    }

    /** Pairs bytes into big-endian 16-bit words; an odd last byte is padded with 0. */
    public static short[] toShorts(byte[] data) {
        short[] words = new short[(data.length + 1) / 2];
        for (int i = 0; i < data.length; i++) {
            // Even indices fill the high byte: bytes 12 34 56 give words 1234 and 5600.
            words[i / 2] |= (data[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
        }
        return words;
    }

    /** Ones' complement sum of the first count words, carries folded back in. */
    public static short checksum(short[] words, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += words[i] & 0xFFFF;
            // Folding after every add keeps the sum within 17 bits: FFFF + 0001 gives 10000,
            // folded to 0001.
            sum = (sum & 0xFFFF) + (sum >>> 16);
        }
        return (short) sum;
    }

    public static int deriveKey(short checksum) {
        int c = checksum & 0xFFFF;
        // The checksum fills both halves; the product wraps modulo 2^32.
        return (c << 16 | c) * 0x9E3779B1;
    }

    /** Fills every byte of out from all of in, the key, mode rounds and the carried state. */
    public static void encode(byte[] out, byte[] in, int key) {
        int h = key ^ carried;
        for (byte b : in) {
            h = (h ^ (b & 0xFF)) * 0x01000193;
        }
        // A mode of 0 or less skips the rounds.
        for (int round = 0; round < mode; round++) {
            h = Integer.rotateLeft(h, 13) * 0x85EBCA6B ^ key;
        }
        for (int i = 0; i < out.length; i++) {
            h ^= h >>> 15;
            h *= 0x2C1B3C6D;
            // Each byte is the top 8 bits after a further mixing step; an empty out still updates
            // carried.
            out[i] = (byte) (h >>> 24);
        }
        carried = h;
    }
}
