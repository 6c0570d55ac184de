/*
 * Checks byte for byte what the factory's print and label calls put on the wire.
 * StandInPrinter.assertReceived looks for the expected parts in order, allowing gaps between them.
 * Native graphics mode makes bitmaps, views and text really draw, so the raster bytes can be
 * predicted. Most image cases use halfBlack, whose fixed pattern gives known packed rows.
 */
package com.dp.dp_serialportlist;

import static com.dp.dp_serialportlist.StandInPrinter.hex;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Without native graphics, getPixels and View drawing would not give real pixels, and the raster
 * bytes could not be predicted.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptTest extends PrinterTestBase {

    private static final Charset GBK = Charset.forName("GBK");

    @Before
    public void open() {
        assertTrue(factory.OpenPort(printer.name, "9600"));
    }

    /** 16 x 8 pixels, the left half black. */
    private static Bitmap halfBlack() {
        // Each row is 8 black pixels and then 8 white ones, which packs to FF 00.
        int[] colors = new int[16 * 8];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i % 16 < 8 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(colors, 16, 8, Bitmap.Config.ARGB_8888);
    }

    /**
     * Turns a string of times NUL characters into times copies of hex; times 0 gives "".
     */
    private static String repeat(String hex, int times) {
        return new String(new char[times]).replace("\0", hex);
    }

    @Test
    public void text() throws Exception {
        // Zoom 1 and 2 pack to GS ! 0x12, and bold 1 is sent as ESC E 01, before the GBK text and
        // LF.
        factory.PrintText("你好 abc", 1, 2, 1);
        printer.assertReceived(hex("1B4501 1D2112"), "你好 abc".getBytes(GBK), hex("0A"));
    }

    @Test
    public void barcodeAndQrCodes() throws Exception {
        // For the barcode, type 0 becomes 0x41, the 12 digits give 0x0C and height 80 gives 0x50.
        // The two-argument PrintQR is expected to send align 2 and module size 4, and "hi" gives a
        // store length of 2 + 3 = 5.
        factory.PrintBarcode("012345678905", 0, 3, 80, 1, 2);
        factory.PrintQR("hello", 6, 1);
        factory.PrintQR("hi", 4);
        printer.assertReceived(hex("1B6101 1D4802 1D7703 1D6850 1D6B410C"), "012345678905".getBytes(),
                hex("1B6101 1D286B040031413200 1D286B0300314306 1D286B0300314531 1D286B0800315030"),
                "hello".getBytes(), hex("1D286B0300315130"),
                hex("1B6102 1D286B040031413200 1D286B0300314304 1D286B0300314531 1D286B0500315030"),
                "hi".getBytes(), hex("1D286B0300315130"));
    }

    @Test
    public void imagesGoOutAsRastersOfTheAskedSize() throws Exception {
        // 16 x 8 scaled to width 32 gives 32 x 16: 4 bytes a row (FF FF 00 00) over 16 rows, with
        // 04 00 and 10 00 in the header.
        factory.PrintImage(halfBlack(), 32, 0, 1);
        printer.assertReceived(hex("1B6101 1D763000 0400 1000" + repeat("FFFF0000", 16)));
        factory.PrintImage(halfBlack(), 1);
        printer.assertReceived(hex("1B6101 1D763000 0200 0800" + repeat("FF00", 8)));
        // Width 8 halves the bitmap to 8 x 4, so each of the 4 rows is one byte, F0.
        factory.PrintPicture(halfBlack(), 8, 2);
        printer.assertReceived(hex("1B6102 1D763000 0100 0400 F0F0F0F0"));
        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.BLACK);
        // layout alone gives the view a size of 8 x 4. Without it, the view has no size and
        // fromView returns null.
        view.layout(0, 0, 8, 4);
        factory.PrintViewImage(view, 16, 0);
        printer.assertReceived(hex("1B6100 1D763000 0200 0800" + repeat("FF", 16)));

        // The text rows depend on the font, so the row count is read from the header instead of
        // fixed. Width 96 gives 12 bytes a row, and the test only checks that the dark bits are
        // more than 20 and fewer than half the raster.
        factory.PrintTextImage("打印测试", 96, 24, 0);
        byte[] header = hex("1B6100 1D763000 0C00");
        printer.assertReceived(header);
        byte[] data = printer.received();
        int at = StandInPrinter.indexOf(data, header, 0) + header.length;
        // yL and yH are little-endian.
        int rows = (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
        int dark = 0;
        for (int i = at + 2; i < at + 2 + 12 * rows; i++) {
            dark += Integer.bitCount(data[i] & 0xFF);
        }
        assertTrue(rows > 8 && dark > 20 && dark < 96 * rows / 2);
    }

    @Test
    public void columnsArePaddedAndCutInPrintedCells() throws Exception {
        // "名称" at width 6 gives 4 bytes and 2 spaces, "价" (2 bytes) does not fit width 1 and
        // leaves one space, and "x" gets one space. In the mode 8 line, "名" fills 2 of 3 cells,
        // "称" is cut, and the width-0 columns add nothing.
        factory.Printcolumncontent("名称", 6, "abcdefgh", 4, "价", 1, "x", 2);
        factory.Printcolumncontent("名称", 3, "a", 1, "", 0, "", 0, 8);
        printer.assertReceived("名称  abcd x \n".getBytes(GBK),
                hex("1B2108"), "名 a\n".getBytes(GBK), hex("1B2100"));
    }

    @Test
    public void labelContent() throws Exception {
        // Sizes and positions are expected low byte first: 400 as 90 01, 300 as 2C 01, x 10 as 0A
        // 00 and y 20 as 14 00. The view image is never laid out, and only the next header, for
        // the 64-wide text image (40 00), is checked after it. The barcode type byte is 0C when no
        // type is given and 04 for type 4.
        factory.LabelBegin(400, 300);
        factory.LabelQRCode(10, 20, 5, "qr");
        factory.LableText(10, 20, 2, 1, "标签");
        factory.LableText(10, 20, 3, 1, 1, "ab");
        factory.LableImage(0, 0, 16, halfBlack());
        factory.LableViewImage(0, 0, 16, new View(RuntimeEnvironment.getApplication()));
        factory.LableTextImage(0, 0, 64, 24, "标签");
        factory.LableBarcode(10, 20, 2, 60, 1, "123");
        factory.LableBarcode(10, 20, 4, 2, 60, 1, "456");
        factory.Labelend();
        printer.assertReceived(hex("1A5B0100000000 90012C01 00"),
                hex("1A310005040A00140005 00"), "qr".getBytes(), hex("00"),
                hex("1A54010A0014000060 1022"), "标签".getBytes(GBK), hex("00"),
                hex("1A54010A0014000060 1133"), "ab".getBytes(), hex("00"),
                hex("1A2101 0000 0000 1000 0800 0011" + repeat("FF00", 8)),
                hex("1A2101 0000 0000 4000"),
                hex("1A30000A001400 0C023C01"), "123".getBytes(), hex("00"),
                hex("1A30000A001400 04023C01"), "456".getBytes(), hex("00"),
                hex("1A5D00 1A4F00"));
    }
}
