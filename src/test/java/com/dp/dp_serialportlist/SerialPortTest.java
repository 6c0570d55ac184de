/*
 * Tests port handling against a StandInPrinter. It covers device listing, opening and reopening,
 * closing, the toasts for a bad baud rate or a missing device, the status and paper queries the
 * printer process answers, and the fixed commands. PrinterTestBase gives each test a fresh printer
 * and factory and closes the port afterwards.
 */
package com.dp.dp_serialportlist;

import static com.dp.dp_serialportlist.StandInPrinter.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SerialPortTest extends PrinterTestBase {

    @Test
    public void listsSerialDevices() {
        // Every ttyS entry under /dev must be listed and tty0 and null must not be, and each path
        // must be /dev/ plus the name at the same index.
        List<String> names = List.of(factory.getAllDevices());
        for (String name : new File("/dev").list()) {
            if (name.startsWith("ttyS")) {
                assertTrue(name, names.contains(name));
            }
        }
        assertFalse(names.contains("tty0") || names.contains("null"));
        String[] paths = factory.getAllDevicesPath();
        for (int i = 0; i < names.size(); i++) {
            assertEquals("/dev/" + names.get(i), paths[i]);
        }
    }

    @Test
    public void opensAndClosesPort() {
        assertTrue(factory.OpenPort(printer.name, "9600"));
        PortDataReceiver first = Serialport_Factory.port;
        // Opening again while a port is open is expected to close the earlier port object and stay
        // connected.
        assertTrue(factory.OpenPort(printer.name, "9600"));
        assertFalse(first.isOpen());
        assertTrue(factory.isConnection());
        factory.ClosePort();
        assertFalse(factory.isConnection());
        assertTrue(factory.OpenPort(printer.name, "9600"));
        factory.Disconnect();
        assertFalse(factory.isConnection());
    }

    @Test
    public void refusedBaudRateAndMissingDeviceToastAndFail() {
        // "123" is a number the line refuses, while "fast" is not a number at all; both are
        // expected to show the parameter-error toast, and a missing device the unknown-error
        // toast.
        assertFalse(factory.OpenPort(printer.name, "123"));
        assertEquals("打开串口失败:参数错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(factory.isConnection());
        assertFalse(factory.OpenPort(printer.name, "fast"));
        assertEquals("打开串口失败:参数错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(factory.OpenPort("no-such-device", "9600"));
        assertEquals("打开串口失败:未知错误!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printerStateAndReceivedData() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        // The listener is expected to get the status reply as the string "12 ".
        Serialport_Factory.setonComDataBack(heard::add);
        assertTrue(factory.OpenPort(printer.name, "9600"));
        assertTrue(factory.Connection_status());
        assertTrue(heard.contains("12 "));
        assertTrue(factory.Check_Paper());
        assertTrue(factory.Check_Paper2());
        // Once the printer process is stopped, the status query gets no answer and is expected to
        // return false.
        printer.stop();
        assertFalse(factory.Connection_status());
        factory.ClosePort();

        // With --no-paper, both paper checks are expected to fail while the status check still
        // succeeds.
        printer = new StandInPrinter("--no-paper");
        assertTrue(factory.OpenPort(printer.name, "9600"));
        assertFalse(factory.Check_Paper());
        assertTrue(factory.Connection_status());
        assertFalse(factory.Check_Paper2());
    }

    @Test
    public void fixedCommandsReachPrinter() throws Exception {
        assertTrue(factory.OpenPort(printer.name, "9600"));
        factory.PrintTestPage();
        factory.PrintBlankLine();
        factory.PaperCut();
        factory.PaperAllCut();
        // Align_Type "2", "3" and null are expected to send ESC a with 01, 02 and 00. LabelBegin
        // 576 x 240 is expected to send 40 02 F0 00.
        Serialport_Factory.Align_Type("2");
        Serialport_Factory.Align_Type("3");
        Serialport_Factory.Align_Type(null);
        factory.Sendbyte(new byte[] { 0x01, 0x02 });
        factory.LabelBegin(576, 240);
        factory.Labelend();
        printer.assertReceived(hex("1B401254 0A 1B6D 1B69 1B6101 1B6102 1B6100 0102"
                + " 1A5B0100000000 4002F000 00 1A5D00 1A4F00"));
    }
}
