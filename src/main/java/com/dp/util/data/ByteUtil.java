/*
 * Byte array helpers for building commands: concat adds up the total length first, then copies
 * each array in order at a running offset.
 */
package com.dp.util.data;

public final class ByteUtil {

    /** Joins the arrays in order. */
    public static byte[] concat(byte[][] arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            copy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    /**
     * Wraps System.arraycopy, which throws on out-of-range positions.
     */
    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }
}
