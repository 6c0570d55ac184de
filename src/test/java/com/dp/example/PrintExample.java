/*
 * Runs by hand against a real port named by the system property port. It prints the device list,
 * the open result and the status and paper checks, then sends a line of text and a QR code and
 * closes the port. Nothing is asserted, so it passes whatever the printer answers.
 */
package com.dp.example;

import com.dp.dp_serialportlist.Serialport_Factory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: mvn -B test -Dtest=PrintExample -Dport=pts/3 (see the README). */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    @Test
    public void print() {
        Serialport_Factory factory = Serialport_Factory.getSerialport_Factory(RuntimeEnvironment.getApplication());
        System.out.println("devices: " + Arrays.toString(factory.getAllDevices()));
        String port = System.getProperty("port");
        System.out.println("open " + port + ": " + factory.OpenPort(port, "9600"));
        System.out.println("Connection_status: " + factory.Connection_status());
        System.out.println("Check_Paper: " + factory.Check_Paper());
        factory.PrintText("Hello, printer", 0, 0, 0);
        // Module size 6 and align 1, the centre for ESC a.
        factory.PrintQR("https://example.com", 6, 1);
        factory.ClosePort();
    }
}
