/*
 * Builds ESC/POS byte commands for a receipt printer. Each public method returns one byte array
 * built by joining fixed command bytes and GBK-encoded text through ByteUtil.concat. All the image
 * methods lead into image, which scales the bitmap, turns it into one bit a pixel with BitmapUtil
 * and puts a GS v 0 raster header in front. The view and text variants first draw a bitmap with
 * BitmapCreator.
 */
package com.dp.printer.command;

import android.graphics.Bitmap;
import android.view.View;

import com.dp.util.data.ByteUtil;
import com.dp.util.tools.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** ESC/POS receipt commands. align is ESC a's n: 0 left, 1 centre, 2 right. */
public final class EscPosCommand {

    /**
     * Text goes out in GBK, so an ASCII character is one byte and a Chinese character two, and
     * columns counts printed cells by these byte counts.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    public static byte[] blankLine() {
        return new byte[] { LF };
    }

    /**
     * Bold is sent as ESC E with the given byte. GS ! takes horizontal zoom in the high nibble and
     * vertical zoom in the low one, each masked to four bits; horizontalZoom 1 and verticalZoom 2
     * give 0x12, as ReceiptTest expects.
     */
    public static byte[] text(String text, int horizontalZoom, int verticalZoom, int bold) {
        return ByteUtil.concat(new byte[][] {
                { ESC, 0x45, (byte) bold, GS, 0x21, (byte) ((horizontalZoom & 0x0F) << 4 | verticalZoom & 0x0F) },
                text.getBytes(GBK), { LF } });
    }

    /** type 0 UPC-A … 6 CODABAR; textPos is where the human-readable text goes (GS H). */
    public static byte[] barcode(String text, int type, int width, int height, int align, int textPos) {
        // GS k is sent with m = 65 + type and a length byte taken from the GBK byte count. For
        // example, type 0 and "012345678905" give 0x41 and 0x0C.
        byte[] data = text.getBytes(GBK);
        return ByteUtil.concat(new byte[][] {
                { ESC, 0x61, (byte) align, GS, 0x48, (byte) textPos, GS, 0x77, (byte) width,
                        GS, 0x68, (byte) height, GS, 0x6B, (byte) (65 + type), (byte) data.length },
                data });
    }

    public static byte[] qrCode(String text, int size, int align) {
        byte[] data = text.getBytes(GBK);
        // The three bytes 0x31 0x50 0x30 before the data are counted in pL pH, so "hello" (5
        // bytes) gives 8, sent low byte first as 08 00.
        int length = data.length + 3;
        return ByteUtil.concat(new byte[][] {
                { ESC, 0x61, (byte) align },
                { GS, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0 },          // model 2
                { GS, 0x28, 0x6B, 3, 0, 0x31, 0x43, (byte) size },      // module size
                { GS, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31 },             // error correction M
                { GS, 0x28, 0x6B, (byte) length, (byte) (length >> 8), 0x31, 0x50, 0x30 },
                data,
                { GS, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30 } });          // print
    }

    /** One line; each column is padded with spaces to its width in printed cells, or cut. */
    public static byte[] columns(String column1, int width1, String column2, int width2,
                                 String column3, int width3, String column4, int width4) {
        // Each character is encoded on its own, so a two-byte character is never split across the
        // width. For example, "名称" at width 6 takes 4 bytes plus 2 spaces, and "abcdefgh" at width
        // 4 is cut to "abcd".
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        String[] columns = { column1, column2, column3, column4 };
        int[] widths = { width1, width2, width3, width4 };
        for (int i = 0; i < columns.length; i++) {
            int cells = 0;
            for (int j = 0; j < columns[i].length(); j++) {
                byte[] ch = columns[i].substring(j, j + 1).getBytes(GBK);
                // The column stops at the first character that does not fit, so nothing after it
                // is printed, even a narrower character. "价" at width 1 leaves the column as a
                // single space.
                if (cells + ch.length > widths[i]) {
                    break;
                }
                line.write(ch, 0, ch.length);
                cells += ch.length;
            }
            // The column is padded until it reaches its width; a width of 0 with an empty string
            // adds nothing.
            for (; cells < widths[i]; cells++) {
                line.write(' ');
            }
        }
        line.write(LF);
        return line.toByteArray();
    }

    /** The columns line printed in print mode ESC ! mode, which is reset to 0 after it. */
    public static byte[] columnsWithMode(String column1, int width1, String column2, int width2,
                                         String column3, int width3, String column4, int width4, int mode) {
        // Resetting ESC ! to 0 afterwards keeps the mode, for example 8, from applying to later
        // lines.
        return ByteUtil.concat(new byte[][] { { ESC, 0x21, (byte) mode },
                columns(column1, width1, column2, width2, column3, width3, column4, width4),
                { ESC, 0x21, 0 } });
    }

    /** The bitmap scaled to width and sent as a GS v 0 raster with m = mode. */
    public static byte[] image(Bitmap bitmap, int width, int mode, int align) {
        // The height is scaled in proportion with integer division: a 16 x 8 bitmap at width 32
        // becomes 32 x 16.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        // convert pads the width with white to a multiple of 8, so the division that follows is
        // exact.
        Bitmap converted = BitmapUtil.convert(BitmapUtil.resize(bitmap, width, height), 8, 1, -1);
        // rowBytes and rows go out low byte first. For example, 32 pixels give 4 bytes a row, sent
        // as 04 00, and 16 rows are sent as 10 00.
        int rowBytes = converted.getWidth() / 8;
        int rows = converted.getHeight();
        return ByteUtil.concat(new byte[][] {
                { ESC, 0x61, (byte) align, GS, 0x76, 0x30, (byte) mode,
                        (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8) },
                BitmapUtil.toBytes(converted) });
    }

    /**
     * Keeps the bitmap's own width, so nothing is scaled; a 16 x 8 bitmap gives 2 bytes a row over
     * 8 rows.
     */
    public static byte[] alignedImage(Bitmap bitmap, int align, int mode) {
        return image(bitmap, bitmap.getWidth(), mode, align);
    }

    public static byte[] picture(Bitmap bitmap, int width, int mode, int align) {
        return image(bitmap, width, mode, align);
    }

    /**
     * The view is drawn at its laid-out size on white, then scaled to width with mode 0. An 8 x 4
     * black view at width 16 gives 8 rows of FF FF.
     */
    public static byte[] viewImage(View view, int width, int align) {
        return image(BitmapCreator.fromView(view), width, 0, align);
    }

    /**
     * The text is wrapped to the same width the raster uses, so only the layout's height decides
     * the number of rows.
     */
    public static byte[] textImage(String text, int width, int textSize, int align) {
        return image(BitmapCreator.fromText(text, width, textSize), width, 0, align);
    }
}
