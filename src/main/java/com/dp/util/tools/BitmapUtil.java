package com.dp.util.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapUtil {

    private static final int DEFAULT_THRESHOLD = 128;

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // true turns on bilinear filtering when scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns the bitmap black and white, its width padded with white to a multiple of align.
     * bits is the depth of the result (1: one bit a pixel); threshold -1 takes the default.
     * Transparent pixels count as white.
     */
    public static Bitmap convert(Bitmap bitmap, int align, int bits, int threshold) {
        if (threshold < 0) {
            threshold = DEFAULT_THRESHOLD;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds up to a multiple of align: width 10 with align 8 gives 16. An align of 0 divides
        // by zero.
        int alignedWidth = (width + align - 1) / align * align;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] converted = new int[alignedWidth * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < alignedWidth; x++) {
                boolean dark = false;
                if (x < width) {
                    int p = pixels[y * width + x];
                    // Weighted gray in thousandths: white gives 255, black 0.
                    int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                    // Pixels under half opacity stay white whatever their colour; a gray equal to
                    // the threshold is white.
                    dark = Color.alpha(p) >= 128 && gray < threshold;
                }
                // Only pure Color.BLACK and WHITE are written, and toBytes sets a bit only for an
                // exact BLACK.
                converted[y * alignedWidth + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(converted, alignedWidth, height, Bitmap.Config.ARGB_8888);
    }

    /** Packs a converted bitmap row by row, one bit a pixel, black set, most significant bit first. */
    public static byte[] toBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounded up so a width that is not a multiple of 8 still fits; the spare low bits of the
        // last byte stay 0, which is white.
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] == Color.BLACK) {
                    // Pixel 0 is bit 7: a 16-wide row with its left half black packs to FF 00.
                    bytes[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        return bytes;
    }
}
