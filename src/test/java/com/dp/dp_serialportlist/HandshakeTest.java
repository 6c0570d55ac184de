/*
 * Tests the handshake sent when a port opens. Each open is expected to write the header 1F 28 45
 * 08 00 and then eight key bytes. Repeated status checks with wrong replies are expected to resend
 * fresh keys until Handshaker.status stops at 6, and printing still gets through after that.
 */
package com.dp.dp_serialportlist;

import static com.dp.dp_serialportlist.StandInPrinter.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dp.dp_serialportlist.serial.Handshaker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class HandshakeTest extends PrinterTestBase {

    /**
     * The eight key bytes follow these five header bytes, which is why keys() copies from at + 5
     * to at + 13.
     */
    private static final byte[] HEADER = hex("1F28450800");

    @Before
    public void open() {
        assertTrue(factory.OpenPort(printer.name, "9600"));
    }

    /** The keys that followed each handshake header so far. */
    private Set<String> keys() {
        byte[] data = printer.received();
        Set<String> keys = new HashSet<>();
        for (int at = 0; (at = StandInPrinter.indexOf(data, HEADER, at)) >= 0; at += HEADER.length) {
            keys.add(Arrays.toString(Arrays.copyOfRange(data, at + 5, at + 13)));
        }
        return keys;
    }

    @Test
    public void openSendsHeaderAndFreshKey() throws Exception {
        printer.assertReceived(HEADER);
        factory.ClosePort();
        assertTrue(factory.OpenPort(printer.name, "9600"));
        printer.assertReceived(HEADER, HEADER);
        // Two handshakes of 13 bytes each make 26, so the opens are expected to send nothing else.
        assertEquals(26, printer.received().length);
        assertEquals(2, keys().size());
    }

    @Test
    public void wrongRepliesResendUntilStatusPassesFive() throws Exception {
        for (int i = 0; i < 8; i++) {
            factory.Connection_status();
        }
        assertEquals(6, Handshaker.status);
        Handshaker.verifyHandshake("00", Serialport_Factory.port);
        Handshaker.verifyHandshake("00", Serialport_Factory.port);
        assertEquals(6, Handshaker.status);
        // Seven distinct keys are expected in all, including the one sent at open; the two
        // verifyHandshake calls with reply "00" leave the status at 6.
        assertEquals(7, keys().size());
        factory.PrintText("behind", 0, 0, 0);
        printer.assertReceived("behind".getBytes());
    }
}
