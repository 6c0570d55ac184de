/*
 * Builds byte commands for a printer and holds raw bytes read from the port. Each builder starts
 * with 26 and a command byte and stores x and y as 16-bit little-endian values; the text builders
 * then append the encoded text and a final 0 byte. The constructor copies a received buffer for
 * ReadThread, and toHex formats bytes for Handshaker's reply comparison.
 */
package com.dp.dp_serialportlist.serial;

import android.graphics.Bitmap;

import com.dp.util.data.ByteUtil;
import com.dp.util.tools.BitmapUtil;

import java.io.UnsupportedEncodingException;

public class PrintCommand
{
    public byte[] data;
    
    /**
     * Copies the first length bytes of source; a length larger than source.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public PrintCommand(final byte[] source, final int length) {
        this.data = new byte[length];
        for (int i = 0; i < length; ++i) {
            this.data[i] = source[i];
        }
    }
    
    public static byte[] buildUtf8Text(final int x, final int y, int fontSize, final int style, final String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Only values above 9 are clamped, so 12 becomes 5 while negative sizes pass through
        // unchanged.
        if (fontSize > 9) {
            fontSize = 5;
        }
        // Eleven header bytes, then the text, then one terminating 0: "AB" gives 14 bytes.
        final byte[] array = new byte[11 + bytes.length + 1];
        array[0] = 26;
        array[1] = 49;
        array[2] = 0;
        array[3] = 5;
        array[4] = 4;
        // Low byte first, then high byte: x = 300 stores 44 and 1.
        array[5] = (byte)x;
        array[6] = (byte)(x >> 8);
        array[7] = (byte)y;
        array[8] = (byte)(y >> 8);
        array[9] = (byte)fontSize;
        array[10] = (byte)style;
        ByteUtil.copy(bytes, 0, array, 11, bytes.length);
        array[array.length - 1] = 0;
        return array;
    }
    
    public static byte[] buildGbkText(final int x, final int y, final int fontSize, final int bold, final String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("GBK");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final byte[] array = new byte[11 + bytes.length + 1];
        array[0] = 26;
        array[1] = 84;
        array[2] = 1;
        array[3] = (byte)x;
        array[4] = (byte)(x >> 8);
        array[5] = (byte)y;
        array[6] = (byte)(y >> 8);
        array[8] = 96;
        array[7] = 0;
        if (bold == 1) {
            array[9] = 16;
        }
        else {
            array[9] = 0;
        }
        // Sizes 2 to 6 repeat the size in both hex digits (3 gives 0x33 = 51); 12 gives 0x12, 11
        // gives 0x20, and any other value gives 0x11.
        if (fontSize == 2) {
            array[10] = 34;
        }
        else if (fontSize == 3) {
            array[10] = 51;
        }
        else if (fontSize == 4) {
            array[10] = 68;
        }
        else if (fontSize == 5) {
            array[10] = 85;
        }
        else if (fontSize == 6) {
            array[10] = 102;
        }
        else if (fontSize == 12) {
            array[10] = 18;
        }
        else if (fontSize == 11) {
            array[10] = 32;
        }
        else {
            array[10] = 17;
        }
        ByteUtil.copy(bytes, 0, array, 11, bytes.length);
        array[array.length - 1] = 0;
        return array;
    }
    
    public static byte[] buildStyledText(final int x, final int y, final int fontSize, final int bold, final int underline, final String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("GBK");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final byte[] array = new byte[11 + bytes.length + 1];
        array[0] = 26;
        array[1] = 84;
        array[2] = 1;
        array[3] = (byte)x;
        array[4] = (byte)(x >> 8);
        array[5] = (byte)y;
        array[6] = (byte)(y >> 8);
        array[8] = 96;
        array[7] = 0;
        if (bold == 1) {
            array[9] = 16;
        }
        else {
            array[9] = 0;
        }
        if (underline == 1) {
            array[9] = 1;
        }
        // This check runs last so that both flags together give 17, which combines the single-flag
        // values 16 and 1.
        if (bold == 1 && underline == 1) {
            array[9] = 17;
        }
        if (fontSize == 2) {
            array[10] = 34;
        }
        else if (fontSize == 3) {
            array[10] = 51;
        }
        else if (fontSize == 4) {
            array[10] = 68;
        }
        else if (fontSize == 5) {
            array[10] = 85;
        }
        else if (fontSize == 6) {
            array[10] = 102;
        }
        else if (fontSize == 12) {
            array[10] = 18;
        }
        else if (fontSize == 20) {
            array[10] = 32;
        }
        else {
            array[10] = 17;
        }
        ByteUtil.copy(bytes, 0, array, 11, bytes.length);
        array[array.length - 1] = 0;
        return array;
    }
    
    public static byte[] buildBitmap(final int x, final int y, final int targetWidth, final Bitmap bitmap) {
        // Width and height are rounded up to multiples of 8
        final int alignedWidth = (targetWidth + 7) / 8 << 3;
        // Height keeps the aspect ratio: a 200 x 100 bitmap at width 384 gives 192. A zero-width
        // bitmap throws ArithmeticException here.
        final int scaledHeight = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
        final int alignedHeight = (scaledHeight + 7) / 8 << 3;
        Bitmap scaled = bitmap;
        // Only a width mismatch triggers resizing; a bitmap already at alignedWidth keeps its own
        // height.
        if (bitmap.getWidth() != alignedWidth) {
            scaled = BitmapUtil.resize(bitmap, alignedWidth, alignedHeight);
        }
        final Bitmap converted = BitmapUtil.convert(scaled, 8, 1, -1);
        final int width = converted.getWidth();
        final int height = converted.getHeight();
        final byte[] pixels = BitmapUtil.toBytes(converted);
        // 13 header bytes plus one byte per eight pixels; pixels must fit in that space, or
        // arraycopy throws.
        final byte[] array = new byte[13 + width * height / 8];
        array[0] = 26;
        array[1] = 33;
        array[2] = 1;
        array[3] = (byte)x;
        array[4] = (byte)(x >> 8);
        array[5] = (byte)y;
        array[6] = (byte)(y >> 8);
        // Width and height are stored low byte first, taken from the converted bitmap rather than
        // from targetWidth.
        array[7] = (byte)width;
        array[8] = (byte)(width >> 8);
        array[9] = (byte)height;
        array[10] = (byte)(height >> 8);
        array[11] = 0;
        array[12] = 17;
        System.arraycopy(pixels, 0, array, 13, pixels.length);
        return array;
    }
    
    public static byte[] buildFormattedText(final int x, final int y, final int font, final int zoomX, final int zoomY, final int style, final String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("GBK");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final byte[] array = new byte[11 + bytes.length + 1];
        array[0] = 26;
        array[1] = 48;
        array[2] = 0;
        array[3] = (byte)x;
        array[4] = (byte)(x >> 8);
        array[5] = (byte)y;
        array[6] = (byte)(y >> 8);
        // font, zoomX, zoomY and style each keep only their low eight bits.
        array[7] = (byte)font;
        array[8] = (byte)zoomX;
        array[9] = (byte)zoomY;
        array[10] = (byte)style;
        ByteUtil.copy(bytes, 0, array, 11, bytes.length);
        array[array.length - 1] = 0;
        return array;
    }
    
    public static String toHex(final byte[] array, final int offset, final int length) {
        // The capacity is only a hint sized from the whole array; the output covers just length
        // bytes starting at offset.
        final StringBuffer sb = new StringBuffer(array.length << 1);
        for (int i = 0; i < length; ++i) {
            // Bytes below 16 get a leading 0 so that each byte takes two digits: {10, -1} gives
            // "0A FF".
            if ((array[offset + i] & 0xFF) < 16) {
                sb.append("0");
            }
            sb.append(Long.toString(array[offset + i] & 0xFF, 16));
            if (i < length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString().toUpperCase();
    }
}
